/*
 * Shows a time-bucketed chart of plan fulfilment, distance or duration, with a stats panel for
 * whichever column the user taps. onCreate wires the chart-type spinner, the year/month/day toggle
 * bar and a column-click callback onto the TimeChartFragment found in the layout, then
 * InitChartTask loads plan-fulfilment providers off the main thread. Changing the spinner sets
 * chartType and runs UpdateChartTask, which builds providers for that type and hands them to the
 * fragment. Each onResume runs UpdateInfoChartTask, which sums recommended and reported scores and
 * reloads the chart only when those totals differ from the ones recorded earlier in mChartInfo.
 */
package me.dorrorix;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quaterel.chart.fragment.TimeChartFragment;
import com.quaterel.chart.helper.IDataProvider;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import me.dorrorix.gui.util.TabBarWrapper;
import me.dorrorix.provider.models.Recommendation;
import me.dorrorix.statistics.provider.DistanceDataProvider;
import me.dorrorix.statistics.provider.DurationDataProvider;
import me.dorrorix.statistics.provider.PlanDataProvider;
import me.dorrorix.statistics.provider.PlanFulfilmentDataProvider;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.util.MeasurementUnitsHelper;
import me.dorrorix.util.TimeHelper;

public class ChartsActivity extends FragmentActivity {

    /**
     * Selected series, read by the column callback to pick the stats panel and by UpdateChartTask
     * to pick providers; it starts as plan fulfilment to match what InitChartTask loads.
     */
    private ChartTypes chartType = ChartTypes.PLAN_FULFILMENT;

	private Context mContext;
	private TabBarWrapper tabbar;

    /**
     * Last (reported score sum, recommended score sum) pair from UpdateInfoChartTask; null until
     * the first successful query, which only records a baseline.
     */
    public Pair<Integer, Integer> mChartInfo;
	
