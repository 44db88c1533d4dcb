/*
 * Adds nothing to SharedPreferences and only gives that interface a second name to implement.
 */
package me.dorrorix.tracking.util;

import android.content.SharedPreferences;

public interface MockSharedPreferences extends SharedPreferences {

}
