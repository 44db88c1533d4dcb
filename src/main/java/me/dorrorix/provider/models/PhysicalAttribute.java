/*
 * Holds a user's height and weight together with a timestamp as synced rows in the main provider.
 * The getters read the model's current cursor row. toJSONObject and buildContentValues convert
 * between rows and sync JSON using the same three fields plus the base-class columns.
 */
package me.dorrorix.provider.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import me.dorrorix.provider.DorrorixContract;
import me.dorrorix.provider.client.SyncedModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of user's physical attributes.
 */
public class PhysicalAttribute extends SyncedModel implements DorrorixContract.PhysicalAttributesColumns {

    private static final String PATH_PHYSICAL_ATTRIBUTES = "physical_attributes";

    public static final Uri CONTENT_URI = DorrorixContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH_PHYSICAL_ATTRIBUTES).build();

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix."
            + PATH_PHYSICAL_ATTRIBUTES;
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix."
            + PATH_PHYSICAL_ATTRIBUTES;

    public static final String INDEX_URI = "/" + PATH_PHYSICAL_ATTRIBUTES;
    public static final String MODEL_NAME = "physical_attribute";

    public static String getId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    public static Uri buildUri(String id) {
        return CONTENT_URI.buildUpon().appendPath(id).build();
    }

    public double getHeight() {
        // Reads from the current cursor row, so the cursor must already be positioned on a row.
        return getDouble("height");
    }

    public double getWeight() {
        return getDouble("weight");
    }

    public long getTimestamp() {
        return getLong("timestamp");
    }

    @Override
    public String tableName() {
        return PATH_PHYSICAL_ATTRIBUTES;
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

    @Override
    public String contentAuthority() {
        return "me.dorrorix.provider";
    }

    @Override
    public void toJSONObject(JSONArray arr) throws NullContextException, NullCursorException {
        if (cursor == null) {
            throw new NullCursorException();
        }
        try {
            // Exports from the current cursor position onward.
            while (moveToNext()) {
                JSONObject item = new JSONObject();
                item.put("_id", getInt("_id"));
                item.put("height", getDouble("height"));
                item.put("weight", getDouble("weight"));
                item.put("timestamp", getLong("timestamp"));
                // Unsynced rows, with sync_id 0, are sent without an "id".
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

    @Override
    public ContentValues buildContentValues(JSONObject json)
            throws JSONException, NullContextException {
        ContentValues values = new ContentValues();
        // optDouble stores NaN when height or weight is missing, while a missing timestamp becomes
        // 0 through optLong.
        values.put("height", json.optDouble("height"));
        values.put("weight", json.optDouble("weight"));
        values.put("timestamp", json.optLong("timestamp"));
        // Base-class values are merged last and override any matching keys.
        values.putAll(super.buildContentValues(json));
        return values;
    }
}
