/*
 * Wraps one Android location provider, turns its raw fixes into corrected points and pushes them
 * to registered observers through the inherited notifyObservers. registerForUpdates picks one of
 * two modes from SensorSettings. In continuous mode, updates are requested at the configured
 * interval, and the listener averages speed, altitude and bearing across fixes until the position
 * has moved far enough to emit a point. In switching mode, the listener works in short sessions:
 * it keeps the most accurate of correctionCount fixes, removes itself, and arms a countdown timer
 * that requests updates again once the interval has passed. The listener, the timer and the
 * settings methods share the counters, lastLocation and the timer field, so a mode change first
 * goes through unregisterUpdates.
 */
package me.dorrorix.tracking.trackingmanager.locationtracker;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.trackingmanager.TrackingManager;
import me.dorrorix.tracking.util.StoppableCountDownTimer;
import me.dorrorix.util.MathHelper;

/**
 * Class implementing observing location updates.
 * It corrects updates found in the controlled provider
 * and delivers these corrected updates to all the watchers.
 */
public class LocationWatcher extends LocationObservable {

    private final String locationProvider;
    private final LocationManager locationManager;
    private final IObservingStatusCallback observeTracker;
    private final LocationListener locationListener;
    private ActivityLocation lastLocation;
    private int intervalSeconds;
    private int minDistance;
    private boolean sensorSwitching = false;
    /**
     * Number of fixes collected in one switching-mode session before the best one is reported; set
     * once from TrackingManager's initial value.
     */
    private final int correctionCount;
    private final Object lock = new Object();
    // location correcting
    int locationsCount = 0;
    /**
     * Sums and counts feed the continuous-mode averages and are reset each time a point is
     * emitted; locationsCount is shared with switching mode, where it counts the fixes of the
     * current session.
     */
    float sumSpeed = 0;
    float sumAltitude = 0;
    ArrayList<Float> recentBearings;
    int countSpeed = 0;
    int countBearings = 0;
    int countAltitude = 0;
    private volatile Thread runner;
    private Handler reportHandler;
    private SensorSettings sensorSettings;
    private StoppableCountDownTimer countDownTimerWatching = null;

