/*
 * Maps rows of the recommendations table to and from JSON for syncing, and offers static helpers
 * that insert or update a recommendation through a ContentResolver. Export walks the model's
 * cursor row by row into a JSONArray. Import turns one JSONObject into ContentValues and merges in
 * the superclass's values. Both helpers hard-code activity type 1. The update helper finds rows
 * only by their start time, so it reaches a row made by the create helper only when it is given
 * the same time value.
 */
package me.dorrorix.provider.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import me.dorrorix.provider.DorrorixContract;
import me.dorrorix.provider.client.Model;
import me.dorrorix.provider.client.SyncedModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recommendation extends SyncedModel implements DorrorixContract.RecommendationsColumns {

    public static final String MODEL_NAME = "recommendation";
    public static final String INDEX_URI = "/recommendations";

    private static final String PATH_RECOMMENDATIONS = "recommendations";
    /**
     * The content URI is the contract's base URI plus one "recommendations" segment; buildUri adds
     * an id as a second segment, which getId reads back.
     */
    public static final Uri CONTENT_URI = DorrorixContract.BASE_CONTENT_URI.buildUpon().appendPath
            (PATH_RECOMMENDATIONS).build();
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.dorrorix.recommendations";
    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.dorrorix.recommendations";

    public Recommendation() {

    }

    public Recommendation(Cursor cursor) {
        super(cursor);
    }

    public static String getId(Uri uri) {
        // Index 1 is the segment after "recommendations", so buildUri("42") gives back "42"; a URI
        // holding only the table segment makes get(1) throw.
        return uri.getPathSegments().get(1);
    }

    public static Uri buildUri(String id) {
        return CONTENT_URI.buildUpon().appendPath(id).build();
    }

    @Override
    public String tableName() {
        return PATH_RECOMMENDATIONS;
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
    public void toJSONObject(JSONArray array) throws Model.NullCursorException {
        // Make sure cursor is loaded!
        if (cursor == null) {
            throw new Model.NullCursorException();
        }
        try {
            // Rows are read from the cursor's current position onward, so a cursor already moved
            // past some rows exports only the rest.
            while (moveToNext()) {
                JSONObject json = new JSONObject();

                json.put(_ID, getInt(_ID));
                json.put(DATE_START, getLong(DATE_START));
                json.put(DATE_END, getLong(DATE_END));
                json.put(ACTIVITY_TYPE_ID, getInt(ACTIVITY_TYPE_ID));
                json.put("score", getInt("score"));


                // A sync id of 0 is left out, so the "id" key appears only on rows that carry a
                // nonzero sync id.
                int id = getInt(SYNC_ID);
                if (id != 0)
                    json.put("id", id);

                array.put(json);
            }
        } catch (JSONException e) {
            // JSON errors become unchecked, so the method's only checked failure is the missing
            // cursor.
            throw new RuntimeException(e);
        }
    }

    public static JSONArray toJSONObject(Cursor cursor) throws Model.NullCursorException {
        try {
            // Wraps the cursor in a new model and calls the inherited no-argument export; its
            // NullContextException is rethrown unchecked, so callers need only handle
            // NullCursorException.
            return new Recommendation(cursor).toJSONObject();
        } catch (SyncedModel.NullContextException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ContentValues buildContentValues(JSONObject json) throws JSONException, SyncedModel.NullContextException {
        ContentValues values = new ContentValues();

        // Missing keys fall back to the org.json defaults, 0 for optLong and optInt, so an absent
        // DATE_END is stored as 0.
        values.put(DATE_START, json.optLong(DATE_START));
        values.put(DATE_END, json.optLong(DATE_END));
        values.put("score", json.optInt("score"));
        values.put(ACTIVITY_TYPE_ID, json.optInt(ACTIVITY_TYPE_ID));
        // Merged last, so any key the superclass also puts overwrites the value set above.
        values.putAll(super.buildContentValues(json));
        return values;
    }

    public static Uri createRecommendation(ContentResolver contentResolver, int score, long time) {
        ContentValues values = new ContentValues();

        long timestamp = time;
        values.put(DATE_START, timestamp);
        values.put("score", score);
        // Activity type 1 (on foot)
        values.put(ACTIVITY_TYPE_ID, 1);

        // Returns the URI of the new row; DATE_END is not set here.
        return contentResolver.insert(Recommendation.CONTENT_URI, values);
    }

    public static int updateRecommendation(ContentResolver contentResolver, int score, long time) {
        ContentValues values = new ContentValues();

        long timestamp = time;
        values.put(DATE_START, timestamp);
        values.put("score", score);
        // Activity type 1 (on foot)
        values.put(ACTIVITY_TYPE_ID, 1);

        // Matches rows whose DATE_START equals the given time, so a time of 1000 is passed as the
        // argument "1000". The result is the count of rows changed, 0 when none match, and no row
        // is inserted in that case.
        return contentResolver.update(Recommendation.CONTENT_URI, values, DATE_START + " =?",
                new String[]{String.valueOf(timestamp)});
    }
}
