/*
 * Converts battery readings, each a timestamp and a level, between provider rows and JSON for
 * syncing. Export walks the cursor and writes one JSON object per row, adding the sync id when one
 * exists. Import builds ContentValues from a JSON object and merges in the superclass values. The
 * static toJSONObject(Cursor) wraps a raw cursor in a new instance, so callers can export it
 * without building a model first.
 */
package me.dorrorix.provider.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import me.dorrorix.provider.DorrorixContract;
import me.dorrorix.provider.client.Model;
import me.dorrorix.provider.client.SyncedModel;
import me.dorrorix.tracking.provider.ActivityContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Battery level readings with timestamps, stored under the tracking provider rather than the main
 * dorrorix provider.
 */
public class BatteryDump extends SyncedModel implements DorrorixContract.TimeColumns, ActivityContract.BatteryDumpsColumns {

    private static final String PATH_BATTERY_DUMPS = "battery_dumps";

    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.dorrorix." + PATH_BATTERY_DUMPS;

    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.dorrorix." + PATH_BATTERY_DUMPS;

    public static final String INDEX_URI = "/" + PATH_BATTERY_DUMPS;

    public static final String MODEL_NAME = "battery_dump";

    public static final Uri CONTENT_URI = ActivityContract.BASE_CONTENT_URI.buildUpon()
            .appendPath(PATH_BATTERY_DUMPS)
            .build();

    /**
     * buildContentValues does not touch the cursor, so this instance is enough for importing JSON.
     */
    public BatteryDump() {
    }

    public BatteryDump(Cursor cursor) {
        super(cursor);
    }

    @Override
    public String tableName() {
        return PATH_BATTERY_DUMPS;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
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
    public ContentValues buildContentValues(JSONObject object) throws JSONException, NullContextException {
        ContentValues values = new ContentValues();
        // Read as a long so values beyond the int range are kept; a missing key gives 0.
        values.put("timestamp", object.optLong("timestamp"));
        values.put("level", object.optInt("level"));
        values.putAll(super.buildContentValues(object));
        return values;
    }

    @Override
    public void toJSONObject(JSONArray jsonArray) throws Model.NullCursorException {
        if (cursor == null)
            throw new Model.NullCursorException();
        try {
            while (moveToNext()) {
                JSONObject batteryJSONObject = new JSONObject();
                batteryJSONObject.put("_id", getInt("_id"));
                // getLong matches the long stored on import, so large timestamps keep their high
                // bits on export.
                batteryJSONObject.put("timestamp", getLong("timestamp"));
                batteryJSONObject.put("level", getInt("level"));
                int syncId = getInt("sync_id");
                // The "id" key is added only for a nonzero sync_id, since 0 marks a row not yet
                // synced.
                if (syncId != 0)
                    batteryJSONObject.put("id", syncId);
                jsonArray.put(batteryJSONObject);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Wraps the cursor in a new model and calls the inherited no-argument toJSONObject.
     * NullContextException is rethrown unchecked, while NullCursorException passes up to the
     * caller.
     */
    public static JSONArray toJSONObject(Cursor cursor) throws Model.NullCursorException {
        try {
            return new BatteryDump(cursor).toJSONObject();
        } catch (NullContextException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static Uri buildUri(String id) {
        return CONTENT_URI.buildUpon().appendPath(id).build();
    }

    /**
     * Returns the second path segment, which is the id for a URI made by buildUri. Fewer segments
     * throw IndexOutOfBoundsException.
     */
    public static String getId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
