/*
 * Orders friends by plan fulfilment, highest first. For example, rhs 80 minus lhs 50 gives 30,
 * which places the 50 entry after the 80 one.
 */
package me.dorrorix.friends;

import java.util.Comparator;

public class FriendDataComparator implements Comparator<IFriendData> {
    @Override
    public int compare(IFriendData lhs, IFriendData rhs) {
        // Descending order
        return rhs.getPlanFulfilment() - lhs.getPlanFulfilment();
    }
}
