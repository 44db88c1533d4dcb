/*
 * Shows a chart of one recorded activity's speed and altitude, with a checkbox for each line.
 * onCreateView inflates the page, reports the chart container's vertical bounds to the inherited
 * scroll constraint, wires the checkboxes, configures the chart and starts LoadTask. LoadTask
 * fetches both series off the UI thread into mSpeeds and mAltitudes, then draws both lines and
 * attaches the chart view. Each checkbox toggle goes through addLine or removeLine, which change
 * the series and then replace the attached chart view with a freshly built one, so toggles rely on
 * the data and chartView that LoadTask has already set.
 */
package me.dorrorix;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.quaterel.chart.SpeedChart;
import com.quaterel.chart.gradient.LineGradient;
import com.quaterel.chart.model.IChartValue;

import me.dorrorix.gui.util.LoadingOverlay;
import me.dorrorix.statistics.provider.ActivityDataProvider;
import me.dorrorix.util.ConstrainedFragment;
import me.dorrorix.util.MeasurementUnitsHelper;
import me.dorrorix.util.ScrollConstrain;

import org.achartengine.GraphicalView;

public class ActivityInactiveSecondFragment extends ConstrainedFragment {

	
	/**
	 * Written by LoadTask.doInBackground on a worker thread, then read on the UI thread by
	 * onPostExecute and by addSpeedLine and addAltitudeLine.
	 */
	IChartValue[] mSpeeds;
    IChartValue[] mAltitudes;
    /**
     * Tags label each series in the chart so removeLineByTag can drop one. addLine compares them
     * by reference, so callers must pass these fields themselves.
     */
    private final String SPEED_TAG = "SPEED";
    private final String ALTITUDE_TAG = "ALTITUDE";
	
	private final int activityId;
	private final DisplayMetrics displayMetrics;
	private final Context mContext;
	private RelativeLayout chartContainer;
	private View mMainView;
	private GraphicalView chartView;
	private SpeedChart speedChart;
	ActivityDataProvider activityDataProvider;
	private LayoutInflater mInflater;
	
