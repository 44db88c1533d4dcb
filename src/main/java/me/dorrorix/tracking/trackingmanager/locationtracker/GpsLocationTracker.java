/*
 * Tracks GPS lock through a state machine of OFF, first search, search, lock and pause, and turns
 * location and satellite-status callbacks into lock notifications for the tracking manager.
 * LocationWatcher delivers fixes to onNewLocation, and GpsStatusListener delivers satellite counts
 * and availability to onProviderStatusChanged; both drive State.changeState, which runs the old
 * state's onTurnOff and then the new state's onTurnOn. Searching states start a countdown timer
 * that reports a failed or lost lock, with inBuilding set when few satellites stay visible for a
 * minute. Leaving OFF registers for location updates and entering OFF unregisters them.
 */
package me.dorrorix.tracking.trackingmanager.locationtracker;

import android.content.ContentValues;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.SystemClock;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import me.dorrorix.provider.ITrackingManagerGpsStateCallback;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.trackingmanager.TrackingManager;
import me.dorrorix.tracking.util.StoppableCountDownTimer;
import me.dorrorix.util.TimeHelper;

/**
 * This class handles gps status and changes of gps states.
 */
public class GpsLocationTracker implements ILocationTracker, ILocationObserver, IObservingStatusCallback {

    protected TrackingManager trackingManager;
    protected LocationWatcher locationWatcher;
    protected SensorSettings sensorSettings;

    /**
     * Period in milliseconds of the timer started on entering SEARCHING after a lock was held: 30
     * seconds.
     */
    private static final int LOST_LOCK_TIMEOUT = 30000;
    /**
     * Period of the timer started on entering SEARCHING_FIRST_TIME: 300000 ms.
     */
    private static final int WAITING_FOR_LOCK_TIMEOUT = 30000 * 10; //5 mins

    /**
     * Each timer tick subtracts 1000 from this counter, and any tick that sees more than
     * IN_BUILDING_SATELLITES_MAX satellites refills it. The indoor report therefore needs 60
     * consecutive ticks that see 0 to 2 satellites.
     */
    private static final int IN_BUILDING_TIMEOUT = 60000;
    private static final int IN_BUILDING_SATELLITES_MAX = 2;

    /**
     * Holds current state of GPS.
     */
    private State state = State.OFF;

    /**
     * Set true only by the timer's indoor path, passed into the lost and cannot-lock
     * notifications, and reset on entering OFF.
     */
    private boolean inBuilding = false;
    /**
     * True when OFF is entered on the caller's request, in which case OFF.onTurnOn sends no
     * lost-lock notification. Both timer report paths set it false.
     */
    private boolean externalOff = false;

    /**
     * Location updates are not requested here; they start only when OFF is left for
     * SEARCHING_FIRST_TIME.
     */
    public GpsLocationTracker(TrackingManager trackingManager) {
        this.trackingManager = trackingManager;
        locationWatcher = new LocationWatcher(trackingManager.getLocationManager(), this,
                LocationManager.GPS_PROVIDER);
        sensorSettings = new SensorSettings(TrackingManager.GPS_INITIAL_UPDATE_INTERVAL,
                TrackingManager.GPS_INITIAL_MIN_DISTANCE,
                TrackingManager.GPS_INITIAL_SENSOR_SWITCHING, trackingManager.getPrecisionLevel(),
                trackingManager.getCurrentTrace());

        gpsStatusListener = new GpsStatusListener(trackingManager); //registering GPS listener
        gpsStatusListener.registerNewObserver(this);
        trackingManager.getLocationManager().addGpsStatusListener(gpsStatusListener);
    }

    @Override
    public void startCheckingUpdates() {
        // OFF's allowedStates accepts only SEARCHING_FIRST_TIME, so tracking always starts with a
        // first search.
        if (state == State.OFF) {
            state.changeState(State.SEARCHING_FIRST_TIME, this, "Turning on tracking");
        }
    }

