/*
 * Holds one leaderboard row: name, picture, rank, plan fulfilment with its trend, color, Facebook
 * id and sync id. Rank is the only field that can change after construction.
 */
package me.dorrorix.friends;

import android.graphics.drawable.Drawable;

public class FriendData implements IFriendData {
    private final String name;
    private int rank;
    private final Trend trend;
    private final int planFulfilment;
    private final Drawable picture;
    private final Color color;
    private final long facebookId;
    /**
     * FriendsListAdapter uses this as the row's item id.
     */
    private final int userSyncId;

    public FriendData(int userSyncId, String name, Drawable picture, int rank, Trend trend, int planFulfilment, Color color, long facebookId) {
        this.userSyncId = userSyncId;
        this.picture = picture;
        this.name = name;
        this.rank = rank;
        this.trend = trend;
        this.planFulfilment = planFulfilment;
        this.color = color;
        this.facebookId = facebookId;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getPlanFulfilment() {
        return planFulfilment;
    }

    public Trend getPlanFulfilmentTrend() {
        return trend;
    }

    public Drawable getPicture() {
        return picture;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public long getFacebookId() {
        return facebookId;
    }

    @Override
    public int getUserSyncId() {
        return userSyncId;
    }
}
