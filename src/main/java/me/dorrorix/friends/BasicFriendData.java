/*
 * A friend or contact entry whose state is encoded in its user-id list. A null or empty list means
 * not registered, and any non-empty list means registered. A list equal to [0] means pending, so a
 * pending entry also counts as registered.
 */
package me.dorrorix.friends;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BasicFriendData implements IBasicFriendData {
    private final String name;
    private long facebookId;
    private Drawable picture;
    /**
     * Sentinel for pending. isPending uses List.equals, so any list holding the single element 0
     * counts as pending, even one passed to setUserIds.
     */
    private final static List<Integer> pendingUserIds = Arrays.asList(0);
    private List<Integer> userIds;
    private int friendshipId;

    /**
     * The Facebook id stays 0 with this constructor.
     */
    public BasicFriendData(String name, Drawable picture) {
        this.name = name;
        this.picture = picture;
    }

    public BasicFriendData(String name, long facebookId) {
        this.name = name;
        this.facebookId = facebookId;
    }

    public BasicFriendData(int friendshipId, String name, long facebookId) {
        this.friendshipId = friendshipId;
        this.name = name;
        this.facebookId = facebookId;
    }

    public int getFriendshipId() {
        return friendshipId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Drawable getPicture() {
        return picture;
    }

    @Override
    public long getFacebookId() {
        return facebookId;
    }

    @Override
    public void setFacebookId(long facebookId) {
        this.facebookId = facebookId;
    }

    @Override
    public boolean isRegistered() {
        return ((userIds != null) && (userIds.size() > 0));
    }

    @Override
    public boolean isPending() {
        return pendingUserIds.equals(userIds);
    }

    @Override
    public void setPending() {
        // A fresh copy is used, so getUserIds never hands out the shared constant.
        userIds = new ArrayList<Integer>(pendingUserIds);
    }

    @Override
    public List<Integer> getUserIds() {
        return userIds;
    }

    @Override
    public void setUserIds(List<Integer> userIds) {
        this.userIds = userIds;
    }
}
