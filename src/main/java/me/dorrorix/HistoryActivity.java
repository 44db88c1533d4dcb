/*
 * Shows the workout history as a sectioned list that is loaded backwards in week-sized windows,
 * and lets the user add, open, retype, merge or delete entries. LoadTask queries a [dateStart,
 * dateEnd) window from ActivityDataProvider on a background thread and then slides the window
 * back. Its onPostExecute picks a ListStates value, and setState maps that value onto the footer
 * and the central progress layout. When a window comes back empty, the task restarts with
 * dateStart set to 0 to fetch all remaining older workouts at once. Context-menu actions run in
 * AsyncTasks that share the progressDialog field and skip any report that TrackingManager
 * currently holds, while results from started screens are patched into the adapter in
 * onActivityResult.
 */
package me.dorrorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.dorrorix.components.listview.AmazingListView;
import me.dorrorix.statistics.provider.ActivityDataProvider;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.tracking.provider.model.IWorkoutStatistics;
import me.dorrorix.tracking.trackingmanager.TrackingManager;
import me.dorrorix.util.CustomToast;
import me.dorrorix.util.SportHelper;
import me.dorrorix.util.SportIconHelper;
import me.dorrorix.util.TimeHelper;
import me.dorrorix.util.adapter.IconTextArrayAdapter;
import me.dorrorix.util.adapter.IconTextContainer;
import me.dorrorix.util.adapter.SectionListAdapter;

public class HistoryActivity extends Activity implements OnItemClickListener {

	public HistoryActivity() {
        super();

    }

    /**
     * Used on the UI thread in onActivityResult and on background threads in LoadTask and
     * LoadTodayTask.
     */
    protected ActivityDataProvider provider;
	/**
	 * Lower bound of the next window to load; 0 makes the window open-ended, so it covers
	 * everything older than dateEnd.
	 */
	private long dateStart; // inclusive
	/**
	 * Starts at midnight at the beginning of tomorrow (86400000 ms is one day), so today's
	 * workouts fall inside the first window; after each windowed load it is moved to the old
	 * dateStart, so windows tile without overlap.
	 */
	private long dateEnd = TimeHelper.beginningOfDay(TimeHelper.currentTimeMillis())
			+ 86400000L; // exclusive

	private SectionListAdapter reportsListAdapter;
	private AmazingListView mListView;
	private ViewGroup footer;
	private Context mContext;
	IconTextArrayAdapter mActivityTypesAdapter;
	private ProgressDialog progressDialog;
	
	/**
	 * The last state passed to setState; onActivityResult reads it to leave EMPTY once a report
	 * has been added.
	 */
	private ListStates mState = ListStates.LOADING_MAIN;



	private static final int DATE_STEP = 7; // days

	/**
	 * Set when onActivityResult has already inserted a new report, so the onResume that follows
	 * skips reloading today once; onResume clears it again.
	 */
	private boolean mIsReportAdded = false;

