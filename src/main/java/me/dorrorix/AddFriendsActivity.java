/*
 * Shows the signed-in Facebook user's friends, sorted by name and filtered by the search box, and
 * attaches the app user ids that go with each friend. Once sign-in completes, getFriends requests
 * the user and the friend list. It fills the shared addFriends list on the UI thread and then,
 * still on the callback's thread, sends the friends' Facebook ids to the server. findFriend
 * matches each server answer to a list entry, and setFilteredFriendUserIds checks local friendship
 * rows to either mark the friend pending or keep only ids with no row. Each change to addFriends
 * is followed by notifyDataSetChanged, which posts the empty-view toggle and adapter refresh to
 * the UI thread.
 */
package me.dorrorix;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import me.dorrorix.components.listview.AmazingListView;
import me.dorrorix.facebook.FacebookActivity;
import me.dorrorix.facebook.FacebookClient;
import me.dorrorix.facebook.FacebookIdRequestListener;
import me.dorrorix.facebook.FacebookRequestListener;
import me.dorrorix.friends.AddFriendsListAdapter;
import me.dorrorix.friends.BasicFriendData;
import me.dorrorix.friends.IBasicFriendData;
import me.dorrorix.provider.client.NetworkUtilities;
import me.dorrorix.provider.models.Friendship;
import me.dorrorix.util.JSONUtils;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsActivity extends FacebookActivity {

    private static final String TAG = AddFriendsActivity.class.getSimpleName();

    /**
     * Shared with addFriendsAdapter, which shows and filters it; entries are added only inside a
     * runnable on the UI thread, and findFriend later reads them from the request callback's
     * thread.
     */
    private final List<IBasicFriendData> addFriends = new ArrayList<IBasicFriendData>();
    private ContentResolver resolver;
    private SharedPreferences preferences;
    private AddFriendsListAdapter addFriendsAdapter;
    private final TextWatcher searchTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        // Each edit reruns the adapter's filter with the whole current text of the search box.
        public void afterTextChanged(Editable s) {
            addFriendsAdapter.getFilter().filter(s.toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.add_friends_activity);

        addFriendsAdapter = new AddFriendsListAdapter(this, addFriends);
        AmazingListView addFriendsList = (AmazingListView) findViewById(R.id.connectWithFriendsList);
        addFriendsList.setPinnedHeaderView(LayoutInflater.from(this).inflate(
                R.layout.item_composer_header, addFriendsList, false));
        addFriendsList.setAdapter(addFriendsAdapter);

        final EditText findFriendEditText = (EditText) findViewById(R.id.findFriendEditText);
        findFriendEditText.addTextChangedListener(searchTextWatcher);

        resolver = getContentResolver();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The friend lookup starts only when onSignInComplete fires on the client built by
        // createFacebookClient.
        getFacebookClient().signIn();
    }

    @Override
    protected FacebookClient createFacebookClient() {
        // The client receives the preferences field as it is when this method runs; its sign-in
        // callback starts the whole friend lookup.
        return new FacebookClient(this, preferences) {

            @Override
            protected void onSignInComplete() {
                getFriends();
            }
        };
    }

    private void getFriends() {
        // The "me" result is handled by FacebookIdRequestListener with the preferences and
        // resolver; nothing here waits for it.
        getFacebookClient().request("me", new FacebookIdRequestListener(preferences, resolver));
        getFacebookClient().request("me/friends", new FacebookRequestListener() {
            @Override
            public void onComplete(String response, Object state) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray arr = json.getJSONArray("data");

                    JSONArray facebookIds = new JSONArray();
                    // TreeMap keeps names sorted, so friends appear alphabetically; two friends
                    // with the same name collapse into one entry holding the later id, while
                    // facebookIds still lists both.
                    SortedMap<String, Long> friendNames = new TreeMap<String, Long>();

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject friend = arr.getJSONObject(i);
                        // Each id is wrapped as {facebook_id: id}, the shape mapFacebookIds sends
                        // to the server.
                        JSONObject facebookId = new JSONObject();
                        facebookId.put("facebook_id", friend.getLong("id"));

                        facebookIds.put(facebookId);
                        friendNames.put(friend.getString("name"), friend.getLong("id"));
                    }

                    final List<IBasicFriendData> loadedFriends = new ArrayList<IBasicFriendData>();
                    for (Map.Entry<String, Long> friend : friendNames.entrySet()) {
                        loadedFriends.add(new BasicFriendData(friend.getKey(), friend.getValue()));
                    }
                    // The latch holds this thread until the UI thread has copied loadedFriends
                    // into addFriends, so mapFacebookIds and findFriend see the full list.
                    final CountDownLatch friendsAdded = new CountDownLatch(1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addFriends.addAll(loadedFriends);
                            friendsAdded.countDown();
                        }
                    });
                    // Posted after the addAll runnable, so in the UI thread's queue the list is
                    // filled before the empty view and adapter are refreshed.
                    notifyDataSetChanged();
                    friendsAdded.await();
                    mapFacebookIds(facebookIds);
                } catch (JSONException e) {

                } catch (ClientProtocolException e) {

                } catch (IOException e) {
                } catch (OperationCanceledException e) {
                } catch (AuthenticatorException e) {
                } catch (InterruptedException e) {
                }
            }
        });
    }

    /**
     * Hops to the UI thread, so it can be called from the request callback; the android.R.id.empty
     * layout is visible only while addFriends is empty.
     */
    private void notifyDataSetChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (addFriends.size() > 0) {
                    final LinearLayout emptyList = ((LinearLayout) AddFriendsActivity.this.findViewById(android.R.id.empty));
                    emptyList.setVisibility(View.GONE);
                } else {
                    final LinearLayout emptyList = ((LinearLayout) AddFriendsActivity.this.findViewById(android.R.id.empty));
                    emptyList.setVisibility(View.VISIBLE);
                }
                addFriendsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Circular search that starts at startAt wrapped into range and visits each entry once; with 5
     * entries and startAt 7 it checks 2, 3, 4, 0, 1 and returns null if none has the id.
     */
    private IBasicFriendData findFriend(long facebookId, int startAt) {
        final int size = addFriends.size();

        startAt = (startAt) % size;
        for (int i = 0; i < size; i++) {
            if (addFriends.get(startAt).getFacebookId() == facebookId) {
                return addFriends.get(startAt);
            }
            startAt = (startAt + 1) % size;
        }
        return null;
    }

    /**
     * Does nothing unless an account name is stored. The auth token call blocks, so this must run
     * off the UI thread; each returned {facebook_id, ids} entry gets its user ids attached before
     * one final refresh.
     */
    private void mapFacebookIds(JSONArray facebookIds) throws OperationCanceledException,
            AuthenticatorException, IOException, JSONException {
        String email = preferences.getString("account_name", null);
        if (email != null) {
            Account account = new Account(email, "me.dorrorix");
            String authtoken = AccountManager.get(this).blockingGetAuthToken(account, "me.dorrorix", true);

            JSONArray result = NetworkUtilities.postJSONArray("https://api.example/dorrorix/users/map_facebook_ids.json", account, authtoken, facebookIds, this);
            for (int i = 0; i < result.length(); i++) {
                JSONObject friend = result.getJSONObject(i);
                // The result index doubles as the search start, so results in the same order as
                // the list match on the first check.
                IBasicFriendData data = findFriend(friend.getLong("facebook_id"), i);

                if (data != null) {
                    setFilteredFriendUserIds(data, friend.getJSONArray("ids"));
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Friendship rows are grouped by the unordered pair of users, so each pair counts once, and
     * HAVING keeps only pairs involving the id being checked. If the first such pair has a highest
     * state_id of 0, the friend is marked pending and its ids stay unset; otherwise ids with a
     * pair are dropped and the rest stored.
     */
    private void setFilteredFriendUserIds(IBasicFriendData friend, JSONArray friendUserIds) {
        List<Integer> mappedIds = JSONUtils.arrayToIntegerList(friendUserIds);

        Friendship friendship = new Friendship();
        friendship.setGroupBy(new String[] {
                "MIN(user_id, friend_id)",
                "MAX(user_id, friend_id)"
        });
        for (int i = 0; i < mappedIds.size(); i++) {
            friendship.setHaving("user_id = " + String.valueOf(mappedIds.get(i)) + " OR friend_id = " + String.valueOf(mappedIds.get(i)));
            friendship.query(resolver, new String[] {"MAX(state_id) AS state_id"}, null);
            // Example: ids [4, 9] where 4 has a pair with highest state_id 2 and 9 has none: 4 is
            // removed and setUserIds gets [9].
            if (friendship.moveToFirst()) {
                if (friendship.getInt("state_id") == 0) {
                    friend.setPending();
                    // Closed here because the return skips the close at the loop's end.
                    friendship.close();
                    return;
                }
                // remove(int) drops by position, not value; stepping i back keeps the id that
                // shifted into this slot from being skipped.
                mappedIds.remove(i);
                i--;
            }
            friendship.close();
        }
        friend.setUserIds(mappedIds);
    }
}
