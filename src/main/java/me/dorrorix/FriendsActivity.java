/*
 * Shows the signed-in user's followed users as a ranked leaderboard, plus a slider and popup for
 * pending friend requests. onCreate wires the list, its pinned header and footer, the add-friends
 * header row, pull-to-refresh syncing and a sync-completed broadcast receiver. onResume switches
 * between a sample list for signed-out users and the real list, and registers content observers
 * that onPause removes again. reloadPlanFulfilment fills two maps, getFriendsQueue turns the user
 * rows into entries whose trend comes from those maps, and reloadFriends drains the queue into the
 * shared list while assigning ranks and finding the current user's position. syncRequestId links a
 * requested sync to its completion broadcast.
 */
package me.dorrorix;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import me.dorrorix.components.listview.LeaderboardListView;
import me.dorrorix.friends.BasicFriendData;
import me.dorrorix.friends.FriendData;
import me.dorrorix.friends.FriendDataComparator;
import me.dorrorix.friends.FriendsListAdapter;
import me.dorrorix.friends.IBasicFriendData;
import me.dorrorix.friends.IFriendData;
import me.dorrorix.friends.PendingRequestsListAdapter;
import me.dorrorix.provider.models.DailySummary;
import me.dorrorix.provider.models.Friendship;
import me.dorrorix.provider.models.User;
import me.dorrorix.provider.syncadapter.SyncAdapter;
import me.dorrorix.util.MetricsHelper;
import me.dorrorix.util.ServiceStatus;

/**
 * Displays currently followed users, emulating a leaderboard ranked by plan fulfilment.
 */
public class FriendsActivity extends ListActivity {
    private LeaderboardListView friendsListView;
    private View header;
    private View footer;
    /**
     * Backing list handed to the adapter in onCreate; it is cleared and refilled in place, and
     * notifyDataSetChanged must follow each change for the list to show it.
     */
    private final List<IFriendData> friends = new ArrayList<>();
    private FriendsListAdapter friendsListAdapter;
    /**
     * Plan fulfilment per user sync id; previousPlanFulfilment holds the earlier value that
     * getFriendsQueue compares against to derive each trend.
     */
    private final Map<Integer, Integer> planFulfilment = new HashMap<>();
    private final Map<Integer, Integer> previousPlanFulfilment = new HashMap<>();
    private PopupWindow friendRequestsPopUp;

