/*
 * Pull-to-refresh list that can overlay a pinned header at its top and a pinned footer at its
 * bottom for a row that has scrolled out of view. An inner ListView measures and lays out the two
 * pinned views alongside its rows and draws them over those rows. configureView asks the
 * LeaderboardAdapter whether the pinned row is above, below or inside the visible range and sets
 * which overlay shows. The adapter reaches configureView on each scroll through the inner list's
 * tag. setAdapter should come before any layout with pinned views, because configureView reads the
 * adapter.
 */
package me.dorrorix.components.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class LeaderboardListView extends PullToRefreshListView {

	public static final String TAG = LeaderboardListView.class.getSimpleName();

	private View mHeaderView;
	private View mFooterView;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private int mFooterViewWidth;
	private int mTop;
	private int mBottom;
	
	private LeaderboardAdapter adapter;
	
	private boolean mHeaderViewVisible;
	private boolean mFooterViewVisible;
	private boolean mFirstDraw = true;

	/**
	 * Last state returned by getPinnedHeaderState, one of the LeaderboardAdapter PINNED_ITEM
	 * constants.
	 */
	public int mState;

	public LeaderboardListView(Context context) {
		super(context);
		getRefreshableView().setTag(this);
	}

	public LeaderboardListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setTag(this);
	}

	@Override
	// Inject custom list view that draws the pinned views
	protected ListView newRefreshableView(Context context, AttributeSet attrs) {
		return new LeaderboardInternalListView(context, attrs);
	}
	
	/***********************************************************
	 * PINNED HEADER
	 ***********************************************************/

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;

		// Disable vertical fading when the pinned header is present
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}
	
	public void setPinnedFooterView(View view) {
		mFooterView = view;
		
		// Disable vertical fading when the pinned footer is present
		if (mFooterView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}
	
	public void setPinnedViews(View header, View footer) {
		mFooterView = footer;
		mHeaderView = header;
		
		// Disable vertical fading when the pinned header/footer is present
		if (mFooterView != null || mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	public void configureView() {
		
			// The last visible position is shifted by the header-view count, and the count
			// excludes header and footer views, so the adapter compares its own item positions;
			// the first visible position is passed unshifted.
			mState = adapter.getPinnedHeaderState(getRefreshableView()
					.getFirstVisiblePosition(), getRefreshableView()
					.getLastVisiblePosition()-getRefreshableView().getHeaderViewsCount(), getRefreshableView()
					.getCount()-getRefreshableView().getFooterViewsCount()-getRefreshableView().getHeaderViewsCount());

			// Only GONE clears both flags; UP and DOWN each set their own flag and leave the other
			// one as it was.
			switch (mState) {
			case LeaderboardAdapter.PINNED_ITEM_GONE:
				mHeaderViewVisible = false;
				mFooterViewVisible = false;
				break;

			case LeaderboardAdapter.PINNED_ITEM_UP:
				if (mHeaderView != null) {
					if (mHeaderView.getTop() != 0) {
						mHeaderView.layout(0, 0, mHeaderViewWidth,
								mHeaderViewHeight);
					}
					mHeaderViewVisible = true;
				}
				break;

			case LeaderboardAdapter.PINNED_ITEM_DOWN:
				if (mFooterView != null) {
					if (mFooterView.getBottom() != mBottom) {
						// Coordinates are local to the list: with top 100, bottom 900 and a footer
						// 60 high, the footer spans 740 to 800, flush with the list's bottom edge.
						mFooterView.layout(0, (mBottom - mFooterViewHeight) - mTop, mFooterViewWidth, mBottom - mTop);
					}
					mFooterViewVisible = true;
				}
				break;
			default:
				break;
			}
		
	}

	public void setAdapter(ListAdapter adapter) {
		if(adapter instanceof LeaderboardAdapter) {
			if(this.adapter != null) {
				setOnScrollListener(null);
			}
			// Registering the new adapter as the scroll listener lets its onScroll drive
			// configureView.
			this.adapter = (LeaderboardAdapter) adapter;
			setOnScrollListener((LeaderboardAdapter) adapter);
		}else {
			throw new IllegalArgumentException(
					AmazingListView.class.getSimpleName() + " must use adapter of type "
							+ LeaderboardAdapter.class.getSimpleName());
		}
		// The same adapter is also given to the inner ListView, which renders the rows.
		getRefreshableView().setAdapter(adapter);
	}
	
	public LeaderboardAdapter getAdapter() {
		return this.adapter;
	}
	
	class LeaderboardInternalListView extends PullToRefreshListView.InternalListView {

		public LeaderboardInternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Pinned views are not list rows, so they are measured here with the list's own specs;
			// this gives their size before onLayout places them.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if (mHeaderView != null) {
				measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
				mHeaderViewWidth = mHeaderView.getMeasuredWidth();
				mHeaderViewHeight = mHeaderView.getMeasuredHeight();
			}
			if (mFooterView != null) {
				measureChild(mFooterView, widthMeasureSpec, heightMeasureSpec);
				mFooterViewWidth = mFooterView.getMeasuredWidth();
				mFooterViewHeight = mFooterView.getMeasuredHeight();
			}
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);

			// Stored for configureView, which uses these bounds to place the footer when the state
			// becomes DOWN.
			mBottom = bottom;
			mTop = top;

			if (mHeaderView != null) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
				// configureView runs after each pinned view is placed so the visibility flags
				// match the current scroll position.
				configureView();
			}
			
			if (mFooterView != null) {
				mFooterView.layout(0, (mBottom - mFooterViewHeight) - mTop, mFooterViewWidth, mBottom - mTop);
				configureView();
			}
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			if (mHeaderViewVisible || mFooterViewVisible) {
				// On the first draw with a pinned view visible, nothing is overlaid; a layout is
				// requested instead, so sizes and positions are set before the view is drawn.
				if (mFirstDraw) {
					requestLayout();
					mFirstDraw = false;
				} else {
					// These are drawn after super.dispatchDraw so the pinned views sit on top of
					// the rows.
					if (mHeaderViewVisible) {
						drawChild(canvas, mHeaderView, getDrawingTime());
					}
					if (mFooterViewVisible) {
						drawChild(canvas, mFooterView, getDrawingTime());
					}
				}
			}
		}
		
		@Override
		public LeaderboardAdapter getAdapter() {
			// Returns the LeaderboardAdapter stored by the outer view rather than the adapter held
			// by the ListView itself.
			return LeaderboardListView.this.adapter;
		}
	}
}
