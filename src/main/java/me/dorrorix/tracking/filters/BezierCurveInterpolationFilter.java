package me.dorrorix.tracking.filters;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;

import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.tracking.trackingmanager.TrackingManager;
import me.dorrorix.tracking.trackingmanager.locationprocessor.LocationProcessingData;

/**
 * Interpolates locations along a rational quadratic Bezier curve.
 */
public class BezierCurveInterpolationFilter extends Filter {
	private TrackingManager trackingManager;
	private int activityId;
	
	public BezierCurveInterpolationFilter(final ArrayList<LocationProcessingData> trace, int fireTime, TrackingManager trackingManager, SharedPreferences sharedpreferences, int activityId, int priority) {
		super(trace, sharedpreferences, fireTime, priority);
		
		this.trackingManager = trackingManager;
		this.activityId = activityId;
	}
	
	public BezierCurveInterpolationFilter() {
		super(new ArrayList<LocationProcessingData>(), null, 1, 5);
	}

	@Override
	protected void processFilter() {
		// Needs at least four processing locations; the curve runs between the second and third,
		// with the first and fourth only steering the control point.
		ArrayList<ActivityLocation> locations =  calculateBezierCurve(processingLocations.get(0).getOriginLocation(),
				processingLocations.get(1).getOriginLocation(),
				processingLocations.get(2).getOriginLocation(),
				processingLocations.get(3).getOriginLocation());
		
		for (Location l : locations) {
			ContentValues cValues = new ContentValues();
			
			cValues.put("report_id", activityId);
			cValues.put("longitude", l.getLongitude());
			cValues.put("latitude", l.getLatitude());
			// Every interpolated row gets one millisecond before the third location's time, so all
			// of them sort just ahead of it.
			cValues.put("time", processingLocations.get(2).getOriginLocation().getTime() - 1);
			Log.d("insert", trackingManager.getContentResolver().insert(ActivityContract.GpsLogs.CONTENT_URI, cValues).toString());
		}
	}
	
	public boolean isApplicable(ActivityReport trace) {
		return true;
	}

	/**
	 * Works in place. Each window of four consecutive locations adds its curve to the end of the
	 * list, and then the first n originals are removed. With fewer than four locations the loop
	 * does not run and the list ends up empty.
	 */
	public void applyOnAll(ActivityReport trace) {
		ArrayList<ActivityLocation> locations = trace.getLocations();
		
		int i = 2, n = locations.size();
		ArrayList<ActivityLocation> interpolations;
		// For n = 6 the windows start at i = 2, 3, 4, giving three curves between neighbouring
		// pairs; the first and last gaps get no curve.
		while (i < n - 1) {
			interpolations = calculateBezierCurve(locations.get(i - 2), locations.get(i - 1),
					locations.get(i), locations.get(i + 1));

			for (ActivityLocation l : interpolations) {
				locations.add(l);
			}
			i++;
		}
		// drop the original locations, keeping only the interpolated ones
		for (i = 0; i < n; i++) {
			locations.remove(0);
		}
	}

