/*
 * Edits a time of day, stored as milliseconds since midnight in GMT under the preference key,
 * through a slider dialog. The summary shows the stored time as HH:mm; when the key is missing it
 * first seeds default night_idle_begin and night_idle_end values and reads again. A confirmed
 * choice is rounded down to a quarter hour and written directly, since persistence is off.
 */
package me.dorrorix.util.preferences;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.googlecode.android.widgets.DateSlider.SliderContainer;

import java.util.Calendar;
import java.util.TimeZone;

import me.dorrorix.R;
import me.dorrorix.util.TimeHelper;

public class SleepPreference extends DialogPreference {

	SliderContainer mView;
	private final SharedPreferences mSharedPreferences = PreferenceManager
			.getDefaultSharedPreferences(getContext());

	public SleepPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPersistent(false);
		fillSummary();
		setDialogLayoutResource(R.layout.time_dialog_preference);
		// Any title other than the literal "Begin" gets the end-of-sleep dialog title.
		if (getTitle().equals("Begin")) {
			setDialogTitle(context.getString(R.string.sleep_begin_dialog));
		}else {
			setDialogTitle(context.getString(R.string.sleep_end_dialog));
		}
	}
	
	private void setDefaultNightIdleBeginAndEnd() {
		long night_idle_begin = mSharedPreferences.getLong("night_idle_begin",
				-1);
		if (night_idle_begin == -1) {
			final SharedPreferences.Editor editor = mSharedPreferences.edit();
			// 23:00
			editor.putLong("night_idle_begin", 82800000L);
			long night_idle_end = mSharedPreferences.getLong(
					"night_idle_end", -1);
			if (night_idle_end == -1) {
				// 06:00
				editor.putLong("night_idle_end", 21600000L);
			}
			editor.commit();
		}
	}

	private void fillSummary() {
		long time = mSharedPreferences.getLong(getKey(), -1);
		if (time == -1) {
			setDefaultNightIdleBeginAndEnd();
			time = mSharedPreferences.getLong(getKey(), -1);
		}
		setSummary(TimeHelper.getTimeMillisFormatted(time, "HH:mm"));
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		mView = (SliderContainer) view;
		long time = mSharedPreferences.getLong(getKey(),
				TimeHelper.currentTimeMillis()
						% AlarmManager.INTERVAL_DAY);
		// A GMT calendar makes the stored offset read straight as hours and minutes, e.g. 82800000
		// becomes 23:00.
		final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTimeInMillis(time);
		mView.setTime(calendar);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// Example: 08:07 is 29,220,000 ms into the day; since a day is a whole number of
			// quarter hours the second remainder is 420,000, leaving 28,800,000, which is 08:00.
			long time = mView.getTime().getTimeInMillis()
					% AlarmManager.INTERVAL_DAY
					- mView.getTime().getTimeInMillis()
					% AlarmManager.INTERVAL_FIFTEEN_MINUTES;
			// Java's % keeps the dividend's sign, so an instant before the epoch can yield a
			// negative value; adding one day brings it back into range.
			if (time < 0) {
				time += AlarmManager.INTERVAL_DAY;
			}
			final SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putLong(getKey(), time);
			editor.commit();
			fillSummary();
		}
	}

}
