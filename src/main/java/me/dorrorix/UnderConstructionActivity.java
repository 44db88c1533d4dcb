/*
 * Shows a static under-construction layout and handles no input.
 */
package me.dorrorix;

import android.app.Activity;
import android.os.Bundle;

public class UnderConstructionActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.under_construction_activity);
	}
}
