/*
 * Decides whether the current time lies inside a daily night window stored in shared preferences,
 * and keeps that answer current with alarms. calculateNextWakeUpTime derives the in-window flag
 * and the next window boundary. setUpNightIdleWatcher turns them into an alarm and a flag update
 * that notifies the single registered callback. The constructor only computes the initial flag.
 * start registers the alarm receiver and preference listener and schedules the first alarm, and
 * stop unregisters both.
 */
package me.dorrorix.tracking.activitytrackingmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import me.dorrorix.util.TimeHelper;

/**
 * This class watches if it is night right now. It should be started before usage:
 *
 * <pre>
 * {@code
 * NightIdleWatcher nightIdleWatcher = new NightIdleWatcher(context, sharedPrefs, alarmManager);
 * nightIdleWatcher.start();
 *
 *  // at any moment, check if it is night now.
 * if (nightIdleWatcher.isNightIdle()) {
 *     ...
 * }
 *
 * // provide {@link NightIdleChangedCallback} to get notify when {@link NightIdleWatcher#isNightIdle()}
 * // state is changed.
 * nightIdleWatcher.registerBlockingChangedCallback(this);
 *
 * }
 * </pre>
 */
public class NightIdleWatcher implements INightIdleWatcher {

    /**
     * 23:00 expressed as milliseconds into the day. With the 06:00 end, the default window wraps
     * past midnight.
     */
    public static final long DEFAULT_NIGHT_IDLE_BEGIN = DateUtils.HOUR_IN_MILLIS * 23;

    public static final long DEFAULT_NIGHT_IDLE_END = DateUtils.HOUR_IN_MILLIS * 6;

    private final SharedPreferences mSharedPreferences;

    private NightIdleChangedCallback mCallback;

    private final Context mContext;

    private final AlarmManager mAlarmManager;

    /**
     * Last scheduled alarm, kept so that disabling can cancel it. It is null until the first
     * schedule.
     */
    private PendingIntent mPendingIntent;

    private boolean mNightIdle = false;

    private boolean mEnabled;

    public NightIdleWatcher(
            Context context,
            SharedPreferences sharedPreferences,
            AlarmManager alarmManager) {

        mContext = context;
        mSharedPreferences = sharedPreferences;
        mAlarmManager = alarmManager;

        // Seeds the defaults only on first use, keyed on the enabled flag. commit writes
        // synchronously, so the reads below already see them.
        if (!mSharedPreferences.contains("night_idle_enabled")) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("night_idle_enabled", true);
            editor.putLong("night_idle_begin", DEFAULT_NIGHT_IDLE_BEGIN);
            editor.putLong("night_idle_end", DEFAULT_NIGHT_IDLE_END);
            editor.commit();
        }