    /**
     * Id of the sync in flight, or 0 when none; onRefresh only requests a new sync while this is
     * 0.
     */
    private long syncRequestId;
    private final BroadcastReceiver syncCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the broadcast for the sync this activity requested ends the refresh indicator;
            // resetting the id to 0 lets the next pull request another sync.
            if (syncRequestId == intent.getLongExtra("sync_request_id", 0L)) {
                friendsListView.onRefreshComplete();
                syncRequestId = 0;
            }
        }
    };
    /**
     * Indicate whether the current view is a friends view or whether it's a default view
     */
    private boolean mFriendsView = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.friends_activity);

        if (findViewById(R.id.friendRequestsSlider) != null) {
            ((LinearLayout) findViewById(R.id.friendRequestsSlider))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initiatePopupWindow();
                        }
                    });
        }

        friendsListAdapter = new FriendsListAdapter(this, friends);
        // The cast assumes the list view's tag holds the LeaderboardListView that wraps it.
        friendsListView = (LeaderboardListView) getListView().getTag();

        LayoutInflater inflater = getLayoutInflater();
        ViewGroup addFriendsHeader = (ViewGroup) inflater.inflate(
                R.layout.report_header_item, friendsListView.getRefreshableView(), false);
        ((TextView) addFriendsHeader.findViewById(R.id.headerText)).setText(
                getString(R.string.friend_add_friends));
        addFriendsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ServiceStatus.isNetworkConnected(FriendsActivity.this)) {
                    startActivity(new Intent(FriendsActivity.this, AddFriendsActivity.class));
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(FriendsActivity.this).
                            setMessage(R.string.cannot_add_friends_network_unavailable).
                            setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create();
                    alertDialog.show();
                }
            }
        });
        // Passing false as isSelectable keeps the add-friends row out of item selection; it reacts
        // through its own click listener.
        friendsListView.getRefreshableView().addHeaderView(addFriendsHeader, null, false);
        // Prevent list items from taking focus away from the ListView item.
        friendsListView.getRefreshableView().setItemsCanFocus(false);
        friendsListView.setAdapter(friendsListAdapter);
        registerForContextMenu(friendsListView);

        header = LayoutInflater.from(this).inflate(
                R.layout.friends_list_item_header, friendsListView, false);
        footer = LayoutInflater.from(this).inflate(
                R.layout.friends_list_item_footer, friendsListView, false);
        // The header and footer are inflated once here and reconfigured by reloadFriends after
        // each rebuild.
        friendsListView.setPinnedViews(header, footer);

        // The maps must be filled before reloadFriends, which reads them when building entries;
        // the selection below uses the pinned position that reloadFriends sets.
        reloadPlanFulfilment();
        reloadFriends();
        friendsListView.getRefreshableView().setSelection(friendsListAdapter.getPinnedItemPosition() - 1);

        // Registered on the application context and unregistered on the same context in onDestroy,
        // so it keeps receiving while the activity is paused.
        getApplicationContext().registerReceiver(
                syncCompletedReceiver, new IntentFilter("me.dorrorix.syncadapter.sync_completed_event"));


        final Account account = User.getCurrentUserAccount(this);
        friendsListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        setPullToRefreshLabels();
                        // A pull while a sync is already pending, or without a network, only
                        // closes the refresh indicator at once instead of stacking another
                        // request.
                        if (syncRequestId == 0 && ServiceStatus.isNetworkConnected(FriendsActivity.this)) {
                            syncRequestId = SyncAdapter.requestSync(
                                    account, true, true, new String[]{"friendships", "users",
                                            "daily_summaries", "reports"});
                        } else {
                            friendsListView.onRefreshComplete();
                        }
                    }
                });
    }

    /**
     * Offline, both labels show the network-unavailable text, so the user sees why a pull does
     * nothing.
     */
    private void setPullToRefreshLabels() {
        if (ServiceStatus.isNetworkConnected(this)) {
            friendsListView.setPullLabel(getString(R.string.pull_to_refresh_pull_label));
            friendsListView.setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
        } else {
            friendsListView.setPullLabel(getString(R.string.network_unavailable));
            friendsListView.setReleaseLabel(getString(R.string.network_unavailable));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Make sure that the user is logged in before showing this view.
        if (!User.isSignedIn(this)) {
            // Prevent reloading friends data if it is already loaded in the simplified view.
            if (mFriendsView) {
                ((LinearLayout) findViewById(R.id.friendsIntroLayout)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.mapOverlay)).setVisibility(View.VISIBLE);
                friendsListView.setEnabled(false);
                mFriendsView = false;
                // Clear the previous adapter items
                friends.clear();
                // Sample entries with fixed ranks and values fill the list behind the intro
                // overlay while no user is signed in.
                friends.add(new FriendData(0, "Alex Rivers", getResources().getDrawable(R.drawable.test_photo_boy_old), 1,
                        IFriendData.Trend.STATIONARY, 95, IFriendData.Color.AUTO, 1L));
                friends.add(new FriendData(0, "Mia Stone", getResources().getDrawable(R.drawable.test_photo_old), 2,
                        IFriendData.Trend.INCREASING, 90, IFriendData.Color.AUTO, 1L));
                friends.add(new FriendData(0, "Ben Harlow", getResources().getDrawable(R.drawable.test_photo), 3,
                        IFriendData.Trend.DECREASING, 87, IFriendData.Color.AUTO, 1L));
                // The flag set above keeps later signed-out resumes from rebuilding these entries.
                friendsListAdapter.notifyDataSetChanged();
                ((Button) findViewById(R.id.login)).setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(FriendsActivity.this, LoginActivity.class));
                    }
                });
            }
        } else {
            // The sample entries are cleared here and the real entries are rebuilt at once by
            // reloadFriends.
            if (!mFriendsView) {
                friends.clear();
                ((LinearLayout) findViewById(R.id.friendsIntroLayout)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.mapOverlay)).setVisibility(View.GONE);
                friendsListView.setEnabled(true);
                mFriendsView = true;
                reloadPlanFulfilment();
                reloadFriends();
            }

            // Observers are registered on every signed-in resume and removed in onPause, so they
            // only fire while the activity is in the foreground.
            showFriendRequestsNotification();
            getContentResolver().registerContentObserver(Friendship.CONTENT_URI, true, friendshipObserver);
            getContentResolver().registerContentObserver(User.CONTENT_URI, true, userObserver);
            getContentResolver().registerContentObserver(DailySummary.CONTENT_URI, true, dailySummaryObserver);

            setPullToRefreshLabels();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getContentResolver().unregisterContentObserver(friendshipObserver);
        getContentResolver().unregisterContentObserver(userObserver);
        getContentResolver().unregisterContentObserver(dailySummaryObserver);
    }

    @Override
    protected void onDestroy() {
        getApplicationContext().unregisterReceiver(syncCompletedReceiver);
        super.onDestroy();
    }

    /**
     * Both maps are keyed by user sync id; the numeric arguments are passed through unchanged to
     * DailySummary.
     */
    private void reloadPlanFulfilment() {
        DailySummary.reloadPlanFulfilment(7, 0, planFulfilment, getApplicationContext());
        DailySummary.reloadPlanFulfilment(8, 1, previousPlanFulfilment, getApplicationContext());
    }

    /**
     * Builds one entry per user row, queried in last-name then first-name order; rank is left at 0
     * and the photo null, because reloadFriends assigns ranks.
     */
    protected PriorityQueue<IFriendData> getFriendsQueue() {
        User friend = new User();
        friend.query(this, null, "lastname, firstname");
        // PriorityQueue rejects an initial capacity below 1.
        PriorityQueue<IFriendData> friendsQueue =
                new PriorityQueue<IFriendData>(Math.max(1, friend.getCount()), new FriendDataComparator());

        while (friend.moveToNext()) {
            int userSyncId = friend.getInt("sync_id");
            String lastname = friend.getString("lastname");
            if (lastname == null) {
                lastname = "";
            }

            // A row with sync id 0 and an empty or null last name is skipped as an empty
            // placeholder.
            if (userSyncId == 0 && lastname.equals("")) {
                // empty row
                continue;
            }
            // A user absent from either map counts as 0 there, so a user with no earlier value but
            // current 40 gets INCREASING.
            int previousPlanFulfilmentValue = 0;
            if (previousPlanFulfilment.containsKey(userSyncId)) {
                previousPlanFulfilmentValue = previousPlanFulfilment.get(userSyncId);
            }
            int planFulfilmentValue = 0;
            if (planFulfilment.containsKey(userSyncId)) {
                planFulfilmentValue = planFulfilment.get(userSyncId).intValue();
            }

            // Example: current 80 and previous 85 give DECREASING; equal values stay STATIONARY.
            IFriendData.Trend trend = IFriendData.Trend.STATIONARY;
            if (planFulfilmentValue < previousPlanFulfilmentValue) {
                trend = IFriendData.Trend.DECREASING;
            } else if (planFulfilmentValue > previousPlanFulfilmentValue) {
                trend = IFriendData.Trend.INCREASING;
            }

            IFriendData data = new FriendData(userSyncId, friend.getFullName(), null, 0, trend,
                    planFulfilmentValue, IFriendData.Color.AUTO, friend.getFacebookId());
            friendsQueue.add(data);
        }
        // The cursor is closed before returning; callers get only the queue.
        friend.close();
        return friendsQueue;
    }

    /**
     * Rebuilds the shared list from a fresh queue and finds the current user's position for
     * pinning; if that user is absent, the pinned position stays INVALID_POSITION.
     */
    public void reloadFriends() {
        int currentUserSyncId = User.getCurrentUserSyncId(this);
        PriorityQueue<IFriendData> friendsQueue = getFriendsQueue();

        friends.clear();
        friendsListAdapter.setPinnedItemPosition(AdapterView.INVALID_POSITION);
        int position = 0;
        // Starts at Integer.MAX_VALUE so the first polled entry always gets rank 1; this local
        // shadows the field of the same name.
        int planFulfilment = Integer.MAX_VALUE;
        int rank = 0;

        while (true) {
            IFriendData data = friendsQueue.poll();
            if (data == null) {
                break;
            }

            // Rank rises only on a strictly lower value, so ties share a rank: values 95, 90, 90,
            // 80 in poll order give ranks 1, 2, 2, 3.
            if (planFulfilment > data.getPlanFulfilment()) {
                planFulfilment = data.getPlanFulfilment();
                rank++;
            }

            // position counts entries already added, so it is the current user's index in the
            // list.
            if (data.getUserSyncId() == currentUserSyncId) {
                friendsListAdapter.setPinnedItemPosition(position);
            }

            data.setRank(rank);
            friends.add(data);
            ++position;
        }
        // The pinned views are reconfigured only after the pinned position is known.
        friendsListAdapter.configurePinnedHeader(header, 255);
        friendsListAdapter.configurePinnedHeader(footer, 255);

        // The adapter notification is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                friendsListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Counts pending requests sent to the current user and slides the request banner in or hides
     * it.
     */
    private void showFriendRequestsNotification() {
        int currentUserSyncId = User.getCurrentUserSyncId(this);
        Friendship friendship = new Friendship();
        // Grouping by the smaller and larger of the two ids treats both directions of a friendship
        // as one pair.
        friendship.setGroupBy(new String[]{
                "MIN(user_id, friend_id)",
                "MAX(user_id, friend_id)"});
        // With every state id in a pair at 0, diff_with_current_user_id is 0 only when some row's
        // friend_id equals the current user's sync id; for current id 12, a row with user 5,
        // friend 12 and state 0 gives |12 - 12| + 0 = 0.
        friendship.setHaving("diff_with_current_user_id = 0 AND max_state_id = 0");
        friendship.query(
                getContentResolver(),
                new String[]{
                        "MAX(state_id) AS max_state_id",
                        "MIN(ABS(friend_id - " + currentUserSyncId
                                + ") + state_id) AS diff_with_current_user_id"},
                null);

        final int count = friendship.getCount();
        friendship.close();
        // UI updates are posted because friendshipObserver calls this method from onChange, which
        // with a null Handler runs off the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.requestNumber)).setText(String.valueOf(count));
                final ViewGroup layout = (ViewGroup) findViewById(R.id.friendRequestsSlider);
                if (count > 0) {
                    Animation slideOutAnimation = new TranslateAnimation(0, 0, -100, 0);
                    slideOutAnimation.setDuration(1000);
                    slideOutAnimation.setInterpolator(new DecelerateInterpolator());
                    layout.startAnimation(slideOutAnimation);
                } else if (friendRequestsPopUp != null) {
                    friendRequestsPopUp.dismiss();
                }
                layout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Slides the banner up and sets it to GONE only when the animation ends, so it stays visible
     * while moving.
     */
    private void hideFriendsRequestNotification(){
        final ViewGroup layout = (ViewGroup) findViewById(R.id.friendRequestsSlider);
        Animation slideOutAnimation = new TranslateAnimation(0, 0, 0, -100);
        slideOutAnimation.setDuration(1000);
        slideOutAnimation.setInterpolator(new AccelerateInterpolator());
        layout.startAnimation(slideOutAnimation);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the pending-request list in a focusable popup sized by MetricsHelper; any exception is
     * printed and swallowed, leaving no popup.
     */
    private void initiatePopupWindow() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.friends_pending_requests_popup,
                    (ViewGroup) findViewById(R.id.pendingRequestPopUpWindow));
            ListView friendRequestList = (ListView) layout.findViewById(R.id.pendingRequestsList);
            initializeFriendRequestList(friendRequestList);
            friendRequestsPopUp = new PopupWindow(
                    layout, MetricsHelper.getWidth(), MetricsHelper.getHeight(), true);

            friendRequestsPopUp.showAtLocation(layout, Gravity.CENTER, 0, 0);
            Button doneButton = (Button) layout.findViewById(R.id.done);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Done closes the popup and also hides the banner, even if requests are still
                    // pending.
                    friendRequestsPopUp.dismiss();
                    hideFriendsRequestNotification();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Summary changes alter plan fulfilment values, so both maps are reloaded before the list is
     * rebuilt; the work is posted to the UI thread because the null Handler delivers onChange off
     * it.
     */
    private final ContentObserver dailySummaryObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadPlanFulfilment();
                    reloadFriends();
                }
            });
        }
    };

    /**
     * User changes affect only names and membership, so the maps are kept and just the list is
     * rebuilt.
     */
    private final ContentObserver userObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadFriends();
                }
            });
        }
    };

    /**
     * Friendship changes affect only the pending-request count; showFriendRequestsNotification
     * posts its own UI work.
     */
    private final ContentObserver friendshipObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            showFriendRequestsNotification();
        }
    };

    /**
     * Fills the popup list with the same pending pairs as the banner count, ordered by friend
     * name, one BasicFriendData per pair.
     */
    private void initializeFriendRequestList(ListView pendingList) {
        List<IBasicFriendData> pendingRequests = new ArrayList<>();
        int currentUserSyncId = User.getCurrentUserSyncId(this);

        final Friendship friendship = new Friendship();
        friendship.setGroupBy(new String[]{
                "MIN(user_id, friend_id)",
                "MAX(user_id, friend_id)"});
        friendship.setHaving("diff_with_current_user_id = 0 AND max_state_id = 0");
        // NOT (friend_id - current id) is 1 only on the row addressed to the current user, so the
        // MAX picks that row's _id: rows 40 (friend 12) and 41 (friend 5) with current id 12 give
        // MAX(40, 0) = 40.
        friendship.query(
                getContentResolver(),
                new String[]{
                        "MAX(state_id) AS max_state_id",
                        "MIN(ABS(friend_id - " + currentUserSyncId
                                + ") + state_id) AS diff_with_current_user_id",
                        "MAX((NOT friend_id - " + currentUserSyncId
                                + ") * _id) AS _id"},
                "friend_name");

        // Each pair needs a second query by row id to read the name and Facebook id of that
        // request row.
        while (friendship.moveToNext()) {
            Friendship request = new Friendship();
            request.setId(friendship.getInt("_id"));
            request.query(getContentResolver(),
                    new String[]{"friend_name", "friend_facebook_id"}, null);
            // The entry's id is the friendship row id, not a user sync id.
            pendingRequests.add(new BasicFriendData(
                    friendship.getInt("_id"),
                    request.getString("friend_name"),
                    request.getLong("friend_facebook_id")));
            request.close();

        }
        friendship.close();

        PendingRequestsListAdapter friendsRequestsAdapter =
                new PendingRequestsListAdapter(FriendsActivity.this, pendingRequests);
        pendingList.setAdapter(friendsRequestsAdapter);
    }

    // These are the IDs used for Context Menu
    private final int UNFRIEND_MENU_ITEM = Menu.NONE;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The context menu is built only for the leaderboard list; the row id is treated as a user
        // sync id, so the current user's own row gets no menu.
        if (v.getId() == R.id.list) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            if (info.id != User.getCurrentUserSyncId(this)) {
                User user = new User();
                // The selection string is built from the numeric row id.
                user.setSelection("sync_id = " + info.id);
                user.query(this);

                menu.setHeaderTitle(user.getFullName());
                user.close();
                menu.add(Menu.NONE, UNFRIEND_MENU_ITEM, Menu.NONE, R.string.friend_unfriend);
            }
        }
    }

    /**
     * Only the unfriend item is handled here; any other item goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean handled;
        switch (item.getItemId()) {
            case UNFRIEND_MENU_ITEM:
                unfriend(info.id);
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Deletes the local friendship rows for the given user sync id and requests a sync to send the
     * change; does nothing without a current user or when the id is the user's own.
     */
    private void unfriend(long id) {
        User currentUser =
                User.getCurrentUser(this, new String[]{"email", "sync_id"});
        if (currentUser == null || id == currentUser.getInt("sync_id")) {
            return;
        }

        // Trigger showing refreshing progress bar. The listener that's called when the refresh is
        // complete dismisses this.
        friendsListView.setRefreshing(true);

        // Remove the friendships between these two users
        Friendship friendship = new Friendship();
        // The selection matches every row where that id appears as user or friend.
        friendship.setSelection(
                "user_id = " + id + " OR friend_id = " + id);
        friendship.delete(this);

        // And sync with the server
        Account account = new Account(currentUser.getEmail(), "me.dorrorix");
        // Storing the request id lets syncCompletedReceiver end the refresh indicator started
        // above.
        syncRequestId = SyncAdapter.requestSync(account, true, true, new String[0]);

        currentUser.close();
    }
}
