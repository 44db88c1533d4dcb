package me.dorrorix.util;

import android.graphics.Point;

/**
 * Line segment used for hit testing a point against a drawn line.
 */
public class ComparablePointLine {
	
	private final Point mPointStart;
	private final Point mPointEnd;

	public ComparablePointLine(Point pointStart, Point pointEnd) {
		mPointStart = pointStart;
		mPointEnd = pointEnd;
	}

	//Calculate distance between a point and a line segment.
	public double distance(Point p) {
		
		final double px=p.x;
	    final double py=p.y;
	    double x1=mPointStart.x;
	    double y1=mPointStart.y;
	    double x2=mPointEnd.x;
	    double y2=mPointEnd.y;

	    // shrink the segment slightly towards its middle
	    x1 += (x2 - x1) / 1000.0;
	    // Uses the already shifted x1, so the two ends move by slightly different amounts.
	    x2 += (x1 - x2) / 1000.0;
	    y1 += (y2 - y1) / 1000.0;
	    y2 += (y1 - y2) / 1000.0;

	    // Moves the origin to p, so each closest point's distance is just its vector length.
	    x1 -= px;
	    y1 -= py;
	    x2 -= px;
	    y2 -= py;

	    double dx=x1-x2;
	    double dy=y1-y2;

	    double dist;

	    // A value of zero or less means the projection of p falls beyond the end at (x2,y2).
	    double pb = -dx * x2 + -dy * y2;

	    if (pb <= 0) {
	        //x2,y2 is closest
	        dist = Math.sqrt(x2 * x2 + y2 * y2);
	    } else {
	        double padotb = x1 * dx + y1 * dy;
	        if (padotb <= 0) {
	            //x1,y1 is closest.
	            dist = Math.sqrt(x1 * x1 + y1 * y1);
	        } else {
	            //closest point is between x1,y1 and x2,y2
	            dist = Math.sqrt((x1 * x1 + y1 * y1)
	                    * (1 - padotb * padotb / ((x1 * x1 + y1 * y1) * dx * dx + (x1 * x1 + y1 * y1) * dy * dy)));
	        }
	    }

	    return dist;
	}
}
