/*
 * Base for models synced with the server. Subclasses name the model and its index URI and write
 * themselves into a JSONArray, while this class keeps the per-model last-sync time and translates
 * between local row ids and server sync ids. The sync time is stored in SharedPreferences under
 * modelName() + ".lastUpdated" as milliseconds and is exchanged as a GMT string in DATE_FORMAT. Id
 * translation queries the content resolver of the context given to the constructor or setContext,
 * and throws NullContextException when none is set.
 */
package me.dorrorix.provider.client;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import me.dorrorix.tracking.provider.sync.ISyncColumns;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class SyncedModel extends Model implements ISyncColumns {
	private static final String TAG = "SyncedModel"; 
	/**
	 * Second precision with no zone suffix; both converters below apply GMT, so parsing and
	 * formatting use the same zone.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	protected Context context;
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	abstract public String indexUri();
	abstract public String modelName();
	
	public SyncedModel() {
		super();
	}
	
	public SyncedModel(Context context) {
		super();
		setContext(context);
	}
	
	public SyncedModel(Cursor cursor) {
		super(cursor);
	}
	
	
	public String updatedAtColumnName() {
		return "updated_at";
	}
	
	public void clearLastUpdated(Context context) {
		// Mode 0 is private mode; other callers must pass this same preferences file for the keys
		// to match.
		SharedPreferences sharedPreferences = context.getSharedPreferences("dorrorix.syncadapter", 0);
		clearLastUpdated(sharedPreferences);
	}
	
	public void clearLastUpdated(SharedPreferences prefs) {
		prefs.edit().remove(modelName() + ".lastUpdated").commit();
	}
	
	public void setLastUpdated(SharedPreferences prefs, Date lastUpdated) {
		// Stores one second past the given time, so 5000 ms is kept as 6000 ms and the next
		// formatted string is a second later than the last change seen.
		prefs.edit().putLong(modelName() + ".lastUpdated", lastUpdated.getTime()+1000).commit();
	}
	
	public void setLastUpdated(SharedPreferences prefs, String lastUpdated) throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		setLastUpdated(prefs, dateFormat.parse(lastUpdated));
	}
	
	public Date getLastUpdated(SharedPreferences prefs) {
		// Returns the epoch start (0 ms) when nothing is stored, for example after
		// clearLastUpdated.
		return new Date(prefs.getLong(modelName() + ".lastUpdated", 0));
	}
	
	public String getLastUpdatedString(SharedPreferences prefs) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateFormat.format(getLastUpdated(prefs));
	}
	
	/**
	 * Starts from an empty array that the subclass's toJSONObject(JSONArray) fills.
	 */
	public JSONArray toJSONObject() throws NullContextException, NullCursorException {
		JSONArray jsonModel = new JSONArray();
		toJSONObject(jsonModel);
		return jsonModel;
	}
	
	abstract public void toJSONObject(JSONArray jsonModel) throws NullContextException, NullCursorException;
	
	public ContentValues buildContentValues(JSONObject jsonModel) throws JSONException, NullContextException {
		
		ContentValues values = new ContentValues();

		// optInt yields 0 when the server object has no numeric id.
		values.put("sync_id", jsonModel.optInt("id"));
		
		return values;
	}
	
	public int localIdToSyncId(Uri contentUri, int localId) throws NullContextException {
		return localIdToSyncId(contentUri, localId, null);
	}
	
	/**
	 * Returns 0 for local id 0 without any query. With a map, a hit returns the cached sync id. A
	 * miss queries the row at contentUri/localId and caches the result, which is 0 when no row is
	 * found. Example: local id 7 whose row has sync_id 42 returns 42 and caches 7 -> 42, so a
	 * second call skips the query.
	 */
	public int localIdToSyncId(Uri contentUri, int localId, Map<Integer, Integer> localIdMap) throws NullContextException {
		int syncId = 0;
		if ( context == null )
			throw new NullContextException();
		
		if ( localId != 0 ) {
			if ( localIdMap != null && localIdMap.containsKey(localId) ) {
				localId = localIdMap.get(localId);
			} else {
				Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(contentUri, localId), new String[] { "sync_id" }, null, null, null);
				if ( c.moveToFirst() ) {
					syncId = c.getInt(c.getColumnIndex("sync_id"));
				}
				c.close();
				
				if ( localIdMap != null ) {
					// Keyed by the local id before it is overwritten with the sync id below.
					localIdMap.put(localId, syncId);
				}
				localId = syncId;
			}
		}
		
		return localId;
	}
	
	/**
	 * Returns the _id of the first row whose sync_id matches, or 0 when syncId is 0 or no row
	 * matches.
	 */
	public int syncIdToLocalId(Uri contentUri, int syncId) throws NullContextException {
		if ( context == null )
			throw new NullContextException();
		
		if ( syncId != 0 ) {
			Cursor c = context.getContentResolver().query(contentUri, new String[] { BaseColumns._ID }, "sync_id = " + syncId, null, null);
			if ( c != null && c.moveToFirst() )
				syncId = c.getInt(c.getColumnIndex(BaseColumns._ID));
			else
				syncId = 0;
			
			if ( c != null )
				c.close();
		}
		
		return syncId;
	}
	
	/**
	 * Thrown by the id converters when no context has been set.
	 */
	public class NullContextException extends Exception {
		private static final long serialVersionUID = -5784215514210605370L;
		
	}
}