	/** Reference on slide fragment.*/
	TimeChartFragment timeChartFragment;
	/** Defines which interval should be currently shown*/
	TimeChartFragment.SUPPORTED_INTERVALS interval;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.charts_activity);
		
		mContext = this;
		
	    Spinner spinner = (Spinner) findViewById(R.id.chartTypes);
	    
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.chart_types, R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner.setAdapter(adapter);
	    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	// fix for first time call
	    	boolean firstTime = true;
	    	 
	    	@Override
	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	    		
	    		// A Spinner reports its initial selection once after setAdapter, so that first
	    		// call is skipped; InitChartTask is already loading the chart and chartType
	    		// already holds the default.
	    		if (firstTime) {
	    			firstTime = false;
	    		} else {
	    			// Positions follow the order of the chart_types array: 0 plan fulfilment, 1
	    			// distance, 2 duration; any other position leaves chartType unchanged but
	    			// still reloads the chart.
	    			switch (position) {
	    				case 0:
	    					chartType = ChartTypes.PLAN_FULFILMENT;
	    					break;
	    				case 1:
	    					chartType = ChartTypes.DISTANCE;
	    					break;
	    				case 2:
	    					chartType = ChartTypes.DURATION;
	    					break;
    				}
	    			
	    			new UpdateChartTask().execute((Void) null);
	    		}
	    		
	        }
	 
	        @Override
	        public void onNothingSelected(AdapterView<?> parentView) {
	        }
	 
	    });
	    
		// The same three toggle buttons are later handed to the fragment by InitChartTask.
		initToggleBar();
		// Looked up by tag, so the fragment must already be attached by setContentView; the
		// callback registration and both chart tasks dereference it.
		timeChartFragment = (TimeChartFragment) getSupportFragmentManager().findFragmentByTag("timechartFragment");
		
		/*RECEIVE DATE, DONE, RECOMMENDED PARAMETERS*/
		TimeChartFragment.ColumnClickedCallback columnClickedCallback = new TimeChartFragment.ColumnClickedCallback() {

			@Override
			public void callCallback(TimeChartFragment.SUPPORTED_INTERVALS currentInterval, Date selectedDate, double done, double recommended)
			{
				interval = currentInterval;

				TextView dateTextView = (TextView) findViewById(R.id.dateLabel);
				TextView recommendedTextView = (TextView) findViewById(R.id.recommendedValue);
				TextView doneTextView = (TextView) findViewById(R.id.doneValue);
				TextView distanceTextView = (TextView) findViewById(R.id.distanceValue);
				TextView distanceUnitView = (TextView) findViewById(R.id.distanceUnit);
				TextView durationTextView = (TextView) findViewById(R.id.durationValue);
				TextView percentTextView = (TextView) findViewById(R.id.percentsText);
				TextView percentLabelView = (TextView) findViewById(R.id.percentsLabel);
				TextView tildaLabelView = (TextView) findViewById(R.id.tildaLabel);
				
				// Date label granularity follows the interval: year only, month name with year, or
				// a long localized date for days.
				switch (currentInterval) {
				case YEARS:
					dateTextView.setText(TimeHelper.getTimeMillisFormatted(selectedDate.getTime(), "yyyy", Locale.getDefault()));					
					break;
				case MONTHS:
					dateTextView.setText(TimeHelper.getTimeMillisFormatted(selectedDate.getTime(), "MMMM yyyy", Locale.getDefault()));
					break;
				case DAYS:
					dateTextView.setText(TimeHelper.getDateFormatted(selectedDate.getTime(),
							DateFormat.LONG, Locale.getDefault()));		
					break;
				}
				
				// Everything starts at zero so fields of the series not being shown are reset
				// rather than keeping stale text.
				int recommendedInt = 0;
				int doneInt = 0;
				int percentsInt = 0;
				
				int distanceInt = 0;
				int durationInt = 0;
				
				switch (chartType) {
					case PLAN_FULFILMENT:
						recommendedInt = (int) recommended;
						doneInt = (int) done;
						// The percentage is truncated, e.g. done 50 and recommended 80 give 62.5,
						// shown as 62 in the orange band. With recommended 0 the double division
						// yields Infinity, or NaN when done is also 0, which the cast turns into
						// Integer.MAX_VALUE or 0; the percentage is hidden below in that case.
						percentsInt = (int) (done / recommended * 100);
					break;
					case DISTANCE:
						distanceInt = (int) done;
					break;
					case DURATION:
						durationInt = (int) done;
					break;
				}
				
				doneTextView.setText(String.valueOf(doneInt));
				recommendedTextView.setText(String.valueOf(recommendedInt));
				percentTextView.setText(String.valueOf(percentsInt));
				
				distanceTextView.setText(MeasurementUnitsHelper.showingPreferredUnitStringValueBig(distanceInt, 2, mContext));
				distanceUnitView.setText(MeasurementUnitsHelper.showingPreferredUnitLabelBig(mContext));
				durationTextView.setText(TimeHelper.formatTimeSpanToFullTime(durationInt));
				
				// Colour bands: below 33 red, 33 to 65 orange, 66 and above green.
				if (percentsInt < 33) {
					percentTextView.setTextColor(getResources().getColor(R.color.chartDarkRed));
					percentLabelView.setTextColor(getResources().getColor(R.color.chartDarkRed));
				} else if (percentsInt < 66) {
					percentTextView.setTextColor(getResources().getColor(R.color.chartDarkOrange));
					percentLabelView.setTextColor(getResources().getColor(R.color.chartDarkOrange));
				} else {
					percentTextView.setTextColor(getResources().getColor(R.color.chartDarkGreen));
					percentLabelView.setTextColor(getResources().getColor(R.color.chartDarkGreen));
				}
				
				// recommendedInt is 0 for the distance and duration series and whenever the
				// recommendation truncates below 1, so the percent display is hidden whenever
				// there is no whole recommended value to compare against.
				if (recommendedInt == 0) {
					percentTextView.setVisibility(View.INVISIBLE);
					percentLabelView.setVisibility(View.INVISIBLE);
					tildaLabelView.setVisibility(View.INVISIBLE);
				} else {
					percentTextView.setVisibility(View.VISIBLE);
					percentLabelView.setVisibility(View.VISIBLE);
					tildaLabelView.setVisibility(View.VISIBLE);
				}
				
				LinearLayout planfulfilmentStatsView = (LinearLayout) findViewById(me.dorrorix.R.id.fulfilmentStatsContainer);
				LinearLayout distanceStatsView = (LinearLayout) findViewById(me.dorrorix.R.id.distanceStatsContainer);
				LinearLayout durationStatsView = (LinearLayout) findViewById(me.dorrorix.R.id.durationStatsContainer);
				
				// Shows only the stats container that matches the current series and hides the
				// other two.
				switch (chartType) {
					case PLAN_FULFILMENT:
						chartType = ChartTypes.PLAN_FULFILMENT;
						distanceStatsView.setVisibility(View.GONE);
						durationStatsView.setVisibility(View.GONE);
						planfulfilmentStatsView.setVisibility(View.VISIBLE);
					break;
					case DISTANCE:
						chartType = ChartTypes.DISTANCE;
						distanceStatsView.setVisibility(View.VISIBLE);
						durationStatsView.setVisibility(View.GONE);
						planfulfilmentStatsView.setVisibility(View.GONE);
					break;
					case DURATION:
						chartType = ChartTypes.DURATION;
						distanceStatsView.setVisibility(View.GONE);
						durationStatsView.setVisibility(View.VISIBLE);
						planfulfilmentStatsView.setVisibility(View.GONE);
					break;
				}
			}
		};
		
		// Registered before InitChartTask starts so taps on the first drawn chart are already
		// handled.
		timeChartFragment.setColumnClickedCallback(columnClickedCallback);

		// Starting interval passed to the fragment by InitChartTask; it matches the day toggle
		// pushed by initToggleBar.
		interval = TimeChartFragment.SUPPORTED_INTERVALS.DAYS;
		
		new InitChartTask().execute((Void) null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
    @Override
    public void onResume() {
        super.onResume();
        
        // Also runs on the first resume after onCreate; that run only records a baseline in
        // mChartInfo.
        new UpdateInfoChartTask().execute((Void) null);
    }

	/**Initializes toggle bar for intervals.*/
	private void initToggleBar() {
		ToggleButton btnArray[] = { (ToggleButton) findViewById(R.id.yearToggle), (ToggleButton) findViewById(R.id.monthToggle), (ToggleButton) findViewById(R.id.dayToggle) };

		/* dayTypeFocus defines which toggle button
		 * is in pushed state by default.
		 * 0 - first button, 1 - second button etc*/
		int dayTypeFocus = 2;
		// Index 2 selects the third array entry, the day toggle, matching the DAYS interval set in
		// onCreate.
		tabbar = new TabBarWrapper(btnArray, dayTypeFocus);
	}
	
	/**
	 * Carries the providers built on the background thread to onPostExecute; pdp is null for the
	 * distance and duration charts.
	 */
	private class ChartData
	{
		protected IDataProvider pfdp;
		protected IDataProvider pdp;
		
		public ChartData(IDataProvider pfdp, IDataProvider pdp) {
			this.pfdp = pfdp;
			this.pdp = pdp;
		}
	}
	
	enum ChartTypes
	{
		PLAN_FULFILMENT,
		DISTANCE,
		DURATION
	}
	
	/**
	 * Builds plan-fulfilment and plan providers from the content resolver in the background, then
	 * initializes the fragment on the main thread with the current interval, the current time and
	 * the three interval toggles.
	 */
	private class InitChartTask extends AsyncTask<Void, Void, ChartData>
	{
		@Override
		protected ChartData doInBackground(Void... params) {
			IDataProvider pfdp = new PlanFulfilmentDataProvider(ChartsActivity.this.getContentResolver());
			IDataProvider pdp = new PlanDataProvider(ChartsActivity.this.getContentResolver());

			return new ChartData(pfdp, pdp);
		}

		@Override
		protected void onPostExecute(ChartData result) {
			// The plan provider is passed for both of the last two provider arguments.
			ChartsActivity.this.timeChartFragment.initChartFragment(result.pfdp, result.pdp, result.pdp, interval, TimeHelper.currentTime(), (ToggleButton) findViewById(R.id.dayToggle), (ToggleButton) findViewById(R.id.monthToggle), (ToggleButton) findViewById(R.id.yearToggle));
		}	
	}
	
	/**
	 * Rebuilds providers for the chartType value read when doInBackground runs and swaps them into
	 * the already initialized fragment.
	 */
	private class UpdateChartTask extends AsyncTask<Void, Void, ChartData>
	{
		@Override
		protected ChartData doInBackground(Void... params) {
			IDataProvider pfdp = null;
			IDataProvider pdp = null;
			
			switch (chartType) {
				case PLAN_FULFILMENT:
					pfdp = new PlanFulfilmentDataProvider(ChartsActivity.this.getContentResolver());
					pdp = new PlanDataProvider(ChartsActivity.this.getContentResolver());
					break;
				case DISTANCE:
					pfdp = new DistanceDataProvider(ChartsActivity.this.getContentResolver());
					pdp = null;
					break;
				case DURATION:
					pfdp = new DurationDataProvider(ChartsActivity.this.getContentResolver());
					pdp = null;
					break;
			}
			
			return new ChartData(pfdp, pdp);
		}

		@Override
		protected void onPostExecute(ChartData result) {
			ChartsActivity.this.timeChartFragment.updateChartFragment(result.pfdp, result.pdp, result.pdp);
		}	
	}

    private class UpdateInfoChartTask extends AsyncTask<Void, Void, Pair<Integer, Integer>> {

        @Override
        protected Pair<Integer, Integer> doInBackground(Void... params) {
            Pair<Integer, Integer> pair = null;
            int pts = 0;
            int rec = 0;

            // Sum of recommended scores, then sum of reported scores; null if either query fails
            Cursor recommendationsCur = getContentResolver().query(Recommendation.CONTENT_URI,
                    new String[]{"sum(score) as sum_rec"}, null, null, null);
            if (recommendationsCur != null) {
                if (recommendationsCur.moveToFirst()) {
                    // The aggregate query yields a single row whose column 0 is the sum.
                    rec = recommendationsCur.getInt(0);
                }
                recommendationsCur.close();

                Cursor reportsCur = getContentResolver().query(ActivityContract.Reports.CONTENT_URI,
                        new String[]{"sum(score) as sum_pts"}, null, null, null);
                if (reportsCur != null) {
                    if (reportsCur.moveToFirst()) {
                        pts = reportsCur.getInt(0);
                    }
                    reportsCur.close();
                    // Pair order is (reported, recommended); a failed second query leaves the pair
                    // null even though the first succeeded.
                    pair = new Pair<Integer, Integer>(pts, rec);
                }
            }

            return pair;
        }

        @Override
        protected void onPostExecute(Pair<Integer, Integer> result) {
            // Pair.equals compares both members, so a change in either sum counts. The first
            // non-null result has nothing earlier to compare with and is only stored; after that,
            // e.g. (120, 200) followed by (150, 200) triggers UpdateChartTask. A null result
            // leaves mChartInfo untouched.
            if (result != null && !result.equals(mChartInfo)) {
                if (mChartInfo != null) {
                    new UpdateChartTask().execute((Void) null);
                }
                mChartInfo = result;
            }
        }
    }

}
