/*
 * Feeds a sectioned list with pinned headers that shows people the user can add as friends or
 * invite. getItems lazily builds a cached ordering of either the full list or the last filter
 * result, with registered entries first, and records where the invite-only entries start. The
 * section methods read that boundary. notifyDataSetChanged drops the cache, and the Filter's
 * publishResults stores a new result and then calls it. Tapping the add button on a registered row
 * saves one friendship per user id, marks the entry pending and requests a sync.
 */
package me.dorrorix.friends;

import android.accounts.Account;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dorrorix.R;
import me.dorrorix.components.listview.AmazingAdapter;
import me.dorrorix.imageloader.FileHelper;
import me.dorrorix.imageloader.ImageDownloader;
import me.dorrorix.imageloader.ImageLoader;
import me.dorrorix.provider.models.Friendship;
import me.dorrorix.provider.models.User;
import me.dorrorix.provider.syncadapter.SyncAdapter;

public class AddFriendsListAdapter extends AmazingAdapter {
    private final Context context;
    private final ImageLoader imageLoader;
    private final LayoutInflater inflater;
    private final List<IBasicFriendData> friendsData;
    /**
     * Cached display order. Null means the next getItems call rebuilds it.
     */
    private List<IBasicFriendData> items;
    /**
     * Latest filter result. It stays null until the first build, which falls back to the
     * unfiltered friendsData.
     */
    private List<IBasicFriendData> filteredFriendsData;
    private final String[] sections;
    /**
     * Index of the first entry that is not registered, which equals the number of registered
     * entries. It is only current after getItems has rebuilt since the last reset.
     */
    private int firstInviteItemIndex;

    public AddFriendsListAdapter(Context context, List<IBasicFriendData> friendsData) {
        super();
        this.context = context;
        this.sections = new String[] { context.getString(R.string.friends_add_existing_users), context.getString(R.string.friends_invite) };
        FileHelper fileHelper = new FileHelper(context.getExternalFilesDir(null), context.getFilesDir(), "images");
        this.imageLoader = new ImageLoader(fileHelper, new ImageDownloader(fileHelper), context);
        this.friendsData = friendsData;
        inflater = LayoutInflater.from(context);
    }

    // Registered users come first, followed by the ones that can only be invited
    private List<IBasicFriendData> getItems() {
        // Rebuilding is a stable partition. For example, [A unregistered, B registered, C
        // unregistered, D registered] becomes [B, D, A, C] with the boundary at 2.
        if (items == null) {
            if (filteredFriendsData == null) {
                filteredFriendsData = friendsData;
            }
            items = new ArrayList<IBasicFriendData>(filteredFriendsData.size());
            firstInviteItemIndex = 0;
            for (int i = 0; i < filteredFriendsData.size(); i++) {
                if (filteredFriendsData.get(i).isRegistered()) {
                    // Registered entries are inserted at the boundary, which then moves up, so
                    // they keep their relative order ahead of the appended invite-only entries.
                    items.add(firstInviteItemIndex++, filteredFriendsData.get(i));
                }
                else {
                    items.add(filteredFriendsData.get(i));
                }
            }
        }
        return items;
    }

    private int getFirstInviteItemIndex() {
        // Called for its side effect, so the boundary matches the current items.
        getItems();
        return firstInviteItemIndex;
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing the cache makes the next getCount or getItem call re-partition the latest
        // filter result.
        items = null;
        super.notifyDataSetChanged();
    }

    private void addFriend(IBasicFriendData friendData) {
        // The user id stays 0 when there is no current user.
        User user = User.getCurrentUser(context, new String[] { "email", "sync_id" });
        int userId = 0;
        if (user != null) {
            userId = user.getInt("sync_id");
        }
        // Only registered rows get this listener, so each of their ids becomes a friendship saved
        // with state 0.
        List<Integer> ids = friendData.getUserIds();
        for (Integer id : ids) {
            Friendship friendship = new Friendship();
            friendship.set("user_id", userId);
            friendship.set("friend_id", id);
            friendship.set("state_id", 0);
            friendship.save(context);
        }
        // After setPending the id list is [0], which still counts as registered. The entry
        // therefore stays in the first section. The parent's notify is called so the cached order
        // is kept while the row redraws as requested.
        friendData.setPending();
        super.notifyDataSetChanged();
        if (user != null) {
            // The sync covers friendships and users for the current user's account. It is skipped
            // when there is no current user.
            user.clearLastUpdated(context);
            Account account = new Account(user.getEmail(), "me.dorrorix");
            SyncAdapter.requestSync(account, false, false, new String[] { "friendships", "users" });
            user.close();
        }
    }

