// Stand-in for the DateSlider library (com.googlecode.android.widgets.DateSlider), written from the
// project's calls: the minute step of the time sliders (the callers round to quarter hours).
package com.googlecode.android.widgets.DateSlider.labeler;

public final class TimeLabeler {
	public static final int MINUTEINTERVAL = 15;

	private TimeLabeler() {
	}
}
