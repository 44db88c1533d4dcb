/*
 * Base list adapter that works out where a pinned row lies relative to the visible rows. As the
 * list's scroll listener, it asks the owning LeaderboardListView to reposition its pinned views on
 * every scroll. Subclasses supply the pinned position and the header setup, and they build rows
 * through getLeaderboardView.
 */
package me.dorrorix.components.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Base adapter for {@link LeaderboardListView}. The list adapter must extend this class.
 * 
 */
public abstract class LeaderboardAdapter extends BaseAdapter
		implements AbsListView.OnScrollListener {

	@SuppressWarnings("unused")
	public static final String TAG = LeaderboardAdapter.class.getSimpleName();

	/**
	 * PINNED HEADER (group view) related additions
	 */
	public static final int PINNED_ITEM_GONE = 0;
	public static final int PINNED_ITEM_UP = 1;
	public static final int PINNED_ITEM_DOWN = 2;

	public abstract void setPinnedItemPosition(int groupPosition);

	public abstract int getPinnedItemPosition();

	/**
	 * Returns GONE for a negative pinned position. It returns UP only when the item is at least
	 * two positions above the first visible one, e.g. pinned 3 with first visible 10. It returns
	 * GONE when the item is before the last visible position or is the last item. Otherwise it
	 * returns DOWN, e.g. pinned 25 with last visible 20 and 40 items.
	 */
	public int getPinnedHeaderState(int firstVisiblePosition,
			int lastVisiblePosition, int adapterCount) {
		int pinnedItem = getPinnedItemPosition();
		if (pinnedItem < 0) {
			return PINNED_ITEM_GONE;
		}

		if (pinnedItem < (firstVisiblePosition - 1)) {
			return PINNED_ITEM_UP;
		} else if ((pinnedItem < lastVisiblePosition)
				|| pinnedItem == adapterCount - 1) {
			return PINNED_ITEM_GONE;
		}
		return PINNED_ITEM_DOWN;
	}

	public abstract void configurePinnedHeader(View header, int position);

	// END PINNED_HEADER related additions

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The tag points at the LeaderboardListView (both of its constructors set it), which is
		// how the scrolled inner list finds its owner.
		if (view.getTag() != null
				&& view.getTag() instanceof LeaderboardListView) {
			((LeaderboardListView) view.getTag()).configureView();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View res = getLeaderboardView(position, convertView, parent);

		return res;
	}

	public abstract View getLeaderboardView(int position, View convertView,
			ViewGroup parent);
}
