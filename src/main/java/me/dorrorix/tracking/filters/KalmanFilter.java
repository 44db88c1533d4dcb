/*
 * Smooths a run of tracked locations with a four-state Kalman filter and writes the smoothed
 * latitude and longitude back into each location object in place. addLocationIndex keeps the
 * newest index back, so processFilter only sees a location once a later one has arrived, which
 * lets bestBearing look one location ahead. Each location is turned into cumulative east/north
 * metres from the first location of the run, and its speed and estimated bearing give the
 * predicted step. After the update, the filtered step is projected onto the sphere from the
 * previous smoothed location. P, Q, last, lastOrigin, xLast, yLast and highSpeedProb carry over
 * between calls, and a run of high-speed locations resets them once through initializeVars.
 */
package me.dorrorix.tracking.filters;

import android.content.SharedPreferences;

import java.util.ArrayList;

import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.trackingmanager.locationprocessor.LocationProcessingData;
import me.dorrorix.tracking.util.Matrix;
import me.dorrorix.util.ActivityLocationFlagsHelper;
import me.dorrorix.util.MathHelper;

public class KalmanFilter extends Filter {

    /**
     * Transition matrix: it adds the per-step displacement held in rows 3 and 4 to the position in
     * rows 1 and 2, so one step is one prediction with no dt factor.
     */
    double[][] Adata = { {1,0,1,0}, {0,1,0,1}, {0,0,1,0}, {0,0,0,1}};
    Matrix A = new Matrix(Adata);

    /**
     * Measurement matrix: only the two position components are observed.
     */
    double[][] Cdata = { {1,0,0,0}, {0,1,0,0} };
    Matrix C = new Matrix(Cdata);

    /**
     * Starting covariance, with variance 10 on each state; initializeVars restores it.
     */
    double[][] Pdata = { {10,0,0,0}, {0,10,0,0}, {0,0,10,0}, {0,0,0,10}};
    Matrix P = new Matrix(Pdata);

    /**
     * Process noise; each processed location refills it from dt, using 1-based indexes like every
     * setValue call here.
     */
    Matrix Ex = new Matrix(4, 4);

    /**
     * Measurement noise; its diagonal is refilled from each location's accuracy.
     */
    Matrix Ez = new Matrix(2, 2);

    Matrix K = new Matrix(4, 2);

    /**
     * State vector (east, north, east step, north step) in metres.
     */
    Matrix Q = new Matrix(4, 1);

    // measured
    double x, y, v, w;

    // previous state
    double xLast, yLast;

    /**
     * Seconds between the current location and the previous smoothed one; it is 0 for the first
     * location of a run, which zeroes Ex.
     */
    float dt = 0;

    /**
     * Scale of the process noise entries written into Ex.
     */
    float sigmaE = 0.01f;

    // earth radius
    double R = 6.365E6;

    /**
     * Index held back by addLocationIndex until the next index arrives.
     */
    int newest;
    int i = 0;

    /**
     * Running high-speed score, clamped to 0..1 by isHighSpeedMovement.
     */
    private float highSpeedProb = 0;

    /**
     * last is the previous smoothed location (the same object that was moved); lastOrigin is a
     * copy of it taken before moving, so the next offsets are measured between raw positions.
     */
    ActivityLocation last = null;
    ActivityLocation lastOrigin = null;

    double angle;

    public KalmanFilter(ArrayList<LocationProcessingData> processingLocations, SharedPreferences preferences, int numLocationsInRow, int priority) {
        super(processingLocations, preferences, numLocationsInRow, priority);
    }

    /**
     * Set by a reset, so a run of high-speed locations resets the filter only once; cleared again
     * by the next normal location.
     */
    boolean initialized = false;

    /**
     * Clears covariance, gain, state and the previous locations, so the next normal location
     * starts a fresh local plane at x = y = 0 with dt = 0.
     */
    private void initializeVars(int k) {
        P = new Matrix(Pdata);
        K = new Matrix(4, 2);
        Q = new Matrix(4, 1);

        y = 0;
        x = 0;

        lastOrigin = null;
        last = null;

        initialized = true;
    }