        mEnabled = mSharedPreferences.getBoolean("night_idle_enabled", true);
        // The initial flag is computed without scheduling any alarm, which is why the constructor
        // works with a null Context and AlarmManager.
        WakeUpInfo info = calculateNextWakeUpTime();
        if (info != null) {
            mNightIdle = info.isWakeUp;
        }
    }

    @Override
    public boolean isNightIdle() {
        // Both must hold, so a disabled watcher reports false even while the stored flag still
        // says night.
        return mNightIdle && mEnabled;
    }

    private void setNightIdle(boolean nightIdle) {
        if (mNightIdle != nightIdle) {
            mNightIdle = nightIdle;
            if (mCallback != null) {
                mCallback.onNightIdleChanged();
            }
        }
    }

    /**
     * Disabling forces the flag false, notifying the callback, and cancels the last alarm.
     * Enabling recomputes and reschedules.
     */
    private void setEnabled(boolean enabled) {
        if (enabled != mEnabled) {
            mEnabled = enabled;

            if (!enabled) {
                setNightIdle(false);
                if (mAlarmManager != null && mPendingIntent != null) {
                    mAlarmManager.cancel(mPendingIntent);
                }
            } else {
                setUpNightIdleWatcher();
            }
        }
    }

    private boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public void registerBlockingChangedCallback(NightIdleChangedCallback callback) {
        // Replaces any earlier callback, since only one is held.
        mCallback = callback;
    }

    @Override
    public void start() {
        mContext.registerReceiver(mNightAlarmReceiver, new IntentFilter("me.dorrorix.tracking.NIGHT_ALARM"));
        mSharedPreferences.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
        setUpNightIdleWatcher();
    }

    @Override
    public void stop() {
        mContext.unregisterReceiver(mNightAlarmReceiver);
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    private final BroadcastReceiver mNightAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires at the start of the window. Recomputing then finds the current time inside it,
            // marks night idle and schedules the window end.
            setUpNightIdleWatcher();
        }
    };

    /**
     * Length of one day in milliseconds. It reduces the clock to a time of day and pushes a
     * boundary to tomorrow.
     */
    private static final long BIGGEST_DAY_START_TIME_MILLIS = 86400000;

    private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(
                        SharedPreferences sharedPreferences, String key) {

                    if (key.equals("night_idle_begin")
                            || key.equals("night_idle_end")) {
                        WakeUpInfo info = calculateNextWakeUpTime();
                        // Reschedule for the new window; the -1 check skips missing preferences.
                        if (info.time != -1) {
                            setUpNightIdleWatcher();
                        }
                    }

                    if (key.equals("night_idle_enabled")) {
                        // A missing key reads as false here, unlike the constructor's default of
                        // true.
                        setEnabled(sharedPreferences.getBoolean("night_idle_enabled", false));
                    }
                }
            };

    /**
     * Inside the window the alarm starts the ActivityTrackingManager service at the window end;
     * outside it, a NIGHT_ALARM broadcast fires at the window start. Both use request code 0, and
     * the time goes through TimeHelper.adjustTimeToLocalTimeZone before being set as an RTC_WAKEUP
     * alarm.
     */
    private void setUpNightIdleWatcher() {
        if (isEnabled()) {
            WakeUpInfo wakeUpInfo = calculateNextWakeUpTime();
            if (wakeUpInfo.time != -1) {

                PendingIntent pIntent;
                if (wakeUpInfo.isWakeUp) {
                    pIntent = PendingIntent.getService(mContext, 0,
                            new Intent(mContext, ActivityTrackingManager.class), 0);
                } else {
                    pIntent = PendingIntent.getBroadcast(mContext, 0,
                            new Intent("me.dorrorix.tracking.NIGHT_ALARM"), 0);
                }
                mPendingIntent = pIntent;

                if (mAlarmManager != null) {
                    mAlarmManager.set(AlarmManager.RTC_WAKEUP,
                            TimeHelper.adjustTimeToLocalTimeZone(wakeUpInfo.time), pIntent);
                }
                setNightIdle(wakeUpInfo.isWakeUp);
            }
        }
    }

    @Override
    public WakeUpInfo calculateNextWakeUpTime() {

        WakeUpInfo info = new WakeUpInfo();

        // Both bounds are milliseconds into the day.
        long NIGHT_IDLE_BEGIN = mSharedPreferences.getLong("night_idle_begin", -1);
        long NIGHT_IDLE_END = mSharedPreferences.getLong("night_idle_end", -1);

        if (NIGHT_IDLE_BEGIN == -1 || NIGHT_IDLE_END == -1) {
            info.time = -1;
            info.isWakeUp = false;
            return info;
        }

        // now is the start of today and diff is the current time reduced modulo one day. Each
        // boundary is an offset added to now.
        final long now = TimeHelper.beginningOfDay(TimeHelper.currentTimeMillis());
        final long diff = TimeHelper.currentTimeMillis() % BIGGEST_DAY_START_TIME_MILLIS;

        boolean isNight;
        long time;

        // Example with begin 23:00 (82,800,000) and end 06:00 (21,600,000). At diff 02:00 the
        // second branch gives 06:00 today and night. At 12:00 the third gives 23:00 today and not
        // night. At 23:30 the first gives 06:00 tomorrow and night.
        if (NIGHT_IDLE_BEGIN > NIGHT_IDLE_END) {
            // if night idle start is after night idle end
            if (diff >= NIGHT_IDLE_BEGIN) {
                time = NIGHT_IDLE_END + now + BIGGEST_DAY_START_TIME_MILLIS;
                isNight = true;
            } else if (diff < NIGHT_IDLE_END) {
                time = NIGHT_IDLE_END + now;
                isNight = true;
            } else {
                time = NIGHT_IDLE_BEGIN + now;
                isNight = false;
            }
        } else {
            // else if night idle start is before night idle end
            if (diff >= NIGHT_IDLE_END) {
                time = NIGHT_IDLE_BEGIN + now + BIGGEST_DAY_START_TIME_MILLIS;
                isNight = false;
            } else if (diff < NIGHT_IDLE_BEGIN) {
                time = NIGHT_IDLE_BEGIN + now;
                isNight = false;
            } else {
                time = NIGHT_IDLE_END + now;
                isNight = true;
            }
        }

        info.time = time;
        info.isWakeUp = isNight;
        return info;
    }

    /**
     * time is the next boundary, or -1, and isWakeUp is true when the current time lies inside the
     * window.
     */
    public class WakeUpInfo {

        public long time;

        public boolean isWakeUp;
    }
}
