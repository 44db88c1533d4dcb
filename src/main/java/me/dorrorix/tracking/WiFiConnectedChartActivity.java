/*
 * Charts which access points appeared in each WiFi scan during the last ten minutes, drawing each
 * BSSID as its own horizontal line, and rebuilds the chart whenever the screen resumes. The inner
 * chart class counts distinct BSSIDs and distinct timestamps over the joined scan tables to size
 * its arrays. It then walks the rows in timestamp order, opening a new x slot for each new
 * timestamp. All series share one date array for x, and a seen access point gets a fixed y value
 * rather than a measured one.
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

public class WiFiConnectedChartActivity extends Activity {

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

        // Removing the previous chart before adding a new one leaves one chart view in the
        // container.
        chartContainer.removeAllViews();
        
        // A new chart is built on each resume, so scans stored since the last visit appear when
        // the user returns to the screen.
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
                   
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

            long endTime = TimeHelper.currentTimeMillis();
            // The window is the last 600,000 ms, or ten minutes, and all three queries filter on a
            // timestamp after this start.
            long startTime = endTime - 600 * 1000;
            
            Cursor cDistinctBSSID = ActivityDatabase.getInstance(getApplicationContext()).getReadableDatabase().query(
                    "wifi_scan_action INNER JOIN wifi_scan ON wifi_scan_action._id = wifi_scan.scan_action_id", new String[] { 
                            "count(distinct bssid)"}, 
                    "timestamp > " + String.valueOf(startTime), new String[] {
                    }, null, null, null);
            
            if (cDistinctBSSID.moveToFirst()) {
                // One series per distinct BSSID; this sets the length of the titles, colors, point
                // styles and value list, and the top of the y range.
                int distinctBSSID = cDistinctBSSID.getInt(0);
                cDistinctBSSID.close();
                
                Cursor cDistinctTimes = ActivityDatabase.getInstance(getApplicationContext()).getReadableDatabase().query(
                        "wifi_scan_action INNER JOIN wifi_scan ON wifi_scan_action._id = wifi_scan.scan_action_id", new String[] { 
                                "count(distinct timestamp)"}, 
                        "timestamp > " + String.valueOf(startTime), new String[] {
                        }, null, null, null);
                
                if (cDistinctTimes.moveToFirst()) {
                    // One x slot per distinct timestamp, since rows from one scan share a
                    // timestamp.
                    int distinctTimes = cDistinctTimes.getInt(0);
                    cDistinctTimes.close();
                    
                    Cursor c = ActivityDatabase.getInstance(getApplicationContext()).getReadableDatabase().query(
                            "wifi_scan_action INNER JOIN wifi_scan ON wifi_scan_action._id = wifi_scan.scan_action_id", new String[] { 
                                    "timestamp", "bssid", "level"}, 
                            "timestamp > " + String.valueOf(startTime), new String[] {
                            }, null, null,"timestamp ASC");
                                    
            	    // BSSIDs get series indexes in the order they first appear in the
            	    // timestamp-sorted rows.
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
	            	    // Slot 0 holds the first row's time, so that row does not trigger an
	            	    // advance.
	            	    tmpDate[i] = cal.getTime();

            		    // For rows (t1,A), (t1,B), (t2,B): B is index 1 and gets y value 2 in
            		    // slots 0 and 1, while A has 1 in slot 0 and Double.MAX_VALUE in slot 1.
            		    do {
            	
	            	        long timestamp = c.getLong(timestampIndex);
	            	        // Each change of timestamp opens the next slot and fills it with
	            	        // Double.MAX_VALUE for every series, so an access point absent from
	            	        // that scan keeps that value there.
	            	        if (tmpDate[i] != null && tmpDate[i].getTime() != timestamp) {
	            	        	i++;
	            	        	for (j = 0; j < values.size(); j++) {
	                	            values.get(j)[i] = Double.MAX_VALUE;
	            	        	}
		                    cal.setTimeInMillis(timestamp);
		                    tmpDate[i] = cal.getTime();
	            	        }
	            	        
	            	        // The first row for a BSSID records its title at index keyPos; later
	            	        // rows for it reuse the mapped index.
	            	        if (!titlesMap.containsKey(c.getString(bssidIndex))) {
	            	        	titles[keyPos] = c.getString(bssidIndex);
	            	        	titlesMap.put(c.getString(bssidIndex), keyPos);
	            	        	keyPos++;
	            	        }
	            	        // each access point seen is drawn on its own line, at its index + 1
	            	        values.get(titlesMap.get(c.getString(bssidIndex)))[i] = (titlesMap.get(c.getString(bssidIndex)) + 1);
	            	        
            		    } while (c.moveToNext());
            	    }
            	    
            	    c.close();
            	    
            	    for (j = 0; j < distinctBSSID; j++) {
                		// Every series refers to the same date array, which matches each value
                		// array in length.
                		x.add(tmpDate);
                	}
                	
        		    XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
        		    int length = renderer.getSeriesRendererCount();
        		    for (i = 0; i < length; i++) {
        		      ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(false);
        		    }
        		  
        		    // The y axis runs from 0 to distinctBSSID + 2, so with three access points the
        		    // lines at 1, 2 and 3 sit inside a 0 to 5 range.
        		    setChartSettings(renderer, "", "Time", "Signal Strength", startTime, endTime, 0, distinctBSSID + 2, 
        		    		Color.LTGRAY, Color.LTGRAY);
        		    // Pan and zoom are held to the same time window and y range as the axes.
        		    renderer.setPanLimits(new double[] { startTime, endTime, 0, distinctBSSID + 2 });
        		    renderer.setZoomLimits(new double[] { startTime, endTime, 0, distinctBSSID + 2 });
        		    renderer.setXLabels(10);
        		    renderer.setYLabels(10);
        		    
        		             		    
                    // The dataset pairs each title with the shared date array and its value array;
                    // hh:mm formats the time labels.
                    return ChartFactory.getTimeChartView(getApplicationContext(), 
                            buildDateDataset(titles, x, values), renderer, "hh:mm");
                }
                    
            }

            // Returned when a count query yields no row.
            return null;
        }
    }
}