    @Override
    protected void processFilter() {

        // prev ends as the last filtered index; num counts the filtered locations.
        int prev = 0;
        int num = 0;

        if (locationIndexesList.size() <= 0)
            return;

        // After a restart, the index just before the first queued one is filtered again, e.g.
        // queue [5, 6] becomes [4, 5, 6].
        if (restarted) {
            int first = locationIndexesList.get(0);
            if (first > 0)
                locationIndexesList.add(0, new Integer(first - 1));
        }

        for (Integer i : locationIndexesList) {

            // The first stored location is never filtered.
            if (i == 0)
                continue;

            // calculate whether ith location is high speed movement
            // do not process high speed movement
            if (isHighSpeedMovement(processingLocations.get(i).getProcessedLocation())) {
                // reinitialize Kalman filter
                if (!initialized) {
                    // The filter is reset only at the first high-speed location of a run.
                    initializeVars(i);
                }
                // High-speed locations are left unchanged, unflagged and uncounted.
                continue;
            }

            // else calculate ith L position

            initialized = false;

            // Counts this location toward num, which is written out after the loop.
            num++;

            ActivityLocation l = processingLocations.get(i).getProcessedLocation();

            // if last doesn't exists
            if (last == null) {
                // The first location of a run becomes the origin of the local plane.
                x = y = 0;
                dt = 0;
                // if last exists
            } else {

                // Bearing (radians) and distance (metres) from the previous raw position to this
                // one.
                w = Math.toRadians(lastOrigin.bearingTo(l));
                v = l.distanceTo(lastOrigin);

                // East and north offsets, e.g. v = 100 m at bearing 90° gives x = 100, y ≈ 0.
                x = v * Math.sin(w);
                y = v * Math.cos(w);

                // Adding the previous coordinates makes x, y cumulative from the run's first
                // location.
                x += xLast;
                y += yLast;

                // Milliseconds to seconds, measured against the previous smoothed location, whose
                // time the filter does not change.
                dt = (float) (l.getTime() - last.getTime()) / 1000;
            }

            // Noise grows with dt: for dt = 2, entries (1,1) and (1,3) are 0.01·16/4 = 0.01·8/2 =
            // 0.04, and (3,3) is 0.01·4 = 0.04.
            Ex.setValue(1, 1, sigmaE * dt * dt * dt * dt / 4);
            Ex.setValue(1, 3, sigmaE * dt * dt * dt / 2);

            Ex.setValue(2, 2, sigmaE * dt * dt * dt * dt / 4);
            Ex.setValue(2, 4, sigmaE * dt * dt * dt / 2);

            Ex.setValue(3, 1, sigmaE * dt * dt * dt / 2);
            Ex.setValue(3, 3, sigmaE * dt * dt);

            Ex.setValue(4, 2, sigmaE * dt * dt * dt / 2);
            Ex.setValue(4, 4, sigmaE * dt * dt);

            // Variance is accuracy squared, e.g. 10 m accuracy gives 100 on each axis.
            Ez.setValue(1, 1, l.getAccuracy() * l.getAccuracy());
            Ez.setValue(2, 2, l.getAccuracy() * l.getAccuracy());

            // Identity used in the covariance update below.
            Matrix I = new Matrix(4, 4);
            I.setValue(1, 1, 1);
            I.setValue(2, 2, 1);
            I.setValue(3, 3, 1);
            I.setValue(4, 4, 1);

            // estimated bearing
            if (i > 0 && i < (processingLocations.size() - 1)) {

                // todo: check if previous L are significant

                angle = Math.toRadians(bestBearing(
                        processingLocations.get(i-1).getProcessedLocation(),
                        processingLocations.get(i).getProcessedLocation(),
                        processingLocations.get(i+1).getProcessedLocation()
                    )
                );

            } else {
                // With no following location, the location's own reported bearing is used.
                angle = Math.toRadians(l.getBearing());
            }

            // Predicted step from speed, bearing and dt, e.g. 5 m/s due north for 2 s gives dx =
            // 0, dy = 10.
            double dx = Math.sin(angle)*l.getSpeed()*dt;
            double dy = Math.cos(angle)*l.getSpeed()*dt;

            // initial X
            Q.setValue(3, 1, dx);
            Q.setValue(4, 1, dy);

            // The position before predict and update is saved, so the filtered step can be taken
            // afterwards.
            double temp1 = Q.getValue(1,1);
            double temp2 = Q.getValue(2,1);

            // predict
            Q = A.times(Q);
            // Predicts the covariance: A·P·Aᵀ + Ex.
            P = A.times(P).times(A.transpose()).plus(Ex);

            // update
            K = P.times(C.transpose()).times(C.times(P).times(C.transpose()).plus(Ez).inverse());

            // Measurement: the cumulative planar position of this location.
            Matrix z = new Matrix(2, 1);
            z.setValue(1, 1, x);
            z.setValue(2, 1, y);

            // Moves the prediction toward the measurement by the gain, then shrinks the
            // covariance.
            Q = Q.plus(K.times(z.minus(C.times(Q))));
            P = I.minus(K.times(C)).times(P);

            // temp1 and temp2 now hold the filtered east and north step in metres.
            temp1 = Q.getValue(1,1) - temp1;
            temp2 = Q.getValue(2,1) - temp2;

            // angle between old L and new L
            if (temp2 != 0) {
                // atan(east/north) gives the bearing; a southward step adds π, e.g. (1, −1) gives
                // −π/4 + π = 135°. With no north component, angle keeps its earlier value.
                if (temp2 > 0)
                    angle = (Math.atan(temp1 / temp2));
                else
                    angle = (Math.atan(temp1 / temp2) + Math.PI);
            }

            // knowing old L and angle and distance between them, calculate new L
            double z1 = Math.sqrt(temp1 * temp1 + temp2 * temp2);

            // current L if last doesn't exists
            double lr1 = Math.toRadians(l.getLatitude());
            double lr2 = Math.toRadians(l.getLongitude());

            // calculate new L if last exists
            if (last != null) {
                // Destination-point formula: from the previous smoothed latitude, travel z1 metres
                // (z1/R radians) along angle.
                lr1 = Math.asin(Math.sin(Math.toRadians(last.getLatitude())) * Math.cos(z1 / R) +
                        Math.cos(Math.toRadians(last.getLatitude())) * Math.sin(z1 / R) * Math.cos(angle));

                // Longitude of the destination point; the next line wraps it into −π..π.
                lr2 = Math.toRadians(last.getLongitude()) + Math.atan2(Math.sin(angle) * Math.sin(z1 / R) * Math.cos(Math.toRadians(last.getLatitude())),
                        Math.cos(z1 / R) - Math.sin(Math.toRadians(last.getLatitude())) * Math.sin(lr1));

                // Longitude back into -pi..pi, in radians; converted to degrees below.
                lr2 = (lr2 + 3 * Math.PI) % (2 * Math.PI) - Math.PI;
            }

            // Copied before l is moved, so the next bearing and distance are taken from the raw
            // position.
            lastOrigin = new ActivityLocation(l);

            // The smoothed position overwrites the location in place.
            l.setLongitude(Math.toDegrees(lr2));
            l.setLatitude(Math.toDegrees(lr1));
            last = l;

            // Keeps the cumulative coordinates for the next location's offset.
            xLast = x;
            yLast = y;

            prev = i;

            l.setFlag(ActivityLocationFlagsHelper.LocationFlags.KALMAN);
        }

        // set number of updates on the location following the last processed one
        if (prev < processingLocations.size()) {
            // The location after the last filtered one receives num, e.g. after filtering indexes
            // 3 to 5, location 6 gets 3.
            LocationProcessingData loc = processingLocations.get(prev + 1);
            loc.setNumberOfUpdate(num);
        }
    }