	/**
	 * The constraint object goes to the superclass; onCreateView later fills in its bounds through
	 * the inherited scrollConstrain.
	 */
	public ActivityInactiveSecondFragment(ScrollConstrain constrains,
			int activityId, DisplayMetrics displayMetrics,
			ActivityDataProvider activityDataProvider) {
		super(constrains);
		this.activityId = activityId;
		this.displayMetrics = displayMetrics;
		this.activityDataProvider = activityDataProvider;
		this.mContext = getActivity();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainView = inflater.inflate(R.layout.activity_inactive_2_fragment, container, false);
        
        mMainView = mainView;
        mInflater = inflater;
        chartContainer =(RelativeLayout) mainView.findViewById(R.id.chartContainer);
        ViewTreeObserver vto = chartContainer.getViewTreeObserver(); 
        // The listener is never removed, so it runs on every layout pass and keeps the bounds
        // current when the container moves or resizes. For example, a container at top 200 with
        // height 300 sets the bounds to 200 and 500.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
                  @Override 
                  public void onGlobalLayout() { 
                          scrollConstrain.setConstrains(chartContainer.getTop(), chartContainer.getTop()+chartContainer.getHeight()); 
                  }
				}); 
    
        
        CheckBox speedCheckBox = (CheckBox) mainView.findViewById(R.id.speedCheckBox);
        speedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            
            	// Unchecking removes the series by tag and checking adds it back. Either way the
            	// chart view is rebuilt.
            	if(!isChecked){
            		removeLine(SPEED_TAG);
            	}else{
            		addLine(SPEED_TAG);
            	}
            }
        });
        
        CheckBox altitudeCheckBox = (CheckBox) mainView.findViewById(R.id.altitudeCheckBox);
        altitudeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            
            	if(!isChecked){
            		removeLine(ALTITUDE_TAG);
            	}else{
            		addLine(ALTITUDE_TAG);
            	}
            }
        });
        

        
        // The chart is created and labelled before LoadTask starts, so onPostExecute only has to
        // add lines. The blue left-axis and green right-axis label colours match the speed and
        // altitude gradients.
        speedChart = new SpeedChart(displayMetrics);
        
        speedChart.setLeftAxisLabelsColor(LineGradient.LIGHT_BLUE);
        speedChart.setRightAxisLabelsColor(LineGradient.LIGHT_GREEN);
        
       
        // The speed label is the big unit label with "/h" appended, so a big label of "km" reads
        // "km/h".
        speedChart.setAxisLabels(MeasurementUnitsHelper.showingPreferredUnitLabelBig(getActivity())+"/h", MeasurementUnitsHelper.showingPreferredUnitLabelMedium(getActivity()), MeasurementUnitsHelper.showingPreferredUnitLabelBig(getActivity()));
        
        new LoadTask().execute((Void) null);
        
        
        return mainView;
    }


	/**
	 * Adds the series for the tag, then swaps the attached chart view for a new one from getView.
	 * An unknown tag adds nothing, but the view is still rebuilt.
	 */
	public void addLine(String tag) {
		// This is a reference comparison, which matches because both checkbox listeners pass
		// SPEED_TAG or ALTITUDE_TAG directly.
		if(tag == SPEED_TAG){
			addSpeedLine();
		}else if(tag == ALTITUDE_TAG){
			addAltitudeLine();
		}

        chartContainer.removeView(chartView);
        chartView = speedChart.getView(this.getActivity().getBaseContext());
        chartContainer.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
	}
	
	/**
	 * Drops the tagged series and rebuilds the attached view in the same way as addLine.
	 */
	public void removeLine(String tag) {
		speedChart.removeLineByTag(tag);
		chartContainer.removeView(chartView);
        chartView = speedChart.getView(this.getActivity().getBaseContext());
        chartContainer.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
	}
	
	private void addSpeedLine() {
		// Uses the same arguments as the first draw in onPostExecute, so a re-added speed line
		// looks the same as the original.
		speedChart.addGradientLineWithAvg(mSpeeds, LineGradient.LIGHT_BLUE_SPEED_GRADIENT, 0, 0.1, SPEED_TAG);
	}
	
	private void addAltitudeLine() {
		speedChart.addGradientLine(mAltitudes, LineGradient.LIGHT_GREEN_SPEED_GRADIENT, 1, ALTITUDE_TAG);
		    
	}
	
	

    /**
     * onPreExecute shows the loading overlay, doInBackground fetches both series for activityId,
     * and onPostExecute draws them and hides the overlay. The UI steps run on the main thread.
     */
    private class LoadTask
    	extends AsyncTask<Void, Void, IChartValue[]> {

        @Override
        protected void onPreExecute() {
        	//Show progress bar
        	LoadingOverlay loadingOverlay = (LoadingOverlay) mMainView.findViewById(R.id.loadingOverlay);
        	loadingOverlay.show();
        	

        }

        @Override
        protected IChartValue[] doInBackground(Void... params) {
        	
        	IChartValue[] speeds = activityDataProvider.getSpeed(activityId);
        	mSpeeds = speeds;
        	
        	IChartValue[] altitudes = activityDataProvider.getAltitude(activityId);
        	mAltitudes = altitudes;
        	
        	// Only speeds is returned, but onPostExecute reads both fields, so the altitude data
        	// reaches it through mAltitudes.
        	return speeds;
        }

        @Override
        protected void onPostExecute(IChartValue[] result) {
			
            
            //Draw chart on UI thread with already retrieved data
            speedChart.addGradientLineWithAvg(mSpeeds, LineGradient.LIGHT_BLUE_SPEED_GRADIENT, 0,0.1, SPEED_TAG);
            

            //altitude on the top!
            speedChart.addGradientLine(mAltitudes, LineGradient.LIGHT_GREEN_SPEED_GRADIENT, 1,ALTITUDE_TAG);
            speedChart.setScreenX(0.1, 0.5);
            // This is where chartView is first assigned. addLine and removeLine later detach
            // exactly this view before attaching their replacement.
            chartView = speedChart.getView(mInflater.getContext());
            chartContainer.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            
            //Hide progress bar
        	LoadingOverlay loadingOverlay = (LoadingOverlay) mMainView.findViewById(R.id.loadingOverlay);
        	loadingOverlay.hide();	
        }

    }

}
