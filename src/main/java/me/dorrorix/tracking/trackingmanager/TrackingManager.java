/*
 * Runs a location-tracking session. The nested State enum is a state machine that starts and stops
 * location trackers according to a PrecisionLevel. The trackers' fixes go through a
 * LocationProcessor, and the processed results are added to an ActivityReport that is saved
 * through the ContentResolver. startTracking must set the level before leaving OFF, because
 * leaving OFF builds the report and starts the trackers that level selects, and entering OFF stops
 * them again. Raw fixes reach onNewLocation, which restarts a no-fix timer and may join the
 * session to the last stored activity, while processed fixes reach
 * onProcessingFiltersOnTurnFinished, which moves the state between ON, NOT_MOVING and IN_VEHICLE.
 */
package me.dorrorix.tracking.trackingmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import me.dorrorix.tracking.R;
import me.dorrorix.tracking.activitytrackingmanager.GpsAvailabilityListener;
import me.dorrorix.tracking.filters.SaveToDbFilter;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.tracking.trackingmanager.locationprocessor.ILocationProcessorCallback;
import me.dorrorix.tracking.trackingmanager.locationprocessor.LocationProcessingData;
import me.dorrorix.tracking.trackingmanager.locationprocessor.LocationProcessor;
import me.dorrorix.tracking.trackingmanager.locationtracker.GpsLocationTracker;
import me.dorrorix.tracking.trackingmanager.locationtracker.ILocationObserver;
import me.dorrorix.tracking.trackingmanager.locationtracker.ILocationTracker;
import me.dorrorix.tracking.trackingmanager.locationtracker.LocationObservable;
import me.dorrorix.tracking.trackingmanager.locationtracker.WifiLocationTracker;
import me.dorrorix.tracking.util.StoppableCountDownTimer;
import me.dorrorix.util.ActivityLocationFlagsHelper;
import me.dorrorix.util.ActivityLocationFlagsHelper.LocationFlags;
import me.dorrorix.util.TimeHelper;

/**
 * Receives raw fixes as an ILocationObserver, processed fixes as the processor callback, and GPS
 * availability changes through java.util.Observer.update.
 */
