// Stand-in for ViewPagerIndicator's CirclePageIndicator (com.viewpagerindicator), written from the
// project's calls, with the project's setBulletImage and setBulletBackroundImage: draws one
// bullet per page of its ViewPager, centred in a row, the current page's in the bullet image and
// the others in the background image, and follows the pager's page changes.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private int currentPage;
	private Bitmap bullet;
	private Bitmap bulletBackground;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager view) {
		// No adapter check: ViewPagerIndicator throws IllegalStateException for a pager without
		// one; here it shows no bullets.
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	public void setBulletImage(Bitmap bitmap) {
		bullet = bitmap;
		requestLayout();
		invalidate();
	}

	public void setBulletBackroundImage(Bitmap bitmap) {
		bulletBackground = bitmap;
		requestLayout();
		invalidate();
	}

	private int pageCount() {
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	/** The width of one bullet's cell: the wider image and as much again for spacing. */
	private int cellWidth() {
		int w = Math.max(bullet == null ? 0 : bullet.getWidth(), bulletBackground == null ? 0 : bulletBackground.getWidth());
		return 2 * w;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = Math.max(bullet == null ? 0 : bullet.getHeight(), bulletBackground == null ? 0 : bulletBackground.getHeight());
		setMeasuredDimension(resolveSize(getPaddingLeft() + getPaddingRight() + pageCount() * cellWidth(), widthMeasureSpec),
				resolveSize(getPaddingTop() + getPaddingBottom() + h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = pageCount();
		int cell = cellWidth();
		float left = (getWidth() - count * cell) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			Bitmap b = i == currentPage ? bullet : bulletBackground;
			if (b != null)
				canvas.drawBitmap(b, left + i * cell + (cell - b.getWidth()) / 2f, centerY - b.getHeight() / 2f, null);
		}
	}

	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageScrollStateChanged(int state) {
	}
}