	/**
	 * These ids double as the display order of the context menu items.
	 */
	private final int CHANGE_ACTIVITY_MENU = 0;
    private final int MERGE_WITH_PREVIOUS_MENU = 1;
    private final int DELETE_MENU = 2;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_activity);

		reportsListAdapter = new SectionListAdapter(getBaseContext(), 0);
		provider = new ActivityDataProvider(getContentResolver());

		// Example: if today starts at T, then dateEnd is T + 1 day and dateStart is T - 6 days, so
		// the first window covers seven calendar days including today.
		dateStart = dateEnd - DATE_STEP * 86400000L;

		mListView = (AmazingListView) findViewById(R.id.activityListView);
		mContext = this;

		LayoutInflater inflater = getLayoutInflater();

		ViewGroup header = (ViewGroup) inflater.inflate(
				R.layout.report_header_item, mListView, false);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getBaseContext(),
						AddReportActivity.class), 0);

			}
		});
		// The header is not selectable as a list item; its own click listener opens
		// AddReportActivity with request code 0, and the new report comes back through the "URI"
		// branch of onActivityResult.
		mListView.addHeaderView(header, null, false);

		footer = (ViewGroup) inflater.inflate(R.layout.report_footer_item,
				mListView, false);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// LoadTask has already set dateEnd to the old dateStart, so subtracting one more
				// week makes the next window the week just before the one already shown.
				dateStart -= DATE_STEP * 86400000L;
				new LoadTask().execute(new Void[] { null });
			}
		});
		mListView.addFooterView(footer, null, false);

		mListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(
				R.layout.item_composer_header, mListView, false));
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(reportsListAdapter);

		

		mListView.setCacheColorHint(getResources().getColor(R.color.history_bg));
		registerForContextMenu(mListView);

		// Builds the sport choices for the change-type dialog, pairing each label with its sport
		// id from SportHelper.SportsArray.
		List<IconTextContainer> items = new ArrayList<IconTextContainer>();
		for (int id : SportHelper.SportsArray) {
			items.add(new IconTextContainer(SportIconHelper.getStringById(id,
					getApplicationContext()), id));
		}

		mActivityTypesAdapter = new IconTextArrayAdapter(getBaseContext(),
				R.layout.activitytype_listview_item,
				R.layout.icon_spinner_item, items);



	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The "URI" and "report" extras are checked independently, so a single result carrying
		// both is applied twice over: once as an insert and once as an edit.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null && data.getExtras() != null
					&& data.hasExtra("URI")) {

				mIsReportAdded = true;
				// A list that was EMPTY now holds a report, and the earlier load found nothing
				// older, so the "no workouts" text is hidden and no footer is shown.
				if (mState == ListStates.EMPTY){
					setState(ListStates.SHOW_NO_MORE);
				}

				Integer id = data.getExtras().getInt(
						"URI");
				IWorkoutStatistics report = provider.getWorkoutWithoutGps(id);

				// addWorkout returns the row position of the inserted workout, which is used to
				// scroll the list to it.
				int pos = reportsListAdapter.addWorkout(report);
				mListView.setSelection(pos);
			}

			if (data != null && data.getExtras() != null
					&& data.hasExtra("report")) {

				// Copies the edited fields onto the cached workout with the same _id instead of
				// reloading, and then refreshes the rows.
				Bundle b = (Bundle) data.getExtras().getParcelable("report");
				IWorkoutStatistics workout = reportsListAdapter.getWorkout(b
						.getInt("_id"));
				workout.setActivityType(b.getInt("activity_type_id"));
				workout.setDistance(b.getFloat("distance"));
				workout.setDuration(b.getLong("duration"));
				workout.setScore(b.getInt("score"));
				reportsListAdapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// Items are added only when the long-pressed view is the history list.
		switch (v.getId()) {
		case R.id.activityListView:
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			Resources res = getResources(); 
			menu.add(0, CHANGE_ACTIVITY_MENU, 0, res.getString(R.string.change_activity_type));
			menu.add(0, MERGE_WITH_PREVIOUS_MENU, 1, res.getString(R.string.merge_with_previous));
			menu.add(0, DELETE_MENU, 2, res.getString(R.string.Delete));
			break;
		}
	}

	@Override
	public void onResume() {
		// An empty adapter means this is the first resume, or everything was deleted, so the first
		// window is loaded. Otherwise only today's section is refreshed, unless a report was just
		// inserted by onActivityResult.
		if (reportsListAdapter.getCount() == 0) {
			new LoadTask().execute(new Void[] { null });
		} else {
			if (!mIsReportAdded)
				new LoadTodayTask().execute(new Void[] { null });

			mIsReportAdded = false;
		}
		 
		reportsListAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent(this, ActivityInactiveWrapper.class);
		
		// The row id supplied by the adapter is the activity id, narrowed to int; request code 0
		// sends results to the same onActivityResult handling as the header.
		intent.putExtra("activityId", (int)id);
		startActivityForResult(intent, 0);
	}

	/**
	 * Replaces only today's section through updateToday, leaving older windows untouched.
	 */
	private class LoadTodayTask extends
			AsyncTask<Void, Void, IWorkoutStatistics[]> {

		@Override
		protected IWorkoutStatistics[] doInBackground(Void... params) {
			return provider.getDayActivities(TimeHelper.currentTime());
		}

		@Override
		protected void onPostExecute(IWorkoutStatistics[] result) {
			reportsListAdapter.updateToday(result);
		}

	}

	private class LoadTask extends
			AsyncTask<Void, Void, IWorkoutStatistics[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With nothing shown yet, the central spinner is used; otherwise the spinner appears
			// in the footer below the existing rows.
			if (reportsListAdapter.getCount() == 0) {
				setState(ListStates.LOADING_MAIN);
			}
			else{
				setState(ListStates.LOADING_FOOTER);
			}

		}

		@Override
		protected IWorkoutStatistics[] doInBackground(Void... params) {
			IWorkoutStatistics[] workouts = provider.getPeriodActivities(
					dateStart, dateEnd);
			// For a windowed load, the window slides back so the next footer click continues from
			// here. With dateStart 0, everything up to dateEnd is already fetched, so dateEnd is
			// kept.
			if (dateStart != 0)
				dateEnd = dateStart;

			return workouts;
		}

		@Override
		protected void onPostExecute(IWorkoutStatistics[] result) {
			// dateStart == 0 means everything up to dateEnd has been loaded
			if (dateStart==0){
				if (result.length>0)
					setState(ListStates.SHOW_NO_MORE);
				else
					setState(ListStates.EMPTY);
			}
			else{
				// Trace: the first week is empty, so dateStart becomes 0 and dateEnd is reset
				// before the reload. If that reload is also empty, the dateStart == 0 branch above
				// selects EMPTY.
				if (reportsListAdapter.getCount() == 0) {
					if (result.length > 0){
						setState(ListStates.SHOW_MAYBE_MORE);
					}
					else{
						if (dateStart!=0){
							// nothing in the first period: reload the whole history
							setState(ListStates.LOADING_MAIN);
							dateStart = 0;
							// doInBackground already moved dateEnd back to the empty window's
							// start, so it is reset to tomorrow's midnight to cover the whole
							// history.
							dateEnd = TimeHelper.beginningOfDay(TimeHelper
									.currentTimeMillis())
									+ 86400000L;
							new LoadTask().execute(new Void[] { null });
						}
						else{
							setState(ListStates.EMPTY);
						}
					}
				}else{
					if (result.length > 0){
						setState(ListStates.SHOW_MAYBE_MORE);
					}
					else{
						// nothing in this period: load all remaining older workouts
						setState(ListStates.LOADING_FOOTER);
						dateStart = 0;
						// dateEnd already equals the empty window's start, so this follow-up load
						// fetches every workout older than the rows already shown.
						new LoadTask().execute(new Void[] { null });
					}
				}
			}				
					
			// Runs after the state change and also for empty results; rows from a restarted load
			// are appended later by that new task.
			reportsListAdapter.addAll(result);
		}
	}

	@Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.id carries the activity id and info.position the list row; both are captured as
        // finals for the dialog and task callbacks.
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        final int selectedActivityId = (int) info.id;
        final int selectedActivityPosition = info.position;

        if (item.getItemId() == DELETE_MENU) {
        	Resources res = getResources();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(res.getString(R.string.delete_report_dialog_content))
                    .setTitle(res.getString(R.string.delete_report_dialog))
                    .setCancelable(false)
                    .setPositiveButton(res.getString(R.string.Yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                	// The delete task starts only after the user confirms; No just
                                	// cancels the dialog.
                                	new deleteTask().execute(selectedActivityId, selectedActivityPosition);
                                }
                            })
                    .setNegativeButton(res.getString(R.string.No), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (item.getItemId() == CHANGE_ACTIVITY_MENU) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.activitytype_listview_dialog);
            dialog.setTitle(getResources().getString(R.string.activity_type_dialog_title));

            ListView listView = (ListView) dialog.findViewById(R.id.activityTypes_listview);
            listView.setAdapter(mActivityTypesAdapter);
            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    dialog.dismiss();
                    IconTextArrayAdapter iconAdapter = (IconTextArrayAdapter) arg0
                            .getAdapter();
                    // The tapped row is stored in the shared adapter and read back as the activity
                    // type that is passed to changeTypeTask.
                    iconAdapter.setSelectedItem(arg2);
                    int selectedActivityType = iconAdapter.getSelected();
                    new changeTypeTask().execute(selectedActivityId,
                            selectedActivityType);
                }
            });
            // Resets the shared adapter's selection before each showing, so the previous choice
            // does not carry over.
            mActivityTypesAdapter.setSelectedItem(0);
            dialog.show();
        }
        else if (item.getItemId() == MERGE_WITH_PREVIOUS_MENU) {
        	new mergeWithPreviousTask().execute(selectedActivityId,
        			selectedActivityPosition);
        }
        return true;
    }
	
	/**
	 * Posts to the UI thread, so it can be called from any thread; resId is a string resource
	 * shown with a single OK button.
	 */
	private void showErrorDialog(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog;
                alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setMessage(getString(resId));
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * True only when TrackingManager has a current report whose activity id matches; a null
     * current report means nothing matches.
     */
    private boolean isCurrentActivity(int selectedReportId) {
        ActivityReport currentReport = TrackingManager.getCurrentReport();
        return currentReport != null && currentReport.getActivityId() == selectedReportId;
    }

    /**
     * Changes a workout's sport on a background thread and then refreshes the list and shows a
     * toast.
     */
    private class changeTypeTask extends
            AsyncTask<Integer, Void, IWorkoutStatistics> {

        int selectedActivityId = 0;
        int selectedActivityType = 0;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(mContext, "",
                    mContext.getString(R.string.working));
        }

        @Override
        protected IWorkoutStatistics doInBackground(Integer... params) {
            selectedActivityId = params[0];
            selectedActivityType = params[1];
            IWorkoutStatistics workout = null;
            // workout stays null for the report being tracked; onPostExecute uses that null
            // together with a fresh isCurrentActivity check.
            if (!isCurrentActivity(selectedActivityId)) {
                workout = reportsListAdapter.getWorkout(selectedActivityId);
                workout.changeActivityType(selectedActivityType, getApplicationContext());
                // Updates sibling data, passing the number of locations of the cached workout, and
                // then saves the workout itself.
                workout.updateObjectWithSiblings(getContentResolver(), workout.getLocations()
                        .size());
                workout.saveObject(getContentResolver());
            }
            return workout;
        }

        @Override
        protected void onPostExecute(IWorkoutStatistics workout) {
            if ((workout == null) && isCurrentActivity(selectedActivityId)) {
                showErrorDialog(R.string.dialog_current_activity_cant_be_modified);
            } else {
                reportsListAdapter.notifyDataSetChanged();
                CustomToast.makeText(mContext, getResources().getString(R.string.activity_type_changed), Toast.LENGTH_SHORT).show();
            }
            // progressDialog is shared by all three tasks and overwritten by each onPreExecute, so
            // this dismisses the most recently shown one.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }
	
	//merge with previous task

    private class mergeWithPreviousTask extends
            AsyncTask<Integer, Void, IWorkoutStatistics> {
        /**
         * Holds the task arguments and the two cached workouts, so that onPostExecute can use them
         * after the background step.
         */
        int selectedActivityId = 0;
        int selectedActivityPosition = 0;
        IWorkoutStatistics workout;
        IWorkoutStatistics previousWorkout;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(mContext, "",
                    mContext.getString(R.string.working));
        }

        @Override
        protected IWorkoutStatistics doInBackground(Integer... params) {
            IWorkoutStatistics statistics = null;
            selectedActivityId = params[0];
            selectedActivityPosition = params[1];

            if (!isCurrentActivity(selectedActivityId)) {
                workout = reportsListAdapter.getWorkout(selectedActivityId);
                ActivityReport ar = new ActivityReport();
                ar.loadObjectWithSiblings(getContentResolver(), selectedActivityId);
                // Returns the id of the previous report, or -1 when nothing was merged; in that
                // case statistics stays null.
                int previousReportId = ar.mergeWithPreviousActivity(mContext);
                if (previousReportId != -1) {
                    previousWorkout = reportsListAdapter.getWorkout(previousReportId);
                    // The same ActivityReport is reused to load the previous report's merged
                    // totals, which are copied onto its cached workout so the list shows them
                    // without a reload.
                    ar.loadObject(getContentResolver(), previousReportId);
                    previousWorkout.setDistance(ar.getDistance());
                    previousWorkout.setDuration(ar.getDuration());
                    previousWorkout.setScore(ar.getScore());
                    // The selected workout is returned so onPostExecute removes its row, since its
                    // data now belongs to the previous report.
                    statistics = workout;
                }
            }
            return statistics;
        }

        @Override
        protected void onPostExecute(IWorkoutStatistics workout) {
            // A null result means either that the report is being tracked or that the merge
            // returned -1; the two cases get different messages.
            if (workout == null) {
                if (isCurrentActivity(selectedActivityId)) {
                    showErrorDialog(R.string.dialog_current_activity_cant_be_modified);
                }
                else{
                    showErrorDialog(R.string.not_merged);
                }
            } else {
                reportsListAdapter.deleteWorkout(workout,
                        selectedActivityPosition);
                CustomToast.makeText(mContext,
                        getResources().getString(R.string.merged),
                        Toast.LENGTH_SHORT).show();
                reportsListAdapter.notifyDataSetChanged();
            }

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }

    }

    /**
     * Deletes a report and its sibling data from the content provider, then removes its row from
     * the list.
     */
    private class deleteTask extends
            AsyncTask<Integer, Void, IWorkoutStatistics> {
        int selectedActivityId = 0;
        int selectedActivityPosition = 0;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(mContext, "",
                    mContext.getString(R.string.working));
        }

        @Override
        protected IWorkoutStatistics doInBackground(Integer... params) {
            selectedActivityId = params[0];
            selectedActivityPosition = params[1];

            IWorkoutStatistics workout = null;
            if (!isCurrentActivity(selectedActivityId)) {
                workout = reportsListAdapter.getWorkout(selectedActivityId);
                ActivityReport ar = new ActivityReport();
                ar.setActivityId(selectedActivityId);
                // Only the activity id is set, because deleteObjectWithSiblings needs nothing else
                // from the object to find the rows.
                ar.deleteObjectWithSiblings(getContentResolver());
            }
            return workout;
        }

        @Override
        protected void onPostExecute(IWorkoutStatistics workout) {
            if ((workout == null) && isCurrentActivity(selectedActivityId)) {
                showErrorDialog(R.string.dialog_current_activity_cant_be_modified);
            } else {
                reportsListAdapter.deleteWorkout(workout,
                        selectedActivityPosition);
                CustomToast.makeText(
                        mContext,
                        getResources().getString(R.string.report_deleted),
                        Toast.LENGTH_SHORT).show();

                
                
                // Once the last row is gone, LoadTask runs again with the current window; the
                // empty adapter makes onPreExecute show the central spinner.
                if (reportsListAdapter.getCount() == 0){
                	new LoadTask().execute(new Void[] { null });
                }
            }

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }

    }

	/**
	 * LOADING_* says where the spinner goes, SHOW_MAYBE_MORE shows a footer that loads the next
	 * week when clicked, and SHOW_NO_MORE hides both ends.
	 */
	private enum ListStates{
		LOADING_FOOTER,
		LOADING_MAIN,
		EMPTY,
		SHOW_MAYBE_MORE,
		SHOW_NO_MORE
	}

	/**
	 * Each case sets both the footer and the central layout, so no stale combination is left from
	 * the previous state.
	 */
	private void setState(ListStates state){
		mState = state;
		switch(state){
			case LOADING_FOOTER:
				showFooterLoading();
				showMainGone();
				break;
			case LOADING_MAIN:
				showFooterGone();
				showMainLoading();
				break;
			case EMPTY:
				showFooterGone();
				showMainEmpty();
				break;
			case SHOW_MAYBE_MORE:
				showFooterMore();
				showMainGone();
				break;
			case SHOW_NO_MORE:
				showFooterGone();
				showMainGone();
				break;
		}
	}

	public void showFooterGone() {
		footer.setVisibility(View.GONE);
	}

	/**
	 * The same footer view serves both the loading and the "more" states, showing or hiding its
	 * progress bar and swapping the text.
	 */
	public void showFooterLoading() {
		footer.setVisibility(View.VISIBLE);
		footer.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
		((TextView) footer.findViewById(R.id.footer_text)).setText(R.string.loading);
	}

	public void showFooterMore() {
		footer.setVisibility(View.VISIBLE);
		footer.findViewById(R.id.progress_bar).setVisibility(View.GONE);
		((TextView) footer.findViewById(R.id.footer_text)).setText(getString(R.string.more));
	}

	public void showMainGone() {
		findViewById(R.id.progress_layout).setVisibility(View.GONE);
	}

	public void showMainLoading() {
		findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.progress_bar_main).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.progress_text)).setText(R.string.loading);
	}

	/**
	 * Reuses the central progress layout with its spinner hidden, showing text instead of loading
	 * progress.
	 */
	public void showMainEmpty(){
		findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.progress_bar_main).setVisibility(View.GONE);
		((TextView) findViewById(R.id.progress_text)).setText("No Workouts");
	}

}