	/**
	 * Works in longitude/latitude treated as plain x/y. The result always starts at l2 and ends at
	 * l3. Interior points are added only when a control point exists.
	 */
	private ArrayList<ActivityLocation> calculateBezierCurve(ActivityLocation l1, ActivityLocation l2, ActivityLocation l3,
			ActivityLocation l4) {
		ArrayList<ActivityLocation> locations = new ArrayList<ActivityLocation>();
		
		// from point
		Point p0 = locationToPoint(l2);
		// to point
		Point p2 = locationToPoint(l3);
		// control point
		Point p1 = findIntersection(
				locationToPoint(l1),
				locationToPoint(l2),
				locationToPoint(l3),
				findBearingPoint(locationToPoint(l3), l3.getBearing(), locationToPoint(l4), l4.getBearing())
		);
		
		// calculations
		ArrayList<Point> points = new ArrayList<Point>();
		points.add(p0);
		
		if (p1 != null) {
			// D is computed but never read.
			double D = (p0.distanceTo(p1) /
					(p2.distanceTo(p1)));
			double avgVel = (p0.distanceTo(p1) * l2.getSpeed() + p2.distanceTo(p1) * l3.getSpeed()) /
					(p0.distanceTo(p1) + p2.distanceTo(p1));
			double Lb = l2.distanceTo(l3);
			double Lp = l2.distanceTo(pointToLocation(p1)) + pointToLocation(p1).distanceTo(l3);
			// Lr is the distance covered at the weighted average speed over the l2-to-l3 time
			// span, with times in milliseconds and speed in metres per second.
			double Lr = (l3.getTime() - l2.getTime()) / 1000f * avgVel;
			
			// weight of the control point
			double w = (2 * Lb - 2 * Lr) / (Lr - Lp);
			if (w < 0)
				w = 0;
			
			// Float steps of 0.2 can land a little above 1, so the last step may be skipped. t = 0
			// repeats p0, and t near 1 is close to p2, which is added again afterwards.
			for (float t = 0; t <= 1; t += 0.2f) {
				double x = (sqr(1 - t) * p0.x + 2 * (1 - t) * t * p1.x * w + sqr(t) * p2.x) /
						(sqr(1 - t)  + 2 * (1 - t) * t * w + sqr(t));
				// sqr(t - 1) equals sqr(1 - t); both coordinates use the same rational weights.
				double y = (sqr(t - 1) * p0.y + 2 * (1 - t) * t * p1.y * w + sqr(t) * p2.y) /
						(sqr(1 - t) + 2 * (1 - t) * t * w + sqr(t));
				
				points.add(new Point(x, y));
			}
		}
		
		points.add(p2);
		
		for (Point p : points) {
			ActivityLocation l = pointToLocation(p);
			// Every point takes l3's time minus 1, matching the insert in processFilter.
			l.setTime(l3.getTime() - 1);
			locations.add(l);
		}
		
		return locations;
	}
	
	private Point findIntersection(Point p1, Point p2, Point p3, Point p4) {
		double xD1, yD1, xD2, yD2, xD3, yD3;
		double len1, len2;
		double dot; // dot product of 2 sides
		double angle; // cosine of the angle between 2 sides

		// calculate differences
		xD1 = p2.x - p1.x;
		xD2 = p4.x - p3.x;
		yD1 = p2.y - p1.y;
		yD2 = p4.y - p3.y;
		xD3 = p1.x - p3.x;
		yD3 = p1.y - p3.y;

		// calculate the lengths of the two lines
		len1 = Math.sqrt(xD1 * xD1 + yD1 * yD1);
		len2 = Math.sqrt(xD2 * xD2 + yD2 * yD2);

		// calculate angle between the two lines.
		dot = (xD1 * xD2 + yD1 * yD2); // dot product
		// Exact equality with plus or minus 1 only catches perfectly parallel lines. Nearly
		// parallel lines pass through and give a very small Div in the next step.
		angle = dot / (len1 * len2);

		// angle==1 parallel lines (or ==-1)
		if (Math.abs(angle) == 1)
			return null;

		// p1 and p4 must lie on the same side of line p2p3
		if (!vPolrovine(p1, p2, p3, p4))
			return null;

		Point pt = new Point(0, 0);
		
		// Div is zero for parallel lines, which the angle check above is meant to exclude.
		double Div = (yD2 * xD1 - xD2 * yD1);

		double ua = (xD2 * yD3 - yD2 * xD3) / Div;
		double ub = (xD1 * yD3 - yD1 * xD3) / Div;

		// calculate point of intersection
		pt.x = p1.x + ua * xD1;
		pt.y = p1.y + ua * yD1;

		return pt;
	}
	
	private Point locationToPoint(ActivityLocation l) {
		return new Point(l.getLongitude(), l.getLatitude());
	}
	
