/*
 * Lets the user pick a training level for the plan given in the TRAINING_PLAN_ID extra, using a
 * seek bar and a level list, and shows that level's value, a fitness label and sample walking,
 * running and cycling figures. It ends with RESULT_CANCELED when the extra is missing, when the
 * plan yields no levels, or when the back button is pressed. The seek bar listener alone turns
 * progress into mSelectedLevel and refreshes the views; list clicks and the stored active plan
 * only move the bar. Only the finish button saves the chosen level as a recommendation plan, runs
 * the recommender and returns RESULT_OK.
 */
package me.dorrorix;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import me.dorrorix.provider.models.ActivityLevel;
import me.dorrorix.provider.models.RecommendationPlan;
import me.dorrorix.provider.models.RecommendationPlanJoinActivityLevel;
import me.dorrorix.recommendation.Recommender;
import me.dorrorix.util.SportHelper;

public class RecommendationLevelActivity extends Activity {

	/**
	 * Training plan from the launching intent; -1 means none was given, and the activity then
	 * finishes at once.
	 */
	int mTrainingPlanID = -1;
	/**
	 * Chosen level, within 1..mCount once the seek bar listener has run and -1 until then; the
	 * finish button saves whatever it holds.
	 */
	int mSelectedLevel = -1;
	protected int mSelectedProgress;
	private List<Pair<Integer, Integer>> mActivityLevels;
	private SeekBar mSeekBar;
	private TextView mRecommendedValueTextView;
	/**
	 * Number of levels; the progress range 0..100 is split into this many equal bands.
	 */
	private int mCount;
	private ListView mListView;
	private MyAdapter mAdapter;
	protected int mLastSelectedLevel = 5;

	private TextView mWalkingValueTextView;
	private TextView mRunningValueTextView;
	private TextView mCyclingValueTextView;

	protected int mSelectedActivityType;

