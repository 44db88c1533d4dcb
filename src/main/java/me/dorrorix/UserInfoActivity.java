/*
 * Shows the user's gender, date of birth, height and weight as a four-row list and lets the user
 * edit each value by tapping its row. createLayout reads each value through
 * FrequentMethodsProvider, shows "not set" for missing ones, and binds the rows from an in-memory
 * MatrixCursor. onListItemClick opens a dialog chosen by row position. Each dialog's yes callback
 * saves the new value through the provider and calls createLayout again, so the list is rebuilt
 * from stored data. The row order in createLayout must therefore match the case numbers in the
 * switch.
 */
package me.dorrorix;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.util.Date;

import me.dorrorix.gui.util.DateDialog;
import me.dorrorix.gui.util.IDialogCallback;
import me.dorrorix.gui.util.ListBoxDialog;
import me.dorrorix.gui.util.NumberBoxDialog;
import me.dorrorix.provider.FrequentMethodsProvider;
import me.dorrorix.util.TimeHelper;

public class UserInfoActivity extends ListActivity {

	private final String TAG = UserInfoActivity.class.getSimpleName();
	
	/**
	 * Both fields are set in onCreate before createLayout runs, and the dialog callbacks use
	 * contentResolver later for their saves.
	 */
	private Context mContext;
	private ContentResolver contentResolver;
	
	/**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = getApplicationContext();
    	contentResolver = getContentResolver();
    	
        createLayout();
    }
    
    private void createLayout() {
        
        // Maps the "attribute" and "value" cursor columns onto the two text views of
        // simple_list_item_2, in that order.
        String[] cols = new String[] {
                "attribute",
                "value"
        };
        
        // The cursor carries BaseColumns._ID ("_id") in addition to the shown columns because a
        // cursor-backed adapter needs an _id column.
        String[] matrixCursorCols = new String[] {
        		BaseColumns._ID, "attribute",
        		"value"
	    };
        
        // A null gender from the provider is shown as "not set".
        String gender = FrequentMethodsProvider.loadGenderFromDb(contentResolver);
        if (gender == null) {
        	gender = "not set";
        }
        
        Date dob = FrequentMethodsProvider.loadDateOfBirthFromDb(contentResolver);
        String date = null;
        if (dob == null) {
        	date = "not set";
        } else {
        	// The stored date is formatted as day-month-year from its epoch milliseconds.
        	date = TimeHelper.getTimeMillisFormatted(dob.getTime(), 
         		   "dd-MM-yyyy");
        }
        
        Double height = new Double(FrequentMethodsProvider.loadHeightFromDb(contentResolver));
        String heightStr = null;
        // Zero is treated as "not set", so a stored height of 0 shows no number; a height of 180.0
        // shows as "180.0 cm".
        if (height == null || height == 0) {
        	heightStr = "not set";
        } else {
        	heightStr = Double.toString(height) + " cm";
        }

        Double weight = new Double(FrequentMethodsProvider.loadWeightFromDb(contentResolver));
        String weightStr = null;
        // Works the same way as height: 0 shows "not set", and 72.5 shows as "72.5 kg".
        if (weight == null || weight == 0) {
        	weightStr = "not set";
        } else {
        	weightStr = Double.toString(weight) + " kg";
        }
        
        MatrixCursor matrixCursor = new MatrixCursor(matrixCursorCols);
	    // Ids run 0 to 3 in row order, so each row's id equals its list position.
	    int i = 0;
	    matrixCursor.addRow(new Object[] { i++, "Gender", gender });
	    matrixCursor.addRow(new Object[] { i++, "Date of Birth", date });
	    matrixCursor.addRow(new Object[] { i++, "Height", heightStr });
	    matrixCursor.addRow(new Object[] { i++, "Weight", weightStr });
	
        // A new adapter and cursor are built on every call, which replaces the list contents after
        // an edit.
        SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(this,
                                                                android.R.layout.simple_list_item_2,
                                                                matrixCursor,
                                                                cols,
                                                                new int[] {
        														   			android.R.id.text1,
                                                                   			android.R.id.text2
                                                                       });
        
        setListAdapter(cursorAdapter);
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
        
    	// Position picks the attribute: 0 gender, 1 date of birth, 2 height, 3 weight; any other
    	// position does nothing.
    	switch (position) {
	    	case 0: {
	    		CharSequence[] items = {mContext.getText(R.string.gender_male),
						mContext.getText(R.string.gender_female)};
						
				IDialogCallback dialogCallback = new IDialogCallback() {
					
					@Override
					public void onSelectedYes(Object arg1) {
						// The dialog's result is cast to Integer before it is saved, and a result
						// of any other type would throw ClassCastException.
						FrequentMethodsProvider.saveGenderToDb(contentResolver, (Integer) arg1);
						createLayout();
					}
					
					@Override
					public void onSelectedNo(Object arg1) { }
					
				};
				
				ListBoxDialog listBoxDialog = new ListBoxDialog(this, dialogCallback, items);
				listBoxDialog.setTitle("Select your gender");
				listBoxDialog.show();
				break;
	    	}
	    	case 1: {
	    		IDialogCallback dialogCallback = new IDialogCallback() {
					
					@Override
					public void onSelectedYes(Object arg1) {
						// The dialog's result is cast to Date and stored as the date of birth.
						FrequentMethodsProvider.saveDateOfBirthToDb(contentResolver, (Date) arg1);
						createLayout();
					}
					
					@Override
					public void onSelectedNo(Object arg1) { }
					
				};
				
				DateDialog dateDialog = new DateDialog(this, dialogCallback);
				dateDialog.setTitle("Select the date of your birth");
				dateDialog.show();
	    		break;
	    	}
	    	case 2: {
	    		IDialogCallback dialogCallback = new IDialogCallback() {
					
					@Override
					public void onSelectedYes(Object arg1) {
						Double d = (Double) arg1;
						// Height is turned into ContentValues first and then saved through the
						// shared physical-attributes save, the same path weight uses.
						ContentValues cv = FrequentMethodsProvider.generateHeightUpdateValues(contentResolver, d);
						FrequentMethodsProvider.savePhysicalAttributesToDb(contentResolver, cv);
						createLayout();
					}
					
					@Override
					public void onSelectedNo(Object arg1) { }
					
				};
				
				NumberBoxDialog numberBoxDialog = new NumberBoxDialog(this, dialogCallback);
				numberBoxDialog.setTitle("Type your height in cm");
				numberBoxDialog.show();
	    		break;
	    	}
	    	case 3: {
	    		IDialogCallback dialogCallback = new IDialogCallback() {
					
					@Override
					public void onSelectedYes(Object arg1) {
						Double d = (Double) arg1;
						// Matches the height case but builds the weight values, and createLayout
						// then refreshes the Weight row.
						ContentValues cv = FrequentMethodsProvider.generateWeightUpdateValues(contentResolver, d);
						FrequentMethodsProvider.savePhysicalAttributesToDb(contentResolver, cv);
						createLayout();
					}
					
					@Override
					public void onSelectedNo(Object arg1) { }
					
				};
				
				NumberBoxDialog numberBoxDialog = new NumberBoxDialog(this, dialogCallback);
				numberBoxDialog.setTitle("Type your weight in kg");
				numberBoxDialog.show();
	    		break;
	    	}
	    	default: break;
    	}
    }

}
