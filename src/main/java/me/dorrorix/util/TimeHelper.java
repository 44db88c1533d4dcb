package me.dorrorix.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import me.dorrorix.R;

/**
 * The clock and the day and time formats of the whole app. The clock is a TimeSource: the system
 * clock unless a test sets another.
 *
 * Days and formatted times are in GMT, because the callers that use these members together count
 * in days without a time zone: NightIdleWatcher adds the time of day (now % one day) to
 * beginningOfDay and only then shifts the sum with adjustTimeToLocalTimeZone, and
 * ActivityByTimeCalculator rounds to a day the same way; Recommender, DailySummary and
 * HistoryActivity step from beginningOfDay by a fixed 86 400 000 ms and look rows up by that key,
 * which only days without daylight saving always meet; SectionListAdapter formats the days it
 * groups by with getTimeMillisFormatted, SleepPreference formats a GMT time of day with it, and
 * PlanDataProvider compares it with SQLite's strftime(..., 'unixepoch'), which is UTC. Only the
 * members named for the local time zone use it, and formatTimeSpanToFriendlyDateTime, which labels
 * the local Calendar that AddReportActivity gets from currentCalendarAdjustedToLocalTimeZone.
 */
public class TimeHelper {

	/**
	 * One GMT day. GMT has no daylight saving, so every day is exactly this long.
	 */
	private static final long DAY = 86400000L;

	private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

	/**
	 * Pattern of the "time" columns of the debug tables.
	 */
	private static final String TIME_FORMAT = "dd.MMM HH:mm:ss";

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final TimeSource SYSTEM_TIME = new TimeSource() {
		public long currentTimeMillis() {
			return System.currentTimeMillis();
		}
	};

	/**
	 * Volatile, so a clock set by a test is seen by every thread that reads it afterwards.
	 */
	private static volatile TimeSource timeSource = SYSTEM_TIME;

	/**
	 * Sets the clock; null restores the system clock.
	 */
	public static void setTimeSource(TimeSource source) {
		timeSource = source != null ? source : SYSTEM_TIME;
	}

	/**
	 * Milliseconds since the epoch, in the frame of Location.getTime().
	 */
	public static long currentTimeMillis() {
		return timeSource.currentTimeMillis();
	}

	public static Date currentTime() {
		return new Date(currentTimeMillis());
	}

	public static Calendar currentCalendarAdjustedToLocalTimeZone() {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTimeInMillis(currentTimeMillis());
		return calendar;
	}

	/**
	 * Start (GMT midnight) of the day that holds the given time.
	 */
	public static long beginningOfDay(long millis) {
		// Counts in GMT days: 5 May 2014 12:00 GMT gives 5 May 2014 00:00 GMT, whatever the device
		// zone.
		return millis - millis % DAY;
	}

	/**
	 * Turns a time counted without a time zone into the instant of that wall-clock time here: 23:00
	 * GMT becomes 21:00 GMT at UTC+2, which is 23:00 local.
	 */
	public static long adjustTimeToLocalTimeZone(long time) {
		return time - TimeZone.getDefault().getOffset(time);
	}

	public static String getTimeMillisFormatted(long millis, String pattern) {
		return getTimeMillisFormatted(millis, pattern, Locale.getDefault());
	}

	public static String getTimeMillisFormatted(long millis, String pattern, Locale locale) {
		// A new format is made on each call, as SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
		format.setTimeZone(GMT);
		return format.format(new Date(millis));
	}

	public static String getCurrentTimeMillisFormatted(long millis) {
		return getTimeMillisFormatted(millis, TIME_FORMAT);
	}

	public static String getCurrentTimeMillisFormatted() {
		return getCurrentTimeMillisFormatted(currentTimeMillis());
	}

	public static String getCurrentDateTimeMillisFormatted() {
		return getTimeMillisFormatted(currentTimeMillis(), DATE_TIME_FORMAT);
	}

	/**
	 * @param style a DateFormat style, such as DateFormat.MEDIUM
	 */
	public static String getDateFormatted(long millis, int style, Locale locale) {
		// Uses GMT like getTimeMillisFormatted, so a beginningOfDay value prints as its own date.
		DateFormat format = DateFormat.getDateInstance(style, locale);
		format.setTimeZone(GMT);
		return format.format(new Date(millis));
	}

	public static String getDateFormatted(long millis, int style) {
		return getDateFormatted(millis, style, Locale.getDefault());
	}

	/**
	 * A duration as hours, minutes and seconds: 90000 ms gives "0:01:30".
	 */
	public static String formatTimeSpanToFullTime(long span) {
		long seconds = span / 1000;
		// Locale.US keeps ASCII digits on any device. Hours can go past 24: 90 000 000 ms gives
		// "25:00:00".
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * A duration in its largest units: "45 s", "25 min", "1 hr 5 min", "2 hrs".
	 */
	public static String formatTimeFriendlyAuto(long duration, Context context) {
		// Each unit is truncated, so 3 659 999 ms is 1 hr 0 min and shows "1 hr", and anything
		// under a second shows "0 s". Seconds are dropped once there is a whole minute.
		long seconds = duration / 1000;
		long hours = seconds / 3600;
		long minutes = seconds / 60 % 60;

		if (hours > 0) {
			String text = hours + " " + context.getString(hours == 1 ? R.string.hour_label_short : R.string.hours_label_short);
			if (minutes > 0) {
				text += " " + minutes + " " + context.getString(R.string.minute_label_short);
			}
			return text;
		}
		if (minutes > 0) {
			return minutes + " " + context.getString(R.string.minute_label_short);
		}
		return seconds + " " + context.getString(R.string.second_label_short);
	}

	/**
	 * Local date and time, with today and yesterday by name: "Today 10:30".
	 */
	public static String formatTimeSpanToFriendlyDateTime(long time, Context context) {
		TimeZone local = TimeZone.getDefault();
		long now = currentTimeMillis();
		// Each instant is shifted by its own offset before division, so days counts local calendar
		// days: 23:30 and 00:30 the next day differ by 1. A future time gives a negative count and
		// shows its date.
		long days = (now + local.getOffset(now)) / DAY - (time + local.getOffset(time)) / DAY;

		String day;
		if (days == 0) {
			day = context.getString(R.string.today);
		} else if (days == 1) {
			day = context.getString(R.string.yesterday);
		} else {
			// This date and the time below use the default zone and locale, not GMT, because they
			// label a local time.
			day = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(time));
		}
		return day + " " + DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time));
	}
}
