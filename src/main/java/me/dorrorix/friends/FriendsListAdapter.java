/*
 * Backs a leaderboard of friends, with one row per entry in the constructor's list, in that list's
 * order. getLeaderboardView and configurePinnedHeader both fill views through setupListItem, so
 * the pinned header looks like a row. The position set by setPinnedItemPosition, -1 for none,
 * decides which row gets the highlighted rank bubble and which entry the header copies. Pictures
 * come from the entry's drawable when present, otherwise from the Facebook profile URL via the
 * image loader.
 */
package me.dorrorix.friends;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import me.dorrorix.R;
import me.dorrorix.components.listview.LeaderboardAdapter;
import me.dorrorix.imageloader.FileHelper;
import me.dorrorix.imageloader.ImageDownloader;
import me.dorrorix.imageloader.ImageLoader;
import me.dorrorix.provider.models.User;

public class FriendsListAdapter extends LeaderboardAdapter {
    private final ImageLoader imageLoader;
    private final LayoutInflater inflater;
    private final List<IFriendData> friends;
    /**
     * -1 means nothing is pinned, and configurePinnedHeader then leaves the header untouched.
     */
    private int pinnedItemPosition = -1;

    public FriendsListAdapter(Context context, List<IFriendData> simpleFriendsData) {
        super();

        friends = simpleFriendsData;

        FileHelper fileHelper = new FileHelper(context.getExternalFilesDir(null), context.getFilesDir(), "images");
        this.imageLoader = new ImageLoader(fileHelper, new ImageDownloader(fileHelper), context);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public IFriendData getItem(int i) {
        // Positions past the end are clamped to the last entry. For example, with 5 entries,
        // position 7 reads index 4.
        if (i >= getCount()) i = getCount() - 1;
        return friends.get(i);
    }

    @Override
    public long getItemId(int i) {
        if (i >= getCount()) i = getCount() - 1;
        // The user sync id serves as the id, so it follows the friend rather than the position.
        return friends.get(i).getUserSyncId();
    }

    @Override
    public View getLeaderboardView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.friends_list_item, parent, false);
        }

        IFriendData data = getItem(position);
        setupListItem(convertView, position, data);

        return convertView;
    }

    private void setupListItem(View convertView, int position, IFriendData data) {

        ((TextView) convertView.findViewById(R.id.rank)).setText(String.valueOf(data.getRank()));
        // Ranks of three digits or more get a smaller text size.
        if (data.getRank() >= 100) {
            ((TextView) convertView.findViewById(R.id.rank)).setTextSize(18);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(data.getName());

        // The neutral arrow is the default for STATIONARY and any other value.
        int trend = R.drawable.arrow_neutral;
        if (data.getPlanFulfilmentTrend() == IFriendData.Trend.INCREASING) {
            trend = R.drawable.arrow_up;
        }
        else if (data.getPlanFulfilmentTrend() == IFriendData.Trend.DECREASING) {
            trend = R.drawable.arrow_down;
        }
        ((ImageView) convertView.findViewById(R.id.trend)).setImageResource(trend);
        ((TextView) convertView.findViewById(R.id.progress)).setText(String.valueOf(data.getPlanFulfilment()) + " %");

        // A supplied drawable takes precedence over the downloaded profile picture.
        if (data.getPicture() == null) {
            imageLoader.displayImage(User.facebookProfilePictureUrl(data.getFacebookId()), (ImageView) convertView.findViewById(R.id.photo));
        }
        else {
            ((ImageView) convertView.findViewById(R.id.photo)).setImageDrawable(data.getPicture());
        }

        // Both branches set all three views, so a recycled row never keeps the highlight of
        // another row.
        if (position == getPinnedItemPosition()) {
            ((RelativeLayout) convertView.findViewById(R.id.rankBackground)).setBackgroundResource(R.drawable.bubble_blue);
            ((TextView) convertView.findViewById(R.id.hash)).setTextColor(Color.WHITE);
            ((TextView) convertView.findViewById(R.id.rank)).setTextColor(Color.WHITE);
        }
        else {
            ((RelativeLayout) convertView.findViewById(R.id.rankBackground)).setBackgroundResource(R.drawable.bubble_gray_progressbar);
            ((TextView) convertView.findViewById(R.id.hash)).setTextColor(Color.rgb(5, 124, 181));
            ((TextView) convertView.findViewById(R.id.rank)).setTextColor(Color.rgb(5, 124, 181));
        }
    }

    @Override
    public void setPinnedItemPosition(int position) {
        pinnedItemPosition = position;
    }

    @Override
    public int getPinnedItemPosition() {
        return pinnedItemPosition;
    }

    @Override
    public void configurePinnedHeader(View header, int alpha) {
        // The header is not redrawn when the list is empty or nothing is pinned.
        if ((getCount() == 0) || (getPinnedItemPosition() < 0)) {
            return;
        }
        // The header view is filled like a row, so it needs the same view ids as
        // friends_list_item.
        setupListItem(header, getPinnedItemPosition(), getItem(getPinnedItemPosition()));
    }
}
