/*
 * Lets the user pick one of the first two training plans from the content provider and passes the
 * choice to the level screen. Each plan appears as a grid icon with its description shown below
 * the grid. onCreate reads the plan rows once into mTrainingPlans. Their name and description
 * columns hold string-resource names, which are resolved against the package's resources. The
 * chosen grid position is kept zero-based in mSelectedTrainingType, while the provider and
 * RecommendationLevelActivity use plan IDs one higher. When the level screen returns RESULT_OK,
 * this activity finishes too.
 */
package me.dorrorix;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.dorrorix.provider.models.RecommendationPlan;
import me.dorrorix.provider.models.TrainingPlan;
import me.dorrorix.util.adapter.IconGridAdapter;
import me.dorrorix.util.adapter.IconTextArrayAdapter;
import me.dorrorix.util.adapter.IconTextContainer;

public class RecommendationPlanActivity extends Activity {
	private GridView mGridView;
	private IconTextArrayAdapter mActivityTypesAdapter;
	/**
	 * Name and description pairs, both string-resource names, kept in _id order so that a list
	 * index equals a grid position.
	 */
	private ArrayList<Pair<String, String>> mTrainingPlans; 

	/**
	 * Zero-based grid position of the chosen plan; the plan ID sent onward is this value plus one.
	 */
	protected int mSelectedTrainingType;
	protected static final int RECOMMENDATION_LEVEL_REQUEST_CODE = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.recommendation_plan_activity);

		// only the first two training plans are offered
		Cursor trainingPlansCursor = this.getContentResolver().query(
				TrainingPlan.CONTENT_URI, new String[] { "name", "description" }, null, null, "_id ASC LIMIT 2");

		mTrainingPlans = new ArrayList<Pair<String, String>>(); 
		while(trainingPlansCursor.moveToNext()) {
			String name = trainingPlansCursor.getString(trainingPlansCursor.getColumnIndex("name"));
			String desc = trainingPlansCursor.getString(trainingPlansCursor.getColumnIndex("description"));
			mTrainingPlans.add(new Pair<String, String>(name, desc));
		}
		trainingPlansCursor.close();

		List<IconTextContainer> itemsGrid = new ArrayList<IconTextContainer>();
		// i counts items from 1, so the second plan gets icon value 2 and every other plan gets 1.
		int i = 1;
		for (Pair<String, String> trainingPlan : mTrainingPlans) {
			int mImageIcon = 1; 
			if (i==2) mImageIcon = 2;
			// The plan's name column must match a string resource name in the me.dorrorix package,
			// because it is looked up with getIdentifier.
			itemsGrid.add(new IconTextContainer(getResources().getString(getResources().getIdentifier(trainingPlan.first, "string", "me.dorrorix")), mImageIcon));
			i++;
		}


		((TextView)findViewById(R.id.labelDescription)).setText(getResources().getString(getResources().getIdentifier(mTrainingPlans.get(0).second, "string", "me.dorrorix")));

		IconGridAdapter mIconGridAdapter = new IconGridAdapter(getBaseContext(), R.layout.icon_gridview_item, itemsGrid);
		mActivityTypesAdapter = new IconTextArrayAdapter(getBaseContext(), R.layout.activitytype_listview_item, itemsGrid);

		mGridView = (GridView) findViewById(R.id.gridActivities);
		mGridView.setAdapter(mIconGridAdapter);

		// A result of -1 means no active plan. In that case a recommendation plan is created with
		// arguments 5 and 1, and the first item is selected. Otherwise the 1-based ID becomes a
		// grid position, so ID 2 selects position 1.
		int trainingPlanID = RecommendationPlan.getActiveTrainingPlanID(getContentResolver());
		if (trainingPlanID == -1) {
			RecommendationPlan.createRecommendationPlan(getContentResolver(), 5, 1);
			mSelectedTrainingType = 0;
		} else {
			mSelectedTrainingType = trainingPlanID-1;
		}

		// The highlight is set before any click, so the initial or stored plan shows as selected.
		mIconGridAdapter.setSelectedItem(mSelectedTrainingType);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click moves the highlight, redraws the grid so the change shows, records the
				// position, and swaps the description to the clicked plan's.
				IconGridAdapter iconAdapter = (IconGridAdapter)parent.getAdapter();
				iconAdapter.setSelectedItem(position);
				iconAdapter.notifyDataSetChanged();
				mSelectedTrainingType = position;
				((TextView)findViewById(R.id.labelDescription)).setText(getResources().getString(
						getResources().getIdentifier((mTrainingPlans.get(position).second), 
								"string", "me.dorrorix")));
			}

		});

		Button cancelButton = (Button)findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		Button nextButton = (Button)findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), RecommendationLevelActivity.class);
				// Converts back to a 1-based ID, so position 0 is sent as TRAINING_PLAN_ID 1.
				intent.putExtra("TRAINING_PLAN_ID", mSelectedTrainingType+1);
				startActivityForResult(intent, RECOMMENDATION_LEVEL_REQUEST_CODE);
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case RECOMMENDATION_LEVEL_REQUEST_CODE:
			// Only RESULT_OK closes this screen. Any other result leaves the user here to choose
			// again.
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		}
	}

}
