/*
 * Lists the workouts returned for the current year and, when one is tapped, builds an
 * ActivityMailDump for that workout's start and end times and opens a chooser to send it.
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
import me.dorrorix.util.ActivityMailDump;
import me.dorrorix.util.TimeHelper;

public class MailDumpActivity extends Activity implements AdapterView.OnItemClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.maildump);
		
		ActivityDataProvider adp = new ActivityDataProvider(this.getContentResolver());
		
		// The workouts of the current year
		IWorkoutStatistics[] activitiesArray = adp.getYearActivities(new Date(TimeHelper.currentTimeMillis()));
		
		// Wrapping each workout lets the ArrayAdapter use ActivityItem.toString as the row label.
		ArrayList<ActivityItem> list = new ArrayList<ActivityItem>();
		for(IWorkoutStatistics s : activitiesArray) {
			list.add(new ActivityItem(s));
		}
		
		ListView listView = (ListView)this.findViewById(R.id.activityListView);
		listView.setOnItemClickListener(this);
		listView.setAdapter(new ArrayAdapter<ActivityItem>(this, android.R.layout.simple_list_item_1, list));
		

		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id) {
		
		IWorkoutStatistics data = ((ActivityItem)parent.getAdapter().getItem(position)).getData(); 
		ActivityMailDump amd = new ActivityMailDump(this, data.getDateStart(), data.getDateEnd());
		
		Intent sendIntent = amd.createSendIntent();
	    startActivity(Intent.createChooser(sendIntent, "Send Dump..."));
		
	}
	
	public class ActivityItem {
		
		private final IWorkoutStatistics data;
		
		public ActivityItem(IWorkoutStatistics s) {
			this.data = s;
		}
		
		public IWorkoutStatistics getData() {
			return this.data;
		}
		
		@Override
		public String toString() {
			// Distance is divided by 100, rounded, then divided by 10, so 12345 becomes 123.45,
			// then 123, then 12.3km.
			return TimeHelper.getTimeMillisFormatted(data.getDateStart(),"dd. MMM HH:mm:ss") + " dist.: " + Float.toString(((float)Math.round(data.getDistance()/100.0f)/10)) + "km";
		}
	}

}
