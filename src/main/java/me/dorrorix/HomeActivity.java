/*
 * Shows today's activity totals and a manual workout tracker on the home screen. In onResume two
 * ContentObservers are registered on the reports URI and fired once. Each change starts an
 * AsyncTask that reads from the content resolver in the background and fills the views in
 * onPostExecute. The play/stop button reads the "manual_tracking_enabled" preference to decide
 * whether to stop tracking or to open the sport-choice dialog, which then starts
 * ManualTrackingService. While tracking, a self-reposting runnable shows the time elapsed since
 * starttime; onPause unregisters the observers and halts that runnable.
 */
package me.dorrorix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.dorrorix.fragment.PictureProgressBar;
import me.dorrorix.statistics.StatisticsProvider;
import me.dorrorix.tracking.ManualTrackingService;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.tracking.provider.model.IPeriodStatistics;
import me.dorrorix.util.AnimationHelper;
import me.dorrorix.util.MeasurementUnitsHelper;
import me.dorrorix.util.SportHelper;
import me.dorrorix.util.SportIconHelper;
import me.dorrorix.util.TimeHelper;
import me.dorrorix.util.adapter.IconGridAdapter;
import me.dorrorix.util.adapter.IconTextContainer;
import me.dorrorix.welcome.InfoDialoguesFactory;
import me.dorrorix.welcome.WelcomeSplashWrapper;

public class HomeActivity extends FragmentActivity {

