/*
 * Runs one account through three sync rounds against the test server that ServerTest provides, so
 * each round depends on rows left by the one before. The first round pushes a report and a friend
 * request that were inserted locally. Between the first and second rounds, changes are made
 * directly on the server through NetworkUtilities: Bob accepts the request and the report is
 * deleted. The second round must pull those changes down, and the third must push a local
 * friendship delete. The column helper reads one value from the first row a provider query
 * returns.
 */
package me.dorrorix.provider.syncadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import me.dorrorix.ServerTest;
import me.dorrorix.provider.client.NetworkUtilities;
import me.dorrorix.provider.models.Friendship;
import me.dorrorix.provider.models.User;
import me.dorrorix.tracking.provider.ActivityContract;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest extends ServerTest {

	@Test
	public void syncCarriesRowsAndDeletionsBothWays() throws Exception {
		long ann = register("ann@example.org", "annie", "secret1");
		long bob = register("bob@example.org", "bobby", "secret2");
		// The name and password match Ann's registration, so the synced account below is Ann's.
		Account account = new Account("ann@example.org", "me.dorrorix");
		AccountManager.get(context).addAccountExplicitly(account, "secret1", null);

		// A ten-minute report (600000 ms) ending now; its score of 42 is the key that serverId
		// later looks up on the server.
		ContentValues report = new ContentValues();
		report.put(ActivityContract.Reports.ACTIVITY_TYPE_ID, 1);
		report.put(ActivityContract.Reports.DEVICE_ID, 1);
		report.put(ActivityContract.Reports.DATE_START, System.currentTimeMillis() - 600000);
		report.put(ActivityContract.Reports.DATE_END, System.currentTimeMillis());
		report.put(ActivityContract.Reports.SCORE, 42);
		context.getContentResolver().insert(ActivityContract.Reports.CONTENT_URI, report);
		// A request from Ann to Bob, keyed by the server ids that register returned, with state_id
		// 0 before Bob answers.
		ContentValues request = new ContentValues();
		request.put("user_id", ann);
		request.put("friend_id", bob);
		request.put("state_id", 0);
		context.getContentResolver().insert(Friendship.CONTENT_URI, request);

		sync(account, new Bundle());
		// The server id of the pushed report, needed for the remote delete below; the server also
		// holds one daily summary after the push.
		long reportId = serverId("reports", "score", "42");
		assertEquals(1, server.rows("daily_summaries").size());
		// The server id of the pushed request, sent back in Bob's update.
		long friendship = serverId("friendships", "friend_id", String.valueOf(bob));
		// Ann's own user row comes down keyed by her server id as sync_id.
		assertEquals("ann@example.org", column(User.CONTENT_URI, "email", "sync_id = " + ann));

		// Bob accepts on his device; Ann's other device deletes the report.
		Account bobAccount = new Account("bob@example.org", "me.dorrorix");
		// Posted with Bob's credentials, so the acceptance (state_id 1 on the request's server id)
		// comes from the friend's side rather than from Ann's.
		NetworkUtilities.postJSONArray("https://server.example/dorrorix/friendships.json?sync=0", bobAccount, "secret2",
				new JSONArray().put(new JSONObject().put("_id", 1).put("id", friendship).put("state_id", 1)), context);
		// The report is deleted on the server as Ann, so only a pull can remove the local copy.
		NetworkUtilities.delete("https://server.example/dorrorix/reports/" + reportId + ".json", account, "secret1", context);

		sync(account, new Bundle());
		// The second round must carry both the accepted state and Bob's user name onto the local
		// request row.
		assertEquals("1", column(Friendship.CONTENT_URI, "state_id", null));
		assertEquals("bobby", column(Friendship.CONTENT_URI, "friend_name", null));
		// column returns null when no row matches, so null means the local report is gone.
		assertEquals(null, column(ActivityContract.Reports.CONTENT_URI, "_id", "score = 42"));

		// Ann unfriends Bob: the deletion reaches the server.
		context.getContentResolver().delete(Friendship.CONTENT_URI, null, null);
		// The third round must push the local delete, which leaves the server's friendships table
		// empty.
		sync(account, new Bundle());
		assertTrue(server.rows("friendships").isEmpty());
	}

	private String column(Uri uri, String column, String selection) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, selection, null, null);
		try {
			// An empty cursor gives null instead of throwing; only the first row is read, and
			// finally closes the cursor even if getString fails.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
