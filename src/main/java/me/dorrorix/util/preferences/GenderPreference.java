/*
 * Shows and edits the user's gender as a list preference that persists the chosen code under its
 * key in the default shared preferences. The summary maps "m" and "f" to their labels and any
 * other value, including none, to the not-set label. A confirmed choice is also written to the
 * gender column of the highest-id user row matching the query's email filter, and the summary is
 * then refreshed.
 */
package me.dorrorix.util.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import me.dorrorix.R;
import me.dorrorix.provider.models.User;

public class GenderPreference extends ListPreference {

	private final Context mContext;
	/**
	 * Field initializers run after the superclass constructor, so getContext() is ready here and
	 * the constructor's fillSummary can use this field.
	 */
	private final SharedPreferences mSharedPreferences = PreferenceManager
			.getDefaultSharedPreferences(getContext());

	public GenderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setPersistent(true);
		fillSummary();
		setDialogTitle(mContext.getString(R.string.select_gender));
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
	}

	private void fillSummary() {
		final String genderPref = mSharedPreferences.getString(getKey(), "u");
		if (genderPref.equals("m")) {
			setSummary(mContext.getString(R.string.gender_male));
		} else if (genderPref.equals("f")) {
			setSummary(mContext.getString(R.string.gender_female));
		} else {
			setSummary(mContext.getString(R.string.gender_not_set));
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		final String result = getValue();
		if (positiveResult) {
			int id = 0;
			String[] projection = { "_id" };
			Cursor cursor = mContext.getContentResolver().query(
					User.CONTENT_URI, projection, "email=''",
					null, "_id DESC");
			// Rows come sorted by _id descending, so the first is the newest match; with no rows
			// id stays 0 and the update is skipped.
			if (cursor.moveToNext()) {
				id = cursor.getInt(0);
			}
			cursor.close();

			if (id != 0) {
				ContentValues cValues = new ContentValues();
				if (result.equals("m")) {
					cValues.put("gender", "male");
				} else {
					cValues.put("gender", "female");
				}
				mContext.getContentResolver().update(User.CONTENT_URI,
						cValues, "_id = " + id, null);
			}
			fillSummary();
		}
	}
}
