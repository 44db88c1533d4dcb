/*
 * Maps rows of the training plans table, each holding a name and a description, to and from JSON
 * for syncing. Export walks the model's cursor into one JSONObject per row and adds the sync id
 * only when it is nonzero. Import reads the same two fields from JSON and then merges in the
 * superclass's values. Unlike Recommendation, Report and User, it has neither a Cursor constructor
 * nor a static export helper.
 */
package me.dorrorix.provider.models;

import android.content.ContentValues;
import android.net.Uri;

import me.dorrorix.provider.DorrorixContract;
import me.dorrorix.provider.client.Model;
import me.dorrorix.provider.client.SyncedModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingPlan extends SyncedModel implements DorrorixContract.TrainingPlansColumns {

    public static final String MODEL_NAME = "training_plan";

    public static final String INDEX_URI = "/training_plans";

    private static final String PATH_TRAINING_PLANS = "training_plans";
    public static final Uri CONTENT_URI = DorrorixContract.BASE_CONTENT_URI.buildUpon().appendPath
            (PATH_TRAINING_PLANS).build();
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.dorrorix.training_plans";
    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.dorrorix.training_plans";

    public static String getId(Uri uri) {
        // Index 1 is the segment after "training_plans", so buildUri("3") gives back "3".
        return uri.getPathSegments().get(1);
    }

    public static Uri buildUri(String id) {
        return CONTENT_URI.buildUpon().appendPath(id).build();
    }

    @Override
    public String tableName() {
        return PATH_TRAINING_PLANS;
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
            // Rows are read from the cursor's current position, and each adds one object to the
            // given array.
            while (moveToNext()) {
                JSONObject json = new JSONObject();

                json.put(_ID, getInt(_ID));
                json.put(NAME, getString(NAME));
                json.put(DESCRIPTION, getString(DESCRIPTION));

                // A sync id of 0 leaves the "id" key out.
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

        // optString returns an empty string for a missing key, so an absent name or description is
        // stored as "" rather than null.
        values.put(NAME, json.optString(NAME));
        values.put(DESCRIPTION, json.optString(DESCRIPTION));
        // Added last, so superclass keys with the same name win.
        values.putAll(super.buildContentValues(json));
        return values;
    }
}
