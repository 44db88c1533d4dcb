/*
 * Keeps one row per user and day that totals activity report points and durations against the
 * recommended score, and converts such rows to and from sync JSON. updateDate is the core step: it
 * sums reports and recommendations inside one day window and upserts the row for the current user.
 * updateSelection and UpdateTask first collect the distinct days touched by matching reports with
 * getUpdateDates, then call updateDate once per day. reloadPlanFulfilment reads the stored rows
 * back, grouped per user, as percentages.
 */
package me.dorrorix.provider.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.dorrorix.provider.DorrorixContract;
import me.dorrorix.provider.client.SyncedModel;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.util.TimeHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents activity data summed for one day.
 */
public class DailySummary extends SyncedModel implements DorrorixContract.DailySummariesColumns {

    public static final String PLAN_FULFILMENT = "plan_fulfilment";
    /**
     * SQL column expression giving points as an integer percentage of the recommended score, e.g.
     * 150 points against 200 recommended gives 100*150/200 = 75. When the ratio comes out NULL,
     * for example with no rows in a group, COALESCE reports 100.
     */
    public static final String PLAN_FULFILMENT_PROJECTION =
            "COALESCE(100 * SUM(points) / SUM(recommended), 100) AS "
            + PLAN_FULFILMENT;

    public DailySummary() {}

    public DailySummary(Cursor cursor) {
        super(cursor);
    }

    @Override
    public void toJSONObject(JSONArray arr) throws NullCursorException {
        // The export walks the model's cursor, so there is nothing to read without one.
        if (cursor == null) {
            throw new NullCursorException();
        }

        try {
            // Starts from the cursor's current position, so rows already passed are not exported.
            while (moveToNext()) {
                JSONObject item = new JSONObject();
                item.put("_id", getInt("_id"));
                item.put("user_id", getInt("user_id"));
                item.put("date", getLong("date"));
                item.put("time_active", getLong("time_active"));
                item.put("points", getInt("points"));
                item.put("recommended", getInt("recommended"));
                // A sync_id of 0 marks a row with no server id yet; such rows are sent without an
                // "id" key.
                int id = getInt("sync_id");
                if (id != 0) {
                    item.put("id", id);
                }
                arr.put(item);
            }
        } catch (JSONException e) {
            // Rethrown unchecked so callers only have to handle NullCursorException.
            throw new RuntimeException(e);
        }
    }

    public static JSONArray toJSONObject(Cursor cursor) throws NullCursorException {
        try {
            // Wraps the given cursor and uses the no-argument export inherited from the base
            // model; its NullContextException is turned into an unchecked error.
            return new DailySummary(cursor).toJSONObject();
        } catch (NullContextException e) {
            throw new RuntimeException(e);
        }
    }

    private static final String PATH_DAILY_SUMMARIES = "daily_summaries";

