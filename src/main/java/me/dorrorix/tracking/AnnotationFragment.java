/*
 * Lists counts of wifi scan actions grouped into time buckets and lets the user label the scans in
 * a bucket with an activity state. A stack of TimeRange entries holds the zoom levels: the root
 * covers the three hours before the fragment was created in 10-minute buckets, a tap on a
 * 10-minute row pushes that bucket split into 1-minute rows, and backButtonPressed pops back. Each
 * stack change, each resume, and each content change reported while resumed reruns doQuery through
 * changeListAdapter. A spinner saves a chosen activity type to preferences, and a text view shows
 * sums for cells matching the latest scan.
 */
package me.dorrorix.tracking;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Stack;

import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.ActivityDatabase;
import me.dorrorix.tracking.util.adapter.ActivityTypeCursorAdapter;
import me.dorrorix.util.TimeHelper;

public class AnnotationFragment extends ListFragment {

    protected static final String TAG = AnnotationFragment.class.getSimpleName();
    private View mView;
    private ListView mListView;
    SharedPreferences mSharedPreferences;
    private ActivityTypeCursorAdapter mAdapter;
    private ActivityDatabase mDb;

    /**
     * Never empty after onCreate, because the root range is pushed there and backButtonPressed
     * refuses to pop the last entry; this makes peek safe in the handlers.
     */
    Stack<TimeRange> mStack = new Stack<TimeRange>();

    /**
     * Inclusive millisecond bounds for the scan query, with mMod as the bucket width in
     * milliseconds used to group rows.
     */
    private class TimeRange {

        public long mFrom;
        public long mTo;
        public int mMod;

        public TimeRange( long from, long to, int mod ) {
            mFrom = from;
            mTo = to;
            mMod = mod;
        }

    }

