/*
 * Runs one sync for a signed-in account, then runs the DumpSync service that the sync started, and
 * checks what reaches the test server and the dump_sync table. A queued dump is uploaded with its
 * description, the user's id and the Wi-Fi scans inside its time span, and its sent column becomes
 * "1". With a rejected password, and then with no account, the dump is not uploaded, stays "0",
 * and notification 12 asks the user to log in. Dumps are queued straight into the database, and
 * each service run is driven through Robolectric until the service stops itself.
 */
package me.dorrorix.tracking.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import java.util.Map;

import me.dorrorix.ServerTest;
import me.dorrorix.tracking.Host;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.ActivityDatabase;
import me.dorrorix.util.TimeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The tracking dump upload that SyncAdapter starts after each sync. */
@RunWith(RobolectricTestRunner.class)
public class DumpSyncTest extends ServerTest {

	@Test
	public void uploadsQueuedDumpsAfterASyncAndAsksToLogInWithoutAValidPassword() throws Exception {
		long id = register("ann@example.org", "annie", "secret1");
		long now = TimeHelper.currentTimeMillis();
		Host.storeScan(now - 60000, "00:11", -60);
		// The span from -2 minutes to now covers the scan at -1 minute, which the upload must
		// carry.
		queue(now - 120000, now, "walk");
		Account account = signIn("ann@example.org", "secret1");
		sync(account, new Bundle());
		Intent started = shadowOf((Application) context).getNextStartedService();
		// Resolving the intent checks which service it targets, not only that some service was
		// started.
		assertEquals(DumpSync.class.getName(), context.getPackageManager().resolveService(started, 0).serviceInfo.name);

		run(started);
		Map<String, String> dump = server.dumps.get(0);
		assertEquals("walk", dump.get("tracking_dump[description]"));
		assertEquals(String.valueOf(id), dump.get("user"));
		// The scan's timestamp must appear somewhere in the uploaded scan field.
		assertTrue(dump.get("tracking_dump[wifi_scan_action]").contains(String.valueOf(now - 60000)));
		assertEquals("1", sent("walk"));

		// A password the server no longer takes, then no account: the dump stays queued and a notice asks to log in.
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		AccountManager.get(context).setPassword(account, "wrong1");
		queue(now - 60000, now, "run");
		run(started);
		assertNotNull(shadowOf(notifications).getNotification(12));
		// Cancelled so that the next check passes only if the run without an account posts the
		// notice again.
		notifications.cancel(12);
		AccountManager.get(context).removeAccountExplicitly(account);
		run(started);
		assertNotNull(shadowOf(notifications).getNotification(12));
		// Only the first dump reached the server, so neither failing run uploaded anything.
		assertEquals(1, server.dumps.size());
		assertEquals("0", sent("run"));
	}

	/** Queues a dump as the tracking debug screen's Send readings does. */
	private void queue(long start, long end, String description) {
		// Inserts the row directly into the dump_sync table, with values built by the contract.
		ActivityDatabase.getInstance(context).getWritableDatabase().insert("dump_sync", null,
				ActivityContract.DumpSync.buildValues(start, end, description));
	}

	/** Starts the service as the system does for the intent and lets it run until it stops. */
	private static void run(Intent intent) throws Exception {
		ServiceController<DumpSync> service = Robolectric.buildService(DumpSync.class, intent).create().startCommand(0, 1);
		// A run counts as finished only once the service has stopped itself, not when startCommand
		// returns.
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	private String sent(String description) {
		Cursor cursor = ActivityDatabase.getInstance(context).getReadableDatabase()
				.rawQuery("SELECT sent FROM dump_sync WHERE description = ?", new String[] { description });
		cursor.moveToFirst();
		// Gives "1" once the dump has been uploaded and "0" while it is still queued.
		String sent = cursor.getString(0);
		cursor.close();
		return sent;
	}
}