    public static final Uri CONTENT_URI = DorrorixContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH_DAILY_SUMMARIES).build();

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.dorrorix."
            + PATH_DAILY_SUMMARIES;
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.dorrorix."
            + PATH_DAILY_SUMMARIES;
    public static final String INDEX_URI = "/" + PATH_DAILY_SUMMARIES;
    public static final String MODEL_NAME = "daily_summary";

    public static String getId(Uri uri) {
        // Segment 0 is the table path, so for .../daily_summaries/42 this returns "42"; a URI
        // without an id segment throws.
        return uri.getPathSegments().get(1);
    }

    @Override
    public String tableName() {
        return PATH_DAILY_SUMMARIES;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    @Override
    public String indexUri() {
        return INDEX_URI;
    }

    @Override
    public String modelName() {
        return MODEL_NAME;
    }

    @Override
    public String contentAuthority() {
        return "me.dorrorix.provider";
    }

    @Override
    public ContentValues buildContentValues(JSONObject json)
            throws JSONException, NullContextException {
        ContentValues values = new ContentValues();
        // optInt and optLong fall back to 0 when a key is missing.
        values.put("user_id", json.optInt("user_id"));
        values.put("date", json.optLong("date"));
        values.put("time_active", json.optLong("time_active"));
        values.put("points", json.optInt("points"));
        values.put("recommended", json.optInt("recommended"));
        // Base-class values are added last and replace any key set above.
        values.putAll(super.buildContentValues(json));
        return values;
    }

    public static Uri buildUri(String id) {
        return CONTENT_URI.buildUpon().appendPath(id).build();
    }

    /**
     * Create or update a daily summary for today.
     */
    public static void updateToday(Context context) {
        updateDate(TimeHelper.currentTimeMillis(), context);
    }

    /**
     * Create or update a daily summary for the date specified by the time parameter.
     */
    public static void updateDate(long time, Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        long date_start = TimeHelper.beginningOfDay(time);
        // Half-open window of 86,400,000 ms (24 hours) from the start of the day, used for both
        // sum queries below.
        long date_end = date_start + 86400000L;

        DailySummary summary = new DailySummary();
        // The selection locates any existing summary for this user and day, so updateOrInsert
        // updates that row instead of adding a duplicate.
        summary.setSelection("user_id = ? AND date = ?", new String[] {
                String.valueOf(User.getCurrentUserSyncId(context)),
                String.valueOf(TimeHelper.beginningOfDay(time))
        });
        summary.set("date", TimeHelper.beginningOfDay(time));
        summary.set("user_id", User.getCurrentUserSyncId(context));

        // Aggregate query returning a single row of report sums for reports starting inside the
        // day window.
        Cursor cursor = contentResolver.query(ActivityContract.Reports.CONTENT_URI,
                new String[] {"SUM(score) as sum_score", "SUM(duration) as sum_duration"},
                "date_start >= ? AND date_start < ?",
                new String[] {String.valueOf(date_start),
                        String.valueOf(date_end)}, null);
        if (cursor.moveToFirst()) {
            summary.set("points", cursor.getInt(cursor.getColumnIndex("sum_score")));
            summary.set("time_active", cursor.getInt(cursor.getColumnIndex("sum_duration")));
        }
        cursor.close();

        // The recommended total uses the same day window, so points and recommended describe the
        // same day.
        cursor = contentResolver.query(Recommendation.CONTENT_URI,
                new String[] {"SUM(score) as sum_score"},
                "date_start >= ? AND date_start < ?",
                new String[] {String.valueOf(date_start),
                        String.valueOf(date_end)}, null);

        if (cursor.moveToFirst()) {
            summary.set("recommended", cursor.getInt(cursor.getColumnIndex("sum_score")));
        }
        cursor.close();

        // Runs only after both cursors are read and closed, so the row is written once with every
        // total set.
        summary.updateOrInsert(contentResolver);
    }

    /**
     * Update summaries to current state of activity reports according to given selection query.
     */
    public static void updateSelection(String selection, String[] selectionArgs, Context context) {
        // Recalculates whole days rather than single reports: every day that has a matching report
        // is rebuilt from all of that day's reports.
        List<Long> dates = getUpdateDates(selection, selectionArgs, context);
        updateDates(dates, context);
    }

    public static void updateDates(List<Long> dates, Context context) {
        for (Long date : dates) {
            // Each date is passed to updateDate, which rounds it to the start of its day again, so
            // any time within a day works.
            updateDate(date, context);
        }
    }

    /**
     * @return List of dates beginnings in millis since epoch of days that
     *        have any reports matching given selection.
     */
    public static List<Long> getUpdateDates(String selection, String[] selectionArgs, Context context) {
        Cursor cursor = context.getContentResolver().query(ActivityContract.Reports.CONTENT_URI,
                new String[] {"date_start"}, selection, selectionArgs,
                "date_start DESC");

        List<Long> dates = new ArrayList<Long>();

        if (cursor.moveToFirst()) {
            int colDateStartIndex = cursor.getColumnIndex("date_start");
            dates.add(TimeHelper.beginningOfDay(cursor.getLong(colDateStartIndex)));

            while (cursor.moveToNext()) {
                // One side is a primitive long, so the Long is unboxed and compared by value. For
                // example, reports at 20:00 and 08:00 on day D and one at 22:00 on D-1 give [D,
                // D-1].
                if (dates.get(dates.size() - 1) != TimeHelper.beginningOfDay(cursor.getLong(colDateStartIndex))) {
                    dates.add(TimeHelper.beginningOfDay(cursor.getLong(colDateStartIndex)));
                }
            }
        }
        cursor.close();
        return dates;
    }

    /**
     * Fills the map with plan fulfilment percentages per user for the given range of days back.
     */
    public static void reloadPlanFulfilment(int lowerLimitDays, int upperLimitDays, Map<Integer, Integer> planFulfilments,
            Context context) {
        // Only the lower bound is rounded to the start of its day. With lowerLimitDays 7 and
        // upperLimitDays 0, the range runs from midnight seven days ago up to the current moment.
        long lowerLimitMillis = TimeHelper.beginningOfDay(TimeHelper.currentTimeMillis() -
                lowerLimitDays * 86400000L);
        long upperLimitMillis = TimeHelper.currentTimeMillis() -
                upperLimitDays * 86400000L;

        DailySummary summary = new DailySummary();
        summary.setSelection(
                "date >= ? AND date <= ?",
                new String[] { String.valueOf(lowerLimitMillis), String.valueOf(upperLimitMillis) });
        // Grouping by user gives one percentage per user across all days in the range, not one per
        // day.
        summary.setGroupBy("user_id");

        summary.query(context, new String[] {
                "user_id",
                PLAN_FULFILMENT_PROJECTION },
                null);

        while (summary.moveToNext()) {
            // Existing map entries for the same user are replaced. Users with no rows in the range
            // are neither added nor removed, because the map is never cleared.
            planFulfilments.put(summary.getInt("user_id"),
                    summary.getInt(PLAN_FULFILMENT));
        }

        summary.close();
    }

    /**
     * Bundles the selection that picks activity reports with the context used to resolve content,
     * so both can be passed to UpdateTask.
     */
    public static class UpdateTaskData {
        protected final String mSelection;
        protected final String[] mSelectionArgs;
        /**
         * Not final, so the task can drop the reference once the update is done.
         */
        protected Context mContext;

        public UpdateTaskData(String selection, String[] selectionArgs, Context context) {
            mSelection = selection;
            mSelectionArgs = selectionArgs;
            mContext = context;
        }
    }

    /**
     * Asynchronously runs summary update of daily summaries.
     */
    public static class UpdateTask extends AsyncTask<UpdateTaskData, Void, Void> {

        @Override
        protected Void doInBackground(UpdateTaskData... params) {
            // Only a single data argument is processed; any other count makes the task do nothing.
            if (params.length == 1) {
                UpdateTaskData data = params[0];
                List<Long> dates = DailySummary.getUpdateDates(data.mSelection, data.mSelectionArgs, data.mContext);
                DailySummary.updateDates(dates, data.mContext);
                // Releases the context so the finished task no longer keeps it reachable.
                data.mContext = null;
            }

            return null;
        }
    }
}
