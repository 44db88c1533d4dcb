/*
 * Reads the active recommendation plan together with its activity level through a content URI
 * whose path segment is the SQL join text itself. It has no sync or JSON code of its own.
 * getActivePlan is its only query, and it is what RecommendationPlan uses to find the active
 * training plan.
 */
package me.dorrorix.provider.models;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import me.dorrorix.provider.DorrorixContract;

public class RecommendationPlanJoinActivityLevel
        implements DorrorixContract.RecommendationPlansColumns, DorrorixContract.ActivityLevelsColumns {

    public static final String MODEL_NAME = "recommendation_plan_join_activity_level";
    public static final String INDEX_URI =
            "/recommendation_plans JOIN activity_levels ON recommendation_plans.activity_level_id = activity_levels._id";

    private static final String PATH_RECOMMENDATION_PLANS_JOIN_ACTIVITY_LEVELS =
            "recommendation_plans JOIN activity_levels ON recommendation_plans.activity_level_id = activity_levels._id";

    /**
     * appendPath encodes the whole join text, spaces and dots included, as a single path segment.
     */
    public static final Uri CONTENT_URI = DorrorixContract.BASE_CONTENT_URI.buildUpon().appendPath
            (PATH_RECOMMENDATION_PLANS_JOIN_ACTIVITY_LEVELS).build();
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.dorrorix.recommendation_plans JOIN activity_levels ON recommendation_plans.activity_level_id = activity_levels._id";
    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.dorrorix.recommendation_plans JOIN activity_levels ON recommendation_plans.activity_level_id = activity_levels._id";

    public static String getId(Uri uri) {
        // Index 1 is the segment after the join text.
        return uri.getPathSegments().get(1);
    }

    public static Uri buildUri(String id) {
        return CONTENT_URI.buildUpon().appendPath(id).build();
    }

    /**
     * Returns a cursor on the first row whose DATE_END is 0, or null when there is none, and the
     * caller closes it. The projection renames activity_levels.score to score, so the score read
     * from this cursor is the level's, not the plan's.
     */
    public static Cursor getActivePlan(ContentResolver contentResolver) {

        // Inside the query, both tables are queried using the relation between the ID in
        // ACTIVITY_LEVELS and ACTIVITY_LEVEL_ID in RECOMMENDATION_PLANS.
        // The where clause helps restrict results to the active plan.
        Cursor cursor = contentResolver.query(

                CONTENT_URI,

                new String[]{
                        DATE_START,
                        ACTIVITY_LEVEL_ID,
                        TRAINING_PLAN_ID,
                        LEVEL,
                        "activity_levels.score as score"
                },

                DATE_END + " = 0",

                null,
                null
        );

        // An empty result is closed here, so callers only ever get null or a cursor on its first
        // row; with several active plans only the first is positioned.
        if (!cursor.moveToFirst())
            {
                cursor.close();
                cursor = null;
            }
        return cursor;
    }

}
