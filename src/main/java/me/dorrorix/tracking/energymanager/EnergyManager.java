/*
 * Runs an Android energy-saving tracking loop: a state machine that starts in an off state moves
 * between monitoring, requesting tracking, tracking and GPS observing, driven by levels from a
 * WiFi watcher and by GPS status callbacks. onCreate builds the state machine and calls onStart,
 * which takes a partial wake lock and starts a handler thread. When that thread calls back,
 * onHandlerInitialized creates the tracking manager, GPS updater, location tracker and watcher,
 * then pushes MONITORING. Each change reported to onStateChanged is logged to a content provider,
 * saved to default shared preferences, shown in the status bar and signalled by vibration; onStop
 * unwinds to OFF and tears everything down.
 */
package me.dorrorix.tracking.energymanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.dorrorix.provider.models.EnergyManagerDump;
import me.dorrorix.tracking.R;
import me.dorrorix.tracking.energymanager.states.BaseState;
import me.dorrorix.tracking.energymanager.states.State;
import me.dorrorix.tracking.energymanager.states.StateChangedCallback;
import me.dorrorix.tracking.energymanager.states.StateMachine;
import me.dorrorix.tracking.energymanager.states.StateMachineModule;
import me.dorrorix.tracking.energymanager.states.StateOff;
import me.dorrorix.tracking.energymanager.states.States;
import me.dorrorix.tracking.energymanager.trackers.BaseWatcher;
import me.dorrorix.tracking.energymanager.trackers.ICellLocationTracker;
import me.dorrorix.tracking.mixins.IThreadedHandler;
import me.dorrorix.tracking.mixins.ThreadedHandler;
import me.dorrorix.tracking.trackingmanager.ITrackingManager;
import me.dorrorix.tracking.trackingmanager.locationtracker.GpsDataUpdater;
import me.dorrorix.tracking.trackingmanager.locationtracker.IGpsStatusObserver;
import me.dorrorix.tracking.util.BatteryHelper;
import me.dorrorix.tracking.util.IProvider;
import me.dorrorix.tracking.util.VibrationManager;
import me.dorrorix.tracking.util.notificationmanager.INotificationHelper;
import me.dorrorix.util.TimeHelper;