	/**
	 * Holds the activity itself and is passed to the preference and unit-formatting helpers.
	 */
	private Context mContext;
	/**
	 * Created in onCreate over this activity's content resolver; loadContentTask reads today's
	 * totals through it.
	 */
	StatisticsProvider mDataProvider;
	/**
	 * Epoch milliseconds at which the current manual workout began; updateTimer subtracts it from
	 * the current time.
	 */
	long starttime;
	/**
	 * Sport id picked in the dialog, saved to preferences when Start is pressed.
	 */
	int mSelectedActivityType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.home_activity);
        
        mContext = this;
        mDataProvider = new StatisticsProvider(getContentResolver());
        
        // Final so the anonymous click listeners below can read it.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        
        // The splash is launched while the preference is true, which is the default on a first
        // run; this activity is not finished, so it stays underneath.
        if(sharedPreferences.getBoolean("splash_screen", true)) {
        	Intent welcomeIntent = new Intent(this, WelcomeSplashWrapper.class);
            startActivity(welcomeIntent);
        }
        
	    
        Button manualTrackingButton = (Button)findViewById(R.id.manualTrackingBtn);
        manualTrackingButton
        .setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The state is read at click time; this class never writes
				// "manual_tracking_enabled", it only reads it.
				boolean isManualTrackingEnabled = sharedPreferences.getBoolean("manual_tracking_enabled", false);
				
				if(isManualTrackingEnabled) {
					stopManualTracking();
				} else {

					// On first use an info dialog comes first; the flag is cleared and the sport
					// dialog opened only inside its callback.
					if ( sharedPreferences.getBoolean("first_time_manual_tracking", true)) {
						InfoDialoguesFactory.showManualTrackingDialog(HomeActivity.this, new InfoDialoguesFactory.Callback() {
							
							@Override
							public void callback() {
								SharedPreferences.Editor editor  = sharedPreferences.edit();
								editor.putBoolean("first_time_manual_tracking", false);
								editor.commit();
								showActivityTypeDialog();
							}
						});
					} else {
						showActivityTypeDialog();
					}
				}
				
			}
		});
         
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Created with the activity, on the main thread, so runnables posted here can touch views.
	 */
	final Handler updateTimerHandler = new Handler();
	
	/**
	 * Each tick formats now minus starttime, e.g. a start 65000 ms ago shows 65 seconds, then
	 * reposts itself after 1000 ms until removeCallbacks is called.
	 */
	Runnable updateTimer = new Runnable() {
		
		public void run() {
			
			long currentTime = TimeHelper.currentTimeMillis();
			long mUpdateTimerTimeSpan = currentTime - starttime;
			
			// Guards against a layout without the current-workout time view.
			if (findViewById(R.id.timeActiveCurrentWorkout) != null) {
				((TextView)findViewById(R.id.timeActiveCurrentWorkout)).setText(TimeHelper.formatTimeSpanToFullTime(mUpdateTimerTimeSpan));
			}
			
			updateTimerHandler.postDelayed(this, 1000);
		}
		
	};
	
	/**
	 * Every change under the reports URI reloads today's totals in a fresh task.
	 */
	private final ContentObserver mContentObserver = new ContentObserver(null) {
		    
		@Override
		public void onChange(boolean selfChange) {	        
			new loadContentTask().execute();
		}
	};
	
	/**
	 * Watches the same URI, so each report change also reloads the latest workout's distance and
	 * energy.
	 */
	private final ContentObserver mManualTrackingContentObserver = new ContentObserver(null) {
	    
		@Override
		public void onChange(boolean selfChange) {	        
			new loadContentManualTrackingTask().execute();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		//register observer for content provider
		this.getContentResolver().registerContentObserver(ActivityContract.Reports.CONTENT_URI, true, mContentObserver);
		this.getContentResolver().registerContentObserver(ActivityContract.Reports.CONTENT_URI, true, mManualTrackingContentObserver);
		// Calling onChange directly forces a first load, since changes made while paused were not
		// observed.
		mContentObserver.onChange(false);
		mManualTrackingContentObserver.onChange(false);
		
		//set date for pictureProgressBar
		((PictureProgressBar) getSupportFragmentManager().findFragmentByTag("ProgressBarFragment")).setDate(TimeHelper.currentTime());
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean isManualTrackingEnabled = sharedPrefs.getBoolean("manual_tracking_enabled", false);
		
		LinearLayout manualTrackingContainer = ((LinearLayout)findViewById(R.id.manualTrackingStatsContainer));
		Button manualTrackingButton = (Button)findViewById(R.id.manualTrackingBtn);
		
		// Rebuilds the button and container from the preference; the refresh task reloads the last
		// report's start so the timer counts from the real start, not from resume.
		if (isManualTrackingEnabled) {
			manualTrackingButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stop));
			manualTrackingContainer.setVisibility(View.VISIBLE);
			new refreshTimerManualTrackingTask().execute();
		} else {
			manualTrackingButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_play));
			manualTrackingContainer.setVisibility(View.GONE);
		}
		
		
		
	}
	
	/**
	 * onPause
	 * Unregister observer
	 */
	@Override 
	protected void onPause() {
		super.onPause();
		// Paired with the registrations in onResume so observers are not registered twice on the
		// next resume.
		this.getContentResolver().unregisterContentObserver(mContentObserver);
		this.getContentResolver().unregisterContentObserver(mManualTrackingContentObserver);	
		updateTimerHandler.removeCallbacks(updateTimer);
	}
	/**
	 * Loads today's statistics off the UI thread into fields, then writes them into whichever
	 * views exist.
	 */
	private class loadContentTask extends AsyncTask<Void, Void, IPeriodStatistics> {
		    
		    int distance = 0;
		    long time = 0;
		    int score = 0;

		    @Override
		    protected IPeriodStatistics doInBackground(Void... arg) {
		    	IPeriodStatistics period = mDataProvider.getDayStatistics(TimeHelper.currentTime());
		    	
		    	// Distance is truncated to an int before formatting.
		    	distance = (int) period.getDistance();
			    time = period.getLasting();
			    score = period.getScore();
			    
		    	return period; 
		    }
		    
		    @Override
		    protected void onPostExecute(IPeriodStatistics period) {
		    	
		    	if(findViewById(R.id.timeActive) != null) {
		    		
		    		((TextView)findViewById(R.id.timeActive)).setText(TimeHelper.formatTimeSpanToFullTime(time));
		    	}
		    	
		    	if(findViewById(R.id.distance) != null) {

		    		((TextView)findViewById(R.id.distance)).setText(MeasurementUnitsHelper.showingPreferredUnitStringValueBig((int)distance,2,mContext));
		    	}		    	
		    	
		    	if(findViewById(R.id.kmLabel) != null) {

		    		((TextView)findViewById(R.id.kmLabel)).setText(MeasurementUnitsHelper.showingPreferredUnitLabelBig(mContext));
		    	}
		    	
		    	if(findViewById(R.id.score) != null) {
		    		((TextView)findViewById(R.id.score)).setText(String.valueOf(score));
		    	}
		    	if(findViewById(R.id.energy) != null) {
		    		((TextView)findViewById(R.id.energy)).setText(String.valueOf(new DecimalFormat("##0.00").format(period.getEnergy())));
		    	}
		    	
		    	
		    	
		    	//set progress
		    	PictureProgressBar dailyProgress = ((PictureProgressBar) getSupportFragmentManager().findFragmentByTag("ProgressBarFragment"));
		    	// The bar's maximum is the day's recommendation and its progress the day's score.
		    	dailyProgress.setMaxValue(period.getRecommendation());
		    	dailyProgress.setProgress(period.getScore());
		    	
		    }
		}
	
	
	/**
	 * Treats the most recent report as the workout in progress and shows its distance and energy.
	 */
	private class loadContentManualTrackingTask extends AsyncTask<Void, Void, Void> {
	    
	    int distance = 0;
	    float energy = 0;
	
	    @Override
	    protected Void doInBackground(Void... arg) {
	    	ActivityReport workout = new ActivityReport();
	    	workout.loadLastObject(getContentResolver());
		    distance = (int) workout.getDistance();
		    
		    energy = workout.getEnergy();
		    
		    return null;
	    }
	    @Override
	    protected void onPostExecute(Void arg) {
    	
	    	if(findViewById(R.id.distanceCurrentWorkout) != null) {
	
	    		((TextView)findViewById(R.id.distanceCurrentWorkout)).setText(
	    				MeasurementUnitsHelper.showingPreferredUnitStringValueBig((int)distance,2,mContext));
	    	}
	    	
	    	if(findViewById(R.id.kmLabelCurrentWorkout) != null) {

	    		((TextView)findViewById(R.id.kmLabelCurrentWorkout)).setText(MeasurementUnitsHelper.showingPreferredUnitLabelBig(mContext));
	    	}
	    	if(findViewById(R.id.energyCurrentWorkout) != null) {
	    		((TextView)findViewById(R.id.energyCurrentWorkout)).setText(String.valueOf(new DecimalFormat("##0.00").format(energy)));
	    	}
	    	
	    	
	    }
	}
	
	/**
	 * Loads the last report so that onPostExecute can restart the timer from that report's start
	 * time.
	 */
	private class refreshTimerManualTrackingTask extends AsyncTask<Void, Void, ActivityReport> {
	    
	
	    @Override
	    protected ActivityReport doInBackground(Void... arg) {
	    	ActivityReport workout = new ActivityReport();
	    	workout.loadLastObject(getContentResolver());
		   
		    return workout; 
	    }
	    @Override
	    protected void onPostExecute(ActivityReport workout) {
	    	starttime = workout.getDateStart();
	    	// Posting runs the first tick on the UI thread without waiting for a delay.
	    	updateTimerHandler.post(updateTimer);

	    }
	}
	
	/**
	 * Starts the service, fades in the stats container and starts the timer from now; the enabled
	 * preference is not written here.
	 */
	private void startManualTracking() {
		Button mManualTrackingButton = (Button)findViewById(R.id.manualTrackingBtn);
		
		mManualTrackingButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stop));
		
		LinearLayout manualTrackingContainer = ((LinearLayout)findViewById(R.id.manualTrackingStatsContainer));

		startService(new Intent(getApplicationContext(), ManualTrackingService.class));
		manualTrackingContainer.setAnimation(AnimationHelper.getManualTrackingFadeIn());
		manualTrackingContainer.setVisibility(View.VISIBLE);
		// Set before the timer is posted so the first tick shows close to zero.
		starttime = TimeHelper.currentTimeMillis();
		((TextView)findViewById(R.id.manualTrackingLabel)).setVisibility(View.VISIBLE);
		//set timer
		updateTimerHandler.post(updateTimer);
	}
	
	/**
	 * Reverses startManualTracking: stops the service, hides the stats and halts the timer;
	 * starttime keeps its last value.
	 */
	private void stopManualTracking() {
		Button manualTrackingButton = (Button)findViewById(R.id.manualTrackingBtn);
		
		manualTrackingButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_play));
		
		LinearLayout manualTrackingContainer = ((LinearLayout)findViewById(R.id.manualTrackingStatsContainer));
		
		stopService(new Intent(getApplicationContext(), ManualTrackingService.class));
		manualTrackingContainer.setAnimation(AnimationHelper.getManualTrackingFadeOut());
		manualTrackingContainer.setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.manualTrackingLabel)).setVisibility(View.GONE);
		
		updateTimerHandler.removeCallbacks(updateTimer);
		
		
	}
	
	/**
	 * Builds a non-cancelable grid dialog of sports; Start saves the chosen sport and begins
	 * tracking, Cancel only closes it.
	 */
	@SuppressWarnings("deprecation")
	private void showActivityTypeDialog() {
		
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		View dialogLayout = getLayoutInflater().inflate(R.layout.manual_tracking_dialog, null);
        
        List<IconTextContainer> itemsGrid = new ArrayList<IconTextContainer>();
       
        // One grid cell per entry in SportHelper.SportsWithDistance, in that order.
        for (int actType : SportHelper.SportsWithDistance) {
        	IconTextContainer tmpObj = new IconTextContainer(SportIconHelper.getStringById(actType,getApplicationContext()), actType);
        	itemsGrid.add(tmpObj);
		}
        
        IconGridAdapter mIconGridAdapter = new IconGridAdapter(getBaseContext(),
                R.layout.icon_gridview_item, itemsGrid);

       
        
        GridView mGridView = (GridView)dialogLayout.findViewById(R.id.gridActivities);
        mGridView.setAdapter(mIconGridAdapter);
        
       
        
        // The first cell is highlighted and the type preset to 1; a tap replaces it with the
        // adapter's selected value.
        mIconGridAdapter.setSelectedItem(0);
        mSelectedActivityType = 1;
        
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
				IconGridAdapter iconAdapter = (IconGridAdapter) parent.getAdapter();	
				iconAdapter.setSelectedItem(position);
		        // Redraws the grid so the highlight moves to the tapped cell.
		        iconAdapter.notifyDataSetChanged();
		        mSelectedActivityType = iconAdapter.getSelected();
			}
		});
        
        final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);          
        // Back cannot close it, so only the Start and Cancel buttons end the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(dialogLayout);
        
        Button startButton = (Button)dialogLayout.findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Saved before tracking starts so the choice is already stored when the service
				// starts.
				sharedPreferences.edit().putInt("default_activity_type_manual_tracking", mSelectedActivityType).commit();
				
				dialog.dismiss();
				
				// On the first start an info dialog is shown and tracking begins only in its
				// callback, after the flag is cleared.
				if (sharedPreferences.getBoolean("first_time_activity_type", true)) {
					InfoDialoguesFactory.showActivityTypeDialog(HomeActivity.this, new InfoDialoguesFactory.Callback() {
						
						@Override
						public void callback() {
							SharedPreferences.Editor editor  = sharedPreferences.edit();
							editor.putBoolean("first_time_activity_type", false);
							editor.commit();
							startManualTracking();
						}
					});
				} else {
					startManualTracking();
				}
				
				dialog.dismiss();
			}
		});
        
        Button cancelButton = (Button)dialogLayout.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        dialog.show();
	}
	
	
	
}
