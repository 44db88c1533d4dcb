/*
 * Shows a line chart of WiFi signal levels over the last ten minutes, with one series per access
 * point, and rebuilds it from the database each time the screen resumes. The inner chart class
 * runs three queries over the same join of scan actions and scan results. A count of distinct
 * BSSIDs sets the number of series, a count of distinct timestamps sets each series' length, and a
 * timestamp-ordered row query fills the values. All series share one date array for x, and the
 * dataset and renderer are handed to a time chart view.
 */
package me.dorrorix.tracking;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import me.dorrorix.tracking.provider.ActivityDatabase;
import me.dorrorix.util.TimeHelper;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractDemoChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class WiFiChartActivity extends Activity {

    private GraphicalView mChartView = null;
    LinearLayout chartContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.speedchart);    

        chartContainer = (LinearLayout) findViewById(R.id.chartContainer);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing first keeps a single chart in the container; without it each resume would add
        // another view below the old one.
        chartContainer.removeAllViews();
        
        // A new chart object and view are built on every resume, so the plot reflects the database
        // at that moment.
        mChartView = new BatteryChart().buildGraphicalView(getApplicationContext());
        chartContainer.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    private class BatteryChart extends AbstractDemoChart {

        @Override
        public String getName() {
            return "WiFi Chart";
        }

        @Override
        public String getDesc() {
            return "WiFi usage";
        }

        @Override
        public GraphicalView buildGraphicalView(Context context) {
                   
            // The GMT zone does not shift the instant: getTime returns a Date holding exactly the
            // milliseconds that were set.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

            long endTime = TimeHelper.currentTimeMillis();
            // 600 * 1000 is ten minutes in milliseconds; all three queries read only rows with a
            // timestamp after this bound.
            long startTime = endTime - 600 * 1000;
            
            Cursor cDistinctBSSID = ActivityDatabase.getInstance(getApplicationContext()).getReadableDatabase().query(
                    "wifi_scan_action INNER JOIN wifi_scan ON wifi_scan_action._id = wifi_scan.scan_action_id", new String[] { 
                            "count(distinct bssid)"}, 
                    "timestamp > " + String.valueOf(startTime), new String[] {
                    }, null, null, null);
            
            if (cDistinctBSSID.moveToFirst()) {
                // One series per distinct BSSID in the window, so titles, colors, point styles and
                // the value list all have this length.
                int distinctBSSID = cDistinctBSSID.getInt(0);
                cDistinctBSSID.close();
                
                Cursor cDistinctTimes = ActivityDatabase.getInstance(getApplicationContext()).getReadableDatabase().query(
                        "wifi_scan_action INNER JOIN wifi_scan ON wifi_scan_action._id = wifi_scan.scan_action_id", new String[] { 
                                "count(distinct timestamp)"}, 
                        "timestamp > " + String.valueOf(startTime), new String[] {
                        }, null, null, null);
                
                if (cDistinctTimes.moveToFirst()) {
                    // Number of x slots per series; rows that share one timestamp land in the same
                    // slot.
                    int distinctTimes = cDistinctTimes.getInt(0);
                    cDistinctTimes.close();
                    
                    Cursor c = ActivityDatabase.getInstance(getApplicationContext()).getReadableDatabase().query(
                            "wifi_scan_action INNER JOIN wifi_scan ON wifi_scan_action._id = wifi_scan.scan_action_id", new String[] { 
                                    "timestamp", "bssid", "level"}, 
                            "timestamp > " + String.valueOf(startTime), new String[] {
                            }, null, null,"timestamp ASC");
                                    
            	    // Maps each BSSID to its series index in order of first appearance; keyPos is
            	    // the next free index and i is the current time slot.
            	    Map<String, Integer> titlesMap = new HashMap<String, Integer>();
            	    int i, j, keyPos = 0;
            	    List<Date[]> x = new ArrayList<Date[]>();
            	    String[] titles = new String[distinctBSSID];
            	    int[] colors = buildColors(distinctBSSID);
            	    PointStyle[] styles = buildPointStyles(distinctBSSID, PointStyle.POINT);
            	    List<double[]> values = new ArrayList<double[]>();
            	    for (i = 0; i < distinctBSSID; i++) {
                		values.add(new double[distinctTimes]);
            	    }
        	    
            		Date[] tmpDate = new Date[distinctTimes];
            		i=0;
                	
            	    if (c.moveToFirst()) {
	            	
	            	    int levelIndex = c.getColumnIndex("level");
	            	    int bssidIndex = c.getColumnIndex("bssid");
	            	    int timestampIndex = c.getColumnIndex("timestamp");
	            	    
	            	    long firstTimestamp = c.getLong(timestampIndex);
	            	    cal.setTimeInMillis(firstTimestamp);
	            	    // Seeding slot 0 with the first row's time means that row matches it and
	            	    // does not advance i.
	            	    tmpDate[i] = cal.getTime();

            		    // For rows (t1,A,-60), (t1,B,-70), (t2,A,-65): slot 0 gets A=60 and B=70,
            		    // t2 opens slot 1 with both set to Double.MAX_VALUE, then A's entry there
            		    // becomes 65.
            		    do {
            	
	            	        long timestamp = c.getLong(timestampIndex);
	            	        // A timestamp that differs from the current slot's time opens the next
	            	        // slot; because rows are sorted ascending, each distinct timestamp
	            	        // arrives as one run.
	            	        if (tmpDate[i] != null && tmpDate[i].getTime() != timestamp) {
	            	        	i++;
	            	        	for (j = 0; j < values.size(); j++) {
	                	            // Every series gets Double.MAX_VALUE in the new slot, so a
	                	            // series with no reading at this timestamp holds that value
	                	            // instead of the array default of 0.
	                	            values.get(j)[i] = Double.MAX_VALUE;
	            	        	}
		                    cal.setTimeInMillis(timestamp);
		                    tmpDate[i] = cal.getTime();
	            	        }
	            	        
	            	        if (!titlesMap.containsKey(c.getString(bssidIndex))) {
	            	        	titles[keyPos] = c.getString(bssidIndex);
	            	        	titlesMap.put(c.getString(bssidIndex), keyPos);
	            	        	keyPos++;
	            	        }
	            	        // The level is negated before it is stored, so a stored -67 is plotted
	            	        // as 67, inside the 40 to 100 y range set below.
	            	        values.get(titlesMap.get(c.getString(bssidIndex)))[i] = c.getInt(levelIndex)*-1;
	            	        
            		    } while (c.moveToNext());
            	    }
            	    
            	    c.close();
            	    
            	    for (j = 0; j < distinctBSSID; j++) {
                		// The same Date array is added once per series, so every series uses
                		// identical x values that match its value array in length.
                		x.add(tmpDate);
                	}
                	
        		    XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
        		    int length = renderer.getSeriesRendererCount();
        		    for (i = 0; i < length; i++) {
        		      ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(false);
        		    }
        		  
        		    // The x axis spans the ten-minute window and the y axis runs from 40 to 100;
        		    // the pan and zoom limits below use the same bounds, so the view cannot be
        		    // moved outside them.
        		    setChartSettings(renderer, "", "Time", "Signal Strength", startTime, endTime, 40, 100, 
        		    		Color.LTGRAY, Color.LTGRAY);
        		    renderer.setPanLimits(new double[] { startTime, endTime, 40, 100 });
        		    renderer.setZoomLimits(new double[] { startTime, endTime, 40, 100 });
        		    renderer.setXLabels(10);
        		    renderer.setYLabels(10);
        		    
        		             		    
                    // hh:mm labels the time axis with twelve-hour hours and minutes.
                    return ChartFactory.getTimeChartView(getApplicationContext(), 
                            buildDateDataset(titles, x, values), renderer, "hh:mm");
                }
                    
            }

            // Reached when either count query returns no row.
            return null;
        }
    }
}
