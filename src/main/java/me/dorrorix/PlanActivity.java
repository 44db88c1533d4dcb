/*
 * Lets the user choose a training level for plan 1 with a seek bar and a list of levels, and shows
 * that level's value, a fitness label and sample walking, running and cycling figures. The levels
 * come from ActivityLevel as (level, value) pairs. A click on a list row only moves the seek bar,
 * and the seek bar listener is the one place that turns progress into mSelectedLevel and refreshes
 * every dependent view. The stored active plan sets the starting progress, and onPause saves the
 * chosen level as a recommendation plan and runs the recommender.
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

public class PlanActivity extends Activity {

    /**
     * Training plan whose levels this screen loads; onCreate copies it into mTrainingPlanID.
     */
    private static final int DEFAULT_PLAN_ID = 1;

    int mTrainingPlanID = -1;
    /**
     * Chosen level, within 1..mCount once the seek bar listener has run and -1 until then; onPause
     * saves whatever it holds.
     */
    int mSelectedLevel = -1;
    /**
     * Last progress the listener accepted, within 3..97.
     */
    protected int mSelectedProgress;
    /**
     * (level, value) pairs from the provider; the list shows them in this order, and value lookups
     * index into it from the end.
     */
    private List<Pair<Integer, Integer>> mActivityLevels;
    private SeekBar mSeekBar;
    private TextView mRecommendedValueTextView;
    /**
     * Number of levels; the progress range 0..100 is split into this many equal bands.
     */
    private int mCount;
    private ListView mListView;
    private MyAdapter mAdapter;
    /**
     * Level held before the latest change of mSelectedLevel; starts at 5.
     */
    protected int mLastSelectedLevel = 5;


    private TextView mWalkingValueTextView;
    private TextView mRunningValueTextView;
    private TextView mCyclingValueTextView;

    protected int mSelectedActivityType;

    private TextView mFitnessLevelValueTextView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.plan_activity);


        this.mTrainingPlanID = DEFAULT_PLAN_ID;

        // If this returns null, the early return below leaves every view field unset and attaches
        // no listeners, so the screen shows only its inflated layout.
        this.mActivityLevels = ActivityLevel.getActivityLevels(getContentResolver(), this.mTrainingPlanID);

        if (this.mActivityLevels == null) {
            return;
        }

        this.mRecommendedValueTextView = (TextView) findViewById(R.id.recommendedValue);

        this.mFitnessLevelValueTextView = (TextView) findViewById(R.id.fitnessLevelValue);

        this.mWalkingValueTextView = (TextView) findViewById(R.id.walkingRecommendedValue);
        this.mRunningValueTextView = (TextView) findViewById(R.id.runningRecommendedValue);
        this.mCyclingValueTextView = (TextView) findViewById(R.id.cyclingRecommendedValue);

        this.mCount = this.mActivityLevels.size();
        this.mListView = (ListView) findViewById(R.id.listView);
        this.mAdapter = new MyAdapter(getApplicationContext(), R.layout.activity_level_list_item, this.mActivityLevels);
        this.mListView.setAdapter(this.mAdapter);
        this.mListView.setCacheColorHint(getResources().getColor(R.color.history_bg));

        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The level comes from the pair's first element, not from the row position.
                final int level = ((Pair<Integer, Integer>) PlanActivity.this.mAdapter.getItem(position)).first;
                // Clicking the level already selected leaves the thumb where it is inside its
                // band.
                if (level != PlanActivity.this.mSelectedLevel) {
                    // Turns a level into the middle of its seek bar range, e.g. with ten levels
                    // level 1 gives 5 and level 5 gives 45.
                    final int progress = (int) ((level - 0.5) * 100d / PlanActivity.this.mCount);
                    PlanActivity.this.mSeekBar.setProgress(progress);
                }
            }
        });

        // The change listener must be attached before the active plan sets the progress below,
        // because that setProgress call is what first sets mSelectedLevel and fills the value
        // views.
        this.mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        this.mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());

        // When this is null, no progress is set here, so the bar keeps its layout value and
        // mSelectedLevel stays -1 until the user moves it.
        final Cursor c = RecommendationPlanJoinActivityLevel.getActivePlan(this.getContentResolver());

        if (c != null) {

            // Only a plan stored for this training plan gives a usable level. For example, saved
            // level 3 of ten becomes progress 25, which the listener maps back to level 3. Any
            // other plan starts at 42, which with ten levels is level 5.
            if (c.getInt(c.getColumnIndex("training_plan_id")) == this.mTrainingPlanID) {
                final int level = c.getInt(c.getColumnIndex("level"));
                final int progress = (int) ((level - 0.5) * 100d / this.mCount);
                this.mSeekBar.setProgress(progress);
            } else {
                this.mSeekBar.setProgress(42);
            }

            c.close();

        }

    }

    /**
     * Divides the selected level's value by the MET figure SportHelper.getMets returns for each of
     * three activity settings, and shows each quotient cut to a whole number by the int cast. The
     * entry is read at index mCount - mSelectedLevel, e.g. index 7 for level 3 of ten.
     */
    protected void setSampleActivities(final int i) {
        final int mets = ((Pair<Integer, Integer>) this.mAdapter.getItem(this.mCount - this.mSelectedLevel)).second;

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
     * Tests the thresholds in order, so the last test that matches wins. Levels at or below a
     * third of mCount are red, those up to two thirds are orange, those from mCount - 1 upward are
     * green_n, and the rest are green. With ten levels the cut points are 3.33 and 6.67, giving
     * red 1..3, orange 4..6, green 7..8 and green_n 9..10.
     */
    public int getLevelColor(final int level) {
        int res = R.drawable.bar_green;

        if (level >= this.mCount - 1) {
            res = R.drawable.bar_green_n;
        }
        // Math.round returns the same whole number it is given, and dividing by 3.0 keeps the
        // fraction, e.g. 20 / 3.0 = 6.67.
        if (level <= Math.round(this.mCount * 2) / 3.0) {
            res = R.drawable.bar_orange;
        }
        if (level <= Math.round(this.mCount * 1) / 3.0) {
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

        public MyAdapter(final Context context, final int textViewResourceId, final List<Pair<Integer, Integer>> objects) {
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
            final TextView tv = (TextView) v.findViewById(R.id.levelText);
            tv.setText(String.valueOf(li));
            if (((Pair<Integer, Integer>) getItem(position)).first == PlanActivity.this.mSelectedLevel) {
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
                PlanActivity.this.mSeekBar.setProgress(97);
            } else if (progress < 3) {
                PlanActivity.this.mSeekBar.setProgress(3);
            } else {
                PlanActivity.this.mSelectedProgress = progress;
                // Each level owns 100 / mCount of progress: with ten levels, progress 42 gives 1 +
                // 4 = level 5, and 97 gives level 10.
                int newLevel = 1 + (int) ((double) PlanActivity.this.mSelectedProgress * PlanActivity.this.mCount / 100d);
                if (newLevel > PlanActivity.this.mCount) {
                    newLevel = PlanActivity.this.mCount;
                }
                // Only a change of level refreshes the views; moving within one band just records
                // the progress.
                if (newLevel != PlanActivity.this.mSelectedLevel) {
                    PlanActivity.this.mLastSelectedLevel = PlanActivity.this.mSelectedLevel;
                    PlanActivity.this.mSelectedLevel = newLevel;
                    // Shows the value of the pair at index mCount - level, the same lookup
                    // setSampleActivities uses.
                    PlanActivity.this.mRecommendedValueTextView
                            .setText(String.valueOf(((Pair<Integer, Integer>) PlanActivity.this.mAdapter
                                    .getItem(PlanActivity.this.mCount - PlanActivity.this.mSelectedLevel)).second));
                    setFitessLevel(PlanActivity.this.mSelectedLevel);
                    setSampleActivities(PlanActivity.this.mSelectedLevel);
                    PlanActivity.this.mAdapter.notifyDataSetChanged();
                }

            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so leaving the screen for any reason saves mSelectedLevel for this
        // plan and recomputes the recommendations.
        RecommendationPlan.createRecommendationPlan(getContentResolver(), this.mSelectedLevel, this.mTrainingPlanID);
        Recommender.performRecommendation(getApplicationContext(), getContentResolver());
    }

}
