/*
 * Covers the Plan tab and the two-step training plan choice on the seeded plans, reading results
 * back from the provider through the active-plan query. Host.reset() runs before and after each
 * test, and the database is closed first on the way out, so every test starts from the same seed.
 * The Plan tab saves its chosen level only when it pauses, which also writes seven days of
 * recommendations. The choice screen hands over to the level screen for a result and closes once
 * that result comes back.
 */
package me.dorrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import me.dorrorix.provider.DorrorixDatabase;
import me.dorrorix.provider.models.Recommendation;
import me.dorrorix.provider.models.RecommendationPlanJoinActivityLevel;
import me.dorrorix.tracking.Host;
import me.dorrorix.util.TimeHelper;
import me.dorrorix.util.adapter.IconTextContainer;

/**
 * The Plan tab and the training plan choice, on the seeded plans
 * (walking and aerobic, 11 levels each; the walking plan's level 5 is active).
 */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {

	/**
	 * The application Host provides, the same one whose seeded database Host.reset() restores.
	 */
	private final Application app = Host.app();

	@Before
	public void setUp() throws Exception {
		// Each test starts from the seed: walking plan at level 5.
		Host.reset();
	}

	@After
	public void tearDown() throws Exception {
		// The open database is closed before the reset so the next test opens it fresh.
		DorrorixDatabase.getInstance(app).close();
		Host.reset();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The active plan's training plan and level. */
	private int[] activePlan() {
		// Columns are looked up by name, and the cursor is closed before the pair is returned.
		Cursor plan = RecommendationPlanJoinActivityLevel.getActivePlan(app.getContentResolver());
		int[] result = {plan.getInt(plan.getColumnIndex("training_plan_id")), plan.getInt(plan.getColumnIndex("level"))};
		plan.close();
		return result;
	}

	@Test
	public void planTabShowsTheLevelAndSavesAnotherWithTheWeeksRecommendations() {
		// as MainActivity's Plan tab opens it
		ActivityController<PlanActivity> controller = Robolectric.buildActivity(PlanActivity.class,
				new Intent(app, PlanActivity.class)).setup();
		PlanActivity plan = controller.get();
		// Level 5 of the walking plan reads as Fair, in orange.
		assertEquals("Fair", text(plan, R.id.fitnessLevelValue));
		assertEquals(app.getResources().getColor(R.color.levelOrange),
				((TextView) plan.findViewById(R.id.fitnessLevelValue)).getCurrentTextColor());
		// Level 5 recommends 90, of which 27 is walking and 8 running.
		assertEquals("90", text(plan, R.id.recommendedValue));
		assertEquals("27", text(plan, R.id.walkingRecommendedValue));
		assertEquals("8", text(plan, R.id.runningRecommendedValue));

		// the list runs from level 11 down: its fourth row is level 8
		((ListView) plan.findViewById(R.id.listView)).performItemClick(null, 3, 3);
		// Level 8 reads as Good and recommends 135, with 41 walking.
		assertEquals("Good", text(plan, R.id.fitnessLevelValue));
		assertEquals("135", text(plan, R.id.recommendedValue));
		assertEquals("41", text(plan, R.id.walkingRecommendedValue));

		// The choice is saved only on pause, so the active plan still reads level 5 until here.
		controller.pause();
		assertEquals(1, activePlan()[0]);
		assertEquals(8, activePlan()[1]);
		// Seven recommendation rows from today onward carry the new level's 135.
		Cursor week = app.getContentResolver().query(Recommendation.CONTENT_URI, new String[]{"score"},
				"date_start >= ? AND score = 135", new String[]{String.valueOf(TimeHelper.beginningOfDay(TimeHelper.currentTimeMillis()))}, null);
		assertEquals(7, week.getCount());
		week.close();
	}

	@Test
	public void seekBarKeepsTheLevelBetweenTheLowestAndTheTop() {
		PlanActivity plan = Robolectric.buildActivity(PlanActivity.class, new Intent(app, PlanActivity.class)).setup().get();
		SeekBar seekBar = plan.findViewById(R.id.seekBar);

		seekBar.setProgress(100);
		// The bar will not go past 97, which gives 360 points and Excellent.
		assertEquals(97, seekBar.getProgress());
		assertEquals("360", text(plan, R.id.recommendedValue));
		assertEquals("Excellent", text(plan, R.id.fitnessLevelValue));

		seekBar.setProgress(0);
		// The bar will not go below 3, which gives 30 points and Low, shown in red.
		assertEquals(3, seekBar.getProgress());
		assertEquals("30", text(plan, R.id.recommendedValue));
		assertEquals("Low", text(plan, R.id.fitnessLevelValue));
		assertEquals(app.getResources().getColor(R.color.levelRed),
				((TextView) plan.findViewById(R.id.fitnessLevelValue)).getCurrentTextColor());
	}

	@Test
	public void trainingPlanChoiceSavesTheChosenPlanAtItsLevelAndClosesBoth() {
		// as the Settings item opens it
		RecommendationPlanActivity choice = Robolectric.buildActivity(RecommendationPlanActivity.class,
				new Intent(app, RecommendationPlanActivity.class)).setup().get();
		GridView grid = choice.findViewById(R.id.gridActivities);
		// Two plans are offered. Walking comes first, and its description shows before any pick.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Walking", ((IconTextContainer) grid.getAdapter().getItem(0)).getText());
		assertEquals(app.getString(R.string.walking_desc), text(choice, R.id.labelDescription));

		// Picking aerobic swaps the description. Next then opens the level screen for a result.
		grid.performItemClick(null, 1, 1);
		assertEquals(app.getString(R.string.aerobic_desc), text(choice, R.id.labelDescription));
		choice.findViewById(R.id.nextButton).performClick();
		Intent next = shadowOf(choice).getNextStartedActivityForResult().intent;
		assertEquals(RecommendationLevelActivity.class.getName(), next.getComponent().getClassName());

		RecommendationLevelActivity level = Robolectric.buildActivity(RecommendationLevelActivity.class, next).setup().get();
		// another plan is active, so the level screen starts at level 5: 235 + 5 * 15 points
		assertEquals("310", text(level, R.id.recommendedValue));
		((ListView) level.findViewById(R.id.listView)).performItemClick(null, 4, 4);
		// Position 4 counts down from level 11 to level 7: 235 + 7 * 15 = 340.
		assertEquals("340", text(level, R.id.recommendedValue));
		level.findViewById(R.id.finishButton).performClick();
		assertTrue(level.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(level).getResultCode());
		// Finishing saves the aerobic plan (id 2) at level 7 as the active plan.
		assertEquals(2, activePlan()[0]);
		assertEquals(7, activePlan()[1]);

		// Passing the level screen's OK back to the choice screen makes it finish too.
		shadowOf(choice).receiveResult(next, Activity.RESULT_OK, null);
		assertTrue(choice.isFinishing());
	}
}
