/*
 * Smooths a recorded track in place with a constant-velocity Kalman filter. processFilterAll walks
 * the interior locations and turns each into planar x/y meters by adding the raw step from the
 * previous location. It predicts the state with a velocity taken from speed, elapsed time and a
 * three-point bearing, then corrects it with the measured x/y weighted by GPS accuracy. The
 * filtered step's length and direction move the previous output point, and the new latitude and
 * longitude are written back into the trace. The matrices and counters are fields, so a second
 * call continues from the state the first one left.
 */
package me.dorrorix.util;

import android.content.Context;
import android.widget.Toast;

import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;

public class KalmanFilter {

	/**
	 * Transition matrix: position gains velocity each step and velocity is unchanged. Velocity
	 * here is already the displacement for one step (speed times dt), so no dt appears in A.
	 */
	double Adata[][] = { { 1, 0, 1, 0 }, { 0, 1, 0, 1 }, { 0, 0, 1, 0 },
			{ 0, 0, 0, 1 } };
	Matrix A = new Matrix(Adata);

	/**
	 * Picks the two position components out of the state to compare them with the measurement.
	 */
	double Cdata[][] = { { 1, 0, 0, 0 }, { 0, 1, 0, 0 } };
	Matrix C = new Matrix(Cdata);

	/**
	 * Covariance starts with variance 10 on each component and is replaced every step.
	 */
	double Pdata[][] = { { 10, 0, 0, 0 }, { 0, 10, 0, 0 }, { 0, 0, 10, 0 },
			{ 0, 0, 0, 10 } };
	Matrix P = new Matrix(Pdata);

	/**
	 * Ex is process noise, refilled every step from dt and sigmaE; Ez is measurement noise. Q is
	 * the 4x1 state vector [x, y, vx, vy], not a noise matrix. Matrix indices here start at 1.
	 */
	Matrix Ex = new Matrix(4, 4);
	Matrix Ez = new Matrix(2, 2);
	Matrix K = new Matrix(4, 2);
	Matrix Q = new Matrix(4, 1);

	float dt = 0;
	float sigmaE = 0.01f;

	/**
	 * Earth radius in meters, used to turn a step length into an angle.
	 */
	double R = 6365000;

	int i = 0;

	double v, w, x, y, angle, xLast, yLast;

	/**
	 * s1 sums raw step lengths and s2 filtered step lengths; both appear in the final toast.
	 */
	double s1 = 0, s2 = 0;

	ActivityReport trace;
	Context context;

	public KalmanFilter(ActivityReport trace, Context context) {
		this.trace = trace;
		this.context = context;
	}

