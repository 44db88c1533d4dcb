package me.dorrorix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.facebook.android.Facebook;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import me.dorrorix.authenticator.Authenticator;
import me.dorrorix.provider.DorrorixDatabase;
import me.dorrorix.provider.client.NetworkUtilities;
import me.dorrorix.provider.syncadapter.SyncService;
import me.dorrorix.server.DorrorixServer;
import me.dorrorix.tracking.provider.ActivityDatabase;

import org.junit.After;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests of server jobs: starts the server replacement around each test and resets the
 * app's static singletons, which would otherwise keep a former test's client and databases.
 */
public abstract class ServerTest {
	protected DorrorixServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		reset(NetworkUtilities.class, "mHttpClient");
		reset(me.dorrorix.tracking.util.NetworkUtilities.class, "mHttpClient");
		reset(DorrorixDatabase.class, "_instance");
		reset(ActivityDatabase.class, "_instance");
		context = RuntimeEnvironment.getApplication();
		server = DorrorixServer.start(new File("target/server-files"));
	}

	@After
	public void stopServer() {
		server.stop();
		Facebook.setUser(null, 0, null, null);
	}

	/** Creates a user on the server, as registering does; returns its server id. */
	protected long register(String email, String username, String password) throws JSONException {
		// The same fields as the register form sends, with the confirmation equal to the password.
		server.register(new JSONObject().put("email", email).put("username", username).put("password", password)
				.put("password_confirmation", password));
		return serverId("users", "email", email);
	}

	/** Leaves the account signed in as signing in does: the account and the preference account_name. */
	protected Account signIn(String email, String password) {
		Account account = new Account(email, "me.dorrorix");
		AccountManager.get(context).addAccountExplicitly(account, password, null);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("account_name", email).commit();
		return account;
	}

	/** Uploads one row as that user's other device would; returns its server id. */
	protected long upload(String email, String password, String table, JSONObject row) throws Exception {
		// Puts _id 1 into the given row and posts it as a one-row array with sync=0. The server's
		// id of that first row is returned.
		JSONArray result = NetworkUtilities.postJSONArray("https://server.example/dorrorix/" + table + ".json?sync=0",
				new Account(email, "me.dorrorix"), password, new JSONArray().put(row.put("_id", 1)), context);
		return result.getJSONObject(0).getLong("id");
	}

	/** Plays the system: gets the auth token from the authenticator, binds the sync service and lets it sync. */
	protected void sync(Account account, Bundle extras) throws Exception {
		Bundle token = new Authenticator(context).getAuthToken(null, account, "me.dorrorix", null);
		// The token is stored on the account before the sync starts, so the sync finds it there.
		AccountManager.get(context).setAuthToken(account, "me.dorrorix", token.getString(AccountManager.KEY_AUTHTOKEN));
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class).create().get()
				.onBind(new Intent("android.content.SyncAdapter")));
		final CountDownLatch finished = new CountDownLatch(1);
		// Calls on the sync binder then come from the system uid, as the system's own calls do.
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		adapter.startSync(new ISyncContext.Stub() {
			public void sendHeartbeat() {
			}

			public void onFinished(SyncResult result) {
				finished.countDown();
			}
		}, "me.dorrorix.provider", account, extras);
		// Fails if onFinished is not called within 60 s. The idle then runs what the sync posted
		// to the main thread.
		assertTrue(finished.await(60, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the sync the app requested for the account, with the request's extras, as the system would. */
	protected void runRequestedSync(Account account) throws Exception {
		ShadowContentResolver.Status request = ShadowContentResolver.getStatus(account, "me.dorrorix.provider");
		assertTrue(request.syncRequests > 0);
		// Zeroed so a later call asserts on a new request only.
		request.syncRequests = 0;
		sync(account, request.syncExtras);
	}

	protected long serverId(String table, String field, String value) throws JSONException {
		for (JSONObject row : server.rows(table).values()) {
			if (row.optString(field).equals(value)) {
				return row.getLong("id");
			}
		}
		// Fails naming the table, field and value when no row matches.
		throw new AssertionError(table + " " + field + " " + value);
	}

	/** Lets the main looper run while background work (tasks, threads, the server) finishes. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 600 rounds of 50 ms, 30 s in all, idling the main looper each time so posted
		// results land.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	protected static String lastToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	private static void reset(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		// The receiver is null, so only static fields can be reset.
		field.set(null, null);
	}
}