    /**
     * Picks a bearing for l1 from the segment bearings f1 (l0→l1) and f2 (l1→l2) and the reported
     * bearings f3 and f4. Two bearings agree when they are at most 45° apart. If the segments
     * agree, f1 is averaged with f3 when f3 agrees with f1, or when f4 also departs from f2. If
     * the segments disagree, the result is avg(f1, f3), avg(f2, f4), avg(f2, f3) or avg(f3, f2),
     * depending on those same tests.
     */
    private float bestBearing(ActivityLocation l0, ActivityLocation l1, ActivityLocation l2) {
        float f1 = l0.bearingTo(l1);
        float f2 = l1.bearingTo(l2);
        float f3 = l1.getBearing();
        float f4 = l2.getBearing();

        if (! significantBearingChange(f1, f2)) {
            if (!significantBearingChange(f1, f3)) {
                f1 = MathHelper.bearingsAverage(f1, f3);
            } else if (significantBearingChange(f1, f3)) {
                if (significantBearingChange(f2, f4)) {
                    f1 = MathHelper.bearingsAverage(f1, f3);
                }
            } else {
                f1 = MathHelper.bearingsAverage(f1, f3);
            }
        } else {
            if (!significantBearingChange(f1, f3)) {
                if (significantBearingChange(f2, f4)) {
                    f1 = MathHelper.bearingsAverage(f1, f3);
                } else
                    f1 = MathHelper.bearingsAverage(f2, f4);
            }else if (significantBearingChange(f2, f4)) {
                f1 = MathHelper.bearingsAverage(f2, f3);
            } else {
                f1 = MathHelper.bearingsAverage(f3, f2);
            }
        }
        return f1;
    }

    /**
     * Exactly 45° apart does not count as a change.
     */
    private boolean significantBearingChange(float f1, float f2) {
        return MathHelper.bearingsDifference(f1, f2) > 45;
    }

    /**
     * Each new index queues the one before it; while only one location is stored, nothing is
     * queued.
     */
    @Override
    public void addLocationIndex(int i) {
        // queue the previously newest index; the new one waits for its successor
        if (processingLocations.size() != 1)
            locationIndexesList.add(new Integer(newest));

        newest = i;
    }

    @Override
    public boolean precondition() {
        // The filter runs with no condition.
        return true;
    }

    /*
     * Calculates probability that if the moving, that it is high speed moving.
     * Movement in a vehicle always counts as high speed movement.
     */
    private boolean isHighSpeedMovement(ActivityLocation l) {

        // check if high speed movement
        if (l.hasFlag(ActivityLocationFlagsHelper.LocationFlags.IN_VEHICLE)) {
            // A vehicle location counts as high speed at once and clears the score.
            highSpeedProb = 0;
            return true;
        } else {
            float p;
            // Above 4.5 m/s the score rises by 0.1, otherwise it falls by 0.1, so about five fast
            // locations in a row reach 0.5.
            if (l.getSpeed() > 4.5) {
                p = 0.1f;
            } else {
                p = -0.1f;
            }
            highSpeedProb += p;
            highSpeedProb = Math.min(highSpeedProb, 1);
            highSpeedProb = Math.max(highSpeedProb, 0);

            if (highSpeedProb >= 0.5)
                return true;
        }

        return false;
    }
}
