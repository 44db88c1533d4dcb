/*
 * Stores snapshots of the energy manager state together with the battery level in the tracking
 * provider, and maps them to and from sync JSON. toJSONObject exports the remaining cursor rows,
 * and buildContentValues turns incoming JSON back into column values. buildValues creates values
 * for a new local record, including a readable "time" column that neither JSON direction uses.
 */
package me.dorrorix.provider.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import me.dorrorix.provider.DorrorixContract;
import me.dorrorix.provider.client.SyncedModel;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.util.TimeHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a recorded state of the energy manager together with the battery level.
 */
public class EnergyManagerDump extends SyncedModel
    implements DorrorixContract.TimeColumns, ActivityContract.EnergyManagerDumpColumns {

    public EnergyManagerDump() {}

    public EnergyManagerDump(Cursor cursor) {
        super(cursor);
    }

    @Override
    public void toJSONObject(JSONArray arr) throws NullCursorException {
        // Rows are read from the model's cursor, which must be set through the Cursor constructor
        // or a query.
        if (cursor == null) {
            throw new NullCursorException();
        }
        try {
            while (moveToNext()) {
                JSONObject item = new JSONObject();
                item.put("_id", getInt("_id"));
                item.put("timestamp", getLong("timestamp"));
                item.put("state", getString("state"));
                item.put("description", getString("description"));
                item.put("state_id", getInt("state_id"));
                item.put("battery_level", getInt("battery_level"));
                // A row whose sync_id is 0 is exported without an "id" key.
                int id = getInt("sync_id");
                if (id != 0) {
                    item.put("id", id);
                }
                arr.put(item);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Convenience export of a whole cursor; NullContextException from the inherited export is
     * rethrown unchecked.
     */
    public static JSONArray toJSONObject(Cursor cursor) throws NullCursorException {
        try {
            return new EnergyManagerDump(cursor).toJSONObject();
        } catch (NullContextException e) {
            throw new RuntimeException(e);
        }
    }

    private static final String PATH_ENERGY_MANAGER_DUMP = "energy_manager_dumps";
    /**
     * Built on the tracking provider's base URI, matching the authority returned by
     * contentAuthority.
     */
    public static final Uri CONTENT_URI = ActivityContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH_ENERGY_MANAGER_DUMP).build();

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix."
            + PATH_ENERGY_MANAGER_DUMP;
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix."
            + PATH_ENERGY_MANAGER_DUMP;

    public static final String INDEX_URI = "/" + PATH_ENERGY_MANAGER_DUMP;
    public static final String MODEL_NAME = "energy_manager_dump";

    public static String getId(Uri uri) {
        // Segment 1 is the row id, e.g. "7" for .../energy_manager_dumps/7; a URI without it
        // throws.
        return uri.getPathSegments().get(1);
    }

    @Override
    public String tableName() {
        return PATH_ENERGY_MANAGER_DUMP;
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
    public ContentValues buildContentValues(JSONObject json)
            throws JSONException, NullContextException {
        ContentValues values = new ContentValues();
        values.put("timestamp", json.optLong("timestamp"));
        // optString gives an empty string and optInt gives 0 when a key is absent.
        values.put("state", json.optString("state"));
        values.put("description", json.optString("description"));
        values.put("state_id", json.optInt("state_id"));
        values.put("battery_level", json.optInt("battery_level"));
        // Base-class values are merged last and win on any shared key.
        values.putAll(super.buildContentValues(json));
        return values;
    }

    public static Uri buildUri(String id) {
        return CONTENT_URI.buildUpon().appendPath(id).build();
    }

    /**
     * Builds values for a new local snapshot. There is no sync_id here, so the row counts as not
     * yet synced in toJSONObject.
     */
    public static ContentValues buildValues(String state, String stateDescription,
        long timestamp, int stateId, int batteryLevel) {
        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        // readable copy of the timestamp
        values.put("time", TimeHelper.getTimeMillisFormatted(timestamp, "dd.MMM HH:mm:ss"));
        values.put("state", state);
        values.put("description", stateDescription);
        values.put("state_id", stateId);
        values.put("battery_level", batteryLevel);
        return values;
    }
}
