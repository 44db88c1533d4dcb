/*
 * Makes a set of toggle buttons act as one-of-many tabs: checking one unchecks the last selected
 * toggle and locks the new one against clicks.
 */
package me.dorrorix.gui.util;

import android.widget.CompoundButton;
import android.widget.ToggleButton;

public class TabBarWrapper {

	private ToggleButton[] toggles;
	private CompoundButton selectedToggle;

	public TabBarWrapper(ToggleButton[] toggles, int selected) {
		this.toggles = toggles;
		// The starting toggle is made unclickable here, so it cannot be unchecked by a
		// click.
		selectedToggle = toggles[selected];
		// The toggle is checked before the listeners are attached, so this change does not reach
		// the listener.
		selectedToggle.setChecked(true);
		selectedToggle.setClickable(false);
		for (ToggleButton toggle : toggles) {
			toggle.setOnCheckedChangeListener(checkedChangeListener);
		}
	}

	public ToggleButton[] getToggles() {
		return toggles;
	}

	private void setSelected(CompoundButton toggle) {
		this.selectedToggle = toggle;
		toggle.setClickable(false);
		toggle.invalidate();
	}

	private void setUnselected(CompoundButton toggle) {
		toggle.setClickable(true);
		toggle.setChecked(false);
		toggle.invalidate();
	}

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecked events are ignored, including the one setUnselected causes. Unselecting
			// comes first because setSelected replaces selectedToggle.
			if (isChecked) {
				setUnselected(selectedToggle);
				setSelected(buttonView);
			}
		}
	};
}
