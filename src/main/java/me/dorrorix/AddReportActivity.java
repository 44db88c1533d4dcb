/*
 * Lets the user log a sport activity by hand: a sport, a duration and a start time are chosen, and
 * saving stores an ActivityReport and returns its id to the caller. Eight grid slots show
 * preferred sports kept in preferences under preferred_activity_1 to preferred_activity_8; a tap
 * selects a slot, and a long press opens a dialog of the other sports to put in it. The chosen
 * sport, the duration in milliseconds and the start Calendar live in fields that the grid,
 * spinners, date slider and saveReportTask share. A sport id of 0 counts as unchosen: tapping such
 * a slot opens the picker, and save() only restyles the message bubble.
 */
package me.dorrorix;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.googlecode.android.widgets.DateSlider.DateTimeSlider;
import com.googlecode.android.widgets.DateSlider.labeler.TimeLabeler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.util.MetricsHelper;
import me.dorrorix.util.SportHelper;
import me.dorrorix.util.SportIconHelper;
import me.dorrorix.util.TimeHelper;
import me.dorrorix.util.adapter.IconGridAdapter;
import me.dorrorix.util.adapter.IconTextArrayAdapter;
import me.dorrorix.util.adapter.IconTextContainer;

/**
 * Activity manually adding data
 */
public class AddReportActivity extends Activity {

	/**
	 * Handles a pick in the sports dialog: puts the sport into grid slot mPosition, stores it
	 * under that slot's 1-based key (position 0 becomes preferred_activity_1), closes the dialog,
	 * refreshes the grid and makes the pick the sport to save.
	 */
	class IconOnItemClickListener implements AdapterView.OnItemClickListener
	{
		int mPosition;
		IconTextContainer mItem;
		Dialog mDialog;
		IconGridAdapter mIconAdapter;

		public IconOnItemClickListener(int position, IconTextContainer item,  Dialog dialog, IconGridAdapter iconAdapter)
		{
			mPosition = position;
			mItem = item;
			mDialog = dialog;
			mIconAdapter = iconAdapter;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
		{
			// arg0 is the dialog's list, backed by mActivityTypesAdapter, so the pick is marked
			// there before its id is read back.
			IconTextArrayAdapter iconAdapter = (IconTextArrayAdapter) arg0.getAdapter();
			iconAdapter.setSelectedItem(arg2);

			int selectedActivityType = iconAdapter.getSelected();

			mItem.setText(SportIconHelper.getStringById(selectedActivityType, getApplicationContext()));
			mItem.setIconId(selectedActivityType);

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt("preferred_activity_" + (mPosition + 1), selectedActivityType);
			editor.commit();

			mDialog.dismiss();

			mIconAdapter.notifyDataSetChanged();
			mSelectedActivityType = selectedActivityType;
		}
	}

	static final int DATESELECTOR_ID = 0;
	private Calendar date;
	/**
	 * Duration in milliseconds, set by activityLengthChanged and used for the report's duration,
	 * end time and distance.
	 */
	private long length;
	private Button dateTimeButton;
	private Spinner activitySpinner;
	private Spinner lengthSpinner;	
	private ProgressDialog progressDialog;
	private ContentResolver resolver;

	/**
	 * Set once the user confirms a start time; activityLengthChanged reads it to decide whether a
	 * new duration may move the start.
	 */
	private boolean dateChanged = false;
	/**
	 * Sport id that save() stores; replaced in onCreate by the first grid slot, then by grid taps,
	 * dialog picks and spinner picks after the first.
	 */
	private int mSelectedActivityType = 1;
	SharedPreferences mSharedPreferences;
	private final Context mContext;


	IconTextArrayAdapter mAdapter;
	IconTextArrayAdapter mActivityTypesAdapter;
	private GridView mGridView;

	/**
	 * Sports held by no grid slot; rebuilt in place by fulfilOtherSportsList and shared by the
	 * spinner's adapter and the dialog's adapter.
	 */
	List<IconTextContainer> items = new ArrayList<IconTextContainer>();

	/** Constructor */
	public AddReportActivity() {
		// Runs before onCreate, so date already holds a rounded current time; mContext lets inner
		// listeners and the task use this activity as a Context.
		setDateStart(TimeHelper.currentCalendarAdjustedToLocalTimeZone());
		mContext = this;
	}

