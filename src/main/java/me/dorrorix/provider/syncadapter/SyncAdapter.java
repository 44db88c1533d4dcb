/*
 * Runs two-way synchronisation between the local content providers and a REST server.
 * onPerformSync gets an auth token and obtains a sync id by posting an empty object to /syncs. It
 * can then send locally journalled deletions to the server and apply deletions from the server's
 * journal. Next it calls sync for each registered model in registration order, which uploads rows
 * whose sync_state marks them as new or modified, then downloads server changes in pages of LIMIT.
 * Per-model and journal timestamps in SharedPreferences bound each download. Every run, successful
 * or not, ends by starting the dump sync service and broadcasting SYNC_COMPLETED_EVENT.
 */
package me.dorrorix.provider.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;

import me.dorrorix.provider.DorrorixContract;
import me.dorrorix.provider.client.Model;
import me.dorrorix.provider.client.NetworkUtilities;
import me.dorrorix.provider.client.SyncedModel;
import me.dorrorix.provider.models.ActivityLevel;
import me.dorrorix.provider.models.BatteryDump;
import me.dorrorix.provider.models.Challenge;
import me.dorrorix.provider.models.ChallengeUser;
import me.dorrorix.provider.models.DailySummary;
import me.dorrorix.provider.models.EnergyManagerDump;
import me.dorrorix.provider.models.Friendship;
import me.dorrorix.provider.models.GpsLog;
import me.dorrorix.provider.models.Journal;
import me.dorrorix.provider.models.PhysicalAttribute;
import me.dorrorix.provider.models.Recommendation;
import me.dorrorix.provider.models.RecommendationPlan;
import me.dorrorix.provider.models.Report;
import me.dorrorix.provider.models.TrainingPlan;
import me.dorrorix.provider.models.User;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.sync.IJournal;
import me.dorrorix.util.BatchOperation;
import me.dorrorix.util.CursorHelper;
import me.dorrorix.util.TimeHelper;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-way synchronisation of the local models with the server: uploads new and
 * modified rows, downloads updates and propagates deletions in both
 * directions.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
	/**
	 * Extra parameter definitions
	 */
	public interface Extras {
		/**
		 * Identifies the sync request for a particular sync
		 */
		static final String SYNC_REQUEST_ID = "sync_request_id";
		/**
		 * Read with a default of true, so both deletion passes run unless a caller turns them off.
		 */
		static final String PROPAGATE_LOCAL_DELETIONS = "propagate_local_deletions";
		static final String PROPAGATE_SERVER_DELETIONS = "propagate_server_deletions";
		/**
		 * Holds a comma-separated list of table names; when present, only models with those table
		 * names are synced.
		 */
		static final String SYNC_ONLY = "sync_only";
	}

	public static final String SYNC_SESSION_ID = "sync_session_id";

	private static final String TAG = "SyncAdapter";

	public static final String SYNC_COMPLETED_EVENT = "me.dorrorix.syncadapter.sync_completed_event";

	public static final String PREFERENCES = "dorrorix.syncadapter";

	/**
	 * Page size for the upload queries and the download requests; a page that reaches this size
	 * triggers another round.
	 */
	private static final int LIMIT = 1000;

	private static final String ACTION_DELETED = "deleted";
	private static final String ACTION_NAME = "action_name";
	private static final String ROW_ID = "row_id";
	private static final String TABLE_NAME = "table_name";

	private static final String SERVER = "https://server.example/dorrorix";

	private final Context mContext;
	private final AccountManager mAccountManager;

	private final SharedPreferences mPreferences;

	/**
	 * The LinkedHashMap keeps insertion order, so models sync in the order the constructor
	 * registers them. The key is the model's tableName, which syncDeleted matches against the
	 * server journal's table_name.
	 */
	private final Map<String, Class<? extends SyncedModel>> mSyncedModels = new LinkedHashMap<String, Class<? extends SyncedModel>>();

	private final List<Class<? extends IJournal>> mSyncedJournals = new ArrayList<Class<? extends IJournal>>();

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		mContext = context;
		mAccountManager = AccountManager.get(context);

		mPreferences = mContext.getSharedPreferences(PREFERENCES, 0);

		addSyncedModel(Friendship.class);
		addSyncedModel(User.class);
		addSyncedModel(DailySummary.class);
		addSyncedModel(PhysicalAttribute.class);
		addSyncedModel(Report.class);
		addSyncedModel(GpsLog.class);
		addSyncedModel(Recommendation.class);
		addSyncedModel(Challenge.class);
		addSyncedModel(ChallengeUser.class);
		addSyncedModel(BatteryDump.class);
		addSyncedModel(EnergyManagerDump.class);
		addSyncedModel(TrainingPlan.class);
		addSyncedModel(ActivityLevel.class);
		addSyncedModel(RecommendationPlan.class);

		mSyncedJournals.add(Journal.class);
		mSyncedJournals.add(ActivityContract.Journal.class);
	}

	/**
	 * Creates a throwaway instance only to read its table name; if reflection fails the exception
	 * is swallowed and the model is simply not registered.
	 */
	private void addSyncedModel(Class<? extends SyncedModel> model) {
		try {
			mSyncedModels.put(model.newInstance().tableName(), model);
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		}
	}

	@SuppressLint("CommitPrefEdits")
	public void setLastUpdated(String model, Date lastUpdated) {
		// Stores the time plus 1000 ms. Because the string form has one-second precision, the next
		// formatted value lands one second after the last record seen. commit writes
		// synchronously.
		mPreferences.edit()
				.putLong(String.valueOf(model) + ".lastUpdated",
						lastUpdated.getTime() + 1000).commit();
	}

	public void setLastUpdated(String model, String str)
			throws java.text.ParseException {
		// The pattern has no zone marker, so the text is read as GMT; parse may stop after the
		// seconds field and ignore any trailing fraction or offset.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		setLastUpdated(model, sdf.parse(str));
	}

	public Date getLastUpdated(String model) {
		// Defaults to 0, the epoch, so a first sync asks for the journal from 1970-01-01T00:00:00.
		return new Date(mPreferences.getLong(
				String.valueOf(model) + ".lastUpdated", 0));
	}

	public String getLastUpdatedString(String model) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(getLastUpdated(model));
	}

	protected void sync(long sync_id, SyncedModel model, Account account,
			String authtoken, ContentProviderClient provider,
			SyncResult syncResult) throws AuthenticationException,
			org.apache.http.ParseException, JSONException, IOException,
			android.os.RemoteException, java.text.ParseException,
			SyncedModel.NullContextException, Model.NullCursorException {

		// fallback to other content providers
		if (!model.contentAuthority().equals("me.dorrorix.provider"))
			provider = getContext().getContentResolver()
					.acquireContentProviderClient(model.contentAuthority());

		model.setContext(mContext);

		// Starts from the model's own stored timestamp; this value is the download filter and also
		// the running maximum of updated_at.
		String updated = model.getLastUpdatedString(mPreferences);
		String url = SERVER + model.indexUri() + ".json?sync=" + sync_id
				+ "&updated=" + updated + "&limit=" + LIMIT;

		BatchOperation batch = new BatchOperation(provider);

		// upload the new and modified records
		String last_updated = uploadNewAndModifiedObjects(updated, sync_id,
				model, account, authtoken, provider, batch);

		// download the new and modified records
		long offset = 0;
		JSONArray jArray = null;
		do {
			Log.d(TAG, "Get updates for " + model.getClass().getSimpleName());
			// The url keeps the starting updated value for every page, so offset indexes one fixed
			// result set even though the stored timestamp moves after each page.
			jArray = NetworkUtilities.getJSONObjects(url + "&offset="
					+ offset, account, authtoken, mContext);
			offset += LIMIT;

			Log.d(TAG, "Applying " + jArray.length() + " updates...");
			JSONObject jObject;
			for (int i = 0; i < jArray.length(); i++) {
				jObject = jArray.getJSONObject(i);

				ContentValues values = model.buildContentValues(jObject);
				// A sync_state of 2 records the row as matching the server, with the
				// locally-modified bit 1 cleared.
				values.put("sync_state", Integer.valueOf(2));

				// Same-format timestamp strings sort lexically in time order, so a string
				// comparison keeps the newest one.
				if (jObject.optString(model.updatedAtColumnName()).compareTo(
						updated) > 0) {
					updated = jObject.optString(model.updatedAtColumnName());
				}

				// Local rows are matched by the server id stored in sync_id; getString throws
				// JSONException if the object has no "id".
				CursorHelper c = new CursorHelper(provider.query(
						model.contentUri(),
						new String[] { "_id", "sync_state" },
						"sync_id=?",
						new String[] { jObject.getString("id") }, null));

				if (c.moveToFirst()) {
					// bit 1 of sync_state marks a locally modified row
					if ((c.getInt("sync_state") & 1) == 0) {
						batch.addOperation(ContentProviderOperation
								.newUpdate(
										model.contentItemUri(String.valueOf(c
												.getInt("_id"))))
								.withValues(values).build());
						syncResult.stats.numUpdates++;
					} else {
						Log.d(TAG, "Local object modified, update skipped");
					}

				} else {
					// No local row carries this server id, so the object is inserted as a new row.
					batch.addOperation(ContentProviderOperation
							.newInsert(model.contentUri()).withValues(values)
							.build());
					syncResult.stats.numInserts++;
				}

				c.close();
			}

			// Each page is applied before its timestamp is saved, so an interrupted sync resumes
			// from the last fully applied page.
			batch.execute();

			model.setLastUpdated(mPreferences, updated);
		} while (jArray.length() >= LIMIT);

		// Upload responses can carry a newer updated_at than any downloaded object; storing it
		// avoids downloading those rows again.
		if (last_updated.compareTo(updated) > 0)
			model.setLastUpdated(mPreferences, last_updated);
	}

	protected String uploadNewAndModifiedObjects(String updated, long sync_id,
			SyncedModel model, Account account, String authtoken,
			ContentProviderClient provider, BatchOperation batch)
			throws RemoteException, SyncedModel.NullContextException, Model.NullCursorException,
			ClientProtocolException, IOException, JSONException {
		int created = 0;
		do {
			// rows never synced or modified locally since the last sync
			String where = "(sync_state & 2 = 0 OR sync_state & 1)";

			// The LIMIT clause is appended through the sort-order argument, capping each round at
			// LIMIT rows ordered by _id.
			model.setCursor(provider.query(model.contentUri(), null, where,
					null, "_id LIMIT " + LIMIT));
			JSONArray jArray = model.toJSONObject();

			// A full round loops again; rows already handled now have sync_state 2 or are deleted,
			// so the next query returns the rows that follow.
			created = jArray.length();
			if (created > 0) {
				Log.d(TAG, "Will upload " + created
						+ " new or modified objects of type "
						+ model.getClass().getSimpleName());
				jArray = NetworkUtilities
						.postJSONArray(SERVER + model.indexUri() + ".json?sync="
								+ sync_id, account,
								authtoken, jArray, mContext);

				ContentValues values = new ContentValues();
				// One ContentValues is reused for every response element; sync_id is set again for
				// each element before its update is built.
				values.put("sync_state", Integer.valueOf(2));

				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jo = jArray.getJSONObject(i);
					// Each response element must echo the local "_id", which addresses the local
					// row and its journal entry.
					if (jo.isNull("id")) { // no server id: drop the local row and its journal entry
						batch.addOperation(ContentProviderOperation
								.newDelete(
										model.contentItemUri(jo
												.getString("_id")))
								.build());
						batch.addOperation(ContentProviderOperation
								.newDelete(
										Uri.withAppendedPath(
												DorrorixContract
														.baseContentUri(model
																.contentAuthority()),
												"journal"))
								.withSelection(
										TABLE_NAME
												+ " = ? AND "
												+ ROW_ID
												+ " = ?",
										new String[] { model.tableName(),
												jo.getString("_id") })
								.build());
					} else {
						// Tracks the newest updated_at among the uploaded objects and returns it
						// to sync.
						if (jo.optString(model.updatedAtColumnName())
								.compareTo(updated) > 0) {
							updated = jo.optString(model.updatedAtColumnName());
						}

						values.put("sync_id", Integer.valueOf(jo.getInt("id")));
						batch.addOperation(ContentProviderOperation
								.newUpdate(
										model.contentItemUri(jo
												.getString("_id")))
								.withValues(values).build());
					}
				}

				batch.execute();
			}
		} while (created >= LIMIT);

		if (created == 0)
			Log.d(TAG, "No new or modified objects to upload for "
					+ model.getClass().getSimpleName());

		return updated;
	}

	protected void syncDeleted(Account account, String authtoken,
			ContentProviderClient provider, SyncResult syncResult)
			throws AuthenticationException, org.apache.http.ParseException,
			JSONException, IOException, IllegalAccessException,
			InstantiationException, java.text.ParseException,
			SyncedModel.NullContextException {
		// Only server journal entries newer than the stored "journal" timestamp are requested.
		String lastUpdated = getLastUpdatedString("journal");

		Map<String, BatchOperation> batches = new HashMap<String, BatchOperation>();
		// One batch per authority: the main provider reuses the passed client, and the other
		// batches are created on first use with a client of their own.
		batches.put("me.dorrorix.provider", new BatchOperation(provider));

		Log.d(TAG, "Get journal");
		JSONArray jArray = NetworkUtilities.getJSONObjects(SERVER
				+ "/journal.json?updated=" + lastUpdated, account, authtoken,
				mContext);
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jObject = jArray.getJSONObject(i);

			// The maximum is taken over every entry, including skipped ones, so those entries are
			// not fetched again next time.
			if (jObject.optString("updated_at").compareTo(lastUpdated) > 0) {
				lastUpdated = jObject.optString("updated_at");
			}

			if (!(ACTION_DELETED.equals(jObject.optString(ACTION_NAME)))) {
				continue;
			}

			String tableName = jObject.optString(TABLE_NAME);
			// Entries for tables with no registered model are ignored.
			if (!mSyncedModels.containsKey(tableName)) {
				continue;
			}

			SyncedModel model = mSyncedModels.get(tableName).newInstance();
			model.setContext(mContext);
			int remoteId = jObject.optInt(ROW_ID);
			Log.d(TAG, "Deleted on server: " + model.modelName() + " "
					+ remoteId);

			// Translates the server id into the local _id; 0 means there is no local copy to
			// delete.
			int localId = model.syncIdToLocalId(model.contentUri(), remoteId);
			if (localId == 0) {
				Log.d(TAG, "Local copy of " + model.modelName() + " "
						+ remoteId + " not found");
				continue;
			}

			Uri deleteUri = model.contentItemUri(String.valueOf(localId));
			Log.d(TAG, "Deleting: " + deleteUri.toString());

			if (!batches.containsKey(model.contentAuthority()))
				batches.put(
						model.contentAuthority(),
						new BatchOperation(getContext()
								.getContentResolver()
								.acquireContentProviderClient(model
										.contentAuthority())));

			batches.get(model.contentAuthority()).addOperation(
					ContentProviderOperation.newDelete(deleteUri).build());

			// Also removes any journal row for this table and local id, which
			// propagateLocalDeletions would otherwise send to the server as a DELETE.
			batches.get(model.contentAuthority())
					.addOperation(
							ContentProviderOperation
									.newDelete(
											Uri.withAppendedPath(
													DorrorixContract
															.baseContentUri(model
																	.contentAuthority()),
													"journal"))
									.withSelection(
											TABLE_NAME
													+ " = ? AND "
													+ ROW_ID
													+ " = ?",
											new String[] { tableName,
													String.valueOf(localId) })
									.build());

			syncResult.stats.numDeletes++;
		}

		// Deletes are applied only after the whole journal has been read, and the timestamp is
		// saved only afterwards, so a failure makes the next run process the same range again.
		for (Map.Entry<String, BatchOperation> entry : batches.entrySet()) {
			entry.getValue().execute();
		}

		// The string overload parses the timestamp and adds one second before storing it.
		setLastUpdated("journal", lastUpdated);
	}

	protected void propagateLocalDeletions(Account account, String authtoken,
			SyncResult syncResult) throws IllegalAccessException,
			InstantiationException, android.os.RemoteException,
			ClientProtocolException, IOException, JSONException {
		// Each journal row records one local deletion; a row with sync_id 0 never reached the
		// server, so only the journal row itself is removed.
		for (Class<? extends IJournal> journalClass : mSyncedJournals) {
			IJournal journal = journalClass.newInstance();

			Log.d(TAG, "Propagating local deletions from "
					+ journal.contentUri());

			ContentProviderClient provider = getContext()
					.getContentResolver().acquireContentProviderClient(
							journal.contentAuthority());
			BatchOperation batch = new BatchOperation(provider);

			CursorHelper cursor = new CursorHelper(provider.query(
					journal.contentUri(), null, null, null,
					"_id ASC"));
			while (cursor.moveToNext()) {
				String tableName = cursor
						.getString(TABLE_NAME);
				int syncId = cursor.getInt("sync_id");
				if (syncId != 0) {
					Log.d(TAG, "Propagating local deletion of "
							+ tableName
							+ " "
							+ cursor.getInt(ROW_ID));

					// Sends one synchronous DELETE per deleted row to the path built from the
					// table name and the server id.
					NetworkUtilities.delete(SERVER + "/" + tableName + "/" + syncId
							+ ".json", account, authtoken, mContext);
				}

				// The journal row is queued for removal whether or not a DELETE was sent. The
				// batch runs only after the loop, so if a network call throws, this journal keeps
				// all its rows and they are retried.
				batch.addOperation(ContentProviderOperation.newDelete(
						journal.contentItemUri(cursor
								.getInt("_id"))).build());
			}

			cursor.close();

			batch.execute();
		}
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		// Declared outside the try so the catch blocks can invalidate the token.
		String authtoken = null;
		long sync_id = 0;
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			// GPS logs are synced only when this preference is enabled, and it defaults to false.
			boolean syncGpsLogs = prefs.getBoolean("sync_gps_logs", false);

			// use the account manager to request the credentials
			authtoken = mAccountManager.blockingGetAuthToken(account,
					"me.dorrorix", true);

			// create sync_id request and get sync id
			JSONArray jsa = new JSONArray();
			// An empty object is posted; the id of the first element in the response becomes
			// sync_id, which goes into every upload and download URL.
			JSONObject jso = new JSONObject();
			jsa.put(jso);

			String url = SERVER + "/syncs.json";
			jsa = NetworkUtilities.postJSONObjects(url, account, authtoken, jsa,
					mContext);
			sync_id = jsa.getJSONObject(0).getLong("id");

			if (extras.getBoolean(Extras.PROPAGATE_LOCAL_DELETIONS, true))
				propagateLocalDeletions(account, authtoken, syncResult);

			if (extras.getBoolean(Extras.PROPAGATE_SERVER_DELETIONS, true))
				syncDeleted(account, authtoken, provider, syncResult);

			Set<String> tables = null;
			// An empty SYNC_ONLY string splits into a set holding only "", so no model matches.
			if (extras.containsKey(Extras.SYNC_ONLY)) {
				tables = new HashSet<String>();
				tables.addAll(Arrays.asList(extras.getString(Extras.SYNC_ONLY)
						.split(",")));
			}

			// sync each registered model
			Iterator<Entry<String, Class<? extends SyncedModel>>> i = mSyncedModels
					.entrySet().iterator();
			while (i.hasNext()) {
				Entry<String, Class<? extends SyncedModel>> entry = i.next();

				if (tables != null && !tables.contains(entry.getKey()))
					continue;

				if (!syncGpsLogs && entry.getValue() == GpsLog.class)
					continue;

				// A new model instance per run; any exception leaves the loop, so the models after
				// it are skipped for this run.
				sync(sync_id, entry.getValue().newInstance(), account,
						authtoken, provider, syncResult);
			}
		} catch (final AuthenticatorException e) {
			// Failures are counted in syncResult.stats, which the sync framework reads after the
			// run; every failure is logged and none is rethrown.
			syncResult.stats.numParseExceptions++;
			Log.e(TAG, "AuthenticatorException", e);
		} catch (final OperationCanceledException e) {
			Log.e(TAG, "OperationCanceledExcetpion", e);
		} catch (final IOException e) {
			String message = e.getMessage();
			// Matching this server message invalidates the cached token, so the next
			// blockingGetAuthToken fetches a fresh one.
			if (message != null && message.contains("Invalid authentication token")) {
				mAccountManager.invalidateAuthToken("me.dorrorix",
						authtoken);
			}
			syncResult.stats.numIoExceptions++;
			Log.e(TAG, "IOException", e);
		} catch (final AuthenticationException e) {
			mAccountManager.invalidateAuthToken("me.dorrorix",
					authtoken);
			syncResult.stats.numAuthExceptions++;
			Log.e(TAG, "AuthenticationException", e);
		} catch (final org.apache.http.ParseException e) {
			syncResult.stats.numParseExceptions++;
			Log.e(TAG, "ParseException", e);
		} catch (final java.text.ParseException e) {
			syncResult.stats.numParseExceptions++;
			Log.e(TAG, "ParseException", e);
		} catch (final JSONException e) {
			syncResult.stats.numParseExceptions++;
			Log.e(TAG, "JSONException", e);
		} catch (final android.os.RemoteException e) {
			syncResult.stats.numIoExceptions++;
			Log.e(TAG, "RemoteException", e);
		} catch (final IllegalAccessException e) {
			Log.e(TAG, "IllegalAccessException", e);
		} catch (final InstantiationException e) {
			Log.e(TAG, "InstantiationException", e);
		} catch (final SyncedModel.NullContextException e) {
			Log.e(TAG, "NullContextException", e);
		} catch (final Model.NullCursorException e) {
			Log.e(TAG, "NullCursorException", e);
		} catch (final Exception e) {
			Log.e(TAG, "Exception", e);
		}

		// trigger the dump sync service
		getContext().startService(new Intent("me.dorrorix.tracking.DUMPSYNC").setPackage(mContext.getPackageName()));

		// getLong returns 0 when the extra is absent, which selects the shorter log message.
		long request_id = extras.getLong(Extras.SYNC_REQUEST_ID);
		if (request_id == 0L)
			Log.d(TAG, "Sync #" + sync_id + " completed, broadcasting event");
		else
			Log.d(TAG, "Sync #" + sync_id + " (request ID: " + request_id
					+ ") completed, broadcasting event");

		// Receivers can match the request id returned by requestSync; sync_id stays 0 if the run
		// failed before /syncs answered.
		Intent intent = new Intent(SYNC_COMPLETED_EVENT);
		intent.putExtra(Extras.SYNC_REQUEST_ID, request_id);
		intent.putExtra(SYNC_SESSION_ID, sync_id);
		mContext.getApplicationContext().sendBroadcast(intent);
	}

	public static long requestSync(Account account,
			boolean propagateLocalDeletions, boolean propagateServerDeletions,
			String[] syncOnly) {

		// The current time in milliseconds serves as the request id, and the completion broadcast
		// echoes it back.
		long request_id = TimeHelper.currentTimeMillis();

		Bundle params = new Bundle();

		params.putLong(Extras.SYNC_REQUEST_ID, request_id);
		params.putBoolean(Extras.PROPAGATE_LOCAL_DELETIONS,
				propagateLocalDeletions);
		params.putBoolean(Extras.PROPAGATE_SERVER_DELETIONS,
				propagateServerDeletions);
		params.putString(Extras.SYNC_ONLY, TextUtils.join(",", syncOnly));
		requestSync(account, params);

		return request_id;
	}

	public static void requestSync(Account account, Bundle params) {
		// Every request targets the "me.dorrorix.provider" authority, whatever authority the
		// models use.
		ContentResolver.requestSync(account, "me.dorrorix.provider", params);
	}
}
