package me.dorrorix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import me.dorrorix.provider.DorrorixDatabase;
import me.dorrorix.provider.client.NetworkUtilities;
import me.dorrorix.server.DorrorixServer;
import me.dorrorix.tracking.provider.ActivityDatabase;

import org.junit.After;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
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
	}

	/** Creates a user on the server, as registering does; returns its server id. */
	protected long register(String email, String username, String password) throws JSONException {
		server.register(new JSONObject().put("email", email).put("username", username).put("password", password)
				.put("password_confirmation", password));
		return serverId("users", "email", email);
	}

	protected long serverId(String table, String field, String value) throws JSONException {
		for (JSONObject row : server.rows(table).values()) {
			if (row.optString(field).equals(value)) {
				return row.getLong("id");
			}
		}
		throw new AssertionError(table + " " + field + " " + value);
	}

	/** Lets the main looper run while background work (tasks, threads, the server) finishes. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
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
		field.set(null, null);
	}
}
