/*
 * Converts rows of the activity_levels table, each a level and score tied to a training plan,
 * between the content provider and JSON for syncing. Export walks the model's cursor and writes
 * one JSON object per row, turning the training plan reference from a local row id into a sync id.
 * Import does the reverse: it builds ContentValues from one JSON object and turns the plan
 * reference back into a local id. Two static helpers query the provider through a ContentResolver,
 * one for a single level's row id and one for a plan's list of levels and scores.
 */
package me.dorrorix.provider.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dorrorix.provider.DorrorixContract;
import me.dorrorix.provider.client.Model;
import me.dorrorix.provider.client.SyncedModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLevel extends SyncedModel implements DorrorixContract.ActivityLevelsColumns {

    private static final String PATH_ACTIVITY_LEVELS = "activity_levels";

    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.dorrorix." + PATH_ACTIVITY_LEVELS;

    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.dorrorix." + PATH_ACTIVITY_LEVELS;

    public static final String INDEX_URI = "/" + PATH_ACTIVITY_LEVELS;

    public static final String MODEL_NAME = "activity_level";

    public static final Uri CONTENT_URI = DorrorixContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH_ACTIVITY_LEVELS).build();

    /**
     * Returns the second path segment. For a URI made by buildUri on a base URI with no path of
     * its own, that segment is the id. A URI with fewer than two segments throws
     * IndexOutOfBoundsException.
     */
    public static String getId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    public static Uri buildUri(String activityLevelId) {
        return CONTENT_URI.buildUpon().appendPath(activityLevelId).build();
    }

    @Override
    public String tableName() {
        return PATH_ACTIVITY_LEVELS;
    }

    @Override
    public String contentAuthority() {
        return "me.dorrorix.provider";
    }

    @Override
    public void toJSONObject(JSONArray jsonArray) throws NullContextException, Model.NullCursorException {
        if (cursor == null)
            throw new Model.NullCursorException();
        try {
            // One map is made per export and passed to every plan lookup, so whatever the lookups
            // store in it is shared across the rows of this call but not between calls.
            Map<Integer, Integer> trainingPlanIds = new HashMap<Integer, Integer>();
            while (moveToNext()) {
                JSONObject activityLevelJSONObject = new JSONObject();
                activityLevelJSONObject.put("_id", getInt("_id"));
                activityLevelJSONObject.put("level", getInt("level"));
                activityLevelJSONObject.put("score", getInt("score"));
                activityLevelJSONObject.put("training_plan_id", localIdToSyncId(TrainingPlan.CONTENT_URI,
                                getInt("training_plan_id"), trainingPlanIds));
                // A sync_id of 0 is read as "none yet", so the "id" key is written only for
                // nonzero values, while "_id" always carries the local row id.
                int syncId = getInt("sync_id");
                if (syncId != 0)
                    activityLevelJSONObject.put("id", syncId);
                jsonArray.put(activityLevelJSONObject);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ContentValues buildContentValues(JSONObject object) throws JSONException, NullContextException {
        ContentValues values = new ContentValues();
        values.put("level", object.optInt("level"));
        values.put("score", object.optInt("score"));
        values.put("training_plan_id", syncIdToLocalId(TrainingPlan.CONTENT_URI, object.optInt("training_plan_id")));
        // putAll runs last, so any key the superclass also sets replaces the value put above.
        values.putAll(super.buildContentValues(object));
        return values;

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
    public Uri contentUri() {
        return CONTENT_URI;
    }

    public static int getActivityLevelID(ContentResolver contentResolver, int activityLevel, int trainingPlanID) {
        int id = -1;
        // Both plan and level must match. If several rows match, only the first row's _id is used,
        // and -1 is returned when none match.
        Cursor ac = contentResolver.query(CONTENT_URI, new String[]{"_id"},
                                          "training_plan_id =? AND level =?",
                                          new String[]{String.valueOf(trainingPlanID), String.valueOf(activityLevel)},
                                          null);
        if (ac.moveToFirst()) {
            id = ac.getInt(ac.getColumnIndex("_id"));
        }
        ac.close();
        return id;
    }

    public static List<Pair<Integer, Integer>> getActivityLevels(ContentResolver contentResolver, int trainingPlanID) {
        List<Pair<Integer, Integer>> levels = new ArrayList<Pair<Integer, Integer>>();
        // Rows come back sorted by level, highest first; for example, levels 1, 3 and 2 give pairs
        // in the order 3, 2, 1.
        Cursor ac = contentResolver.query(CONTENT_URI,
                                          new String[]{"score", "level"},
                                          "training_plan_id =? ",
                                          new String[]{String.valueOf(trainingPlanID)},
                                          "level DESC");

        // A plan with no levels yields null, not an empty list, so callers must check for null.
        if (ac.getCount() == 0) {
            ac.close();
            return null;
        }
        while (ac.moveToNext()) {
            // Each pair holds the level first and the score second. Columns are found by name, so
            // their order in the projection does not matter.
            levels.add(new Pair<Integer, Integer>(ac.getInt(ac.getColumnIndex("level")), ac.getInt(ac.getColumnIndex("score"))));
        }
        ac.close();
        return levels;
    }

}