    public LocationWatcher(LocationManager locationManager, IObservingStatusCallback observeTracker,
                           String locationProvider) {
        lastLocation = null;
        recentBearings = new ArrayList<>();
        this.locationManager = locationManager;
        this.locationProvider = locationProvider;
        this.correctionCount = TrackingManager.GPS_INITIAL_CORRECTION_COUNT;
        this.minDistance = TrackingManager.GPS_INITIAL_MIN_DISTANCE;
        this.observeTracker = observeTracker;
        this.locationListener = new LocationListener() {
            // Fixes of the current switching-mode session, cleared once the best one is chosen.
            ArrayList<ActivityLocation> recentLocationsList = new ArrayList<>();

            @Override
            public void onLocationChanged(Location location) {
                ActivityLocation ltiLocation = new ActivityLocation(location);
                if (sensorSwitching) {
                    recentLocationsList.add(ltiLocation);
                    locationsCount++;
                    if (locationsCount >= correctionCount) {
                        // Starts from the newest fix, and a candidate replaces it only when both
                        // have an accuracy and the candidate's is smaller, so a newest fix without
                        // accuracy is always the one reported.
                        ActivityLocation bestLocation = ltiLocation;
                        // search the most accurate location, not considering their order
                        for (ActivityLocation l : recentLocationsList) {
                            if (l.hasAccuracy() && bestLocation.hasAccuracy())
                                if (l.getAccuracy() < bestLocation.getAccuracy()) {
                                    bestLocation = l;
                                }
                        }
                        locationsCount = 0;
                        recentLocationsList.clear();
                        // start timer until next observing session
                        startTimerWatching(intervalSeconds * 1000);
                        observeTracker.onObservingEnded();
                        // stop listening updates
                        locationManager.removeUpdates(this);
                        notifyObservers(bestLocation);
                    }
                } else {
                    locationsCount++;
                    // save current speed and altitude
                    if (ltiLocation.hasSpeed() && ltiLocation.getSpeed() != 0) {
                        sumSpeed += ltiLocation.getSpeed();
                        countSpeed++;
                    }
                    if (ltiLocation.hasAltitude() && ltiLocation.getAltitude() != 0) {
                        sumAltitude += ltiLocation.getAltitude();
                        countAltitude++;
                    }
                    // save current bearing
                    if (ltiLocation.hasBearing()) {
                        recentBearings.add(ltiLocation.getBearing());
                        countBearings++;
                    }

                    // update speed and bearing value in the current location point
                    // and notify the value to all watchers
                    if (lastLocation == null && locationsCount > 2 || lastLocation != null && ltiLocation.distanceTo(lastLocation) > 10) {
                        if (countSpeed > 0) {
                            ltiLocation.setSpeed(sumSpeed / countSpeed);
                        }
                        if (countAltitude > 0) {
                            ltiLocation.setAltitude(sumAltitude / countAltitude);
                        }
                        if (countBearings > 0) {
                            // Passes the bearings collected since the last emitted point, with
                            // their count, to MathHelper.bearingsAverage.
                            ltiLocation.setBearing(MathHelper.bearingsAverage(recentBearings, countBearings));
                        }
                        notifyObservers(ltiLocation);
                        lastLocation = ltiLocation;
                        sumSpeed = 0;
                        sumAltitude = 0;
                        countAltitude = 0;
                        countSpeed = 0;
                        countBearings = 0;
                        locationsCount = 0;
                        recentBearings.clear();
                    }
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }


    /**
     * Stores the settings, clears any previous request and pending timer, then starts the chosen
     * mode; in switching mode updates are requested with no minimum time and a minimum distance of
     * 5.
     */
    public void registerForUpdates(SensorSettings sensorSettings) {
        this.sensorSettings = sensorSettings;
        intervalSeconds = sensorSettings.getUpdateInterval();
        minDistance = sensorSettings.getMinDistance();
        sensorSwitching = sensorSettings.isSensorSwitching();
        unregisterUpdates();
        if (sensorSwitching) {
            startWatchingThread();
        } else {
            startWatching();
        }
    }

    public void unregisterUpdates() {
        stopWatchingThread();
        stopWatching();
    }

    public void setNewSettings(SensorSettings sensorSettings) {
        // Re-registers only when the interval or the mode changes, so a new minimum distance on
        // its own is not applied; lastLocation is cleared afterwards, so the next point follows
        // the first-point rule.
        if (sensorSettings.getUpdateInterval() != this.intervalSeconds || sensorSettings.isSensorSwitching() != this.sensorSwitching) {
            registerForUpdates(sensorSettings);
            lastLocation = null;
        }
    }

    /**
     * Start parse new location points provided by the provider and correcting them.
     */
    private void startWatching() {
        lastLocation = null;
        // The interval is converted from seconds to milliseconds, and minDistance is passed as
        // given.
        locationManager.requestLocationUpdates(locationProvider, intervalSeconds * 1000, minDistance, locationListener);
    }

    /**
     * Stop catching updates and deactivate correcting continuously.
     */
    private void stopWatching() {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private synchronized void startWatchingThread() {
        locationManager.requestLocationUpdates(locationProvider, 0, 5, locationListener);
    }

    private synchronized void stopWatchingThread() {
        locationManager.removeUpdates(locationListener);
        stopTimerWatching();
    }

    /**
     * In switching mode, ends the session early and waits the interval plus
     * OBSERVE_ADDITIONAL_TIME seconds before listening again; in continuous mode it does nothing.
     */
    public void onCantReceiveGpsLock() {
        if (sensorSwitching) {
            locationManager.removeUpdates(locationListener);
            startTimerWatching((intervalSeconds + TrackingManager.OBSERVE_ADDITIONAL_TIME) * 1000);
            observeTracker.onObservingEnded();
        }
    }

    private void startTimerWatching(int period) {
        // Only one timer exists at a time, and a call made while one is pending is ignored, so the
        // earlier period stands.
        if (countDownTimerWatching == null) {
            countDownTimerWatching = new StoppableCountDownTimer(period, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Does nothing if the timer reports stopped(); otherwise it requests updates
                    // with zero time and distance, reports the start, and clears the field so that
                    // the next session can arm a fresh timer.
                    if (!stopped()) {
                        locationManager.requestLocationUpdates(locationProvider, 0, 0, locationListener);
                        observeTracker.onObservingStarted();
                        stopTimerWatching();
                    }
                }
            };
            countDownTimerWatching.start();
        }
    }

    private void stopTimerWatching() {
        if (countDownTimerWatching != null) {
            countDownTimerWatching.stop();
            countDownTimerWatching = null;
        }
    }

}
