package me.dorrorix.util;

/**
 * A vertical band of a pager page, in pixels, where the page's own view (a map, a chart) takes the
 * touches instead of the pager. Empty until its view is laid out.
 */
public class ScrollConstrain {

	private int top;
	private int bottom;

	/**
	 * @param top first row of the band
	 * @param bottom first row below the band
	 */
	public void setConstrains(int top, int bottom) {
		this.top = top;
		this.bottom = bottom;
	}

	/**
	 * The band is half-open, so a y equal to bottom is outside. Before setConstrains runs, both
	 * ends are 0, so no y is inside.
	 */
	public boolean isInside(int y) {
		return y >= top && y < bottom;
	}
}
