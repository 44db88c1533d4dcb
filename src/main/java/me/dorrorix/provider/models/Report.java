/*
 * Maps rows of the reports table to and from JSON for syncing. The table belongs to the tracking
 * provider's ActivityContract rather than the main contract. Export walks the model's cursor into
 * one JSONObject per row, including distance, speed, duration and energy. Import builds
 * ContentValues from one JSONObject and then merges in the superclass's values. Unlike the other
 * models here, both contentUri and contentAuthority point at the tracking provider.
 */
package me.dorrorix.provider.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import me.dorrorix.provider.client.Model;
import me.dorrorix.provider.client.SyncedModel;
import me.dorrorix.tracking.provider.ActivityContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for table "reports".
 */
public class Report extends SyncedModel implements ActivityContract.ReportsColumns {

    public static final String MODEL_NAME = "report";
    public static final String INDEX_URI = "/reports";

    public Report() {

    }

    public Report(Cursor cursor) {
        super(cursor);
    }

    @Override
    public String tableName() {
        // The table name is a literal here, while contentUri comes from ActivityContract.Reports.
        return "reports";
    }

    @Override
    public Uri contentUri() {
        return ActivityContract.Reports.CONTENT_URI;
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
    public String contentAuthority() {
        return "me.dorrorix.tracking.provider";
    }

    @Override
    public void toJSONObject(JSONArray array) throws Model.NullCursorException {
        // Make sure cursor is loaded!
        if (cursor == null) {
            throw new Model.NullCursorException();
        }
        try {
            // Export starts from the cursor's current position, and each row becomes one object
            // appended to the given array.
            while (moveToNext()) {
                JSONObject json = new JSONObject();

                json.put(_ID, getInt(_ID));
                json.put(ACTIVITY_TYPE_ID, getInt(ACTIVITY_TYPE_ID));
                json.put(DATE_START, getLong(DATE_START));
                json.put(DATE_END, getLong(DATE_END));
                json.put(DEVICE_ID, getInt(DEVICE_ID));
                json.put(SCORE, getInt(SCORE));
                json.put(DISTANCE, getDouble(DISTANCE));
                json.put(AVG_SPEED, getDouble(AVG_SPEED));
                json.put(DURATION, getLong(DURATION));
                json.put(ENERGY, getDouble(ENERGY));


                // Rows with a sync id of 0 get no "id" key.
                int id = getInt(SYNC_ID);
                if (id != 0)
                    json.put("id", id);

                array.put(json);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static JSONArray toJSONObject(Cursor cursor) throws Model.NullCursorException {
        try {
            // The NullContextException from the inherited export is rethrown unchecked.
            return new Report(cursor).toJSONObject();
        } catch (SyncedModel.NullContextException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ContentValues buildContentValues(JSONObject json) throws JSONException, SyncedModel.NullContextException {
        ContentValues values = new ContentValues();

        // Activity type defaults to 1 (on foot)
        values.put(ACTIVITY_TYPE_ID, json.optInt(ACTIVITY_TYPE_ID, 1));
        values.put(DATE_START, json.optLong(DATE_START));
        values.put(DATE_END, json.optLong(DATE_END));
        values.put(DEVICE_ID, json.optInt(DEVICE_ID));
        values.put(SCORE, json.optInt(SCORE));
        // optDouble yields NaN when the key is missing, so an absent distance, speed or energy is
        // stored as NaN, while absent integer and long fields become 0.
        values.put(DISTANCE, json.optDouble(DISTANCE));
        values.put(AVG_SPEED, json.optDouble(AVG_SPEED));
        values.put(DURATION, json.optLong(DURATION));
        values.put(ENERGY, json.optDouble(ENERGY));
        // Added last, so matching keys from the superclass replace those set above.
        values.putAll(super.buildContentValues(json));
        return values;
    }
}
