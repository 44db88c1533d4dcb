package me.dorrorix.tracking;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.TimePicker;

import java.util.Calendar;

import me.dorrorix.util.TimeHelper;

/**
 * The tracking debug screen behind the action me.dorrorix.tracking.DEBUG: hosts the annotation
 * list and the dump list, shows the two time dialogs the dump list asks for and hands Back to the
 * annotation list first.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainactivity);
	}

	/**
	 * The start and end dialogs set the hour and minute of training_start or training_end, on the
	 * day of the stored value, or today when it is unset.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final String key;
		if (id == ActivityDumpFragment.TIME_START_DIALOG_ID) {
			key = "training_start";
		} else if (id == ActivityDumpFragment.TIME_END_DIALOG_ID) {
			key = "training_end";
		} else {
			return super.onCreateDialog(id);
		}
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Captured by the listener, so the picked hour and minute keep the stored value's day.
		final Calendar time = Calendar.getInstance();
		// -1 stands for an unset preference.
		long value = preferences.getLong(key, -1);
		time.setTimeInMillis(value != -1 ? value : TimeHelper.currentTimeMillis());

		return new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				time.set(Calendar.HOUR_OF_DAY, hourOfDay);
				time.set(Calendar.MINUTE, minute);
				// Seconds and milliseconds cleared so the stored time is exactly the picked
				// minute.
				time.set(Calendar.SECOND, 0);
				time.set(Calendar.MILLISECOND, 0);
				// commit, not apply, has written the value before updateTrainingLabels runs.
				preferences.edit().putLong(key, time.getTimeInMillis()).commit();
				((ActivityDumpFragment) getSupportFragmentManager().findFragmentById(R.id.activityDumpFragment))
						.updateTrainingLabels();
			}
		}, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
	}

	@Override
	public void onBackPressed() {
		AnnotationFragment annotations = (AnnotationFragment) getSupportFragmentManager().findFragmentById(R.id.annotationFragment);
		// A true result means the annotation list used Back itself, and the activity stays open.
		if (!annotations.backButtonPressed()) {
			super.onBackPressed();
		}
	}
}
