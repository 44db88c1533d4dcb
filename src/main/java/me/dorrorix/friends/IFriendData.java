/*
 * Contract for a leaderboard row. It nests enums for the direction of plan-fulfilment change,
 * which FriendsListAdapter maps to arrow images, and for a color choice.
 */
package me.dorrorix.friends;

import android.graphics.drawable.Drawable;

public interface IFriendData {
    public enum Trend {
        INCREASING,
        STATIONARY,
        DECREASING
    }
    public enum Color {
        GREEN,
        BEIGE,
        ORANGE,
        DARK_ORANGE,
        RED,
        AUTO
    }

    String getName();
    int getRank();
    void setRank(int rank);
    int getPlanFulfilment();
    Trend getPlanFulfilmentTrend();
    Drawable getPicture();
    Color getColor();
    long getFacebookId();
    int getUserSyncId();
}
