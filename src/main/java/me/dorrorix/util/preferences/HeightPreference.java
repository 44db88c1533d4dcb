/*
 * Lets the user type a height into a dialog field and stores it, converted by
 * MeasurementUnitsHelper into the storage unit, both in the database through
 * FrequentMethodsProvider and as a float under the preference key. The summary converts the stored
 * value back into the preferred unit with its label, or shows "not set" when no value exists.
 * Persistence is turned off so only onDialogClosed writes the key, and it relies on
 * onBindDialogView having set mView first.
 */
package me.dorrorix.util.preferences;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.dorrorix.R;
import me.dorrorix.provider.FrequentMethodsProvider;
import me.dorrorix.util.MeasurementUnitsHelper;

public class HeightPreference extends DialogPreference {

	private final Context mContext;
	EditText mView;
	private final SharedPreferences mSharedPreferences = PreferenceManager
			.getDefaultSharedPreferences(getContext());

	public HeightPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setPersistent(false);
		fillSummary();
		setDialogLayoutResource(R.layout.height_weight_dialog_preference);
		setDialogTitle("Type your height");
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		mView = (EditText) view.findViewById(R.id.editText);
		TextView units = (TextView) view.findViewById(R.id.units);
		units.setText(MeasurementUnitsHelper.showingPreferredUnitLabelSmall(mContext));
	}

	private void fillSummary() {
		// -1 marks a missing key, so a stored value of exactly -1 would also show as not set.
		float height = mSharedPreferences.getFloat(getKey(), -1);
		if (height == -1) {
			setSummary("not set");
		} else {
			setSummary(MeasurementUnitsHelper.showingPreferredUnitStringValueSmall(height, mContext) + " "
					+ MeasurementUnitsHelper.showingPreferredUnitLabelSmall(mContext));
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// An empty field, or one that is not a number, stores nothing.
			float result;
			try {
				result = Float.parseFloat(mView.getText().toString());
			} catch (NumberFormatException e) {
				fillSummary();
				return;
			}
			// The parsed number is in the preferred unit; it is converted before both writes so
			// the database and preferences share one unit.
			result = MeasurementUnitsHelper.savingDefaultValueSmall(result, mContext);
			if (positiveResult) {
				final ContentResolver contentResolver = mContext
						.getContentResolver();
				final ContentValues values = FrequentMethodsProvider
						.generateHeightUpdateValues(contentResolver, result);
				FrequentMethodsProvider.savePhysicalAttributesToDb(contentResolver, values);
			}
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putFloat(getKey(), result);
			editor.commit();

		}
		// Also runs when the dialog is cancelled; a parse failure has already refreshed and
		// returned.
		fillSummary();
	}
}