public class TrackingManager extends TrackingManagerRemoteObservable implements ILocationObserver,
        ILocationProcessorCallback, ITrackingManager, Observer {
    /**
     * Used by isWalkingDistance, which allows 2.0 m for each whole elapsed second between two
     * fixes.
     */
    public final static float WALKING_MAX_SPEED = 2.0f; // m/sec
	
	public final static float NOT_MOVING_SPEED = 0.5f; // m/sec
	
	/**
	 * isInVehicle needs a speed strictly above this value, while joinActivities treats only speeds
	 * strictly below it as walking, so a speed of exactly 4.5 m/s takes joinActivities' vehicle
	 * branch but fails isInVehicle.
	 */
	public static final float IN_VEHICLE_SPEED = 4.5f; // m/sec
	
	/**
	 * Milliseconds with no fix after which the no-location timer requests NOT_MOVING.
	 */
	private static final int NO_LOCATION_TIMEOUT = 30000;
	
	/**
	 * Time after which Activity is considered to be paused
	 */
	private static final int WALKING_PAUSE_TIMEOUT = 600000;
	
	/**
	 * Time spent in the not moving state before listeners are notified
	 */
	public static final int NOT_MOVING_TIMEOUT = 90000;
	
	/**
	 * Walking time after which the user is no longer considered to be in a vehicle
	 */
	public static final int IN_VEHICLE_TIMEOUT = 60000;
	
	private static final int REQUEST_TRACKING_MAX_DELAY = 180000;


    /**
     * Mutable shared settings: startGpsTracker and startObservingProvider overwrite the three
     * GPS_INITIAL values, and isSignificantChange reads GPS_INITIAL_MIN_DISTANCE, so its threshold
     * depends on which start method ran last.
     */
    public static int GPS_INITIAL_UPDATE_INTERVAL = 0;

    public static boolean GPS_INITIAL_SENSOR_SWITCHING = false;

    public static int GPS_INITIAL_MIN_DISTANCE = 10;

    public static int GPS_INITIAL_CORRECTION_COUNT = 1;

    public static int GPS_TRESHOLD_SENSOR_SWITCHING = 5;

    public static int OBSERVE_ADDITIONAL_TIME = 120;

    public static int WIFI_INITIAL_UPDATE_INTERVAL = 10;

    public static boolean WIFI_INITIAL_SENSOR_SWITCHING = true;

    public static int WIFI_TRESHOLD_SENSOR_SWITCHING = 5;

    public static double WIFI_TRESHOLD_CORRECTION = 5;

    public static double GPS_TRESHOLD_CORRECTION = 5;

    public static int MOCK_ACTIVITY_ID = 115;

    private final NotificationManager mNotificationManager;
	private final Context applicationContext;
	private final LocationManager locationManager;
	private final ContentResolver contentResolver;
	/**
	 * Trackers of the current session; filled by the start methods, stopped and cleared in
	 * onStopTracking, and returned as the same list by getLocationTrackers.
	 */
	private final ArrayList<ILocationTracker> locationTrackers;
	
	private final GpsAvailabilityListener gpsAvailabilityListener;
		
	/**
	 * The most recently started GPS tracker; the NOT_MOVING precondition checks whether it is
	 * still searching.
	 */
	private GpsLocationTracker gpsTracker;
	
	/**
	 * Replaced on every entry into NOT_MOVING and stopped on leaving it.
	 */
	private StoppableCountDownTimer countDownTimerNotMoving;
	
	/**
	 * Replaced on every raw fix after the previous one is stopped.
	 */
	private StoppableCountDownTimer countDownTimerNoLocation;
	
	/**
	 * Created on the first start and reused by later sessions, so processingFinished and
	 * processingRestart act on the same instance.
	 */
	private LocationProcessor locationProcessor;
	
	private PrecisionLevel precisionLevel;
	
	/**
	 * Replaced on every start and restart; an activity id of 0 means the report has not yet been
	 * joined to or saved as an activity.
	 */
	private ActivityReport currentTrace;

    /**
     * Changed by State.changeState; IN_VEHICLE.onTurnOff also writes it directly during a
     * transition.
     */
    State state = State.OFF;
    State lastState = State.OFF;
    private boolean externalOff = false;
    private boolean manuallyStarted;
    private final ActivityLocation lastWalkingLocation = null;
    private boolean stillInVehicle;
    /**
     * Previous processed fix, used to add up walking time; null at construction and after entering
     * OFF, so the next session starts counting from zero.
     */
    private ActivityLocation lastLocation = null;
    /**
     * Milliseconds of movement judged surely not in a vehicle, reset when leaving IN_VEHICLE for a
     * state other than OFF.
     */
    private int walkingTime = 0;
    private int lastActivityId = 0;
    /**
     * Starts at -1 so the first GPS notification always passes the one-hour check.
     */
    private long mLastNotificationShownTime = -1;
	
	/**
	 *  Enum for preferred location accuracy level <br>
	 *  LOW would be provided by using cell-tower and Wi-Fi <br>
	 *  MEDIUM - by using GPS <br>
	 *  HIGH - by using all available for tracking manager sources <br>
	 *   
	 *
	 */
	public enum PrecisionLevel {
		/**
		 * LOW would be provided by using cell-tower and Wi-Fi
		 */
		LOW,
		/**
		 * MEDIUM - by using GPS
		 */
		MEDIUM,
		/**
		 * HIGH - by using all available for tracking manager sources
		 */
		HIGH,
		/**
		 * REFRESH - starts no location tracker.
		 */
		REFRESH,
        /**
         * Mock - for debug purpose
         */
        MOCK,

        /**
         * Observe - Only cancel other sources and observe with sensor switching;
         */
        OBSERVE
	}


    /**
     * Only stores its dependencies and creates the GPS availability listener; the manager begins
     * in OFF and starts no tracker until startTracking.
     */
    public TrackingManager(Context context, LocationManager locationManager,
                           ContentResolver contentResolver) {
		this.applicationContext = context;
		this.locationManager = locationManager;
		this.contentResolver = contentResolver;
		locationTrackers = new ArrayList<ILocationTracker>();
		gpsAvailabilityListener = new GpsAvailabilityListener(context);
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
	}

    /**
     * OFF is allowed from every other state, so this ends any running session; if the state is
     * already OFF, changeState does nothing.
     */
    @Override
	public void stopTracking() {
        externalOff = true;
        state.changeState(State.OFF, this, "Tracking stopped");
	}

    /**
     * When the state is already active at the same level, the transition to ON is a no-op from ON,
     * stops the not-moving timer from NOT_MOVING, or runs the get-off-vehicle steps from
     * IN_VEHICLE.
     */
    @Override
	public void startTracking(PrecisionLevel level, boolean manuallyStarted) {
        this.manuallyStarted = manuallyStarted;
        gpsAvailabilityListener.addObserver(this);
        // A different level forces a full stop first, so the old trackers are released and the
        // transition below leaves OFF again with new ones.
        if (state != State.OFF && level != precisionLevel)
            stopTracking();
        // Must be assigned before the transition, because leaving OFF runs onStartTracking, which
        // branches on precisionLevel.
        precisionLevel = level;
        if (precisionLevel == PrecisionLevel.OBSERVE)
            state.changeState(State.OBSERVING, this, "Tracking started");
        else
            state.changeState(State.ON, this, "Tracking started");
	}

    @Override
    public void startTracking(PrecisionLevel level) {
        startTracking(level, false);
    }

	/**
	 * Runs only on entering OFF, which is reachable only after leaving OFF has run
	 * onStartTracking, so locationProcessor and currentTrace are already set here.
	 */
	private void onStopTracking() {

		for (ILocationTracker tracker : locationTrackers) {
			tracker.stopCheckingUpdates();
		}

		locationProcessor.processingFinished();

        // Keeps the activity id only when the report was actually saved or joined (non-zero).
        if (currentTrace.getActivityId() != 0) {
            lastActivityId = currentTrace.getActivityId();
        }
		
		locationTrackers.clear();

        gpsAvailabilityListener.deleteObservers();

	}
	
	private void onStartTracking() {
        // A new report is created on every start, before listeners are told tracking began.
        currentTrace = new ActivityReport(manuallyStarted, applicationContext);
        notifyTrackingStarted(currentTrace);
        if (manuallyStarted) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Falls back to activity type 1 when the preference has never been set.
            int defaulType = sharedPreferences.getInt("default_activity_type_manual_tracking", 1);
            currentTrace.setActivityType(defaulType);
            currentTrace.saveObject(contentResolver);
        }
		if (locationProcessor == null) {
		    locationProcessor = new LocationProcessor(this);
		}

		// REFRESH matches no case, so a report is created but no tracker is started.
		switch (precisionLevel) {
		case LOW:
			startWifiTracker();
			break;
		case MEDIUM:
			startGpsTracker();
			break;
		case HIGH:
			startWifiTracker();
			startGpsTracker();
			break;
		case MOCK:
			startMockProvider();
			break;
        case OBSERVE:
            startObservingProvider();
            break;
		default:
			break;
		}
	}
	
	/**
	 * Removes any existing observers, then registers the manager, the processor and the tracker
	 * itself in that order; restartTracking relies on this to reattach running trackers.
	 */
	private void registerForLocationNotifications(
			ILocationTracker tracker) {
		
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		LocationObservable observable = tracker.getLocationObservable();
		
		observable.unregisterObserversAll();

		
		observable.registerNewObserver(this);
		observable.registerNewObserver(locationProcessor);
		
		observable.registerNewObserver((ILocationObserver) tracker);

		
	}
	
	
    /**
     * Keeps the trackers running but gives them a fresh report; because the new report has
     * activity id 0, the next raw fix runs joinActivities again. A session must already have
     * started, since locationProcessor and currentTrace are used here.
     */
    @Override
    public void restartTracking() {
        locationProcessor.processingRestart();
        lastActivityId = currentTrace.getActivityId();
        currentTrace = new ActivityReport();

		for (ILocationTracker tracker : locationTrackers) {
			registerForLocationNotifications(tracker);
		}
	}
	
	private void startGpsTracker() {

        // Fixed GPS settings for normal tracking: update interval 0, minimum distance 1, sensor
        // switching off.
        GPS_INITIAL_UPDATE_INTERVAL = 0;
        GPS_INITIAL_MIN_DISTANCE = 1;
        GPS_INITIAL_SENSOR_SWITCHING = false;

		
		GpsLocationTracker tracker =  new GpsLocationTracker(this);				
		
		locationTrackers.add(tracker);

		// The tracker is started before its observers are registered.
		tracker.startCheckingUpdates();
		
		
		registerForLocationNotifications(tracker);
		
		gpsTracker = tracker;

	}
	
	private void startWifiTracker() {

		WifiLocationTracker tracker =  new WifiLocationTracker(this);				
		
		locationTrackers.add(tracker);

		tracker.startCheckingUpdates();
		
		
		registerForLocationNotifications(tracker);

	}

    /**
     * Leaves the GPS_INITIAL settings unchanged, so it uses whatever the last start method
     * assigned, or the initial 0, 10 and false.
     */
    private void startMockProvider() {
        GpsLocationTracker tracker = new GpsLocationTracker(this);
        locationTrackers.add(tracker);

        tracker.startCheckingUpdates();

        registerForLocationNotifications(tracker);

        gpsTracker = tracker;
    }

    /**
     * With a minimum distance of 0, isSignificantChange's threshold becomes the fix's own
     * accuracy, for example 12 m for a fix with 12 m accuracy.
     */
    private void startObservingProvider() {
        GPS_INITIAL_UPDATE_INTERVAL = 60;

        GPS_INITIAL_MIN_DISTANCE = 0;

        GPS_INITIAL_SENSOR_SWITCHING = true;


        GpsLocationTracker tracker = new GpsLocationTracker(this);
        locationTrackers.add(tracker);

        tracker.startCheckingUpdates();
        gpsTracker = tracker;
        // only this manager observes the tracker, without processing
        LocationObservable observable = tracker.getLocationObservable();
        // The processor is not registered, so observed fixes reach only onNewLocation and never
        // add to the trace.
        observable.unregisterObserversAll();
        observable.registerNewObserver(this);
    }
	

	/**
	 * Each fix restarts a 30-second timer; if no fix follows, the timer requests NOT_MOVING, which
	 * OBSERVING's transition table rejects, so that request has an effect only while tracking.
	 */
	@Override
	public void onNewLocation(ActivityLocation l) {
		
		stopTimerNoLocation();
		
		startTimerNoLocation(NO_LOCATION_TIMEOUT);

        // Joining is tried only while the report has no activity id, that is, until it has been
        // merged with or saved as an activity.
        if (isReportEmpty()) {
            joinActivities(l);
        }

        if (precisionLevel == PrecisionLevel.OBSERVE) {
            // This local shadows the lastLocation field and holds the last location stored in the
            // database, not the previous fix.
            ActivityLocation lastLocation = new ActivityLocation("");
            lastLocation.loadLastObject(contentResolver);
            if (isSignificantChange(lastLocation, l)) {
                notifyObservedPositionSignificantlyChanged(l.distanceTo(lastLocation));
            }
            if (isInVehicle(l)) {
                notifyObservedInVehicle();
            }
        }
	}
	
	/**
	 * Called for each processed fix; it updates the state first and then adds the fix to the
	 * report.
	 */
	@Override
	public void onProcessingFiltersOnTurnFinished(
			LocationProcessingData data,
			int dataIndex) {
		ActivityLocation l = data.getProcessedLocation();

        // If a fix is both not moving and in a vehicle, the state passes through NOT_MOVING and
        // then into IN_VEHICLE, which NOT_MOVING's table allows.
        if (data.isNotMoving()) {
            state.changeState(State.NOT_MOVING, this, "Stopped moving");
        }
        else if (state == State.NOT_MOVING) {
            state.changeState(State.ON, this, "Started moving");
        }
        if (data.isInVehicle()) {
            state.changeState(State.IN_VEHICLE, this, "Got on vehicle");
        } else {
            // Called with the field lastLocation before it is replaced below, so the elapsed time
            // is measured from the previous processed fix.
            resolveStillInVehicle(lastLocation, data);
            if (state == State.IN_VEHICLE) {
                state.changeState(State.ON, this, "Get off vehicle");
            }
        }

        currentTrace.addLocationToTrace(l);
        currentTrace.addOriginLocationToTrace(data.getOriginLocation());

        // Low-signal fixes are stored but do not extend the activity's end time.
        if (!l.hasFlag(LocationFlags.LOW_SIGNAL))
            currentTrace.setDateEnd(TimeHelper.currentTimeMillis());
		
		// The report is written to the database only while the SaveToDbFilter is active in the
		// processor.
		if (locationProcessor.isFilterActive(SaveToDbFilter.class)) {
		    currentTrace.updateObjectWithSiblings(contentResolver, data.getNumberOfUpdate());
		    currentTrace.saveObjectWithSiblings(contentResolver);
		}

        lastLocation = l;
        notifyNewLocation(currentTrace);
	}

    private boolean isReportEmpty() {
        return currentTrace.getActivityId() == 0;
    }

	/**
	 * Manually started sessions take the current time as the end time; the report is saved either
	 * way.
	 */
	@Override
	public void onProcessingFiltersAllFinished(int lastDataIndex) {
        if (manuallyStarted) {
            currentTrace.setDateEnd(TimeHelper.currentTimeMillis());
        }
        currentTrace.saveObjectWithSiblings(contentResolver);
	}

    /**
     * Decides whether a session's first fix continues the last stored activity. In a manual
     * session, the first call ever only sets the preference flag and returns, so joining starts
     * from the next empty report.
     */
    private void joinActivities(ActivityLocation l) {
        if (manuallyStarted) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            boolean isSameActivity = sharedPreferences.getBoolean("manual_tracking_is_same_activity", false);
            if (!isSameActivity) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("manual_tracking_is_same_activity", true);
                editor.commit();
                return;
            }
        }
        // Applies only before the report holds any location and only if a location exists in the
        // database.
        if (currentTrace.getLocations().size() == 0) {
            ActivityLocation lastLocation = new ActivityLocation("");
            lastLocation.loadLastObject(contentResolver);
            if (lastLocation.isInDatabase()) {
                l.unsetFlag(LocationFlags.LOW_SIGNAL);
                ActivityReport lastReport = new ActivityReport();
                lastReport.loadLastObject(contentResolver);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // A manually tracked last report is joined only by another manual session.
                if (!lastReport.isTrackedManually() || manuallyStarted) {
                    long locTimeDiffMillis = Math.abs(l.getTime() - lastLocation.getTime());
                    // Example: last fix 600 s ago and 800 m away is within the walking limit of
                    // 1200 m, and with both speeds below 4.5 m/s and less than 15 minutes elapsed
                    // it joins the last report. Twenty minutes and 900 m instead prepends the last
                    // location. Twenty minutes and 1500 m matches neither branch, so nothing is
                    // joined.
                    if (isWalkingDistance(lastLocation, l, locTimeDiffMillis)) {
                        if (l.getSpeed() < IN_VEHICLE_SPEED && lastLocation.getSpeed() < IN_VEHICLE_SPEED) {
                            if (locTimeDiffMillis < 900000L && l.distanceTo(lastLocation) < 1000) {
                                mergeCurrentReportWithLastReport(currentTrace, lastReport, l);
                            }
                            else if (l.distanceTo(lastLocation) < 1000) {
                                mergeCurrentReportWithLastLocation(currentTrace, lastLocation, l);
                            }
                        } else {
                            if (locTimeDiffMillis < 900000L && l.distanceTo(lastLocation) < 1000) {
                                mergeCurrentReportWithLastReport(currentTrace, lastReport, l);
                                if (sharedPreferences.getBoolean("vehicle_filter_enabled", true))
                                    ActivityLocationFlagsHelper.setFlag(LocationFlags.IN_VEHICLE, l);
                            }
                            else if (l.distanceTo(lastLocation) < 1000) {
                                mergeCurrentReportWithLastLocation(currentTrace, lastLocation, l);
                                if (sharedPreferences.getBoolean("vehicle_filter_enabled", true))
                                    ActivityLocationFlagsHelper.setFlag(LocationFlags.IN_VEHICLE, l);
                            }
                        }
                    }
                    else if (locTimeDiffMillis < 3 * 3600 * 1000) {
                        // Reached only when the distance exceeds the walking limit but less than
                        // three hours (10,800,000 ms) have passed; for example, 3 km in 5 minutes
                        // is too far to walk, so the session adopts the last activity and the fix
                        // is marked calculated and, by default, in-vehicle.
                        currentTrace.setActivityId(lastReport.getActivityId());
                        currentTrace.loadObjectWithSiblings(contentResolver, lastReport.getActivityId());
                        ActivityLocationFlagsHelper.setFlag(LocationFlags.CALCULATED, l);
                        if (sharedPreferences.getBoolean("vehicle_filter_enabled", true))
                            ActivityLocationFlagsHelper.setFlag(LocationFlags.IN_VEHICLE, l);
                    }
                }
            }
        }
    }

    /**
     * Adopts the last report's activity id, loads its stored data into the current report, and
     * marks the new fix as calculated.
     */
    private void mergeCurrentReportWithLastReport(ActivityReport curr, ActivityReport last, ActivityLocation l) {
        curr.setActivityId(last.getActivityId());
        curr.loadObjectWithSiblings(contentResolver, last.getActivityId());
        ActivityLocationFlagsHelper.setFlag(LocationFlags.CALCULATED, l);
    }

    /**
     * Starts the current trace from the stored last location: its flags are cleared before a copy
     * marked ORIGIN is made, that copy is added as the origin entry, and all three locations are
     * marked calculated.
     */
    private void mergeCurrentReportWithLastLocation(ActivityReport curr, ActivityLocation last,
                                             ActivityLocation l) {
        curr.addLocationToTrace(last);
        last.setApi(ActivityLocationFlagsHelper.createEmptyFlags());
        ActivityLocation o = new ActivityLocation(last);
        o.setFlag(LocationFlags.ORIGIN);
        curr.addOriginLocationToTrace(o);
        ActivityLocationFlagsHelper.setFlag(LocationFlags.CALCULATED, last);
        ActivityLocationFlagsHelper.setFlag(LocationFlags.CALCULATED, o);
        ActivityLocationFlagsHelper.setFlag(LocationFlags.CALCULATED, l);
    }
	
	private boolean isContinuativeActivity(ActivityLocation last, ActivityLocation curr) {
		boolean accordingToTime = (curr.getTime() - last.getTime() < WALKING_PAUSE_TIMEOUT);
		boolean accordingToDistance = curr.distanceTo(last) <= IN_VEHICLE_SPEED * (curr.getTime() - last.getTime()) / 1000;
		return !accordingToTime ? false : (accordingToDistance ? true : false);
		
	}

    /**
     * The time is cut to whole seconds, so 1999 ms allows only 2 m.
     */
    private boolean isWalkingDistance(ActivityLocation last, ActivityLocation curr, long time) {
        curr.distanceTo(last);
        return curr.distanceTo(last) < WALKING_MAX_SPEED * (time / 1000);
    }

    /**
     * The move must exceed both three times the GPS minimum distance and the fix's accuracy; for
     * example, with a minimum distance of 1 and an accuracy of 8 m, the threshold is 8 m.
     */
    private boolean isSignificantChange(ActivityLocation last, ActivityLocation curr) {
        return curr.distanceTo(last) > Math.max(3 * GPS_INITIAL_MIN_DISTANCE, curr.getAccuracy());
    }

    private boolean isInVehicle(ActivityLocation l) {
        return  l.getSpeed() > IN_VEHICLE_SPEED;
    }
	
	/**
	 * Adds the time since the previous fix only for fixes marked surely not in a vehicle. For
	 * example, three such fixes 25 s apart give 25000, 50000 and 75000 ms, and the last exceeds
	 * 60000, which clears stillInVehicle.
	 */
	private void resolveStillInVehicle(ActivityLocation last, LocationProcessingData data) {
		ActivityLocation l = data.getProcessedLocation();
		if (data.isNotInVehicleSurely()) {
			if (lastLocation != null) {
				walkingTime += l.getTime() - lastLocation.getTime();
			} else {
				walkingTime = 0;
			}
		}
		if (walkingTime > IN_VEHICLE_TIMEOUT) {
            stillInVehicle = false;
		}
	}
	
	
	@Override
	public void onProviderStatusChanged(String provider, int status, int satellitesCount) {
	}


	/**
	 * Ninety seconds after entering NOT_MOVING, listeners are told the user is not moving, unless
	 * leaving that state stopped the timer first.
	 */
	private void startTimerNotMoving(int period, final TrackingManager manager) {
		countDownTimerNotMoving = new StoppableCountDownTimer(period, 1000) {
			
			@Override
			public void onTick(long miliseconds) {
				
			}
			
			@Override
			public void onFinish() {
				// Checks whether the timer was stopped before it finished; in that case no
				// notification is sent.
				if (this.stopped()) {
					return;
				}
		    	manager.notifyNotMoving();
			}
		};
		countDownTimerNotMoving.start();
	}
	
	private void stopTimerNotMoving() {
		if (countDownTimerNotMoving != null) {
			countDownTimerNotMoving.stop();
		}
	}

    /**
     * Ticks every second but acts only at the end, when it requests NOT_MOVING on the enclosing
     * manager.
     */
    private void startTimerNoLocation(int period) {
		countDownTimerNoLocation = new StoppableCountDownTimer(period, 1000) {
			
			@Override
			public void onTick(long miliseconds) {
				
			}
			
			@Override
			public void onFinish() {
				if (this.stopped()) {
					return;
				}
                state.changeState(State.NOT_MOVING, TrackingManager.this, "Stopped moving");
			}
		};
		countDownTimerNoLocation.start();
	}
	
	
	private void stopTimerNoLocation() {
		if (countDownTimerNoLocation != null) {
			countDownTimerNoLocation.stop();
		}
	}


	/**
	 * Returns the same processor as getLocationProcessor.
	 */
	public LocationProcessor getLocationRecorder() {
		return locationProcessor;
	}

	public LocationManager getLocationManager() {
		return locationManager;
	}
	
	public ContentResolver getContentResolver() {
		return contentResolver;
	}


	@Override
	public PrecisionLevel getPrecisionLevel() {

		return precisionLevel;
	}
	
	public LocationProcessor getLocationProcessor() {
		return locationProcessor;
	}

    public ActivityReport getCurrentTrace() {
        return currentTrace;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public ArrayList<ILocationTracker> getLocationTrackers() {
        return locationTrackers;
    }

    /**
     * Inserts a row into the tracking-manager states dump table, stamped with the current time.
     */
    protected void Log(final String msg, final String desc) {
        ContentValues cValues = ActivityContract.TrackingManagerStatesDump.buildValues(msg, msg, TimeHelper.currentTimeMillis());
        getContentResolver().insert(ActivityContract.TrackingManagerStatesDump.CONTENT_URI, cValues);
    }

    /**
     * Each constant lists the states it may move to in allowedStates, runs onTurnOff when left and
     * onTurnOn when entered. OFF allows ON and OBSERVING; ON allows OFF, NOT_MOVING and
     * IN_VEHICLE; NOT_MOVING and IN_VEHICLE allow OFF and each other's neighbours; OBSERVING
     * allows only OFF.
     */
    enum State {
        OFF (0) {
            // Entering OFF stops the trackers and the processor, notifies listeners, clears
            // externalOff, which stopTracking set, and forgets the previous fix.
            @Override
            protected State onTurnOn(TrackingManager manager, State lastState) {
                manager.onStopTracking();
                manager.notifyTrackingStopped();
                manager.externalOff = false;
                manager.lastLocation = null;
                return State.OFF;
            }

            // Leaving OFF creates the new report and starts the trackers for the current precision
            // level.
            @Override
            protected State onTurnOff(TrackingManager manager, State newState) {
                manager.onStartTracking();
                return State.OFF;
            }

            @Override
            protected boolean allowedStates(TrackingManager manager,  State state) {
                switch (state) {
                    case ON:
                    case OBSERVING:
                        return true;
                    default:
                        return false;
                }

        }},
        ON (1) {
            @Override
            protected State onTurnOn(TrackingManager manager, State lastState) {
                return State.ON;
            }

            @Override
            protected State onTurnOff(TrackingManager manager, State newState) {
                return State.ON;
            }

            @Override
            protected boolean allowedStates(TrackingManager manager, State state) {
                switch (state) {
                    case OFF:
                    case NOT_MOVING:
                    case IN_VEHICLE:
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            protected boolean precondition(TrackingManager manager) {
                return true;
            }
        },
        NOT_MOVING (2) {
            @Override
            protected State onTurnOn(TrackingManager manager, State lastState) {
                manager.startTimerNotMoving(NOT_MOVING_TIMEOUT, manager);
                return State.NOT_MOVING;
            }

            @Override
            protected State onTurnOff(TrackingManager manager, State newState) {
                manager.stopTimerNotMoving();
                return State.NOT_MOVING;
            }

            @Override
            protected boolean allowedStates(TrackingManager manager, State state) {
                switch (state) {
                    case OFF:
                    case ON:
                    case IN_VEHICLE:
                        return true;
                    default:
                        return false;
                }
            }

            // NOT_MOVING cannot be entered while the GPS tracker is still searching for a fix, so
            // a missing fix during search does not count as standing still.
            @Override
            protected boolean precondition(TrackingManager manager) {
                return manager.gpsTracker == null
                        || manager.gpsTracker.getState() != GpsLocationTracker.State.SEARCHING;
            }
        },
        IN_VEHICLE (3) {
            @Override
            protected State onTurnOn(TrackingManager manager, State lastState) {
                manager.notifyGetOnVehicle();
                return State.IN_VEHICLE;
            }

            // Leaving for OFF skips the get-off steps. Otherwise it sets state to ON before the
            // new state's onTurnOn runs, so that call receives ON as its lastState; it then
            // re-arms stillInVehicle, resets walking time and notifies listeners.
            @Override
            protected State onTurnOff(TrackingManager manager, State newState) {
                if (newState == State.OFF) {
                    return State.IN_VEHICLE;
                }
                manager.state = State.ON;
                manager.stillInVehicle = true;
                manager.walkingTime = 0;
                manager.notifyGetOffVehicle();
                return State.IN_VEHICLE;
            }

            @Override
            protected boolean allowedStates(TrackingManager manager, State state) {
                switch (state) {
                    case OFF:
                    case ON:
                    case NOT_MOVING:
                        return true;
                    default:
                        return false;
                }
            }
        },
        OBSERVING (4) {
            @Override
            protected State onTurnOn(TrackingManager manager, State lastState) {
                return State.OBSERVING;
            }

            @Override
            protected State onTurnOff(TrackingManager manager, State newState) {
                return State.OBSERVING;
            }

            @Override
            protected boolean allowedStates(TrackingManager manager, State state) {
                switch (state) {
                    case OFF:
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

        /**
         * By default a state can always be entered; only NOT_MOVING adds a condition.
         */
        protected boolean precondition(TrackingManager manager) {
            return true;
        }

        protected abstract boolean allowedStates(TrackingManager manager, State state);

        protected abstract State onTurnOn(TrackingManager manager, State lastState);

        protected abstract State onTurnOff(TrackingManager manager, State newState);

        /**
         * Synchronized on the constant it is called through, which callers take from
         * manager.state. A transition happens only if the target differs, its precondition holds
         * and the current state allows it; the return value of onTurnOff is ignored, and the
         * return value of onTurnOn becomes the new state.
         */
        public synchronized void changeState(State newState, TrackingManager manager, String message) {
            if (!newState.equals(manager.state) && newState.precondition(manager) &&
                    manager.state.allowedStates(manager, newState)) {
                manager.state.onTurnOff(manager, newState);
                manager.state = newState.onTurnOn(manager, manager.state);
                manager.lastState = newState;
            }
        }
   }

    /**
     * Shows the notification at most once per hour (3,600,000 ms). Hiding it does not reset the
     * timestamp, so disabling GPS again within that hour shows nothing; tapping the notification
     * opens the location-source settings and removes it.
     */
    private void showGpsDisabledNotification() {
        if (System.currentTimeMillis() - mLastNotificationShownTime > 3600000) {
            mLastNotificationShownTime = System.currentTimeMillis();
            Notification notification = new Notification(R.drawable.icon,
                    applicationContext.getString(R.string.gps_request),
                    System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.setLatestEventInfo(applicationContext, applicationContext.getString(R.string.app_name),
                    applicationContext.getString(R.string.gps_request),
                    PendingIntent.getActivity(applicationContext, 0,
                            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0));
            mNotificationManager.notify(2, notification);
        }
    }

    private void hideGpsDisabledNotification() {
        // Uses the same notification id, 2, as showGpsDisabledNotification.
        mNotificationManager.cancel(2);
    }

    /**
     * Called by the GPS availability listener, which startTracking subscribes this manager to; it
     * shows or hides the notification to match the listener's current state.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (!gpsAvailabilityListener.isActive()) {
            showGpsDisabledNotification();
        }
        else {
            hideGpsDisabledNotification();
        }
    }
}
