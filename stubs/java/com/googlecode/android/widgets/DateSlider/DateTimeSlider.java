// Stand-in for the DateSlider library (com.googlecode.android.widgets.DateSlider), written from the
// project's calls: the DateSlider dialog with day, hour and minute pickers; a null minimum leaves
// the days open back to 1970, and the maximum is needed.
package com.googlecode.android.widgets.DateSlider;

import android.content.Context;

import java.util.Calendar;

public class DateTimeSlider extends DateSlider {
	public DateTimeSlider(Context context, OnDateSetListener listener, Calendar initialTime, Calendar minTime,
			Calendar maxTime) {
		super(context, listener, new SliderContainer(context, minTime, maxTime), initialTime);
	}
}