	/**
	 * Process all filter.
	 * 
	 * State Q = [ x', y', velocity_x, velocity_y ], measured = [ x, y ],
	 * with velocity_x = speed*dt*sin(bearing) and velocity_y = speed*dt*cos(bearing).
	 */
	public void processFilterAll() {
		// #1
		angle = Math.toRadians(((ActivityLocation) trace.getLocations().get(0))
				.getBearing());

		// last is the previous location after its coordinates were replaced with filtered ones;
		// lastOrigin is its copy taken before that.
		ActivityLocation last = null;
		ActivityLocation lastOrigin = null;

		// Skips the first and last index because bestBearing reads j-1 and j+1. A trace with fewer
		// than three locations runs no step.
		for (int j = 1; j < trace.getLocations().size() - 1; j++) {

			ActivityLocation l = (ActivityLocation) trace.getLocations().get(j);

			i++;
			// #2 Calculate X, Y (combine bearing and speed)
			if (last == null) {
				// The first processed point is the origin and dt is 0, so Ex and the velocity are
				// zero on that step.
				x = 0;
				y = 0;
				dt = 0;
			} else {
				// x' = x+velocity_x*dt / y' = y+velocity_y*dt
				w = Math.toRadians(lastOrigin.bearingTo(l));
				// Raw step from the previous unfiltered position. For example, 10 m at bearing 90
				// gives x=10 and y about 0 (east is +x, north is +y).
				v = l.distanceTo(lastOrigin); // speed * dt

				x = v * Math.sin(w);
				y = v * Math.cos(w);

				s1 += Math.sqrt((x * x + y * y));

				x = x + xLast;
				y = y + yLast;

				// Seconds between the two locations, from millisecond timestamps.
				dt = (l.getTime() - last.getTime()) / 1000f;
				
			}

			// #3 Calculate error covariance;
			Ex.setValue(1, 1, (sigmaE) * dt * dt * dt * dt / 4);
			Ex.setValue(1, 3, (sigmaE) * dt * dt * dt / 2);

			Ex.setValue(2, 2, (sigmaE) * dt * dt * dt * dt / 4);
			Ex.setValue(2, 4, (sigmaE) * dt * dt * dt / 2);

			Ex.setValue(3, 1, (sigmaE) * dt * dt * dt / 2);
			Ex.setValue(3, 3, (sigmaE) * dt * dt);

			Ex.setValue(4, 2, (sigmaE) * dt * dt * dt / 2);
			Ex.setValue(4, 4, (sigmaE) * dt * dt);

			// Accuracy squared, so a 20 m fix gets variance 400 and pulls the estimate less than a
			// 5 m fix with variance 25.
			Ez.setValue(1, 1, l.getAccuracy() * l.getAccuracy());
			Ez.setValue(2, 2, l.getAccuracy() * l.getAccuracy());

			Matrix eye = new Matrix(4, 4);
			eye.setValue(1, 1, 1);
			eye.setValue(2, 2, 1);
			eye.setValue(3, 3, 1);
			eye.setValue(4, 4, 1);

			// #4 Calculate Q
			angle = Math
					.toRadians(bestBearing(
							(ActivityLocation) trace.getLocations().get(j - 1),
							(ActivityLocation) trace.getLocations().get(j),
							(ActivityLocation) trace.getLocations().get(j + 1)));
			// Displacement for this step along the bearing. For example, 2 m/s for 5 s at bearing
			// 0 gives dx 0 and dy 10.
			double dx = Math.sin(angle) * l.getSpeed() * dt;
			double dy = Math.cos(angle) * l.getSpeed() * dt;

			Q.setValue(3, 1, dx);
			Q.setValue(4, 1, dy);

			// remember old values
			double diffx = Q.getValue(1, 1);
			double diffy = Q.getValue(2, 1);

			// #5 Calculate Q
			Q = A.times(Q);
			P = A.times(P).times(A.transpose()).plus(Ex);
			// Gain K = P Cᵀ (C P Cᵀ + Ez)⁻¹.
			K = (P.times(C.transpose()).times(C.times(P).times(C.transpose())
					.plus(Ez).Inverse()));

			// #6 get new version
			Matrix measured = new Matrix(2, 1);
			measured.setValue(1, 1, x);
			measured.setValue(2, 1, y);

			// Correct with the innovation, measured minus C Q, then shrink P by (I − K C).
			Q = Q.plus(K.times(measured.minus(C.times(Q))));
			P = (eye.minus(K.times(C))).times(P);
			
			// i counts processed points; only the 160th step logs its matrices.
			if (i==160){
				Q.log();
				P.log();
				K.log();
			}

			// calculate new angle
			diffx = Q.getValue(1, 1) - diffx;
			diffy = Q.getValue(2, 1) - diffy;
			// Heading of the filtered step from atan(dx/dy), plus pi when dy is negative. For
			// example, dx=-1 and dy=-1 give pi/4 + pi, which is 225 degrees. When dy is 0 the
			// bearing from bestBearing is kept.
			if (diffy != 0) {
				if (diffy > 0)
					angle = Math.atan(diffx / diffy);
				else
					angle = Math.atan(diffx / diffy) + Math.PI;
			}

			// #7 Insert point on map
			double dist = Math.sqrt((diffx * diffx + diffy * diffy));
			s2 += dist;

			double lat = Math.toRadians(l.getLatitude());
			double lon = Math.toRadians(l.getLongitude());

			// Destination point on a sphere of radius R: move dist meters at angle from the
			// filtered position of last. For example, 100 m is an angle of about 1.57e-5 rad. The
			// first point keeps its raw coordinates.
			if (last != null) {
				// destination point from the previous point, distance and bearing
				lat = Math.asin(Math.sin(Math.toRadians(last.getLatitude()))
						* Math.cos(dist / R)
						+ Math.cos(Math.toRadians(last.getLatitude()))
								* Math.sin(dist / R) * Math.cos(angle));
				double dlon = Math.atan2(
						Math.sin(angle)
								* Math.sin(dist / R)
								* Math.cos(Math.toRadians(last.getLatitude())),
						Math.cos(dist / R)
								- Math.sin(Math.toRadians(last.getLatitude()))
								* Math.sin(lat));
				lon = ((Math.toRadians(last.getLongitude()) + dlon + Math.PI) % (2 * Math.PI)) - Math.PI;
			}

			// Copy taken before l is overwritten, so the next step's raw bearing and distance use
			// the unfiltered position.
			lastOrigin = new ActivityLocation(l);
			l.setLongitude(Math.toDegrees(lon));
			l.setLatitude(Math.toDegrees(lat));
			last = l;
			xLast = x;
			yLast = y;
		}
		// Shows raw against filtered path length in whole meters, for example "1523m -> 1480m".
		CustomToast.makeText(context,
				Math.round(s1) + "m -> " + Math.round(s2) + "m",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * @return Average radians of two angles
	 */
	public double radiansAverage(double alfa, double beta) {
		// Sums unit vectors so that wraparound averages correctly. For example, pi/2 and pi/2 give
		// atan2(2, 0) = pi/2.
		double vx = Math.sin(alfa) + Math.sin(beta);
		double vy = Math.cos(alfa) + Math.cos(beta);

		return (Math.atan2(vx, vy));
	}

	/**
	 * Calculate bearing from three points
	 */
	private float bestBearing(ActivityLocation l1, ActivityLocation l2,
			ActivityLocation l3) {
		// a0 and a1 are bearings along the path (l1 to l2, l2 to l3), while b0 and b1 are reported
		// bearings. For example, a0=10, a1=20 and b0=30 differ by at most 45 degrees, so the
		// result is the average of a0 and b0, which is 20.
		float a0 = l1.bearingTo(l2);
		float a1 = l2.bearingTo(l3);
		float b0 = l2.getBearing();
		float b1 = l3.getBearing();

		float trueBearing;

		if (!significantBearingChange(a0, a1)) {
			if (!significantBearingChange(a0, b0)) {
				trueBearing = MathHelper.bearingsAverage(a0, b0);
			} else {
				if (!significantBearingChange(a0, b0)) {
					trueBearing = MathHelper.bearingsAverage(a0, b0);
				} else if (significantBearingChange(a1, b1)) {
					trueBearing = MathHelper.bearingsAverage(a0, b0);
				} else {
					trueBearing = a0;
				}
			}
		} else {
			if (!significantBearingChange(a0, b0)) {
				if (significantBearingChange(a1, b1)) {
					trueBearing = MathHelper.bearingsAverage(a0, b0);
				} else {
					trueBearing = MathHelper.bearingsAverage(a1, b1);
				}
			} else if (significantBearingChange(a1, b1)) {
				trueBearing = MathHelper.bearingsAverage(a1, b0);
			} else {
				trueBearing = MathHelper.bearingsAverage(b0, a1);
			}
		}

		return trueBearing;
	}

	/**
	 * @param w1
	 *            The old bearing.
	 * @param w2
	 *            The current bearing.
	 * @return True if difference is significant.
	 */
	private boolean significantBearingChange(float w1, float w2) {
		// The limit is exclusive: a difference of exactly 45 degrees is not significant.
		return (MathHelper.bearingsDifference(w1, w2) > 45.0f);
	}

}
