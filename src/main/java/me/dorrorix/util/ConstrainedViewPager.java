/*
 * ViewPager that can stop paging swipes inside a vertical band of a page. If the current page has
 * a ScrollConstrain and its isInside accepts the touch's y, both touch handlers return false, so
 * the gesture is left to child views; any other touch pages normally.
 */
package me.dorrorix.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

public class ConstrainedViewPager extends ViewPager {

	/**
	 * Keyed by page index as returned by getCurrentItem. setScrollConstrains replaces the whole
	 * map, and a null map turns all constraints off.
	 */
	private Map<Integer, ScrollConstrain> mScrollConstrains = new HashMap<Integer, ScrollConstrain>();

	public ConstrainedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollConstrains(Map<Integer, ScrollConstrain> scrollConstrains) {
		mScrollConstrains = scrollConstrains;
	}

	public void addScrollConstrain(int screen, ScrollConstrain scrollConstrain) {
		// Needs a non-null map; replaces any constraint already set for that page.
		mScrollConstrains.put(screen, scrollConstrain);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		if(mScrollConstrains == null)
			return super.onTouchEvent(ev);
		
		ScrollConstrain curConstrain = mScrollConstrains.get(getCurrentItem());

		if (curConstrain == null) {
			return super.onTouchEvent(ev);
		} else {
			if (!curConstrain.isInside((int) ev.getY())) {
				return super.onTouchEvent(ev);
			} else {
				return false;
			}
		}
	}

	/**
	 * Returning false means the pager does not intercept a gesture that begins inside the band, so
	 * the child keeps receiving it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mScrollConstrains == null) {
			return super.onInterceptTouchEvent(ev);
		} else {
			ScrollConstrain curConstrain = mScrollConstrains.get(getCurrentItem());
			
			if (curConstrain == null) {
				return super.onInterceptTouchEvent(ev);
			} else {
				if (!curConstrain.isInside((int) ev.getY())) {
					return super.onInterceptTouchEvent(ev);
				} else {
					return false;
				}
			}
		}
	}

}
