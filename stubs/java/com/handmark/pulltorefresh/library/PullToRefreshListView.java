// Stand-in for Android-PullToRefresh 1.x (com.handmark.pulltorefresh.library) as the project
// modified it, written from the project's calls: PullToRefreshBase around a ListView. The list is
// made by the overridable newRefreshableView(), gets the id android.R.id.list (so a ListActivity
// finds it), and its context menu info is what this wrapper reports.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu.ContextMenuInfo;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public static class InternalListView extends ListView {
		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}
	}

	public PullToRefreshListView(Context context) {
		super(context);
		getRefreshableView().setId(android.R.id.list);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setId(android.R.id.list);
	}

	@Override
	protected ListView newRefreshableView(Context context, AttributeSet attrs) {
		return new InternalListView(context, attrs);
	}

	@Override
	protected boolean isReadyForPull() {
		ListView list = getRefreshableView();
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	@Override
	protected ContextMenuInfo getContextMenuInfo() {
		return ((InternalListView) getRefreshableView()).getContextMenuInfo();
	}
}
