/*
 * Checks the friends screen against the server that ServerTest's helpers drive. Two accounts are
 * registered, bob's record gets a Facebook id, ann signs in and syncs, and a fake Facebook session
 * lists two friends. The screen must offer Add for bob, who uses the app, and Invite for the
 * other. Pressing Add and running the requested sync must store ann's Facebook id on the server
 * and leave bob a request carrying ann's user id and username. Reopening the screen then shows
 * that button as requested and disabled.
 */
package me.dorrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.android.Facebook;

import java.util.LinkedHashMap;
import java.util.Map;

import me.dorrorix.friends.IBasicFriendData;
import me.dorrorix.provider.client.NetworkUtilities;
import me.dorrorix.provider.models.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddFriendsActivityTest extends ServerTest {

	@Test
	public void facebookFriendsWhoUseTheAppCanBeAskedAndTheySeeTheRequest() throws Exception {
		long ann = register("ann@example.org", "annie", "secret1");
		long bob = register("bob@example.org", "bobby", "secret2");
		upload("bob@example.org", "secret2", "users_sync", new JSONObject().put("id", bob).put("facebook_id", 777L));
		Account account = signIn("ann@example.org", "secret1");
		sync(account, new Bundle());
		Map<Long, String> facebookFriends = new LinkedHashMap<Long, String>();
		facebookFriends.put(888L, "Carl Moss");
		facebookFriends.put(777L, "Bob Lee");
		Facebook.setUser("ann-token", 555L, "Ann", facebookFriends);

		ListView list = open();
		// Bob is listed before Carl though put into the map after him, so friends who use the app
		// come first; open() relies on this when it waits for row 0 to be registered.
		assertEquals("Bob Lee:Add Carl Moss:Invite ", rows(list));
		// Waits until the current user's row holds the session's id 555 before pressing Add.
		waitFor(() -> facebookId() == 555L);
		list.getAdapter().getView(0, null, list).findViewById(R.id.addFriendButton).performClick();
		runRequestedSync(account);
		assertEquals(555L, server.rows("users").get(ann).getLong("facebook_id"));
		// Reads bob's friendship feed as bob, updated since the epoch, so ann's request must be
		// its first row, and its state must be 0.
		JSONObject request = NetworkUtilities.getJSONObjects("https://server.example/dorrorix/friendships.json?sync=0&updated=1970-01-01T00:00:00",
				new Account("bob@example.org", "me.dorrorix"), "secret2", context).getJSONObject(0);
		assertEquals(ann, request.getLong("user_id"));
		assertEquals(0, request.getInt("state_id"));
		assertEquals("annie", request.getString("username"));

		list = open();
		Button requested = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.addFriendButton);
		assertEquals(context.getString(R.string.friendship_requested), requested.getText().toString());
		assertFalse(requested.isEnabled());
	}

	/** Opens the screen and waits until the server has told which friends use the app. */
	private ListView open() throws Exception {
		final ListView list = (ListView) Robolectric.buildActivity(AddFriendsActivity.class).setup().get()
				.findViewById(R.id.connectWithFriendsList);
		// The adapter fills in asynchronously, so the wait ends only once a first row exists and
		// is marked registered.
		waitFor(() -> list.getAdapter().getCount() > 0 && ((IBasicFriendData) list.getAdapter().getItem(0)).isRegistered());
		return list;
	}

	private long facebookId() {
		User user = User.getCurrentUser(context, new String[] { "facebook_id" });
		// The user is closed even when reading its Facebook id throws.
		try {
			return user.getFacebookId();
		} finally {
			user.close();
		}
	}

	/** Each row's name and its button's word. */
	private static String rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.append(((IBasicFriendData) adapter.getItem(i)).getName()).append(':')
					.append(((Button) adapter.getView(i, null, list).findViewById(R.id.addFriendButton)).getText()).append(' ');
		}
		return rows.toString();
	}
}
