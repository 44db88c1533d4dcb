/*
 * Keeps a week of daily recommendation scores in line with the active recommendation plan.
 * performRecommendation first makes sure an active plan exists, creating a level 5 plan for
 * training plan 1 if none is found. adjustActivityLevel may then move the plan one level up or
 * down based on the last seven days of daily summaries. Finally recommendDay writes one
 * Recommendation row per day start, for today and the next six days.
 */
package me.dorrorix.recommendation;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import me.dorrorix.provider.models.ActivityLevel;
import me.dorrorix.provider.models.DailySummary;
import me.dorrorix.provider.models.Recommendation;
import me.dorrorix.provider.models.RecommendationPlan;
import me.dorrorix.provider.models.RecommendationPlanJoinActivityLevel;
import me.dorrorix.provider.models.User;
import me.dorrorix.util.TimeHelper;

public class Recommender {

    /**
     * This is the number of milliseconds in one day (24 × 60 × 60 × 1000), used as a fixed step
     * between day starts.
     */
    private static final long DAY = 86400000L;

    public static void performRecommendation(Context context, ContentResolver contentResolver) {
        Cursor plan = RecommendationPlanJoinActivityLevel.getActivePlan(contentResolver);

        // No active plan yet: create a default one and get its values.
        if (plan == null) {
            RecommendationPlan.createRecommendationPlan(contentResolver, 5, 1);
            plan = RecommendationPlanJoinActivityLevel.getActivePlan(contentResolver);

            if (plan == null) { return; }
        }

        // The adjustment can create a new plan, so the days below read the active plan again.
        adjustActivityLevel(context, contentResolver, plan);
        plan.close();
        plan = RecommendationPlanJoinActivityLevel.getActivePlan(contentResolver);

        long dayStart = TimeHelper.beginningOfDay(TimeHelper.currentTimeMillis());
        // The end is exclusive, so the loop visits exactly seven day starts: today and the six
        // days after it.
        long weekEnd = dayStart + DAY * 7;

        for (long day = dayStart; day < weekEnd; day += DAY) {
            recommendDay(plan, day, contentResolver);
        }

        plan.close();
    }

    private static void recommendDay(Cursor plan, long dayStart, ContentResolver contentResolver) {
        // A day that starts before the current day's beginning is skipped and gets no row.
        if (dayStart >= TimeHelper.beginningOfDay(TimeHelper.currentTimeMillis())) {

            int score = plan.getInt(plan.getColumnIndex("score"));

            Cursor recommendation = contentResolver.query(Recommendation.CONTENT_URI, new String[]{"score"}, "date_start =?", new String[]{String.valueOf(dayStart)}, null);

            // An existing row with the same score is left alone and one with a different score is
            // updated. A missing row, or a null cursor, leads to a new row, and the cursor is
            // closed before any write.
            if (recommendation != null && recommendation.moveToFirst()) {
                if (recommendation.getInt(recommendation.getColumnIndex("score")) == score) {
                    recommendation.close();
                } else {
                    recommendation.close();
                    Recommendation.updateRecommendation(contentResolver, score, dayStart);
                }
            } else {
                if (recommendation != null) {
                    recommendation.close();
                }

                Recommendation.createRecommendation(contentResolver, score, dayStart);
            }
        }
    }

    public static void adjustActivityLevel(Context context, ContentResolver contentResolver, Cursor plan) {
        // A plan is only re-evaluated once it is at least six days old. For example, if date_start
        // is three days ago, it is greater than now minus six days, so nothing changes.
        if (plan == null || plan.getLong(plan.getColumnIndex("date_start")) > TimeHelper.currentTimeMillis() - DAY * 6) { return; }

        int activityScore = plan.getInt(plan.getColumnIndex("score"));
        int level = plan.getInt(plan.getColumnIndex("level"));
        int trainingPlanID = plan.getInt(plan.getColumnIndex("training_plan_id"));
        // If no lower level is found, scoreDifference stays equal to activityScore, so the
        // tolerated shortfall is zero and any day short of its recommendation counts as below.
        int scoreDifference = activityScore;

        if (level > 1) {
            // Picks the lowest of level − 2 and level − 1 in the same training plan; at level 5 it
            // takes level 3 if present, otherwise level 4. That level's score sets the tolerance:
            // a plan score of 100 and a found score of 70 allow a 30-point shortfall.
            Cursor newActivities = contentResolver.query(ActivityLevel.CONTENT_URI, new String[]{"score", "level"}, "training_plan_id =? AND level <?  AND level >=?",
                    new String[]{String.valueOf(trainingPlanID), String.valueOf(level), String.valueOf(level - 2)}, "level ASC LIMIT 1");

            if (newActivities.moveToFirst()) {
                scoreDifference = newActivities.getInt(newActivities.getColumnIndex("score"));
            }

            newActivities.close();
        }

        // Covers the seven whole days before today, from the start of the day seven days ago up to
        // but excluding today's start.
        Cursor dailyRecords = contentResolver.query(DailySummary.CONTENT_URI, new String[]{"date", "recommended", "points"}, "user_id =? AND date >=? AND date <?",
                new String[]{String.valueOf(User.getCurrentUserSyncId(context)), String.valueOf(TimeHelper.beginningOfDay(TimeHelper.currentTimeMillis() - DAY * 7)), String.valueOf(TimeHelper.beginningOfDay(TimeHelper.currentTimeMillis()))}, "date DESC");

        int overAchieved = 0;
        int belowAchieved = 0;

        while (dailyRecords.moveToNext()) {
            int points = dailyRecords.getInt(dailyRecords.getColumnIndex("points"));
            int recommendation = dailyRecords.getInt(dailyRecords.getColumnIndex("recommended"));

            if (points - recommendation > 0) {
                overAchieved++;
            }

            if (recommendation - points > activityScore - scoreDifference) {
                belowAchieved++;
            }
        }

        dailyRecords.close();

        // The two thresholds are checked independently, and each one that passes creates a new
        // plan; this is why performRecommendation re-reads the active plan afterwards.
        if (overAchieved >= 5) {
            RecommendationPlan.createRecommendationPlan(contentResolver, level + 1, trainingPlanID);
        }

        if (belowAchieved >= 4) {
            RecommendationPlan.createRecommendationPlan(contentResolver, level - 1, trainingPlanID);
        }
    }
}