	private void setDateStart(Calendar calendar)
	{
		// Integer division rounds the minutes down to a multiple of TimeLabeler.MINUTEINTERVAL;
		// with an interval of 15, 10:37:42 would become 10:30:00. The passed calendar itself
		// becomes date.
		calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL * TimeLabeler.MINUTEINTERVAL);
   		calendar.set(Calendar.SECOND, 0);
		date = calendar;
	}
	/**
	 * Called when the activity starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_report_activity);		
		resolver = getContentResolver();	
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// Must run before the grid is built, so each of the eight slots has a stored sport rather
		// than the -1 default.
		initializePreferences();

		// Loaded before the length spinner is wired, since activityLengthChanged indexes this
		// array on the spinner's first selection.
		activityLengthIntValues = getResources().getStringArray(R.array.activity_length_int_values); 

		activitySpinner = (Spinner)findViewById(R.id.activitySpinner);
		dateTimeButton = (Button) findViewById(R.id.setDateTimeButton);
		lengthSpinner = (Spinner)findViewById(R.id.lengthSpinner);		
	
		activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// The spinner reports its first sport once by itself, when it is first laid out; that
			// leaves the grid's sport chosen, and each later pick becomes the sport that save() uses.
			private boolean laidOut = false;

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				((IconTextArrayAdapter) activitySpinner.getAdapter()).setSelectedItem(arg2);
				if (laidOut)
					mSelectedActivityType = ((IconTextArrayAdapter) activitySpinner.getAdapter()).getSelected();
				laidOut = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});


		List<IconTextContainer> itemsGrid = new ArrayList<IconTextContainer>();
		// Slots are numbered 1 to 8 in preferences but 0 to 7 in the grid.
		for (int i=1; i<=8; i++)
		{
			int actType = mSharedPreferences.getInt("preferred_activity_" + i, -1);
			itemsGrid.add(new IconTextContainer(SportIconHelper.getStringById(actType, getApplicationContext()), actType));
		}

		// Needs activitySpinner found above, because the first call creates mAdapter and attaches
		// it to that spinner.
		fulfilOtherSportsList();		

		ArrayAdapter<CharSequence> lengthAdapter = ArrayAdapter.createFromResource(
				this, R.array.activity_length_values, R.layout.simple_spinner_item);
		lengthAdapter.setDropDownViewResource(R.layout.simple_spinner_item);		
		lengthSpinner.setAdapter(lengthAdapter);
		// Replaces the drop-down layout set just above.
		lengthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 		
		lengthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, 
					View view, int position, long id) {		
				activityLengthChanged(position);
			}
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});	
		// Starts on the duration whose value string is "30"; the selection callback then runs
		// activityLengthChanged, which sets length and the start and labels the date button.
		lengthSpinner.setSelection(Arrays.asList(activityLengthIntValues).indexOf("30"));

		Button setDateTierAndOpenDateDialog = (Button) findViewById(R.id.setDateTimeButton);
		setDateTierAndOpenDateDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATESELECTOR_ID); 
			}
		});

		Button saveButton = (Button) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		final IconGridAdapter mIconGridAdapter = new IconGridAdapter(getBaseContext(), R.layout.icon_gridview_item, itemsGrid);
		mActivityTypesAdapter = new IconTextArrayAdapter(getBaseContext(), R.layout.activitytype_listview_item, items);

		mGridView = (GridView)findViewById(R.id.gridActivities);

		mGridView.setAdapter(mIconGridAdapter);
		// The first slot starts selected, so mSelectedActivityType begins as its stored sport.
		mIconGridAdapter.setSelectedItem(0);
		mSelectedActivityType = mIconGridAdapter.getSelected();

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id){

				IconGridAdapter iconAdapter = (IconGridAdapter) parent.getAdapter();
				iconAdapter.setSelectedItem(position);
				iconAdapter.notifyDataSetChanged();
				mSelectedActivityType = iconAdapter.getSelected();

				// A 0 in the tapped slot opens the picker; the picker's listener then sets
				// mSelectedActivityType.
				if (mSelectedActivityType == 0)
				{
					IconTextContainer item = (IconTextContainer)iconAdapter.getSelectedItem();

					final Dialog dialog = new Dialog(mContext);
					dialog.setContentView(R.layout.activitytype_listview_dialog);
					dialog.setTitle("Select type of the activity");

					ListView listView = (ListView) dialog.findViewById(R.id.activityTypes_listview);
					listView.setAdapter(mActivityTypesAdapter);
					listView.setOnItemClickListener(new IconOnItemClickListener(position, item, dialog, iconAdapter));

					iconAdapter.notifyDataSetChanged();
					dialog.show();
				}
				else
				{
					// With a real sport chosen the bubble gets the gray style with 10dp padding
					// plus 4dp more at the bottom, the counterpart of the yellow style save()
					// uses.
					final View messageBubble = findViewById(R.id.message_bubble);
					messageBubble.setBackgroundResource(R.drawable.bubble_gray_arrow_left);
					final TextView message = (TextView) findViewById(R.id.message);
					message.setTextColor(Color.rgb(5, 124, 181));
					final int padding = (int) MetricsHelper.dpToPx(10);
				    messageBubble.setPadding(padding, padding, padding, padding + (int) MetricsHelper.dpToPx(4));
				}
			}

		});

		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView parent, View view,
					int position, long id) {

				// Rebuilt first so the dialog leaves out every sport now in a slot, including
				// picks made since the last rebuild.
				fulfilOtherSportsList();

				IconGridAdapter iconAdapter = (IconGridAdapter) parent.getAdapter();
				iconAdapter.setSelectedItem(position);
				iconAdapter.notifyDataSetChanged();				
				IconTextContainer item = (IconTextContainer)iconAdapter.getSelectedItem();				

				final Dialog dialog = new Dialog(mContext);
				dialog.setContentView(R.layout.activitytype_listview_dialog);
				dialog.setTitle(mContext.getString(R.string.activity_type_dialog_title));

				ListView listView = (ListView) dialog.findViewById(R.id.activityTypes_listview);
				listView.setAdapter(mActivityTypesAdapter);

				listView.setOnItemClickListener(new IconOnItemClickListener(position, item, dialog, iconAdapter));

				iconAdapter.notifyDataSetChanged();
				dialog.show();

				// Returning true consumes the long press, so no ordinary click is delivered for
				// it.
				return true;			
			}

		});
	}	

	/** Called when a Dialog is created. */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity.showDialog calls this only on the first showing of an id and reuses the dialog
		// later, so the slider starts at date as it was then.
		Dialog dlg; 
		switch (id) {
		case DATESELECTOR_ID: dlg = new DateTimeSlider(this, dateSetListener, 
				date, (Calendar)null, Calendar.getInstance(TimeZone.getTimeZone("GMT")));
		dlg.setTitle(R.string.activity_start_date_dialog_title);
		break;
		default: 
			dlg = null;
			break;
		}
		return dlg;
	}

	private String[] activityLengthIntValues;

	private void activityLengthChanged(int position) 
	{
		// Duration strings are minutes: "30" gives 30 × 60 × 1000 = 1,800,000 ms.
		length = new Integer(activityLengthIntValues[position]).intValue() * 60 * 1000; //milisekundy na ktore prevedieme priamo
		long now = TimeHelper.currentTimeMillis();
		// Sets the start to the length before now so the activity ends around now. If the user has
		// picked a date and that activity would still end before now, the chosen start is kept.
		if (!dateChanged ||  (date.getTimeInMillis() + length > now)) {
			date = TimeHelper.currentCalendarAdjustedToLocalTimeZone();
			// With a 30-minute length at 10:37 the start becomes 10:07, then setDateStart rounds
			// it down to the interval.
			date.add(Calendar.MILLISECOND, - (int)length);
			setDateStart(date);
		}		
		dateTimeButton.setText(TimeHelper.formatTimeSpanToFriendlyDateTime(date.getTimeInMillis(), mContext));
	}

	private void save() 
	{
		// No sport chosen: the bubble turns yellow instead of saving.
		if (mSelectedActivityType == 0)
		{
			final View messageBubble = findViewById(R.id.message_bubble);
			messageBubble.setBackgroundResource(R.drawable.bubble_yellow_arrow_left);
			final TextView message = (TextView) findViewById(R.id.message);
			message.setTextColor(Color.rgb(5, 124, 181));
			final int padding = (int) MetricsHelper.dpToPx(10);
		    messageBubble.setPadding(padding, padding, padding, padding + (int) MetricsHelper.dpToPx(4));
		}
		else
			new saveReportTask().execute();
	}

	/**
	 * Saves off the UI thread behind a progress dialog, then finishes the screen with the new id.
	 */
	private class saveReportTask extends AsyncTask<Void,Void,Integer>
	{
		@Override
		protected void onPreExecute()
		{
			progressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.working));
		}

		protected Integer doInBackground(Void... p)
		{
			ActivityReport ar = new ActivityReport(mContext);
			ar.setDuration(length);
			ar.setDeviceId(1);
			ar.setAddedManually(true);
			ar.setActivityType(mSelectedActivityType);
			ar.setDateStart(date.getTimeInMillis());
			ar.setDateEnd(date.getTimeInMillis() + length);

			int distance = 0;
			// Distance is whole seconds times the speed of similar past activities: 30 minutes is
			// 1800 s, so a speed of 2.5 gives 4500; a speed of 0 leaves it at 0.
			float avgSpeed = ar.findSimilarActivityAvgSpeed(mContext);
			if (avgSpeed != 0)
				distance = (int)((length/1000) * avgSpeed);

			ar.setDistance(distance);
			// Score uses the estimated distance and the duration, and is set before the report is
			// saved.
			ar.calculateScore(distance, length);
			ar.saveObject(getContentResolver());
			return ar.getActivityId();
		}
		protected void onPostExecute(Integer result)
		{
			if (progressDialog.isShowing())
				progressDialog.dismiss();

			// now exit the activity
			final Intent intent = new Intent();
			// The new report's id goes back under the key URI with RESULT_OK.
			intent.putExtra("URI", result);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Fills each slot that has no stored sport (-1) with the default at the same position in
	 * SportsArraySelection; slots already chosen are kept.
	 */
	private void initializePreferences()
	{
		//toto sa bude volat pri prvom pouziti v nasom activity
		for (int i=1; i<=8; i++)
		{
			int savedId = mSharedPreferences.getInt("preferred_activity_" + i, -1);
			if (savedId == -1)
			{
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putInt("preferred_activity_" + i, SportHelper.SportsArraySelection[i-1]);
				editor.commit();
			}
		}
	}

	/**
	 * Rebuilds items with every sport in SportsArray that no slot holds, in SportsArray order; the
	 * spinner adapter is created on the first call and only refreshed after.
	 */
	private void fulfilOtherSportsList()
	{
		items.clear();

		for (int id:SportHelper.SportsArray)
		{
			boolean selectedListContains = false;
			for (int i=1; i<=8; i++)
			{
				// Slot preferences are re-read on each call, so picks made in the dialog are
				// reflected.
				int actType = mSharedPreferences.getInt("preferred_activity_" + i, -1);
				if (id == actType)
					selectedListContains = true;
			}

			if (!selectedListContains)			
				items.add(new IconTextContainer(SportIconHelper.getStringById(id, getApplicationContext()), id));
		}

		if (mAdapter == null)
		{
			mAdapter = new IconTextArrayAdapter(getBaseContext(), R.layout.icon_activity_item, R.layout.icon_spinner_item, items);
			activitySpinner.setAdapter(mAdapter);
		}
		else
			mAdapter.notifyDataSetChanged();
	}




	/**
	 * Rounds the slider's time through setDateStart like every other start, marks the date as
	 * user-set and relabels the button.
	 */
	private final DateSlider.OnDateSetListener dateSetListener = new DateSlider.OnDateSetListener() {			
		@Override
		public void onDateSet(DateSlider view, Calendar selectedDate) {	
			dateChanged = true;
			setDateStart(selectedDate);
			String clickButtonText = TimeHelper.formatTimeSpanToFriendlyDateTime(date.getTimeInMillis(),mContext);
			dateTimeButton.setText(clickButtonText);
		}
	};		
}
