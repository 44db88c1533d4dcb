/*
 * Maps rows of the recommendation plans table to and from JSON and creates plans linked to an
 * activity level. Export and import translate the activity level reference between local and sync
 * ids, so the same level is named by its sync id in JSON and by its local id in the table. A plan
 * with DATE_END 0 counts as active. createRecommendationPlan writes that value, and
 * getActiveTrainingPlanID reads the active plan through the join class, whose query selects on it.
 */
package me.dorrorix.provider.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import me.dorrorix.provider.DorrorixContract;
import me.dorrorix.provider.client.Model;
import me.dorrorix.provider.client.SyncedModel;
import me.dorrorix.util.TimeHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationPlan extends SyncedModel implements DorrorixContract.RecommendationPlansColumns {

    public static final String MODEL_NAME = "recommendation_plan";
    public static final String INDEX_URI = "/recommendation_plans";

    private static final String PATH_RECOMMENDATION_PLANS = "recommendation_plans";
    public static final Uri CONTENT_URI = DorrorixContract.BASE_CONTENT_URI.buildUpon().appendPath
            (PATH_RECOMMENDATION_PLANS).build();
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.dorrorix.recommendation_plans";
    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.dorrorix.recommendation_plans";

    public static String getId(Uri uri) {
        // Index 1 is the segment after "recommendation_plans", so buildUri("7") gives back "7".
        return uri.getPathSegments().get(1);
    }

    public static Uri buildUri(String id) {
        return CONTENT_URI.buildUpon().appendPath(id).build();
    }

    @Override
    public String tableName() {
        return PATH_RECOMMENDATION_PLANS;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    @Override
    public String contentAuthority() {
        return "me.dorrorix.provider";
    }

    @Override
    public String indexUri() {
        return INDEX_URI;
    }

    @Override
    public String modelName() {
        return MODEL_NAME;
    }

    @Override
    public void toJSONObject(JSONArray array) throws SyncedModel.NullContextException, Model.NullCursorException {
        // Make sure cursor is loaded!
        if (cursor == null) {
            throw new Model.NullCursorException();
        }
        try {
            // One map serves every row of this export, so whatever localIdToSyncId keeps in it
            // carries from row to row but not over to the next call.
            Map<Integer, Integer> reportIds = new HashMap<Integer, Integer>();
            while (moveToNext()) {
                JSONObject json = new JSONObject();

                json.put(_ID, getInt(_ID));
                json.put(DATE_START, getLong(DATE_START));
                json.put(DATE_END, getLong(DATE_END));
                json.put("score", getInt("score"));
                // The local activity level id is exchanged for that level's sync id before it goes
                // into JSON.
                json.put(ACTIVITY_LEVEL_ID, localIdToSyncId(ActivityLevel.CONTENT_URI,
                        getInt(ACTIVITY_LEVEL_ID), reportIds));

                // A sync id of 0 leaves the "id" key out of the object.
                int id = getInt(SYNC_ID);
                if (id != 0)
                    json.put("id", id);

                array.put(json);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ContentValues buildContentValues(JSONObject json) throws JSONException, SyncedModel.NullContextException {
        ContentValues values = new ContentValues();

        values.put(DATE_START, json.optLong(DATE_START));
        values.put(DATE_END, json.optLong(DATE_END));
        values.put("score", json.optInt("score"));
        // The reverse of the export: the sync id from JSON is exchanged for the local activity
        // level id, and a missing key is passed as 0.
        values.put(ACTIVITY_LEVEL_ID, syncIdToLocalId (ActivityLevel.CONTENT_URI,
                json.optInt(ACTIVITY_LEVEL_ID)));
        values.putAll(super.buildContentValues(json));
        return values;
    }

    public static Uri createRecommendationPlan(ContentResolver contentResolver, int activity_level, int training_plan_id) {
        ContentValues values = new ContentValues();

        // The level is looked up from the level number and the training plan; -1 means no match,
        // and then nothing is inserted and null is returned.
        int activity_level_id = ActivityLevel.getActivityLevelID(contentResolver, activity_level, training_plan_id);
        if (activity_level_id == -1) return null;

        values.put(ACTIVITY_LEVEL_ID, activity_level_id);

        // The start time comes from TimeHelper rather than from the caller, and the score begins
        // at 0.
        long timestamp = TimeHelper.currentTimeMillis();
        values.put(DATE_START, timestamp);
        values.put("score", 0);
        // An end date of 0 marks the plan as active
        values.put(DATE_END, 0);

        return contentResolver.insert(RecommendationPlan.CONTENT_URI, values);
    }

    public static int getActiveTrainingPlanID(ContentResolver contentResolver){

        // The join cursor is either null or already on its first row, so the column can be read
        // without moving it.
        Cursor plan = RecommendationPlanJoinActivityLevel.getActivePlan(contentResolver);

        if (plan == null){
            // -1 signals that no plan has DATE_END 0.
            return -1;
        }
        int id = plan.getInt(plan.getColumnIndex("training_plan_id"));
        // The cursor is closed here once the id is read.
        plan.close();
        return id;
    }
}
