/*
 * Maps rows of the wifi_scan table to and from JSON for server synchronisation. The instance
 * method toJSONObject walks the model's cursor and turns each row into one JSON object, while
 * buildContentValues goes the other way, turning a server JSON object into ContentValues and
 * merging in the superclass's values. The static helpers build and parse item URIs under
 * CONTENT_URI and copy an Android ScanResult into ContentValues for local storage.
 */
package me.dorrorix.provider.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.ScanResult;

import java.io.UnsupportedEncodingException;

import me.dorrorix.provider.client.Model;
import me.dorrorix.provider.client.SyncedModel;
import me.dorrorix.tracking.provider.ActivityContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiScan extends SyncedModel
		implements ActivityContract.WifiScanColumns {
	public static final String MODEL_NAME = "wifi_scan";

	public static final String INDEX_URI = "/wifi_scans";

	private static final String PATH_WIFI_SCAN = "wifi_scan";

	/** Authority-relative content URI. */
	public static final Uri CONTENT_URI = ActivityContract.BASE_CONTENT_URI.buildUpon()
			.appendPath(PATH_WIFI_SCAN).build();
	/** MIME type for lists of wifi scans. */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dorrorix.wifi_scan";
	/** MIME type for individual wifi scans. */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dorrorix.wifi_scan";

	public WifiScan() {
		super();
	}

	public WifiScan(Cursor cursor) {
		super(cursor);
	}

	@Override
	public void toJSONObject(JSONArray ja) throws Model.NullCursorException {
		// A cursor must be supplied first, through the Cursor constructor or a setter, or
		// serialisation fails with NullCursorException.
		if (cursor == null)
			throw new Model.NullCursorException();

		try {
			// Reads from the cursor's current position to its end, appending one JSON object per
			// row to the caller's array.
			while (this.moveToNext()) {
				JSONObject jo = new JSONObject();

				jo.put("_id", getInt("_id"));
				jo.put("bssid", getString("bssid"));
				jo.put("ssid", new String(getString(
						"ssid").getBytes("UTF-8"), "UTF-8"));
				jo.put("frequency",
						getInt("frequency"));
				jo.put("active", getInt("active"));
				jo.put("level", getInt("level"));

				// A sync_id of 0 marks a row with no server id, so "id" is left out; SyncAdapter
				// later stores the id from the upload response in sync_id.
				int id = getInt("sync_id");
				if (id != 0)
					jo.put("id", id);

				ja.put(jo);
			}
		} catch (JSONException e) {
			// Checked exceptions are wrapped in RuntimeException so the overriding signature only
			// has to declare NullCursorException.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Wraps the cursor in a throwaway WifiScan and serialises all of its rows;
	 * NullContextException is rethrown unchecked.
	 */
	public static JSONArray toJSONObject(Cursor c) throws Model.NullCursorException {
		WifiScan user;
		try {
			user = new WifiScan(c);
			return user.toJSONObject();
		} catch (SyncedModel.NullContextException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String tableName() {
		return "wifi_scan";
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

	/**
	 * This authority is not "me.dorrorix.provider", so SyncAdapter.sync acquires a separate
	 * provider client for this model.
	 */
	@Override
	public String contentAuthority() {
		return "me.dorrorix.tracking.provider";
	}

	@Override
	public ContentValues buildContentValues(JSONObject jo)
			throws JSONException, SyncedModel.NullContextException {
		ContentValues values = new ContentValues();

		// optString and optInt return "" or 0 for missing keys instead of throwing.
		values.put("bssid", jo.optString("bssid"));
		values.put("ssid", jo.optString("ssid"));
		values.put("frequency",
				Integer.valueOf(jo.optInt("frequency")));
		values.put("active",
				Integer.valueOf(jo.optInt("active")));
		values.put("level",
				Integer.valueOf(jo.optInt("level")));
		// The superclass values are added last, so they overwrite any key of the same name set
		// above.
		values.putAll(super.buildContentValues(jo));

		return values;
	}

	/**
	 * Extract the id from the given item {@link Uri}.
	 */
	public static String getId(Uri uri) {
		// Returns the second path segment and throws IndexOutOfBoundsException when the path has
		// fewer than two segments.
		return uri.getPathSegments().get(1);
	}

	/**
	 * Build {@link Uri} for requested {@link #_ID}.
	 */
	public static Uri buildUri(String recommendationId) {
		// Appends the id as one extra path segment to CONTENT_URI, the form getId reads back.
		return CONTENT_URI.buildUpon().appendPath(recommendationId).build();
	}

	/**
	 * Copies only the BSSID, SSID, frequency and signal level of the scan result into the values.
	 */
	public static ContentValues buildValues(ScanResult result, int sync_state,
			int active) {
		ContentValues values = new ContentValues();
		values.put("bssid", result.BSSID);
		values.put("ssid", result.SSID);
		values.put("frequency", result.frequency);
		values.put("level", result.level);

		return values;
	}
}
