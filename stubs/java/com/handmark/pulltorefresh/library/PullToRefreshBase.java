// Stand-in for Android-PullToRefresh 1.x (com.handmark.pulltorefresh.library) as the project
// modified it, written from the project's calls: a vertical layout with a label row over the view
// that newRefreshableView() makes. When that view is at its top and enabled, pulling it down shows
// the pull label, then past a threshold the release label; letting go there shows the refreshing
// label and calls OnRefreshListener.onRefresh() until onRefreshComplete(). setRefreshing() shows
// the refreshing state without calling the listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final T refreshableView;
	private final TextView header;
	private final int touchSlop;
	private final float releaseDistance;
	private String pullLabel;
	private String releaseLabel;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private boolean pulling;
	private float startY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		releaseDistance = 64 * getResources().getDisplayMetrics().density;
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = newRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T newRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its top, so that a pull down starts a refresh. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setPullLabel(String label) {
		pullLabel = label;
	}

	public void setReleaseLabel(String label) {
		releaseLabel = label;
	}

	public void setRefreshing(boolean doScroll) {
		// doScroll is ignored and the label shows at once; the library scrolls the header into
		// view when it is true.
		refreshing = true;
		header.setText(me.dorrorix.R.string.pull_to_refresh_refreshing_label);
		header.setVisibility(VISIBLE);
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing)
			return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - startY > touchSlop && isReadyForPull()) {
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing)
			return false;
		float distance = ev.getY() - startY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			pulling = distance > touchSlop;
			header.setText(distance > releaseDistance ? releaseLabel : pullLabel);
			header.setVisibility(pulling ? VISIBLE : GONE);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance > releaseDistance) {
				setRefreshing(true);
				if (onRefreshListener != null)
					onRefreshListener.onRefresh();
			} else {
				header.setVisibility(GONE);
			}
			return true;
		default:
			return false;
		}
	}
}
