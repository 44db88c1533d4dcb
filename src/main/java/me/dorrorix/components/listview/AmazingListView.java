package me.dorrorix.components.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the section at the top pinned above its rows.
 */
public class AmazingListView extends ListView {

	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	private AmazingAdapter adapter;

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;

		// Disable vertical fading when the pinned header is present
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	/**
	 * Places the pinned header for the first visible list row. Rows added with addHeaderView come
	 * before the adapter's rows, so they are subtracted to get the adapter position.
	 */
	public void configureHeaderView(int firstVisible) {
		if (mHeaderView == null || adapter == null) {
			return;
		}
		int position = firstVisible - getHeaderViewsCount();
		switch (adapter.getPinnedHeaderState(position)) {
		case AmazingAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;

		case AmazingAdapter.PINNED_HEADER_VISIBLE:
			adapter.configurePinnedHeader(mHeaderView, position, 255);
			// The header is laid out again only when it has moved, not on every scroll event.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;

		case AmazingAdapter.PINNED_HEADER_PUSHED_UP:
			// The last row of a section pushes the header up as its bottom edge rises above it.
			View firstView = getChildAt(0);
			// With no child rows, the header is treated as not pushed at all.
			int bottom = firstView != null ? firstView.getBottom() : mHeaderViewHeight;
			// For example, a header 40 high over a first row whose bottom is at 10 gives y = -30.
			// The alpha is then 255 * 10 / 40 = 63.
			int y = bottom < mHeaderViewHeight ? bottom - mHeaderViewHeight : 0;
			// Guards the division while the header is still unmeasured at height 0.
			int alpha = mHeaderViewHeight > 0 ? 255 * (mHeaderViewHeight + y) / mHeaderViewHeight : 255;
			adapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not one of the list's children, so it is measured here. Its size then
			// drives every layout call.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			// The header is reset to the top first. configureHeaderView then pushes it up if the
			// first row requires it.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows, so the header covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Only AmazingAdapter is accepted because it drives the pinned header through its scroll
		// callback.
		if (!(adapter instanceof AmazingAdapter)) {
			throw new IllegalArgumentException(AmazingListView.class.getSimpleName()
					+ " must use adapter of type " + AmazingAdapter.class.getSimpleName());
		}
		this.adapter = (AmazingAdapter) adapter;
		// A ListView keeps one scroll listener, so this replaces any listener set before.
		setOnScrollListener(this.adapter);
		super.setAdapter(adapter);
	}
}
