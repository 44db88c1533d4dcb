// Stand-in for the DateSlider library (com.googlecode.android.widgets.DateSlider), written from the
// project's calls: a row of pickers built in code that edit one Calendar. Inflated from a layout
// it shows hour and minute (in steps of TimeLabeler.MINUTEINTERVAL); DateTimeSlider adds a day
// picker bounded by its minimum (1970 when null) and maximum. getTime() stays within those bounds.
package com.googlecode.android.widgets.DateSlider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.googlecode.android.widgets.DateSlider.labeler.TimeLabeler;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SliderContainer extends LinearLayout {
	private static final long DAY_MILLIS = 86400000L;

	private Calendar time = Calendar.getInstance();
	private final Calendar min, max;
	private final NumberPicker day, hour, minute;

	public SliderContainer(Context context, AttributeSet attrs) {
		this(context, attrs, false, null, null);
	}

	SliderContainer(Context context, Calendar min, Calendar max) {
		this(context, null, true, min, max);
	}

	private SliderContainer(Context context, AttributeSet attrs, boolean withDay, Calendar min, Calendar max) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		this.min = min;
		this.max = max;
		day = withDay ? addPicker(min == null ? 0 : dayOf(min), dayOf(max)) : null;
		if (day != null) {
			// Labelled as the minute wheel is: NumberPicker's input filter keeps only a displayed
			// value. Day n since 1970 in a zone is the date of n days after 1970 in GMT.
			DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			String[] days = new String[day.getMaxValue() - day.getMinValue() + 1];
			for (int i = 0; i < days.length; i++)
				days[i] = format.format(new Date((day.getMinValue() + i) * DAY_MILLIS));
			day.setDisplayedValues(days);
		}
		hour = addPicker(0, 23);
		hour.setFormatter(new NumberPicker.Formatter() {
			public String format(int value) {
				return String.format("%02d", value);
			}
		});
		minute = addPicker(0, 60 / TimeLabeler.MINUTEINTERVAL - 1);
		String[] minutes = new String[60 / TimeLabeler.MINUTEINTERVAL];
		for (int i = 0; i < minutes.length; i++)
			minutes[i] = String.format("%02d", i * TimeLabeler.MINUTEINTERVAL);
		minute.setDisplayedValues(minutes);
		NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (picker == day)
					time.add(Calendar.DAY_OF_YEAR, newVal - oldVal);
				else if (picker == hour)
					time.set(Calendar.HOUR_OF_DAY, newVal);
				else
					time.set(Calendar.MINUTE, newVal * TimeLabeler.MINUTEINTERVAL);
			}
		};
		for (NumberPicker picker : new NumberPicker[] { day, hour, minute })
			if (picker != null)
				picker.setOnValueChangedListener(onChange);
		setTime(time);
	}

	private NumberPicker addPicker(int minValue, int maxValue) {
		NumberPicker picker = new NumberPicker(getContext());
		picker.setMinValue(minValue);
		picker.setMaxValue(maxValue);
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	/** Days since 1970-01-01 of the calendar's date in its own time zone. */
	private static int dayOf(Calendar c) {
		long millis = c.getTimeInMillis();
		return (int) Math.floorDiv(millis + c.getTimeZone().getOffset(millis), DAY_MILLIS);
	}

	/** Shows the given time, its minute rounded down to the slider's step. */
	public void setTime(Calendar calendar) {
		time = (Calendar) calendar.clone();
		time.set(Calendar.MINUTE, time.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL * TimeLabeler.MINUTEINTERVAL);
		if (day != null) {
			day.setValue(dayOf(time));
			time.add(Calendar.DAY_OF_YEAR, day.getValue() - dayOf(time));
		}
		hour.setValue(time.get(Calendar.HOUR_OF_DAY));
		minute.setValue(time.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL);
	}

	public Calendar getTime() {
		if (max != null && time.after(max))
			return (Calendar) max.clone();
		if (min != null && time.before(min))
			return (Calendar) min.clone();
		return (Calendar) time.clone();
	}
}