	private ActivityLocation pointToLocation(Point p) {
		ActivityLocation l = new ActivityLocation("");
		l.setLongitude(p.x);
		l.setLatitude(p.y);
		return l;
	}
	
	private double sqr(double num) {
		return num * num;
	}
	
	/**
	 * Returns true if p1 and p4 are on the same side of line p2p3<br />
	 * False otherwise
	 */
	private boolean vPolrovine(Point p1, Point p2, Point p3, Point p4) {
		double k, q;
		// A vertical line p2p3 makes k infinite, and then neither comparison holds, so the method
		// returns false.
		k = (p2.y - p3.y) / (p2.x - p3.x);
		q = p2.y - p2.x * k;
		return (p1.y < p1.x * k + q && p4.y < p4.x * k + q) ||
				(p1.y > p1.x * k + q && p4.y > p4.x * k + q);
	}
	
	private Point findIntersection(Point p0, Point p1, Point p2, float deg2) {
		double k1, q1;
		// Converts a compass bearing, measured clockwise from north, into a slope on the x/y
		// plane: 90 - bearing gives the math angle. A bearing of 0 or 180 gives an effectively
		// unbounded tan.
		k1 = Math.tan((90F - deg2) / 360F * 2 * Math.PI);
		q1 = p2.y - p2.x * k1;
		Point p3 = new Point(0, q1); 
		
		// Checking if we need to find their intersection point
		double k0, k2;
		k0 = (p0.y - p1.y) / (p0.x - p1.x);
		k2 = (p1.y - p2.y) / (p1.x - p2.x);
		// Proceeds only when the slope k2 lies between k0 and the bearing slope k1.
		if (!((k0 >= k2 && k2 >= k1) || (k0 <= k2 && k2 <= k1)))
			return null;
		return findIntersection(p0, p1, p2, p3);
	}
	
	@SuppressWarnings("unused")
	private Point findIntersection(Point p1, float deg1, Point p2, float deg2) {
		double k1, k2, q1, q2;
		k1 = Math.atan((90F - deg1) / 360F * 2 * Math.PI);
		k2 = Math.atan((90F - deg2) / 360F * 2 * Math.PI);
		
		q1 = p1.y - p1.x * k1;
		q2 = p2.y - p2.x * k2;
		
		Point p3 = new Point(0, 0);
		Point p4 = new Point(0, 0);
		p3.x = 0;
		p3.y = p3.x * k1 + q1;
		p4.x = 0;
		p4.y = p3.x * k2 + q2;
		
		return findIntersection(p1, p3, p2, p4);
	}
	
	/**
	 * Finds the point on the bearing line through p1 that has the same x as p2
	 * 
	 * @param p1 Point
	 * @param deg1 bearing for point p1
	 * @param p2 Point
	 * @param deg2 bearing for point p2
	 * @return The found point, or p2 if deg1 is 0 or the bearings differ by at most 12 degrees
	 */
	private Point findBearingPoint(Point p1, float deg1, Point p2, float deg2) {
		// Bearing 0 is treated as no bearing. Close bearings, or no bearing at all, make the line
		// l3 to l4 itself serve as the second line.
		if (deg1 == 0 || Math.abs((deg1 - deg2)) <= 12)
			return p2;
		double k, q;
		k = Math.tan((90F - deg1) / 360F * 2 * Math.PI);
		q = p1.y - p1.x * k;
		// Keeps the x of p2 so that the returned point lies on p1's bearing line directly above or
		// below p2.
		Point bearingPoint = new Point(p2.x, p2.x * k + q);

		return bearingPoint;
	}
	
	class Point {
		double x;
		double y;
		
		Point(double x, double y) {
			this.x = x;
			this.y = y;
		}
		
		void set(double x, double y) {
			this.x = x;
			this.y = y;
		}
		
		public double distanceTo(Point dest) {
			return Math.sqrt(sqr(dest.x - x) + sqr(dest.y - y));
		}
	}
}
