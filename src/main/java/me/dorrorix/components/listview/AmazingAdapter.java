package me.dorrorix.components.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Base adapter for {@link AmazingListView}: a sectioned list whose rows show their section header
 * when they open a section, and whose current section header stays pinned at the top.
 */
public abstract class AmazingAdapter extends BaseAdapter
		implements SectionIndexer, AbsListView.OnScrollListener {

	/**
	 * PINNED HEADER (group view) related additions
	 */
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * State of the pinned header when the row at position is the first visible one: pushed up by
	 * the next section's header when the row is the last of its section, gone with no rows.
	 */
	public int getPinnedHeaderState(int position) {
		// A negative position (list header rows) or one past the last row hides the pinned header.
		if (position < 0 || position >= getCount()) {
			return PINNED_HEADER_GONE;
		}
		// For sections starting at rows 0, 5 and 9, row 4 gives next section position 5, so it is
		// PUSHED_UP. Row 3 stays VISIBLE.
		int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
		if (position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	public abstract void configurePinnedHeader(View header, int position, int alpha);

	// END PINNED_HEADER related additions

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only an AmazingListView draws a pinned header. Other lists ignore the scroll.
		if (view instanceof AmazingListView) {
			((AmazingListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	protected abstract void onNextPageRequested(int page);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A row shows its header only when it is the first row of its section. For sections
		// starting at 0 and 5, only rows 0 and 5 do.
		boolean displaySectionHeader = getPositionForSection(getSectionForPosition(position)) == position;
		View res = getAmazingView(position, convertView, parent, displaySectionHeader);
		bindSectionHeader(res, position, displaySectionHeader);
		return res;
	}

	public abstract View getAmazingView(int position, View convertView,
			ViewGroup parent, boolean displaySectionHeader);
}
