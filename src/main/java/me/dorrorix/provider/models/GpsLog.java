/*
 * Syncs GPS points that belong to activity reports in the tracking provider. Report references are
 * translated between local row ids and server sync ids in both directions. On export, one map is
 * shared by all rows for those lookups. The JSON key "flags" corresponds to the local column
 * "api".
 */
package me.dorrorix.provider.models;

import android.content.ContentValues;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import me.dorrorix.provider.client.SyncedModel;
import me.dorrorix.tracking.provider.ActivityContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a point acquired by gps together with all single context data acquired at the time
 * of the point.
 */
public class GpsLog extends SyncedModel
    implements ActivityContract.GpsLogsColumns {

    @Override
    public void toJSONObject(JSONArray arr) throws NullContextException, NullCursorException {
        if (cursor == null) {
            throw new NullCursorException();
        }
        try {
            // Created once per export and passed to every localIdToSyncId call, so all rows of
            // this export share the same map.
            Map<Integer, Integer> report_ids = new HashMap<Integer, Integer>();
            while (moveToNext()) {
                JSONObject item = new JSONObject();
                item.put("_id", getInt("_id"));
                // The local report_id is replaced by the report's sync id before sending.
                item.put("report_id", localIdToSyncId(ActivityContract.Reports.CONTENT_URI, getInt("report_id"), report_ids));
                item.put("longitude", getDouble("longitude"));
                item.put("latitude", getDouble("latitude"));
                item.put("altitude", getDouble("altitude"));
                item.put("accuracy", getDouble("accuracy"));
                item.put("speed", getDouble("speed"));
                item.put("bearing", getDouble("bearing"));
                item.put("distance", getDouble("distance"));
                item.put("time", getLong("time"));
                // Stored locally as "api" but exchanged under the key "flags".
                item.put("flags", getString("api"));
                // Points with sync_id 0 go out without an "id".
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

    public static final String INDEX_URI = "/gps_logs";
    public static final String MODEL_NAME = "gps_log";

    @Override
    public String tableName() {
        return "gps_logs";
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
        // Maps the server's report id back to the local report row before storing.
        values.put("report_id", syncIdToLocalId(ActivityContract.Reports.CONTENT_URI, json.optInt("report_id")));
        // optDouble yields NaN for a missing key, so absent coordinates are stored as NaN, not 0.
        values.put("longitude", json.optDouble("longitude"));
        values.put("latitude", json.optDouble("latitude"));
        values.put("altitude", json.optDouble("altitude"));
        values.put("accuracy", json.optDouble("accuracy"));
        values.put("speed", json.optDouble("speed"));
        values.put("bearing", json.optDouble("bearing"));
        values.put("distance", json.optDouble("distance"));
        values.put("time", json.optLong("time"));
        // Unlike the other fields, getString throws JSONException when "flags" is absent, so the
        // whole conversion fails.
        values.put("api", json.getString("flags"));
        values.putAll(super.buildContentValues(json));
        return values;
    }

    @Override
    public Uri contentUri() {
        // The URI comes from the tracking contract, which keeps this model's content URI alongside
        // its authority.
        return ActivityContract.GpsLogs.CONTENT_URI;
    }
}
