/*
 * Declares an activity with no behavior beyond the platform defaults.
 */
package me.dorrorix;

import android.app.Activity;

public class TestActivity extends Activity {
}
