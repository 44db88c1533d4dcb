package me.dorrorix.gui.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A date picker with OK and Cancel; the result is the picked day as a java.util.Date at midnight
 * GMT, the zone TimeHelper shows dates in.
 */
public class DateDialog extends CustomDialog {

	private final DatePicker picker;

	public DateDialog(Context context, IDialogCallback callback) {
		super(context, callback);
		picker = new DatePicker(context);
		setView(picker);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				answer(true);
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				answer(false);
			}
		});
	}

	@Override
	public Object getResult() {
		// A GMT calendar keeps the picked day the same whatever the device's time zone.
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Clearing zeroes the hours, minutes, seconds and milliseconds, which would otherwise
		// carry the current time.
		day.clear();
		// DatePicker and Calendar both count months from 0, so the month passes through unchanged.
		day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		return day.getTime();
	}
}
