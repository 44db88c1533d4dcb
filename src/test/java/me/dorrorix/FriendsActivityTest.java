/*
 * Drives FriendsActivity against the server harness it inherits, which registers accounts, uploads
 * rows and syncs them into the local provider. Some tests insert rows straight into the local
 * provider instead of uploading them. Each test then builds the activity and reads its leaderboard
 * back through board(), which flattens every row to rank, server id, fulfilment and trend so that
 * a whole board compares as one string. Server-side changes reach the screen only after a sync.
 * That is sync() before the activity starts, or runRequestedSync() after an action such as a pull,
 * an accept or an unfriend has asked for one.
 */
package me.dorrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import me.dorrorix.components.listview.LeaderboardAdapter;
import me.dorrorix.components.listview.LeaderboardListView;
import me.dorrorix.friends.IFriendData;
import me.dorrorix.provider.client.NetworkUtilities;
import me.dorrorix.provider.models.DailySummary;
import me.dorrorix.provider.models.Friendship;
import me.dorrorix.provider.models.User;
import me.dorrorix.util.TimeHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest extends ServerTest {
	/**
	 * One day in milliseconds, used to place summaries a given number of days before today.
	 */
	private static final long DAY = 86400000L;

	@Test
	public void leaderboardRanksTheWeeksFulfilmentWithTrendAndPullingSyncsIt() throws Exception {
		long ann = register("ann@example.org", "annie", "secret1");
		long bob = register("bob@example.org", "bobby", "secret2");
		// Ann sends Bob a request in state 0, and the returned server id lets Bob answer that same
		// row.
		long request = upload("ann@example.org", "secret1", "friendships", friendship(ann, bob, 0));
		// Bob sets the request to state 1 by its id, which makes the two of them friends before
		// Ann's first sync.
		upload("bob@example.org", "secret2", "friendships", new JSONObject().put("id", request).put("state_id", 1));
		// Recommended is always 100 in these summaries, so a lone day's points read directly as
		// its fulfilment percent.
		summary("ann@example.org", "secret1", ann, 0, 90);
		summary("ann@example.org", "secret1", ann, 8, 50);
		summary("bob@example.org", "secret2", bob, 3, 60);
		summary("bob@example.org", "secret2", bob, 8, 200);
		Account account = signIn("ann@example.org", "secret1");
		sync(account, new Bundle());

		FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		// Ann's 90 this week beats Bob's 60. Her eight-days-ago 50 sits beside an INCREASING
		// trend, and Bob's 200 beside a DECREASING one.
		assertEquals("1:" + ann + ":90:INCREASING 2:" + bob + ":60:DECREASING ", board(activity));

		// The new summary exists only on the server until a sync brings it down, so the board
		// still shows the old order here.
		summary("bob@example.org", "secret2", bob, 0, 300);
		// A pull only asks for a sync, so the test runs that requested sync itself before checking
		// the board.
		pull(activity);
		runRequestedSync(account);
		// Bob's week now holds 60 + 300 points against two days of 100 recommended, and the board
		// expects 180, which moves him above Ann.
		assertEquals("1:" + bob + ":180:INCREASING 2:" + ann + ":90:INCREASING ", board(activity));
	}

	@Test
	public void signedOutItShowsSampleRowsAndTheSignInInvitation() throws Exception {
		ActivityController<FriendsActivity> controller = Robolectric.buildActivity(FriendsActivity.class).setup();
		FriendsActivity activity = controller.get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.friendsIntroLayout).getVisibility());
		// Signed out, the list holds three sample rows rather than real data.
		assertEquals(3, list(activity).getAdapter().getCount());
		activity.findViewById(R.id.login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Back from signing in, the leaderboard shows the user's own row at once.
		signIn("ann@example.org", "secret1");
		// Only the signed-in user's own local row exists, and it has no summaries or friends.
		insert(User.CONTENT_URI, "sync_id", 100, "email", "ann@example.org", "lastname", "Ames");
		// Pausing and resuming is enough to rebuild the board from the new local row, with no
		// activity restart.
		controller.pause().resume();
		assertEquals("1:100:0:STATIONARY ", board(activity));
	}

	@Test
	public void acceptingARequestInThePopupMakesAFriendWhomUnfriendingRemovesOnBothSides() throws Exception {
		long ann = register("ann@example.org", "annie", "secret1");
		long bob = register("bob@example.org", "bobby", "secret2");
		upload("bob@example.org", "secret2", "friendships", friendship(bob, ann, 0));
		Account account = signIn("ann@example.org", "secret1");
		sync(account, new Bundle());

		FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		// The badge counts Bob's one pending request to Ann.
		assertEquals("1", ((TextView) activity.findViewById(R.id.requestNumber)).getText().toString());
		activity.findViewById(R.id.friendRequestsSlider).performClick();
		// The requests list lives in a popup window rather than the activity, so it is found
		// through the application's latest popup.
		ListView requests = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pendingRequestsList);
		View row = requests.getAdapter().getView(0, null, requests);
		assertEquals("bobby", ((TextView) row.findViewById(R.id.connectFriendName)).getText().toString());
		row.findViewById(R.id.acceptFriendRequest).performClick();
		// Accepting only asks for a sync, and the server row changes once it runs.
		runRequestedSync(account);
		// The only friendship row on the server now has state 1.
		assertEquals(1, server.rows("friendships").values().iterator().next().getInt("state_id"));
		assertEquals(View.GONE, activity.findViewById(R.id.friendRequestsSlider).getVisibility());
		// With no pending requests left, the slider hides. Both users have 0 fulfilment and so
		// share rank 1.
		assertEquals("1:" + ann + ":0:STATIONARY 1:" + bob + ":0:STATIONARY ", board(activity));

		// The context menu is opened on the inner refreshable ListView's third child, and its
		// first item unfriends.
		ListView rows = list(activity).getRefreshableView();
		rows.showContextMenuForChild(rows.getChildAt(2));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		runRequestedSync(account);
		// After the unfriend syncs, no friendship row is left on the server.
		assertTrue(server.rows("friendships").isEmpty());
		assertEquals("1:" + ann + ":0:STATIONARY ", board(activity));
		// Bob's next sync drops Ann the same way.
		JSONArray bobsJournal = NetworkUtilities.getJSONObjects("https://server.example/dorrorix/journal.json?updated=1970-01-01T00:00:00",
				new Account("bob@example.org", "me.dorrorix"), "secret2", context);
		// Unfriending must also show up in Bob's journal, as an entry for the users table whose
		// row_id is Ann's, so his device drops her on its next sync.
		boolean annDropped = false;
		for (int i = 0; i < bobsJournal.length(); i++) {
			annDropped |= bobsJournal.getJSONObject(i).getString("table_name").equals("users") && bobsJournal.getJSONObject(i).getLong("row_id") == ann;
		}
		assertTrue(annDropped);
	}

	@Test
	public void equalFulfilmentSharesARankAndTheUserWithoutSummariesIsLastAndStationary() throws Exception {
		signIn("ann@example.org", "secret1");
		insert(User.CONTENT_URI, "sync_id", 100, "email", "ann@example.org", "lastname", "Ames");
		insert(User.CONTENT_URI, "sync_id", 101, "lastname", "Bell");
		insert(User.CONTENT_URI, "sync_id", 102, "lastname", "Cole");
		insert(User.CONTENT_URI, "sync_id", 103, "lastname", "Dunn");
		// Ann scores 80 today, Bell 90 today, Cole 90 two days ago, and Dunn has no summary.
		localSummary(100, 0, 80);
		localSummary(101, 0, 90);
		localSummary(102, 2, 90);

		FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		// Bell and Cole tie at 90 and share rank 1, and the next rank is 2, not 3. Dunn, with no
		// summaries, comes last at 0 and STATIONARY.
		assertEquals("1:101:90:INCREASING 1:102:90:STATIONARY 2:100:80:INCREASING 3:103:0:STATIONARY ", board(activity));
		// Ann's own row sits at index 2 and is the one the adapter pins.
		assertEquals(2, list(activity).getAdapter().getPinnedItemPosition());
	}

	@Test
	public void badgeCountsOnlyRequestsWaitingForTheUserAndDecliningOneClearsIt() throws Exception {
		Account account = signIn("ann@example.org", "secret1");
		insert(User.CONTENT_URI, "sync_id", 100, "email", "ann@example.org");
		// User 100 is Ann. Only rows whose friend_id is 100 and whose state_id is 0 are candidates
		// for her badge.
		insert(Friendship.CONTENT_URI, "user_id", 101, "friend_id", 100, "state_id", 0, "friend_name", "Bob");
		insert(Friendship.CONTENT_URI, "user_id", 100, "friend_id", 102, "state_id", 0, "friend_name", "Carl");
		insert(Friendship.CONTENT_URI, "user_id", 103, "friend_id", 100, "state_id", 2, "friend_name", "Dan");
		insert(Friendship.CONTENT_URI, "user_id", 104, "friend_id", 100, "state_id", 0, "friend_name", "Eve");
		// Eve's request to Ann is already answered by a state 1 row from Ann back to Eve, so of
		// the five rows only Bob's counts.
		insert(Friendship.CONTENT_URI, "user_id", 100, "friend_id", 104, "state_id", 1, "friend_name", "Eve");

		FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		assertEquals("1", ((TextView) activity.findViewById(R.id.requestNumber)).getText().toString());
		activity.findViewById(R.id.friendRequestsSlider).performClick();
		ListView requests = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pendingRequestsList);
		assertEquals(1, requests.getAdapter().getCount());
		requests.getAdapter().getView(0, null, requests).findViewById(R.id.declineFriendRequest).performClick();
		// Declining takes effect through posted main-looper work, so the looper is run before the
		// badge is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", ((TextView) activity.findViewById(R.id.requestNumber)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.friendRequestsSlider).getVisibility());
		// Declining also requests a sync of the provider for the signed-in account.
		assertTrue(ShadowContentResolver.getStatus(account, "me.dorrorix.provider").syncRequests > 0);
	}

	/**
	 * Takes alternating column names and values, so an odd number of arguments fails on the
	 * missing value. Every value is stored as its string form.
	 */
	private void insert(Uri uri, Object... values) {
		ContentValues row = new ContentValues();
		for (int i = 0; i < values.length; i += 2) {
			row.put((String) values[i], String.valueOf(values[i + 1]));
		}
		context.getContentResolver().insert(uri, row);
	}

	/**
	 * Writes a summary for the local day that began daysAgo days before now, with recommended
	 * fixed at 100.
	 */
	private void localSummary(int user, int daysAgo, int points) {
		insert(DailySummary.CONTENT_URI, "user_id", user, "points", points, "recommended", 100, "date",
				TimeHelper.beginningOfDay(System.currentTimeMillis() - daysAgo * DAY));
	}

	/**
	 * Same shape as localSummary, but uploaded to the server as the given user, so it needs a sync
	 * to reach the device.
	 */
	private void summary(String email, String password, long user, int daysAgo, int points) throws Exception {
		upload(email, password, "daily_summaries", new JSONObject().put("user_id", user).put("points", points).put("recommended", 100)
				.put("date", TimeHelper.beginningOfDay(System.currentTimeMillis() - daysAgo * DAY)));
	}

	static JSONObject friendship(long user, long friend, int state) throws Exception {
		return new JSONObject().put("user_id", user).put("friend_id", friend).put("state_id", state);
	}

	/**
	 * The activity's ListView carries the LeaderboardListView in its tag, and the tests reach the
	 * adapter through that.
	 */
	static LeaderboardListView list(FriendsActivity activity) {
		return (LeaderboardListView) activity.getListView().getTag();
	}

	/** The leaderboard's rows: rank, user's server id, fulfilment and trend. */
	static String board(FriendsActivity activity) {
		// Each row adds "rank:id:fulfilment:trend " with a trailing space, so a two-row board
		// looks like "1:5:90:INCREASING 2:6:60:DECREASING ".
		LeaderboardAdapter adapter = list(activity).getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			IFriendData row = (IFriendData) adapter.getItem(i);
			rows.append(row.getRank()).append(':').append(row.getUserSyncId()).append(':').append(row.getPlanFulfilment())
					.append(':').append(row.getPlanFulfilmentTrend()).append(' ');
		}
		return rows.toString();
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(FriendsActivity activity) {
		// The events go to the LeaderboardListView wrapper rather than its inner list, so the
		// wrapper's own pull handling sees them.
		View list = list(activity);
		long time = SystemClock.uptimeMillis();
		// The finger goes down at y 10, moves through 60 to 500 at a fixed x of 100, and lifts at
		// 500: a 490-pixel drag downward, all stamped with the same time.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] ys = { 10, 60, 500, 500 };
		for (int i = 0; i < actions.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time, actions[i], 100, ys[i], 0));
		}
	}
}
