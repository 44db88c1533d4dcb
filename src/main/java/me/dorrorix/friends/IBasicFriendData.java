/*
 * Contract for an entry on the add-friends and pending-requests screens, whose registered and
 * pending state is read and changed through its user-id list.
 */
package me.dorrorix.friends;

import android.graphics.drawable.Drawable;

import java.util.List;

public interface IBasicFriendData {
    int getFriendshipId();
    String getName();
    Drawable getPicture();
    long getFacebookId();
    void setFacebookId(long facebookId);
    boolean isRegistered();
    boolean isPending();
    void setPending();
    List<Integer> getUserIds();
    void setUserIds(List<Integer> userIds);
}