public class EnergyManager
    implements
        ThreadedHandler.IThreadedHandlerCallback,
        BaseWatcher.WatcherStateChangedCallback,
        StateChangedCallback,
        IProvider<Handler>
{
    public final boolean MOCK = false;
    protected static final String TAG = "ActivityTracking";
    /**
     * Created in onCreate only when still null, so a different module can be assigned before
     * onCreate runs.
     */
    protected EnergyManagerModule mEnergyManagerModule;

    // ThreadedHandler
    private IThreadedHandler mThreadedHandler;
    /**
     * started is set as soon as onStart runs, while running becomes true only after the handler
     * thread has built the trackers; onStop clears both.
     */
    private boolean started = false;
    private boolean running = false;

    protected boolean mSelfUpdated;
    protected boolean mForceOn = false;

    private final Context mContext;

    public StateMachine mStateMachine;
    private long mLastStateChange;
    /**
     * Starts at -100, the same value the watcher uses for an unknown level, so fallbacks before
     * the first watcher report count as signal-less.
     */
    private int mWatcherState = -100;

    private GpsDataUpdater mGpsUpdater;
    public ITrackingManager mTrackingManager;

    public ICellLocationTracker mWifiLocationTracker;
    public BaseWatcher mWifiWatcher;
    public VibrationManager mVibratorManager;
    private PowerManager.WakeLock mPartialWakeLock;

    public boolean isRunning() {
        return running;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * Callbacks from the tracking manager; the lost-lock, no-lock and not-moving cases drop back
     * to MONITORING only from REQUEST_TRACKING or TRACKING, so other states ignore them.
     */
    public IGpsStatusObserver mGPSStatusObserver = new IGpsStatusObserver() {

        @Override
        public void onLostGpsLock(boolean inBuilding) {
            EnergyManager.this.Log("onLostGpsLock");
            if (mStateMachine.getState().getID() == States.REQUEST_TRACKING || mStateMachine.getState().getID() == States.TRACKING) {
                mStateMachine.backToState(States.MONITORING, "Tracking manager: Lost GPS Lock");
            }
        }

        @Override
        public void onCantReceiveGpsLock(boolean inBuilding) {
            EnergyManager.this.Log("onCantReceiveGpsLock");
            if (mStateMachine.getState().getID() == States.REQUEST_TRACKING || mStateMachine.getState().getID() == States.TRACKING) {
                mStateMachine.backToState(States.MONITORING, "Tracking manager: Cant Receive GPS Lock");
            }
        }

        @Override
        public void onReceivedGpsLock() {
            EnergyManager.this.Log("onReceivedGpsLock");
            mStateMachine.changeState(States.TRACKING, "Tracking manager: Received lock", BaseState.ChangeStateType.PUSH);

        }

        @Override
        public void onGetOnVehicle() {

        }

        @Override
        public void onGetOffVehicle() {

        }

        @Override
        public void onNotMoving() {
            EnergyManager.this.Log("onNotMoving");
            if (mStateMachine.getState().getID() == States.REQUEST_TRACKING || mStateMachine.getState().getID() == States.TRACKING) {
                mStateMachine.backToState(States.MONITORING, "Tracking manager: Stopped moving");
            }
        }

        @Override
        public void onObservedPositionSignificantlyChanged(float distance) {
            // Unwinds to MONITORING first, so the pushed REQUEST_TRACKING always sits directly on
            // top of monitoring.
            mStateMachine.backToState(States.MONITORING, "Tracking manager: Stopped moving");
            mStateMachine.changeState(States.REQUEST_TRACKING, "Watcher: High Active", BaseState.ChangeStateType.PUSH);
        }

        @Override
        public void onObservedInVehicle() {

        }

        @Override
        public void onObservedNoGpsLock(boolean inBuilding) {
            EnergyManager.this.Log("onObservedNoGpsLock");
        }

        @Override
        public void onEnteredRestrictedArea() {
            EnergyManager.this.Log("onEnteredRestrictedArea");
            Toast.makeText(getApplicationContext(), "entered area", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLeftRestrictedArea() {
            EnergyManager.this.Log("onLeftRestrictedArea");
            Toast.makeText(getApplicationContext(), "left area", Toast.LENGTH_SHORT).show();
        }
    };

    public EnergyManager(Context context) {
        mContext = context;
    }

    public void onCreate() {
        if (mEnergyManagerModule == null) {
            mEnergyManagerModule = new EnergyManagerModule(getApplicationContext());
        }
        mEnergyManagerModule.setHandlerProvider(this);

        // The providers read the fields at call time, because the tracker and tracking manager are
        // created later on the handler thread and nulled again in onStop.
        mStateMachine = new StateMachine(new StateOff(), new StateMachineModule(new IProvider<ICellLocationTracker>() {
            @Override
            public ICellLocationTracker get() {
                return mWifiLocationTracker;
            }
        }, new IProvider<ITrackingManager>() {
            @Override
            public ITrackingManager get() {
                return mTrackingManager;
            }
        }));
        mStateMachine.registerStateChangedCallback(this);

        Log("onCreate");

        // Guards against starting a second wake lock and handler thread if onCreate runs again
        // while started.
        if (!started) {
            onStart();
        }
    }

    public void onDestroy() {
        Log("onDestroy");
        onStop();
    }

    protected void onStart() {
        Log("onStart");
        started = true;

        // The partial wake lock keeps the CPU running for the whole active period and is released
        // in onStop.
        mPartialWakeLock = ((PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mPartialWakeLock.acquire();

        // create handler thread
        mThreadedHandler = mEnergyManagerModule.provideThreadedHandler();
        // The callback must be set before the thread starts so that onHandlerInitialized reaches
        // this object.
        mThreadedHandler.setCallback(this);

        mVibratorManager = new VibrationManager(getApplicationContext());

        // start the handler thread
        mThreadedHandler.onCreate();
    }

    public void onStop() {
        Log("onStop");

        // The state machine is unwound to OFF before the tracker and tracking manager that its
        // states read through the providers are set to null.
        mStateMachine.backToState(States.OFF, "Turning Off Energy Manager");

        if (mWifiLocationTracker != null) {
            mWifiLocationTracker.stop();
            mWifiLocationTracker.setOnScanResultsChanged(null);
            mWifiLocationTracker = null;
        }

        if (mWifiWatcher != null) {
            mWifiWatcher.onDestroy();
            mWifiWatcher = null;
        }

        if (mTrackingManager != null) {
            mTrackingManager.unregisterGpsStatusObserver(mGPSStatusObserver);
            mTrackingManager.stopTracking();
            mTrackingManager = null;
        }

        if (mThreadedHandler != null) {
            mThreadedHandler.setCallback(null);
            mThreadedHandler.onDestroy();
            mThreadedHandler = null;
        }

        if (mPartialWakeLock.isHeld()) {
            mPartialWakeLock.release();
        }

        started = false;
        running = false;
    }

    @Override
    public void onHandlerInitialized() {
        Log("onHandlerInitialized");
        Log("initialize");

        // Runs on the handler thread; the module's handler provider is this object, so the GPS
        // updater and tracker built here bind to that thread's Handler.
        mTrackingManager = mEnergyManagerModule.provideTrackingManager();
        mTrackingManager.registerGpsStatusObserver(mGPSStatusObserver);

        mGpsUpdater = mEnergyManagerModule.provideGpsUpdater();
        mGpsUpdater.startUpdating();

        mWifiLocationTracker = mEnergyManagerModule.provideWifiLocationTracker();
        mWifiWatcher = mEnergyManagerModule.provideWifiWatcher();
        mWifiWatcher.setStateChangedCallback(this);
        // Scan results flow from the tracker into the watcher, and the watcher reports levels back
        // through onWatcherStateChanged.
        mWifiLocationTracker.setOnScanResultsChanged(mWifiWatcher);
        mWifiWatcher.setLocationTracker(mWifiLocationTracker);
        mWifiWatcher.onCreate();

        mStateMachine.changeState(States.MONITORING, "Initialization", BaseState.ChangeStateType.PUSH);

        running = true;
    }

    /**
     * Times of fallbacks from tracking to MONITORING made while the watcher had no real level; any
     * real level clears the list.
     */
    private final List<Long> mFailedTrackingTransitions = new ArrayList<>();

    @Override
    public void onWatcherStateChanged(int state) {
        // The level is stored before the OFF check, so a later onStateChanged still sees the
        // latest watcher value.
        mWatcherState = state;

        if (mStateMachine.getState().equals(States.OFF)) {
            Log("Access rejected: State is OFF");
            return;
        }

        // -99 (no data) and -100 (unknown) carry no signal information
        if (state != -99 && state != -100) {
            mFailedTrackingTransitions.clear();
        }

        // GPS observing is left as soon as the watcher reports a real level.
        if (mStateMachine.getState().getID() == States.GPS_OBSERVING && state != -99 && state != -100) {
            mStateMachine.backToState(States.MONITORING, "WiFi: discovered signal");
        }

        // -99 and -100 always push REQUEST_TRACKING; real levels push it only from 5 upward, e.g.
        // 6 pushes and 4 does not.
        switch(state) {
            case -99:
                mStateMachine.changeState(States.REQUEST_TRACKING, "Watcher: No Data", BaseState.ChangeStateType.PUSH);
                break;
            case -100:
                mStateMachine.changeState(States.REQUEST_TRACKING, "Watcher: Unknown", BaseState.ChangeStateType.PUSH);
                break;
            default:
                if (state >= 5) {
                    mStateMachine.changeState(States.REQUEST_TRACKING, "Watcher: High Active", BaseState.ChangeStateType.PUSH);
                }
                break;
        }
        if (mStateMachine.getState().equals(States.MONITORING)) {
            adjustReadingTimeout(state);
        }
    }

    public void Log(String desc) {
        Log(mStateMachine.getState().name(), desc);
    }

    /**
     * Inserts one row holding tag, text, current time, state id and battery level; mStateMachine
     * must already exist, so nothing may log before onCreate builds it.
     */
    public void Log(String tag, String desc) {
        mContext.getContentResolver().insert(EnergyManagerDump.CONTENT_URI,
            EnergyManagerDump.buildValues(tag, desc, TimeHelper.currentTimeMillis(), mStateMachine.getState().getID().val, BatteryHelper.getBatteryLevel(getApplicationContext())));
    }

    /**
     * Bands by absolute level: 9 or -8 gives 60000 ms, 2 gives 15000 ms, 5 or -3 gives 5000 ms, 7
     * gives 5000 ms, while -7 matches no band and leaves the timeout unchanged.
     */
    private void adjustReadingTimeout(int walkingLevel) {
        if (walkingLevel > 7 || walkingLevel < -7) {
            mWifiLocationTracker.setReadingTimeout(60000);
        }
        if (walkingLevel <= 3 && walkingLevel > -3) {
            if (mStateMachine.getState().equals(States.MONITORING)) {
                mWifiLocationTracker.setReadingTimeout(15000);
            }
        } else if (walkingLevel <= 7 && walkingLevel > -7) {
            if (mStateMachine.getState().equals(States.MONITORING)) {
                mWifiLocationTracker.setReadingTimeout(5000);
            }
        }
    }

    @Override
    public Handler get() {
        return (mThreadedHandler != null) ? mThreadedHandler.getHandler() : null;
    }

    @Override
    public void onStateChanged(final State state) {
        // Every new state is timestamped here; the timestamp doubles as the entry added to the
        // fallback list below.
        mLastStateChange = TimeHelper.currentTimeMillis();
        // count fallbacks from tracking to monitoring without a watcher signal; too many switch to GPS observing
        if ((mWatcherState == -100 || mWatcherState == -99) && state.getID() == States.MONITORING && (mStateMachine.getPreviousState().getID() == States.REQUEST_TRACKING || mStateMachine.getPreviousState().getID() == States.TRACKING)) {
            // Entries older than 10 minutes (600000 ms) are dropped first, so a third fallback
            // inside that window switches to GPS observing: fallbacks at 0, 4 and 9 minutes
            // trigger it, while at 0, 4 and 11 minutes the first is evicted and only two remain.
            while (mFailedTrackingTransitions.size() > 0 && mLastStateChange - mFailedTrackingTransitions.get(0) > 600000L) {
                mFailedTrackingTransitions.remove(0);
            }
            mFailedTrackingTransitions.add(mLastStateChange);
            if (mFailedTrackingTransitions.size() > 2) {
                Log("GPS_OBSERVING");
                mStateMachine.changeState(States.GPS_OBSERVING, "gps_observing", BaseState.ChangeStateType.PUSH);
            }
        }
        Log("onStateChanged");
        statusBarNotification();

        mSelfUpdated = true;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("tracking_state_desc", mStateMachine.getState().name());
        editor.putInt("tracking_state", mStateMachine.getState().getID().val);
        // commit writes synchronously, so the stored state matches the machine when this callback
        // returns.
        editor.commit();

        vibrate();
    }

    INotificationHelper mNotificationProvider = null;

    public void setNotificationProvider(INotificationHelper provider) {
        mNotificationProvider = provider;
    }

    /**
     * MONITORING and GPS_OBSERVING show the inactive icon and REQUEST_TRACKING the active one;
     * other states leave notification at -1 and post nothing.
     */
    public void statusBarNotification() {
        int notification = -1;
        int strId = -1;

        if (mStateMachine.getState().getID() == States.MONITORING || mStateMachine.getState().getID() == States.GPS_OBSERVING) {
            notification = R.drawable.ic_stat_inactive;
            strId = R.string.stationary;
        }
        if (mStateMachine.getState().getID() == States.REQUEST_TRACKING) {
            notification = R.drawable.ic_stat_active;
            strId = R.string.active;
        }

        if (notification != -1 && mNotificationProvider != null) {
            mNotificationProvider.statusBarNotification(11, strId, notification, 1000L);
        }
    }

    /**
     * MONITORING gets one 500 ms pulse, while REQUEST_TRACKING and TRACKING use repetitiveVibrate
     * calls that differ only in the last argument, 2 versus 3; other states stay silent.
     */
    private void vibrate() {
        if (mStateMachine.getState().getID() == States.MONITORING) {
            mVibratorManager.vibrate(500);
        }
        if (mStateMachine.getState().getID() == States.REQUEST_TRACKING) {
            mVibratorManager.repetitiveVibrate(500, 500, 2);
        }
        if (mStateMachine.getState().getID() == States.TRACKING) {
            mVibratorManager.repetitiveVibrate(500, 500, 3);
        }
    }
}
