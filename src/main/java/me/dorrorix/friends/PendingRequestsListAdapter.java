/*
 * Lists incoming friend requests with accept and decline buttons. getView fills each row's name
 * and photo and tags both buttons with the request, so two shared listeners know which entry was
 * tapped. Each listener saves a Friendship carrying the request's friendship id and a new state (1
 * to accept, 2 to decline), removes the entry, refreshes the list and requests a sync of
 * friendships, users and daily summaries.
 */
package me.dorrorix.friends;

import android.accounts.Account;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.dorrorix.R;
import me.dorrorix.imageloader.FileHelper;
import me.dorrorix.imageloader.ImageDownloader;
import me.dorrorix.imageloader.ImageLoader;
import me.dorrorix.provider.models.Friendship;
import me.dorrorix.provider.models.User;
import me.dorrorix.provider.syncadapter.SyncAdapter;

public class PendingRequestsListAdapter extends ArrayAdapter<IBasicFriendData> {
    private final Context context;
    private final ImageLoader imageLoader;

    public PendingRequestsListAdapter(Context context, List<IBasicFriendData> requestsData) {
        // ArrayAdapter inflates this layout and puts the item's toString into connectFriendName,
        // which getView then overwrites with the name.
        super(context, R.layout.friends_request_list_item, R.id.connectFriendName, requestsData);
        this.context = context;
        FileHelper fileHelper = new FileHelper(context.getExternalFilesDir(null), context.getFilesDir(), "images");
        this.imageLoader = new ImageLoader(fileHelper, new ImageDownloader(fileHelper), context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent handles inflation or reuse of convertView.
        View v = super.getView(position, convertView, parent);
        IBasicFriendData request = getItem(position);
        ((TextView) v.findViewById(R.id.connectFriendName)).setText(request.getName());
        imageLoader.displayImage(User.facebookProfilePictureUrl(request.getFacebookId()), (ImageView) v.findViewById(R.id.photo));

        final Button acceptRequestButton = (Button) v.findViewById(R.id.acceptFriendRequest);
        acceptRequestButton.setTag(request);
        acceptRequestButton.setOnClickListener(acceptRequestListener);

        final Button declineRequestButton = (Button) v.findViewById(R.id.declineFriendRequest);
        declineRequestButton.setTag(request);
        declineRequestButton.setOnClickListener(declineRequestListener);
        return v;
    }

    private final View.OnClickListener acceptRequestListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final IBasicFriendData request = (IBasicFriendData) v.getTag();
            Friendship friendship = new Friendship();
            // The Friendship is built with only the request's id and new state before it is saved.
            friendship.setId(request.getFriendshipId());
            friendship.set("state_id", 1);
            friendship.save(context);
            // The request is removed from the adapter's list so the row disappears right away.
            PendingRequestsListAdapter.this.remove(request);
            PendingRequestsListAdapter.this.notifyDataSetChanged();
            requestSync();
        }
    };

    private void requestSync() {
        // Only the email column is needed, to name the sync account. Nothing is synced when there
        // is no current user.
        User user = User.getCurrentUser(context, new String[] { "email" });
        if (user != null) {
            user.clearLastUpdated(context);
            Account account = new Account(user.getEmail(), "me.dorrorix");
            SyncAdapter.requestSync(account, false, false, new String[] { "friendships", "users", "daily_summaries" });
            user.close();
        }
    }

    private final View.OnClickListener declineRequestListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final IBasicFriendData request = (IBasicFriendData) v.getTag();
            Friendship friendship = new Friendship();
            friendship.setId(request.getFriendshipId());
            friendship.set("state_id", 2);
            friendship.save(context);
            PendingRequestsListAdapter.this.remove(request);
            PendingRequestsListAdapter.this.notifyDataSetChanged();
            requestSync();
        }
    };
}