    @Override
    public Object getItem(int position) {

        return getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever filtering reorders the rows.
        return position;
    }

    /**
     * No paging is done here.
     */
    @Override
    protected void onNextPageRequested(int page) {
    }

    @Override
    protected void bindSectionHeader(View v, int position, boolean displaySectionHeader) {
        // The header text is the title of the section that the position falls in.
        if (displaySectionHeader) {
            v.findViewById(R.id.header).setVisibility(View.VISIBLE);
            TextView lSectionTitle = (TextView) v.findViewById(R.id.header);
            lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
        }
        else {
            v.findViewById(R.id.header).setVisibility(View.GONE);
        }
    }

    private final View.OnClickListener addFriendListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final IBasicFriendData friendData = (IBasicFriendData) v.getTag();
            addFriend(friendData);
        }
    };

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent, boolean displaySectionHeaders) {
        // A recycled row is reused as is, so every branch below resets the button state.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.friends_connect_list_item, parent, false);
        }

        IBasicFriendData friendData = getItems().get(position);
        ((TextView) convertView.findViewById(R.id.connectFriendName)).setText(friendData.getName());
        imageLoader.displayImage(User.facebookProfilePictureUrl(friendData.getFacebookId()), (ImageView) convertView.findViewById(R.id.photo));
        Button addFriendButton = (Button) convertView.findViewById(R.id.addFriendButton);
        // There are three states. Pending disables the button. Registered enables "add" with the
        // shared listener. Anything else shows "invite" with the listener removed, so a recycled
        // row cannot trigger an add.
        if (friendData.isPending()) {
            addFriendButton.setEnabled(false);
            addFriendButton.setText(R.string.friendship_requested);
        }
        else if (friendData.isRegistered()) {
            addFriendButton.setEnabled(true);
            addFriendButton.setText(R.string.friend_add);
            // The tag carries the entry to the shared listener.
            addFriendButton.setTag(friendData);
            addFriendButton.setOnClickListener(addFriendListener);
        }
        else {
            addFriendButton.setEnabled(true);
            addFriendButton.setText(R.string.friend_invite);
            addFriendButton.setOnClickListener(null);
        }
        return convertView;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView lSectionHeader = (TextView) header;
        lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
    }

    @Override
    public int getPositionForSection(int section) {
        // Section 0 starts at position 0 and section 1 starts at the boundary. With no registered
        // entries, both sections start at 0.
        return (section == 0) ? 0 : getFirstInviteItemIndex();
    }

    @Override
    public int getSectionForPosition(int position) {
        // With a boundary of 2, positions 0 and 1 map to section 0 and position 2 onward maps to
        // section 1.
        return (position >= getFirstInviteItemIndex()) ? 1 : 0;
    }

    @Override
    public String[] getSections() {
        return sections;
    }

    private List<IBasicFriendData> getFilteredResults(CharSequence nameFilter) {
        // The quoted pattern treats the typed text literally, and find() makes it a
        // case-insensitive substring match. An empty constraint matches every name. Filtering
        // always starts from the full friendsData, never from the previous result.
        Pattern pattern = Pattern.compile(Pattern.quote(nameFilter.toString()), Pattern.CASE_INSENSITIVE);
        List<IBasicFriendData> friendsFiltered = new ArrayList<IBasicFriendData>();
        for (IBasicFriendData friendData : friendsData) {
            Matcher matcher = pattern.matcher(friendData.getName());
            if (matcher.find()) {
                friendsFiltered.add(friendData);
            }
        }
        return friendsFiltered;
    }

    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android's Filter runs performFiltering off the UI thread and publishResults on
                // it, so the shared fields change only on the UI thread.
                filteredFriendsData = (List<IBasicFriendData>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<IBasicFriendData> filteredResults = getFilteredResults(constraint);
                FilterResults results = new FilterResults();
                results.values = filteredResults;
                return results;
            }
        };
        return filter;
    }
}
