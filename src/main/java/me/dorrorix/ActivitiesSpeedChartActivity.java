/*
 * Shows the current year's workouts as one text row each and opens SpeedChartActivity for the
 * tapped row with that workout's report id. activitiesArray is kept as a field, and the rows are
 * built from it in array order, so a click position indexes it directly.
 */
package me.dorrorix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;

import me.dorrorix.statistics.provider.ActivityDataProvider;
import me.dorrorix.tracking.provider.model.IWorkoutStatistics;
import me.dorrorix.util.TimeHelper;

public class ActivitiesSpeedChartActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private int itemsCount;
	private final ArrayList<String> list = new ArrayList<String>();
	private IWorkoutStatistics[] activitiesArray;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitiesspeedchart);
		
		ActivityDataProvider adp = new ActivityDataProvider(getContentResolver());
    	// The workouts of the current year
    	activitiesArray = adp.getYearActivities(new Date(TimeHelper.currentTimeMillis()));
    	for (IWorkoutStatistics activity : activitiesArray) {
    		// Treats the distance as metres and shows kilometres with one decimal: 12345 becomes
    		// 123.45, rounds to 123, then prints as 12.3 km.
    		list.add(TimeHelper.getTimeMillisFormatted(activity.getDateStart(), "dd.MMM HH:mm:ss") + " dist.: " + Float.toString((float)Math.round(activity.getDistance() / 100.0f) / 10.0f) + "km");
    	}
		
		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		listView.setAdapter(new ArrayAdapter<String> (this, android.R.layout.simple_list_item_1, list));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent intent = new Intent(this, SpeedChartActivity.class);
		// The position indexes activitiesArray directly because exactly one string was added per
		// element, in the same order.
		intent.putExtra("activityId", activitiesArray[position].getReportId());
		startActivity(intent);
	}
}