    @Override
    public void stopCheckingUpdates() {
        // Set before the transition so that OFF.onTurnOn treats the stop as requested and skips
        // the lost-lock notifications.
        externalOff = true;
        state.changeState(State.OFF, this, "Turning off tracking");
    }

    @Override
    public void onNewLocation(ActivityLocation l) {
        // Prefers the trace's current location when one exists, so the satellite stamp and the
        // accuracy report below apply to that object.
        l = trackingManager.getCurrentTrace().getCurrentLocation() != null ? trackingManager.getCurrentTrace().getCurrentLocation() : l;
        // Elapsed realtime stored with the location lets GpsStatusListener treat it as fresh for 3
        // seconds.
        long lastLocationMillis = SystemClock.elapsedRealtime();
        ActivityLocation lastLocation = l;
        gpsStatusListener.provideLastInfo(lastLocation, lastLocationMillis);

        if (state == State.SEARCHING || state == State.SEARCHING_FIRST_TIME) {
            state.changeState(State.RECEIVED_LOCK, this, "Received lock");
        }
        // satellitesNum holds the count from the latest onProviderStatusChanged call.
        l.setSatellitesNum(satellitesNum);

        trackingManager.notifyGpsStateChanged((int)l.getAccuracy(), satellitesNum, ITrackingManagerGpsStateCallback.TrackingManagerGpsState.TRACKING);
    }

