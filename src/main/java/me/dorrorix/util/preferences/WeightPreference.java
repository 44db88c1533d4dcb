/*
 * Lets the user type a weight into a dialog field and stores it, converted by
 * MeasurementUnitsHelper into the storage unit, both in the database through
 * FrequentMethodsProvider and as a float under the preference key. The summary converts the stored
 * value back into the preferred unit with its label, or shows "not set" when no value exists.
 * Binding the dialog also sets up the field so the soft keyboard is requested when it gains focus,
 * and onDialogClosed reads the field that binding assigned.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import me.dorrorix.R;
import me.dorrorix.provider.FrequentMethodsProvider;
import me.dorrorix.util.MeasurementUnitsHelper;

public class WeightPreference extends DialogPreference {

	private final Context mContext;
	EditText mView;
	private final SharedPreferences mSharedPreferences = PreferenceManager
			.getDefaultSharedPreferences(getContext());
	/**
	 * Holds this preference so the anonymous focus listener, where this means the listener itself,
	 * can reach getDialog().
	 */
	private final DialogPreference mDialogPreference;

	public WeightPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mDialogPreference = this;
		setPersistent(false);
		fillSummary();
		setDialogLayoutResource(R.layout.height_weight_dialog_preference);
		setDialogTitle("Type your weight");
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		mView = (EditText) view.findViewById(R.id.editText);
		mView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if(hasFocus) {
		        	mDialogPreference.getDialog().getWindow().setSoftInputMode(
			                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		        }
		    }
		});
		mView.dispatchWindowFocusChanged(true);
		TextView units = (TextView) view.findViewById(R.id.units);
		units.setText(MeasurementUnitsHelper.showingPreferredUnitLabelWeight(mContext));
	}

	private void fillSummary() {
		// -1 marks a missing key, so a stored value of exactly -1 would also show as not set.
		float weight = mSharedPreferences.getFloat(getKey(), -1);
		if (weight == -1) {
			setSummary("not set");
		} else {
			setSummary(MeasurementUnitsHelper.showingPreferredUnitStringValueWeight(weight, mContext) + " "
					+ MeasurementUnitsHelper.showingPreferredUnitLabelWeight(mContext));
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
			// Converted from the preferred unit before both writes, so the database and
			// preferences hold the same unit.
			result = MeasurementUnitsHelper.savingDefaultValueWeight(result, mContext);
			if (positiveResult) {
				final ContentResolver contentResolver = mContext
						.getContentResolver();
				final ContentValues values = FrequentMethodsProvider
						.generateWeightUpdateValues(contentResolver, result);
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