    public AnnotationFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.annotation_fragment, container, false);

        return mView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Spinner spinner = (Spinner) mView.findViewById(R.id.spinner);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, ActivityStates.getNames(getResources()));

        adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        // The stored activity_type is a spinner position, which equals the ActivityStates code
        // because getNames lists names in code order.
        int preferenceValue = PreferenceManager.getDefaultSharedPreferences(
                getActivity().getBaseContext()).getInt("activity_type", 0);
        spinner.setSelection(preferenceValue);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putInt("activity_type", position);
                editor.commit();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mListView = getListView();

        mListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Drills down only from the 10-minute level; at the 1-minute level a tap
                        // does nothing, so the stack is at most two entries deep.
                        TimeRange old = mStack.peek();
                            if( old.mMod == 600000 ) {
                                mStack.push( getSelectionTimeRange(position,60000) );
                                changeListAdapter();
                            }
                    }
                });

        registerForContextMenu(mListView);
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        mDb = ActivityDatabase.getInstance(getActivity().getApplicationContext());
        // The root window runs from three hours (3 * 3600000 ms) before creation up to creation
        // time, in 10-minute (600000 ms) buckets. Its bounds stay fixed, so later refreshes do not
        // extend it.
        mStack.push(
                new TimeRange(TimeHelper.currentTimeMillis() -
                        3 * 3600000,
                        TimeHelper.currentTimeMillis(),
                        600000 ));
    }

    /**
     * Returns the current-level bucket that holds the row at position, with mod as the width of
     * the new range. Every timestamp in a grouped row floors to the same bucket, so the row's
     * single timestamp is enough. Example with mMod 600000 and timestamp 1234567890: 1234567890 /
     * 600000 = 2057, so from = 1234200000 and to = 1234799999.
     */
    private TimeRange getSelectionTimeRange(int position, int mod) {
        TimeRange old = mStack.peek();
        SQLiteCursor item = (SQLiteCursor) mListView.getAdapter().getItem( position);

        SQLiteCursor data = (SQLiteCursor) mListView.getAdapter().getItem(
                position );

        long item_time =  data.getLong( data.getColumnIndex("timestamp") );

        long from = (item_time / old.mMod) * old.mMod ;
        long to = (from + old.mMod - 1 ) ;

        return new TimeRange( from , to , mod) ;

    }

    /**
     * Creates the adapter on first use and afterwards only swaps its cursor, so the list keeps one
     * adapter across stack changes. num_scans is shown in R.id.count.
     */
    private void changeListAdapter() {

        TimeRange timeRange = mStack.peek();

        if( mAdapter == null) {

            mAdapter = new ActivityTypeCursorAdapter(getActivity().getBaseContext(),
                    R.layout.wifi_scan_action_item, doQuery(timeRange),
                    new String[] { "num_scans" }, new int[] { R.id.count }
            );

            setListAdapter(mAdapter);

        } else {

            mAdapter.changeCursor( doQuery(timeRange) );
            mAdapter.notifyDataSetChanged();
        }

    }

    // Scans within the range, grouped by the range's interval, newest first
    public Cursor doQuery(TimeRange timeRange) {
        SQLiteDatabase db = mDb.getReadableDatabase();
        // Integer division by mMod groups rows into buckets, and dateStart and dateEnd repeat the
        // floor arithmetic of getSelectionTimeRange. With a width of 60000, timestamp 1234567890
        // maps to 1234560000 through 1234619999. The timestamp and user_state columns come from
        // one row of each group, and COUNT(*) gives num_scans.
        return db.query("wifi_scan_action",
                new String[] {
                        "wifi_scan_action._id",
                        "timestamp",
                        "(timestamp / " + timeRange.mMod + " * " + timeRange.mMod + ") as dateStart",
                        "(timestamp / " + timeRange.mMod + " * " + timeRange.mMod + " + " + timeRange.mMod + " -1 ) as dateEnd",

                        "user_state",
                        "COUNT(*) as num_scans"
                }, "timestamp BETWEEN " + String.valueOf(timeRange.mFrom) + " and " + String.valueOf(timeRange.mTo), null
                , "(timestamp / " + timeRange.mMod + ")",
                null,
                "timestamp DESC"
        );
    }

    public void onResume() {
        super.onResume();

        // The observer is registered only between onResume and onPause; passing true also reports
        // changes to URIs beneath the wifi scan action URI.
        getActivity().getContentResolver().registerContentObserver(
                ActivityContract.WifiScanAction.CONTENT_URI, true,
                mContentObserver);
        // Calling onChange directly posts a refresh to the UI thread, in addition to the direct
        // changeListAdapter call below.
        mContentObserver.onChange(false);

        changeListAdapter();

        updateContextSuccess();
    }

    // Shows how the cells matching the latest scan were counted
    private void updateContextSuccess() {

        SQLiteDatabase db = ActivityDatabase.getInstance(getActivity().getApplicationContext()).getWritableDatabase();

        Cursor cursor = db.rawQuery(
                "select COUNT(*) as size from wifi_scan_action where timestamp = (select max(timestamp) from wifi_scan_action)"
                , null);

        int size = 0;
        if( cursor.moveToFirst() ) {
            size = cursor.getInt(0);
        } else {
            return;
        }
        cursor.close();

        // Several scan action rows may share the latest timestamp, and one is subtracted from
        // their count. With fewer than two such rows the method returns and the label keeps its
        // previous text.
        size--;

        if( size < 1) {
            return;
        }
        // Finds cells whose key is a BSSID from the latest scans and groups them by time cell. It
        // keeps time cells with at least size matching cells, then sums the count and value taken
        // from one row of each kept time cell. Example: three latest rows give size 2, so a time
        // cell needs two matching cells.
        cursor = db.rawQuery(
                "SELECT SUM(count) as count_sum, SUM(value) as value_sum FROM (" +
                        "SELECT count, value, COUNT(*) as cells_count FROM cell join time_cell on cell.time_cell_id = time_cell._id " +
                        "WHERE cell.key IN (select bssid from " +
                        "wifi_scan_action INNER JOIN wifi_scan " +
                        "ON wifi_scan_action._id = wifi_scan.scan_action_id " +
                        "where timestamp = (select max(timestamp) from wifi_scan_action)) " +
                        "GROUP BY time_cell._id " +
                        "HAVING COUNT(*) >= " + String.valueOf(size) +
                        ")"
                , null);

        // Shown as count_sum/value_sum; if the query returns no row, the label shows unknown.
        if( cursor.moveToFirst() ) {

            int countSum = cursor.getInt( cursor.getColumnIndex("count_sum") );
            int valueSum = cursor.getInt( cursor.getColumnIndex("value_sum") );
            ((TextView) mView.findViewById(R.id.contextsuccess)).setText(
                    countSum + "/" + valueSum);
        } else {
            ((TextView) mView.findViewById(R.id.contextsuccess)).setText(
                    "unknown");
        }

        cursor.close();
    }

    public void onPause() {
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(
                mContentObserver);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created with a null handler, so onChange can arrive off the main thread. The refresh is
     * posted to the UI thread because changeListAdapter touches the list adapter.
     */
    private final ContentObserver mContentObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    changeListAdapter();
                }
            });
        }
    };

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate( R.menu.location_select_menu, menu );
    }

    /**
     * Maps the chosen menu item to an ActivityStates code; items not in that list return false
     * without touching the data.
     */
    public boolean onContextItemSelected(MenuItem item) {

        int activity_type = 0;

        if( item.getItemId() == R.id.unknown ) {
            activity_type = ActivityStates.UNKNOWN;
        } else if (item.getItemId() == R.id.stationary_indoors) {
            activity_type = ActivityStates.STATIONARY_INDOORS;
        } else if (item.getItemId() == R.id.stationary_outdoors) {
            activity_type = ActivityStates.STATIONARY_OUTDOORS;
        } else if( item.getItemId() == R.id.walking_indoors ) {
            activity_type = ActivityStates.WALKING_INDOORS;
        } else if( item.getItemId() == R.id.walking_outdoors) {
            activity_type = ActivityStates.WALKING_OUTDOORS;
        } else if( item.getItemId() == R.id.driving ) {
            activity_type = ActivityStates.DRIVING;
        } else {
            return false;
        }

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            // The range is the current-level bucket holding the long-pressed row. It is used only
            // for its bounds and never pushed, so the mod of 0 is never used as a grouping width.
            TimeRange timeRange = getSelectionTimeRange(info.position,0);

            // Every scan action in the bucket gets the chosen user_state, so labelling a 10-minute
            // row also relabels all of its 1-minute rows.
            updateValues(activity_type, timeRange);

            changeListAdapter();

            return true;

    }

    private void updateValues(int activity_type, TimeRange timeRange) {

        ContentValues values = new ContentValues();
        values.put("user_state", activity_type);

        // BETWEEN includes both bounds, which matches the inclusive end value of the bucket.
        mDb.getWritableDatabase().update("wifi_scan_action", values,
                "timestamp BETWEEN " + String.valueOf(timeRange.mFrom) + " and " + String.valueOf(timeRange.mTo), null

        );

    }

    /**
     * Pops one zoom level, refreshes and returns true; at the root it leaves the stack alone and
     * returns false.
     */
    public boolean backButtonPressed() {

        if(mStack.size() > 1) {
            mStack.pop();
            changeListAdapter();
            return true;
        }

        return false;
    }

}