    @Override
    public void onProviderStatusChanged(String provider, int status, int satellitesCount) {
        // Only RECEIVED_LOCK accepts SEARCHING in its allowedStates, so this takes effect only
        // after a lock was held. It then starts the 30-second lost-lock timer.
        if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
            state.changeState(State.SEARCHING, this, "temporary unavailible");
        }
        if (status == LocationProvider.AVAILABLE) {
            if (state == State.SEARCHING || state == State.SEARCHING_FIRST_TIME) {
                state.changeState(State.RECEIVED_LOCK, this, "received lock");
            }
        }
        // Stored after the transitions. The running timer reads this field on every tick.
        satellitesNum = satellitesCount;
    }


    /**
     * Tears down tracking by removing the status listener, unregistering location updates and
     * discarding the timer. It is reached only through OFF.onTurnOn.
     */
    private void onStopCheckingUpdates() {
        if (gpsStatusListener != null)
            trackingManager.getLocationManager().removeGpsStatusListener(
                    gpsStatusListener);
        locationWatcher.unregisterUpdates();
        stopTimerLockAcquiring();
    }

    /**
     * Countdown timer - in order to let know that gps have got lost and that timer will timeout.
     */
    private StoppableCountDownTimer countDownTimerLockAcquiring = null;

    /**
     * The state argument picks which notification a timeout sends, and period is the total
     * countdown. stopTimerLockAcquiring nulls the field so that the next call builds a fresh
     * timer.
     */
    private void startTimerLockAcquiring(final State state, final int period) {
        if (countDownTimerLockAcquiring == null) {
            countDownTimerLockAcquiring = new StoppableCountDownTimer(period, 1000L) {

                int inBuildingCounter = IN_BUILDING_TIMEOUT;

                @Override
                public void onTick(long millisUntilFinished) {
                    // Both report paths call setStopped(true) before notifying, so later ticks and
                    // onFinish return here.
                    if (stopped())
                        return;

                    inBuildingCounter -= 1000;

                    // Example: ticks at 5 and then 2 satellites leave the counter at 60000 and
                    // then 59000. Sixty straight ticks at 2 or fewer satellites bring it to 0.
                    if (satellitesNum > IN_BUILDING_SATELLITES_MAX) { //then we won't pass to inBuilding
                        inBuildingCounter = IN_BUILDING_TIMEOUT;
                    }

                    if (inBuildingCounter <= 0) {
                        inBuildingCounter = IN_BUILDING_TIMEOUT;
                        inBuilding = true;
                        externalOff = false; //user doesn't necesserly start/pause by himself
                        setStopped(true);
                        // In OBSERVE precision the observer callback is used and the watcher is
                        // told. Otherwise the captured state chooses between lost-lock and
                        // cannot-lock. The tracker state itself is not changed.
                        if (trackingManager.getPrecisionLevel() == TrackingManager.PrecisionLevel.OBSERVE) {
                            trackingManager.notifyObservedNoGpsLock(inBuilding);
                            locationWatcher.onCantReceiveGpsLock();
                        } else if (state == State.RECEIVED_LOCK) {
                            trackingManager.notifyLostGpsLock(inBuilding);
                        } else {
                            trackingManager.notifyCantReceiveGpsLock(inBuilding);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    if (stopped())
                        return;

                    // The countdown ended before the indoor counter reached zero, so the report
                    // carries inBuilding false.
                    inBuilding = false;
                    externalOff = false; //user doesn't necesserly start / pause by himself
                    setStopped(true);
                    if (trackingManager.getPrecisionLevel() == TrackingManager.PrecisionLevel.OBSERVE) {
                        trackingManager.notifyObservedNoGpsLock(inBuilding);
                        locationWatcher.onCantReceiveGpsLock();
                    } else if (state == State.RECEIVED_LOCK) {
                        trackingManager.notifyLostGpsLock(inBuilding);
                    } else {
                        trackingManager.notifyCantReceiveGpsLock(inBuilding);
                    }
                }

            };
        }
        countDownTimerLockAcquiring.start();
    }

    /**
     * Nulling the field makes startTimerLockAcquiring build a new timer with its new state and
     * period.
     */
    private void stopTimerLockAcquiring() {
        if (countDownTimerLockAcquiring != null) {
            countDownTimerLockAcquiring.stop();
            countDownTimerLockAcquiring = null;
        }
    }

    /**
     * Appends a debug message to the GPS log file.
     */
    private void log(String string) {
        // Each call opens GpsLogs.txt in the app's external files directory in append mode and
        // closes it after one line. An IOException is only printed.
        String fileName = "GpsLogs.txt";
        File file = new File(trackingManager.getApplicationContext().getExternalFilesDir(null), fileName);
        try {
            Writer output = new BufferedWriter(new FileWriter(file, true));
            TimeHelper.currentTime();
            String dateFormatted = "";
            output.write(dateFormatted + ": " + string + "\r\n");
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Inserts a row built from msg and the current time into the GPS tracker states dump table
     * through the content resolver.
     */
    protected void Log(String msg, String desc) {
        ContentValues cValues = ActivityContract.GpsTrackerStatesDump.buildValues(msg, msg, TimeHelper.currentTimeMillis());
                trackingManager.getContentResolver().insert(
                        ActivityContract.GpsTrackerStatesDump.CONTENT_URI, cValues);
    }

    /**
     * State enumeration.
     */
    public static enum State {

        /**
         * onTurnOn runs on entering OFF, and onTurnOff runs on leaving it.
         */
        OFF(0) {

            @Override
            protected GpsLocationTracker.State onTurnOn(final GpsLocationTracker tracker, GpsLocationTracker.State lastState) {
                // Skipped after stopCheckingUpdates. Otherwise the previous state picks
                // cannot-lock, after a first search, or lost-lock, after a later search or a held
                // lock.
                if (!tracker.externalOff) {
                    tracker.state = State.OFF;
                    if (lastState == SEARCHING_FIRST_TIME)
                        tracker.trackingManager.notifyCantReceiveGpsLock(tracker.inBuilding);
                    if (lastState == SEARCHING)
                        tracker.trackingManager.notifyLostGpsLock(tracker.inBuilding);
                    if (lastState == RECEIVED_LOCK) {
                        tracker.trackingManager.notifyLostGpsLock(tracker.inBuilding);
                    }
                }
                // Teardown and the flag reset happen on every entry to OFF, whatever the reason,
                // and an OFF state with 0 accuracy and 0 satellites is reported.
                tracker.onStopCheckingUpdates();
                tracker.externalOff = false;
                tracker.inBuilding = false;
                tracker.trackingManager.notifyGpsStateChanged(0, 0, ITrackingManagerGpsStateCallback.TrackingManagerGpsState.OFF);
                return State.OFF;
            }

            @Override
            protected GpsLocationTracker.State onTurnOff(GpsLocationTracker tracker, GpsLocationTracker.State newState) {
                // Leaving OFF starts location updates with the current sensor settings and adds
                // back the status listener that onStopCheckingUpdates removed.
                tracker.locationWatcher.registerForUpdates(tracker.sensorSettings);
                tracker.trackingManager.getLocationManager().addGpsStatusListener(tracker.gpsStatusListener);
                return State.OFF;
            }

            @Override
            protected boolean allowedStates(GpsLocationTracker tracker, State state) {
                switch (state) {
                    case SEARCHING_FIRST_TIME:
                        return true;

                    default:
                        return false;
                }
            }
        },

        SEARCHING_FIRST_TIME(1) {

            // Enum constants are singletons, so this start time is shared by every
            // GpsLocationTracker instance.
            long startSearching;

            @Override
            protected GpsLocationTracker.State onTurnOn(final GpsLocationTracker tracker, GpsLocationTracker.State lastState) {
                startSearching = TimeHelper.currentTimeMillis();
                tracker.startTimerLockAcquiring(State.SEARCHING_FIRST_TIME, WAITING_FOR_LOCK_TIMEOUT);
                tracker.trackingManager.notifyGpsStateChanged(0, 0, ITrackingManagerGpsStateCallback.TrackingManagerGpsState.SEARCHING);
                return State.SEARCHING_FIRST_TIME;
            }

            @Override
            protected GpsLocationTracker.State onTurnOff(GpsLocationTracker tracker, GpsLocationTracker.State newState) {
                if (tracker.countDownTimerLockAcquiring != null)
                    tracker.stopTimerLockAcquiring();
                // tiff is the length of this search in milliseconds, and totalTiff adds it up
                // until RECEIVED_LOCK is left. Example: a first search of 3000 ms, then PAUSE,
                // then a first search of 5000 ms and OFF gives tiff 5000 and totalTiff 8000.
                tracker.tiff = (int) (TimeHelper.currentTimeMillis() - startSearching);
                tracker.totalTiff += tracker.tiff;
                return State.SEARCHING_FIRST_TIME;
            }

            @Override
            protected boolean allowedStates(GpsLocationTracker tracker, State state) {
                switch (state) {
                    case OFF:
                        return true;
                    case RECEIVED_LOCK:
                        return true;
                    case PAUSE:
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            protected boolean precondition() {
                return true;
            }

        },

        SEARCHING(2) {

            long startSearching;

            @Override
            protected GpsLocationTracker.State onTurnOn(final GpsLocationTracker tracker, GpsLocationTracker.State lastState) {
                // The 30-second lost-lock timer starts before startSearching is recorded.
                tracker.startTimerLockAcquiring(State.SEARCHING, LOST_LOCK_TIMEOUT);
                startSearching = TimeHelper.currentTimeMillis();
                tracker.trackingManager.notifyGpsStateChanged(0, 0, ITrackingManagerGpsStateCallback.TrackingManagerGpsState.SEARCHING);
                return State.SEARCHING;
            }

            @Override
            protected GpsLocationTracker.State onTurnOff(GpsLocationTracker tracker, GpsLocationTracker.State newState) {
                if (tracker.countDownTimerLockAcquiring != null)
                    tracker.stopTimerLockAcquiring();
                tracker.tiff = (int) (TimeHelper.currentTimeMillis() - startSearching);
                tracker.totalTiff += tracker.tiff;
                return State.SEARCHING;
            }

            @Override
            protected boolean allowedStates(GpsLocationTracker tracker, State state) {
                switch (state) {
                    case OFF:
                        return true;
                    case RECEIVED_LOCK:
                        return true;
                    case PAUSE:
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            protected boolean precondition() {
                return true;
            }
        },

        RECEIVED_LOCK(3) {

            @Override
            protected GpsLocationTracker.State onTurnOn(GpsLocationTracker tracker, GpsLocationTracker.State lastState) {
                // While observing, the lock is taken silently without notifyReceivedGpsLock.
                if (!tracker.isObserving())
                    tracker.trackingManager.notifyReceivedGpsLock();
                return State.RECEIVED_LOCK;
            }

            @Override
            protected GpsLocationTracker.State onTurnOff(GpsLocationTracker tracker, GpsLocationTracker.State newState) {
                // Leaving a held lock restarts the search-time sum, so totalTiff only covers
                // searches since the last lock.
                tracker.totalTiff = 0;
                return State.RECEIVED_LOCK;
            }

            @Override
            protected boolean allowedStates(GpsLocationTracker tracker, State state) {
                switch (state) {
                    case OFF:
                        return true;
                    case SEARCHING:
                        return true;
                    case PAUSE:
                        return true;
                    default:
                        return false;
                }
            }

        },

        PAUSE(4) {

            // Only the timer stops, and location updates stay registered. From PAUSE only OFF or
            // SEARCHING_FIRST_TIME is accepted, so availability changes are ignored until a new
            // first search.
            @Override
            protected GpsLocationTracker.State onTurnOn(GpsLocationTracker tracker, GpsLocationTracker.State lastState) {
                tracker.stopTimerLockAcquiring();
                return PAUSE;
            }

            @Override
            protected GpsLocationTracker.State onTurnOff(GpsLocationTracker tracker, GpsLocationTracker.State newState) {
                return State.PAUSE;
            }

            @Override
            protected boolean allowedStates(GpsLocationTracker tracker, State state) {
                switch (state) {
                    case OFF:
                        return true;
                    case SEARCHING_FIRST_TIME:
                        return true;
                    default:
                        return false;
                }
            }

        };

        private final int val;

        State(int val) {
            this.val = val;

        }

        protected abstract State onTurnOff(GpsLocationTracker tracker, State newState);

        protected abstract boolean allowedStates(GpsLocationTracker tracker, State state);

        protected abstract State onTurnOn(GpsLocationTracker tracker, State lastState);

        protected boolean precondition() {
            return true;
        }

        /**
         * Runs only when the target differs from tracker.state, its precondition holds, and the
         * current state's allowedStates accepts it; any other request is dropped silently. The
         * method synchronizes on the enum constant it is called on.
         */
        public synchronized void changeState(State state, GpsLocationTracker tracker, String reason) {
            if (!state.equals(tracker.state) && state.precondition()) {
                if (tracker.state.allowedStates(tracker, state)) {
                    tracker.state.onTurnOff(tracker, state);
                    // onTurnOn gets the previous state because tracker.state is not yet updated,
                    // and its return value becomes the new state.
                    tracker.state = state.onTurnOn(tracker, tracker.state);
                }
            }
        }

    }

    private final GpsStatusListener gpsStatusListener;

    private GpsStatus gpsStatus;
    private int satellitesNum = 0;

    @Override
    public LocationObservable getLocationObservable() {
        return locationWatcher;
    }

    private boolean observing = false;

    @Override
    public void onObservingStarted() {
        // Set before the transition so RECEIVED_LOCK.onTurnOn can see that observing is active.
        observing = true;
        state.changeState(State.SEARCHING_FIRST_TIME, GpsLocationTracker.this, "observing");
    }

    @Override
    public void onObservingEnded() {
        // PAUSE is entered while observing is still true, and the flag is cleared afterwards.
        state.changeState(State.PAUSE, GpsLocationTracker.this, "observing");
        observing = false;
    }

    public boolean isObserving() {
        return observing;
    }

    /**
     * Length in milliseconds of the most recently ended search.
     */
    public int getTiff() {
        return tiff;
    }

    public int getTotalTiff() {
        return totalTiff;
    }

    private int tiff = 0;
    private int totalTiff = 0;

    public State getState() { return state; }

}
