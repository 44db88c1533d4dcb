/*
 * Lists stored activity reports in a ListView and opens MapsActivity for the tapped row, passing
 * that report's id and the current showFiltered flag. The list and listIds are filled together in
 * one pass, so a row position always maps to the matching report id. The options menu offers a
 * single toggle item whose label follows showFiltered. Choosing it flips the flag and calls
 * loadList again, which rebuilds both lists and sets a new adapter.
 */
package me.dorrorix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;

import me.dorrorix.statistics.provider.ActivityDataProvider;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.util.ActivityDebugCursorAdapter;

public class ActivitiesMapsActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private int itemsCount;
	private final ArrayList<ActivityReport> list = new ArrayList<ActivityReport>();
	private final ArrayList<Integer> listIds = new ArrayList<Integer>();

	private static final int MENU_SHOW_FILTERED = 1;
	private static final int MENU_HIDE_FILTERED = 2;
	
	private boolean showFiltered = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitiesspeedchart);
		
		
		loadList(showFiltered);	
	}
	
	/**
	 * Walks the provider's array from last to first, so rows appear in reverse provider order.
	 * Reports with zero distance are skipped unless showFiltered is set. Both lists are cleared
	 * first so that repeated calls from the menu do not append duplicates. The parameter shadows
	 * the field of the same name.
	 */
	private void loadList(boolean showFiltered) {
		ActivityDataProvider adp = new ActivityDataProvider(getContentResolver());
    	ActivityReport[] activitiesArray = adp.getYearActivitiesWithFiltered(new Date(112, 1, 1));     	
    	list.clear();
    	listIds.clear();
    	for (int i = activitiesArray.length - 1; i >= 0; i--) {
    		ActivityReport report = activitiesArray[i];
    		
    		// don't show empty traces
    		if (showFiltered || (report.getDistance() != 0)) {
	    		list.add(report);
	    		listIds.add(report.getReportId());
    		}
    	}
    	
		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);		
		listView.setAdapter(new ActivityDebugCursorAdapter(this,
				R.layout.activity_item, list)
		);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent intent = new Intent(this, MapsActivity.class);
		// The position indexes listIds, which was filled in step with the list behind the adapter,
		// so the id matches the row the user tapped.
		intent.putExtra("activityId", listIds.get(position));
		intent.putExtra("showFiltered", showFiltered);
		startActivity(intent);
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt on every prepare, so exactly one toggle item is shown
		// and it always matches the current flag.
		menu.clear();
		if (!showFiltered) {
			menu.add(Menu.NONE, MENU_SHOW_FILTERED, Menu.NONE, "Show filtered");
		} else {
			menu.add(Menu.NONE, MENU_HIDE_FILTERED, Menu.NONE, "Hide filtered");
		}
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
        switch (item.getItemId()) {
            case MENU_SHOW_FILTERED: {
            	showFiltered = true;
            	loadList(showFiltered);
            	break;
            }            
            case MENU_HIDE_FILTERED: {
            	showFiltered = false;
            	loadList(showFiltered);
            	break;
            }        	
            default:
                // Unknown item ids return false so the framework can pass the selection on to
                // other handlers.
                result = false;
        }
        return result;
    }
}