	private TextView mFitnessLevelValueTextView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommendation_level_activity);

		// getExtras is null when the intent has no extras, and -1 then stays as the plan ID.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.mTrainingPlanID = extras.getInt("TRAINING_PLAN_ID", -1);
		}

		if (this.mTrainingPlanID == -1) {
			// setResult comes before finish so the caller receives the cancelled result.
			this.setResult(RESULT_CANCELED);
			finish();
		} else {

			// A null result ends the activity the same way as a missing plan ID, before any view
			// is bound.
			this.mActivityLevels = ActivityLevel.getActivityLevels(getContentResolver(), this.mTrainingPlanID);

			if (this.mActivityLevels == null) {

				this.setResult(RESULT_CANCELED);
				finish();

			} else {
				this.mRecommendedValueTextView = (TextView) findViewById(R.id.recommendedValue);

				this.mFitnessLevelValueTextView = (TextView) findViewById(R.id.fitnessLevelValue);

				this.mWalkingValueTextView = (TextView) findViewById(R.id.walkingRecommendedValue);
				this.mRunningValueTextView = (TextView) findViewById(R.id.runningRecommendedValue);
				this.mCyclingValueTextView = (TextView) findViewById(R.id.cyclingRecommendedValue);

				this.mCount = this.mActivityLevels.size();
				this.mListView = (ListView) findViewById(R.id.listView);
				this.mAdapter = new MyAdapter(getApplicationContext(),
						R.layout.activity_level_list_item, this.mActivityLevels);
				this.mListView.setAdapter(this.mAdapter);
				this.mListView.setCacheColorHint(getResources().getColor(R.color.history_bg));


				this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent, final View view, final int position,
							final long id) {
						// The level comes from the pair's first element, not from the row
						// position.
						final int level = ((Pair<Integer, Integer>) RecommendationLevelActivity.this.mAdapter
								.getItem(position)).first;
						if (level != RecommendationLevelActivity.this.mSelectedLevel) {
							// Converts the level back to a progress value the same way onCreate
							// does, e.g. level 3 of ten gives 25.
							final int progress = (int) ((level - 0.5) * 100d / RecommendationLevelActivity.this.mCount);
							RecommendationLevelActivity.this.mSeekBar.setProgress(progress);
						}
					}
				});

				// The listener must be attached before the active plan sets the progress below,
				// because that setProgress call is what first sets mSelectedLevel and fills the
				// value views.
				this.mSeekBar = (SeekBar) findViewById(R.id.seekBar);
				this.mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());

				// When this is null, no progress is set here, so mSelectedLevel stays -1 until the
				// user moves the bar.
				final Cursor c = RecommendationPlanJoinActivityLevel.getActivePlan(getContentResolver());

				if (c != null) {

					// A plan stored for this training plan restores its level; for example, level
					// 3 of ten becomes progress 25. Any other plan starts at 42, which is level 5
					// of ten.
					if (c.getInt(c.getColumnIndex("training_plan_id")) == this.mTrainingPlanID) {
						final int level = c.getInt(c.getColumnIndex("level"));
						final int progress = (int) ((level - 0.5) * 100d / this.mCount);
						this.mSeekBar.setProgress(progress);
					} else {
						this.mSeekBar.setProgress(42);
					}

					c.close();

				}

				((Button) findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(final View v) {

									// Leaves without saving anything.
									RecommendationLevelActivity.this.setResult(RESULT_CANCELED);
									finish();
								}
							});

				((Button) findViewById(R.id.finishButton))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {

								// Saves the current mSelectedLevel for this plan and recomputes
								// the recommendations, then finishes with RESULT_OK.
								RecommendationLevelActivity.this.setResult(RESULT_OK);
								RecommendationPlan.createRecommendationPlan(RecommendationLevelActivity.this.getContentResolver(),
										RecommendationLevelActivity.this.mSelectedLevel,
										RecommendationLevelActivity.this.mTrainingPlanID);
								Recommender.performRecommendation(
										RecommendationLevelActivity.this.getApplicationContext(),
										RecommendationLevelActivity.this.getContentResolver());

								finish();
							}
						});
			}
		}
	}

	/**
	 * Divides the selected level's value by the MET figure SportHelper.getMets returns for each of
	 * three activity settings, and shows each quotient cut to a whole number by the int cast. The
	 * entry is read at index mCount - mSelectedLevel, e.g. index 7 for level 3 of ten.
	 */
	protected void setSampleActivities(final int i) {
		final int mets = ((Pair<Integer, Integer>) this.mAdapter.getItem(this.mCount
				- this.mSelectedLevel)).second;

		this.mWalkingValueTextView.setText(String.valueOf((int) (mets / SportHelper.getMets(1, 1.3F))));
		this.mRunningValueTextView.setText(String.valueOf((int) (mets / SportHelper.getMets(2, 2.8F))));
		this.mCyclingValueTextView.setText(String.valueOf((int) (mets / SportHelper.getMets(7, 6.0F))));

	}

	/**
	 * Picks a label from the fitness_levels array by the colour band of the level: red uses index
	 * 0, orange 1, green 2 and green_n 3, so the array needs at least four entries.
	 */
	protected void setFitessLevel(final int selectedLevel) {

		final int levelColor = getLevelColor(selectedLevel);

		final String[] levelLabels = getResources().getStringArray(R.array.fitness_levels);

		switch (levelColor) {
		case R.drawable.bar_green:
			this.mFitnessLevelValueTextView.setText(levelLabels[2]);
			this.mFitnessLevelValueTextView.setTextColor(getResources().getColor(R.color.levelGreen));
			break;
		case R.drawable.bar_green_n:
			this.mFitnessLevelValueTextView.setText(levelLabels[3]);
			this.mFitnessLevelValueTextView.setTextColor(getResources().getColor(R.color.levelGreen));
			break;
		case R.drawable.bar_orange:
			this.mFitnessLevelValueTextView.setText(levelLabels[1]);
			this.mFitnessLevelValueTextView.setTextColor(getResources().getColor(R.color.levelOrange));
			break;
		case R.drawable.bar_red:
			this.mFitnessLevelValueTextView.setText(levelLabels[0]);
			this.mFitnessLevelValueTextView.setTextColor(getResources().getColor(R.color.levelRed));
			break;
		}

	}

	/**
	 * Tests the thresholds in order, so the last test that matches wins. Levels up to two thirds
	 * of mCount are orange, those up to a third of mCount plus one are red, those from mCount - 1
	 * upward are green_n, and the rest are green. With ten levels the cut points are 6.67 and
	 * 4.33, giving red 1..4, orange 5..6, green 7..8 and green_n 9..10.
	 */
	public int getLevelColor(final int level) {
		int res = R.drawable.bar_green;

		if (level >= this.mCount - 1) {
			res = R.drawable.bar_green_n;
		}
		if (level <= Math.round(this.mCount * 2) / 3.0) {
			res = R.drawable.bar_orange;
		}
		// The added one raises the red bound by a whole level, e.g. from 3.33 to 4.33 with ten
		// levels.
		if (level <= (Math.round(this.mCount * 1) / 3.0) + 1) {
			res = R.drawable.bar_red;
		}
		return res;
	}

	/**
	 * Draws each level row with its colour bar and number, with the selected level in bold. It
	 * reads mSelectedLevel when each row is drawn, so the listener calls notifyDataSetChanged to
	 * move the bold mark.
	 */
	private class MyAdapter extends ArrayAdapter<Pair<Integer, Integer>> {
		private final LayoutInflater inflater;

		public MyAdapter(final Context context, final int textViewResourceId,
				final List<Pair<Integer, Integer>> objects) {
			super(context, textViewResourceId, objects);
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// Reuses a recycled row when one is supplied; every view is set below on both paths,
			// so nothing from the row's previous level remains.
			View v = convertView;
			if (convertView == null) {

				v = this.inflater.inflate(R.layout.activity_level_list_item, parent, false);

			}
			final int li = ((Pair<Integer, Integer>) getItem(position)).first;
			final LinearLayout l = (LinearLayout) v.findViewById(R.id.colorBar);
			l.setBackgroundResource(getLevelColor(li));
			final TextView tv = ((TextView) v.findViewById(R.id.levelText));
			tv.setText(String.valueOf(li));
			if (((Pair<Integer, Integer>) getItem(position)).first == RecommendationLevelActivity.this.mSelectedLevel) {
				tv.setTypeface(null, Typeface.BOLD);
			} else {
				tv.setTypeface(null, Typeface.NORMAL);
			}

			return v;
		}

	}

	private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(final SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
			// Keep the thumb within 3..97 and map the progress onto a level
			if (progress > 97) {
				// setProgress calls this method again with 97, which then takes the else branch.
				RecommendationLevelActivity.this.mSeekBar.setProgress(97);
			} else if (progress < 3) {
				RecommendationLevelActivity.this.mSeekBar.setProgress(3);
			} else {
				RecommendationLevelActivity.this.mSelectedProgress = progress;
				// Each level owns 100 / mCount of progress: with ten levels, progress 42 gives 1 +
				// 4 = level 5, and 97 gives level 10.
				int newLevel = 1
						+ (int) ((double) RecommendationLevelActivity.this.mSelectedProgress
								* RecommendationLevelActivity.this.mCount / 100d);
				if (newLevel > RecommendationLevelActivity.this.mCount) {
					newLevel = RecommendationLevelActivity.this.mCount;
				}
				// Only a change of level refreshes the views; moving within one band just records
				// the progress.
				if (newLevel != RecommendationLevelActivity.this.mSelectedLevel) {
					RecommendationLevelActivity.this.mLastSelectedLevel = RecommendationLevelActivity.this.mSelectedLevel;
					RecommendationLevelActivity.this.mSelectedLevel = newLevel;
					// Shows the value of the pair at index mCount - level, the same lookup
					// setSampleActivities uses.
					RecommendationLevelActivity.this.mRecommendedValueTextView
							.setText(String.valueOf(((Pair<Integer, Integer>) RecommendationLevelActivity.this.mAdapter
									.getItem(RecommendationLevelActivity.this.mCount
											- RecommendationLevelActivity.this.mSelectedLevel)).second));
					setFitessLevel(RecommendationLevelActivity.this.mSelectedLevel);
					setSampleActivities(RecommendationLevelActivity.this.mSelectedLevel);
					RecommendationLevelActivity.this.mAdapter.notifyDataSetChanged();
				}

			}
		}

	}

}
