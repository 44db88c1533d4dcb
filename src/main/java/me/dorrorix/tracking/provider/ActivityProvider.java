/*
 * Exposes the tracking SQLite tables to other components through Android's ContentProvider
 * interface. A static UriMatcher turns each path under the provider's authority into an integer
 * code. getType maps that code to a MIME type. insert maps it to a table of the same name as the
 * path. query, update and delete map it to a SelectionBuilder (a table plus an optional id clause)
 * and then add the caller's selection. Writes to the reports table also refresh DailySummary data.
 * update falls back to insert when nothing matches, and applyBatch runs a list of operations
 * inside one database transaction. onCreate must run before any other method, since every method
 * uses the database helper it stores.
 */
package me.dorrorix.tracking.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.dorrorix.provider.models.BatteryDump;
import me.dorrorix.provider.models.DailySummary;
import me.dorrorix.provider.models.EnergyManagerDump;
import me.dorrorix.provider.models.Journal;
import me.dorrorix.provider.models.WifiScan;
import me.dorrorix.tracking.provider.model.RestrictedArea;
import me.dorrorix.util.SelectionBuilder;

/**
 * Each table has a collection code and, for most tables, an item code for a single row. All codes
 * are compared only for equality, so they must stay distinct from each other and from
 * UriMatcher.NO_MATCH (-1).
 */
public class ActivityProvider extends ContentProvider {
    private static final String TAG = ActivityProvider.class.getSimpleName();
    private static final boolean LOGV = false;

    private static final String MIME_XML = "text/xml";

    /**
     * Item codes sit one or two above their collection code, e.g. REPORTS 100 and REPORTS_ID 102.
     * Only uniqueness matters, not the gap.
     */
    private static final int JOURNAL = 1;
    private static final int JOURNAL_ID = 2;
    private static final int REPORTS = 100;
    private static final int REPORTS_ID = 102;
    private static final int ACTIVITY_TYPES = 200;
    private static final int ACTIVITY_TYPES_ID = 202;
    private static final int GSM_CELLS = 300;
    private static final int GSM_CELLS_ID = 302;
    private static final int GPS_LOGS = 400;
    private static final int GPS_LOGS_ID = 402;
    private static final int PLACES = 500;
    private static final int ACTIVITY_BY_TIME = 600;
    private static final int GSM_WATCHERS_DUMP = 700;
    private static final int WIFI_SCANS = 800;
    private static final int WIFI_SCANS_ID = 801;
    private static final int WIFI_WATCHERS_DUMP = 900;
    private static final int ENERGY_MANAGER_STATE_DUMPS = 1000;
    private static final int ENERGY_MANAGER_STATE_DUMPS_ID = 1002;
    private static final int RESTRICTED_AREAS = 1100;
    private static final int RESTRICTED_AREAS_ID = 1102;
    private static final int GPS_TRACKER_STATE_DUMP = 1200;
    private static final int GPS_TRACKER_STATE_DUMP_ID = 1202;
    private static final int WIFI_SCAN_ACTION = 1300;
    private static final int BEARINGS = 1500;
    private static final int BEARINGS_ID = 1502;
    private static final int BATTERY_DUMPS = 1600;
    private static final int BATTERY_DUMPS_ID = 1602;
    private static final int TRACKING_MANAGER_STATE_DUMPS = 1700;
    private static final int TRACKING_MANAGER_STATE_DUMPS_ID = 1702;

    /**
     * Built once when the class loads and shared by every instance. It is never modified after
     * buildUriMatcher returns.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Null until onCreate runs; every query, insert, update, delete and batch asks it for a
     * database on each call.
     */
    private ActivityDatabase mOpenHelper;

    private static UriMatcher buildUriMatcher() {
        // NO_MATCH is the root code, so any unregistered path or foreign authority matches -1.
        // That value falls into the default branches, which throw UnsupportedOperationException.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only URIs carrying exactly this authority can match; the same string must be used by
        // whatever builds URIs for this provider.
        final String authority = "me.dorrorix.tracking.provider";

        matcher.addURI(authority, "journal", JOURNAL);
        // "*" matches any single text segment, so item ids are not checked to be numeric here. For
        // example, journal/abc matches JOURNAL_ID and "abc" reaches SQL only as a bound "_id=?"
        // argument.
        matcher.addURI(authority, "journal/*", JOURNAL_ID);
        matcher.addURI(authority, "reports", REPORTS);
        matcher.addURI(authority, "reports/*", REPORTS_ID);
        matcher.addURI(authority, "activity_types", ACTIVITY_TYPES);
        matcher.addURI(authority, "activity_types/*", ACTIVITY_TYPES_ID);
        matcher.addURI(authority, "gsm_cells", GSM_CELLS);
        matcher.addURI(authority, "gsm_cells/*", GSM_CELLS_ID);
        matcher.addURI(authority, "gps_logs", GPS_LOGS);
        matcher.addURI(authority, "gps_logs/*", GPS_LOGS_ID);
        matcher.addURI(authority, "places", PLACES);
        matcher.addURI(authority, "activity_by_time", ACTIVITY_BY_TIME);
        matcher.addURI(authority, "gsm_watchers_dump", GSM_WATCHERS_DUMP);
        // The path is singular "wifi_scan", the same name as the table used by insert and the
        // selection builders.
        matcher.addURI(authority, "wifi_scan", WIFI_SCANS);
        matcher.addURI(authority, "wifi_scan/*", WIFI_SCANS_ID);
        matcher.addURI(authority, "wifi_watchers_dump", WIFI_WATCHERS_DUMP);
        matcher.addURI(authority, "energy_manager_dumps", ENERGY_MANAGER_STATE_DUMPS);
        matcher.addURI(authority, "energy_manager_dumps/*", ENERGY_MANAGER_STATE_DUMPS_ID);
        matcher.addURI(authority, "restricted_areas", RESTRICTED_AREAS);
        matcher.addURI(authority, "restricted_areas/*", RESTRICTED_AREAS_ID);
        matcher.addURI(authority, "gps_tracker_state_dump", GPS_TRACKER_STATE_DUMP);
        matcher.addURI(authority, "gps_tracker_state_dump/*", GPS_TRACKER_STATE_DUMP_ID);
        matcher.addURI(authority, "wifi_scan_action", WIFI_SCAN_ACTION);
        matcher.addURI(authority, "bearings", BEARINGS);
        matcher.addURI(authority, "bearings/*", BEARINGS_ID);
        matcher.addURI(authority, "battery_dumps", BATTERY_DUMPS);
        matcher.addURI(authority, "battery_dumps/*", BATTERY_DUMPS_ID);
        matcher.addURI(authority, "tracking_manager_state_dump", TRACKING_MANAGER_STATE_DUMPS);
        matcher.addURI(authority, "tracking_manager_state_dump/*", TRACKING_MANAGER_STATE_DUMPS_ID);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // No database is opened here. Each operation requests a readable or writable database from
        // this helper when it runs.
        mOpenHelper = ActivityDatabase.getInstance(getContext());
        // Returning true tells the platform the provider loaded.
        return true;
    }

    /**
     * The platform does not call this as part of the provider lifecycle; it runs only when code
     * calls it directly. It closes the helper obtained in onCreate, which other holders of that
     * instance also use.
     */
    public void Shutdown() {
        mOpenHelper.close();
    }

    @Override
    public String getType(Uri uri) {
        // The "dir" types are for collection URIs and the "item" types for single-row URIs.
        // Several codes share strings: activity types and GSM cells return the report types, and
        // tracking manager dumps return the energy manager types. A MIME type therefore does not
        // by itself identify the table.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case JOURNAL:
                return "vnd.android.cursor.dir/vnd.dorrorix.journal";
            case JOURNAL_ID:
                return "vnd.android.cursor.item/vnd.dorrorix.journal";
            case REPORTS:
                return "vnd.android.cursor.dir/vnd.dorrorix.report";
            case REPORTS_ID:
                return "vnd.android.cursor.item/vnd.dorrorix.report";
            case ACTIVITY_TYPES:
                return "vnd.android.cursor.dir/vnd.dorrorix.report";
            case ACTIVITY_TYPES_ID:
                return "vnd.android.cursor.item/vnd.dorrorix.report";
            case GSM_CELLS:
                return "vnd.android.cursor.dir/vnd.dorrorix.report";
            case GSM_CELLS_ID:
                return "vnd.android.cursor.item/vnd.dorrorix.report";
            case GPS_LOGS:
                return "vnd.android.cursor.dir/vnd.dorrorix.gps_logs";
            case GPS_LOGS_ID:
                return "vnd.android.cursor.item/vnd.dorrorix.gps_logs";
            case PLACES:
                return "vnd.android.cursor.dir/vnd.dorrorix.place";
            case ACTIVITY_BY_TIME:
                return "vnd.android.cursor.dir/vnd.dorrorix.activity_by_time";
            case GSM_WATCHERS_DUMP:
                return "vnd.android.cursor.dir/vnd.dorrorix.gsm_watchers_dump";
            case WIFI_SCANS:
                return "vnd.android.cursor.dir/vnd.dorrorix.wifi_scan";
            case WIFI_SCANS_ID:
                return "vnd.android.cursor.item/vnd.dorrorix.wifi_scan";
            case WIFI_WATCHERS_DUMP:
                return "vnd.android.cursor.dir/vnd.dorrorix.wifi_watchers_dump";
            case ENERGY_MANAGER_STATE_DUMPS:
                return "vnd.android.cursor.dir/vnd.dorrorix.energy_manager_dumps";
            case ENERGY_MANAGER_STATE_DUMPS_ID:
                return "vnd.android.cursor.item/vnd.dorrorix.energy_manager_dumps";
            case RESTRICTED_AREAS:
                return "vnd.android.cursor.dir/vnd.dorrorix.restricted_areas";
            case RESTRICTED_AREAS_ID:
                return "vnd.android.cursor.item/vnd.dorrorix.restricted_areas";
            case GPS_TRACKER_STATE_DUMP:
                return "vnd.android.cursor.dir/vnd.dorrorix.gps_tracker_state_dump";
            case GPS_TRACKER_STATE_DUMP_ID:
                return "vnd.android.cursor.item/vnd.dorrorix.gps_tracker_state_dump";
            case WIFI_SCAN_ACTION:
                return "vnd.android.cursor.dir/vnd.dorrorix.wifi_scan_action";
            case BEARINGS:
                return "vnd.android.cursor.dir/vnd.dorrorix.bearings";
            case BEARINGS_ID:
                return "vnd.android.cursor.item/vnd.dorrorix.bearings";
            case BATTERY_DUMPS:
                return "vnd.android.cursor.dir/vnd.dorrorix.battery_dumps";
            case BATTERY_DUMPS_ID:
                return "vnd.android.cursor.item/vnd.dorrorix.battery_dumps";
            case TRACKING_MANAGER_STATE_DUMPS:
                return "vnd.android.cursor.dir/vnd.dorrorix.energy_manager_dumps";
            case TRACKING_MANAGER_STATE_DUMPS_ID:
                return "vnd.android.cursor.item/vnd.dorrorix.energy_manager_dumps";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Reads only need the readable database. The caller's selection and arguments are added to
        // the builder after its own table and any "_id=?" clause.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        final int match = sUriMatcher.match(uri);
        // The match is computed once here and passed in. Unknown URIs throw from
        // buildSimpleSelection before any SQL runs.
        final SelectionBuilder builder = buildExpandedSelection(uri, match);
        return builder.where(selection, selectionArgs).query(db, projection, sortOrder);
    }

    /** {@inheritDoc} */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only collection URIs are accepted. An item URI such as journal/5 reaches the default
        // branch and throws.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        final Uri retUri;

        switch (match) {
        case JOURNAL: {
            // insertOrThrow raises an SQLException on a constraint failure. In that case no change
            // notification is sent and no URI is returned.
            long id = db.insertOrThrow("journal", null, values);
            // Observers are notified on the collection URI the caller passed, not on the URI of
            // the new row.
            getContext().getContentResolver().notifyChange(uri, null);
            retUri = ActivityContract.Journal.buildUri(String.valueOf(id));
            break;
        }

        case REPORTS: {
            long id = db.insertOrThrow("reports", null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            // getAsLong returns null when the key is missing or cannot be read as a number, so
            // only rows that carry a start date trigger the DailySummary refresh.
            if (values.getAsLong("date_start") != null) {
                DailySummary.updateDate(values.getAsLong("date_start"), getContext());
            }
            retUri = ActivityContract.Reports.buildReportUri(String.valueOf(id));
            break;
        }
        case ACTIVITY_TYPES: {
            long id = db.insertOrThrow("activity_types", null,values);
            getContext().getContentResolver().notifyChange(uri, null);
            // Activity type inserts refresh DailySummary the same way as reports do.
            if (values.getAsLong("date_start") != null) {
                DailySummary.updateDate(values.getAsLong("date_start"), getContext());
            }
            retUri = ActivityContract.ActivityTypes.buildActivityTypeUri(String.valueOf(id));
            break;
        }
        case GSM_CELLS: {
            long id = db.insertOrThrow("gsm_cells", null,values);
            getContext().getContentResolver().notifyChange(uri, null);
            retUri = ActivityContract.GSMCells.buildGSMCellUri(String.valueOf(id));
            break;
        }

        case GPS_LOGS: {
            long id = db.insertOrThrow("gps_logs",null,values);
            getContext().getContentResolver().notifyChange(uri, null);
            retUri = ActivityContract.GpsLogs.buildGPSLogUri(String.valueOf(id));
            break;
        }
        case PLACES: {
            long id = db.insertOrThrow("places",null,values);
            getContext().getContentResolver().notifyChange(uri, null);
            retUri = ActivityContract.Places.buildUri(String.valueOf(id));
            break;
        }
        case ACTIVITY_BY_TIME: {
            long id = db.insertOrThrow("activity_by_time",null,values);
            getContext().getContentResolver().notifyChange(uri, null);
            retUri = ActivityContract.ActivityByTime.buildUri(String.valueOf(id));
            break;
        }
        case GSM_WATCHERS_DUMP: {
            long id = db.insertOrThrow("gsm_watchers_dump",null,values);
            getContext().getContentResolver().notifyChange(uri, null);
            retUri = ActivityContract.GSMWatchersDump.buildUri(String.valueOf(id));
            break;
        }
        case WIFI_SCANS: {
            long id = db.insertOrThrow("wifi_scan",null,values);
            getContext().getContentResolver().notifyChange(uri, null);
            // Wifi scans, energy manager dumps, restricted areas and battery dumps build their row
            // URI through their model classes instead of ActivityContract.
            retUri = WifiScan.buildUri(String.valueOf(id));
            break;
        }
        case WIFI_WATCHERS_DUMP: {
            long id = db.insertOrThrow("wifi_watchers_dump",null,values);
            getContext().getContentResolver().notifyChange(uri, null);
            retUri = ActivityContract.WifiWatchersDump.buildUri(String.valueOf(id));
            break;
        }
        case ENERGY_MANAGER_STATE_DUMPS: {
            long id = db.insertOrThrow("energy_manager_dumps",null,values);
            getContext().getContentResolver().notifyChange(uri, null);
            retUri = EnergyManagerDump.buildUri(String.valueOf(id));
            break;
        }
        case RESTRICTED_AREAS: {
            long id = db.insertOrThrow("restricted_areas",null,values);
            getContext().getContentResolver().notifyChange(uri, null);
            retUri = RestrictedArea.buildUri(String.valueOf(id));
            break;
        }
        case GPS_TRACKER_STATE_DUMP: {
            long id = db.insertOrThrow("gps_tracker_state_dump",null,values);
            getContext().getContentResolver().notifyChange(uri, null);
            retUri = ActivityContract.GpsTrackerStatesDump.buildUri(String.valueOf(id));
            break;
        }
        case WIFI_SCAN_ACTION: {
            long id = db.insertOrThrow("wifi_scan_action",null,values);
            getContext().getContentResolver().notifyChange(uri, null);
            retUri = ActivityContract.WifiScanAction.buildUri(String.valueOf(id));
            break;
        }
        case BEARINGS: {
            long id = db.insertOrThrow("bearings",null,values);
            getContext().getContentResolver().notifyChange(uri, null);
            retUri = ActivityContract.Bearings.buildUri(String.valueOf(id));
            break;
        }
        case BATTERY_DUMPS: {
            long id = db.insertOrThrow("battery_dumps",null,values);
            getContext().getContentResolver().notifyChange(uri, null);
            retUri = BatteryDump.buildUri(String.valueOf(id));
            break;
        }
        case TRACKING_MANAGER_STATE_DUMPS: {
            long id = db.insertOrThrow("tracking_manager_state_dump", null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            retUri = ActivityContract.TrackingManagerStatesDump.buildUri(String.valueOf(id));
            break;
        }
        default: {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        }
        return retUri;
    }

    /** {@inheritDoc} */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Uses the simple selection. For the two codes that buildExpandedSelection handles itself,
        // it produces the same table and "_id=?" clause anyway.
        final SelectionBuilder builder = buildSimpleSelection(uri);
        // retVal is the number of rows the update changed.
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        // Nothing matched: insert the values instead; a single-row uri inserts into its table
        // with its id, and the new row is counted
        if (retVal == 0 ) {
            if (uri.getPathSegments().size() > 1) {
                // The values are copied so the caller's ContentValues object does not gain an
                // "_id" entry.
                values = new ContentValues(values);
                // Example: updating .../wifi_scan/42 changes no rows, so the copy gets _id "42"
                // and the URI becomes .../wifi_scan, which insert accepts. A collection URI whose
                // selection matched nothing inserts the values as a new row without an id.
                values.put("_id", uri.getLastPathSegment());
                uri = uri.buildUpon().path(uri.getPathSegments().get(0)).build();
            }
            insert(uri, values);
            // The count is 1 whatever row id insert produced. If insert throws, the exception
            // propagates and nothing is returned.
            retVal = 1;
        } else {
            // Only a real update notifies here; the fallback path is notified by insert on the
            // collection URI.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        // This runs after both the update and the fallback insert. It passes the caller's
        // selection so DailySummary can find the dates affected.
        if (builder.getTable().equals("reports")) {
            DailySummary.updateSelection(selection, selectionArgs, getContext());
        }
        return retVal;
    }

    /**
     * Delete the selected rows; deleting reports also refreshes the affected daily summaries.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Delete uses the same URI-to-table mapping as update, so unknown URIs throw before
        // anything is removed.
        final SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal;
        if (builder.getTable().equals("reports")) {

            // Store all dates which need to be updated
            List<Long> dates = DailySummary.getUpdateDates(selection, selectionArgs, getContext());
            // The dates must be read before the delete, because afterwards the matching report
            // rows and their dates are gone. The summaries for those dates are then recomputed.
            retVal = builder.where(selection, selectionArgs).delete(db);
            DailySummary.updateDates(dates, getContext());
        } else {
            retVal = builder.where(selection, selectionArgs).delete(db);
        }
        // Observers are notified even when the delete removed zero rows.
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
    }

    /**
     * Apply the given set of {@link ContentProviderOperation}, executing inside
     * a {@link SQLiteDatabase} transaction. All changes will be rolled back if
     * any single one fails.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Each operation calls back into this provider's insert, update or delete. Those methods
        // request the writable database from the same helper, so their statements run inside this
        // transaction.
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // Passing results and the index lets an operation use back-references to the
                // results of earlier operations in the same batch.
                results[i] = operations.get(i).apply(this, results, i);
            }
            // If any operation throws, this line is skipped. endTransaction in the finally block
            // then rolls back every change made in the batch.
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Change notifications sent by the individual operations have already gone out before
            // this commit or rollback.
            db.endTransaction();
        }
    }

    /** Build a simple {@link SelectionBuilder} to match the requested {@link Uri}. This is
     * usually enough to support {@link #insert}, {@link #update}, and {@link #delete} operations.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        // Collection codes only set the table. Item codes also add "_id=?" with the id taken from
        // the URI. For example, reports/7 gives table "reports" with "_id=?" bound to "7", and the
        // caller's selection is added later.
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            // Id extraction goes through the contract or model helper for most tables. The gps
            // tracker dump, bearings and tracking manager dump cases below read
            // uri.getLastPathSegment() directly.
            case ACTIVITY_TYPES_ID: {
                final String activityTypeId = ActivityContract.ActivityTypes.getActivityTypeId(uri);
                return builder.table("activity_types")
                        .where("_id=?", activityTypeId);
            }
            case ACTIVITY_TYPES: {
                return builder.table("activity_types");
            }
            case REPORTS: {
                return builder.table("reports");
            }
            case REPORTS_ID : {
                final String reportId = ActivityContract.Reports.getReportId(uri);
                return builder.table("reports")
                        .where("_id=?", reportId);
            }
            case GSM_CELLS: {
                return builder.table("gsm_cells");
            }
            case GSM_CELLS_ID: {
                final String gsmCellId = ActivityContract.GSMCells.getGSMCellId(uri);
                return builder.table("gsm_cells")
                        .where("_id=?", gsmCellId);
            }
            case GPS_LOGS: {
                return builder.table("gps_logs");
            }
            case GPS_LOGS_ID: {
                final String gpsLogId = ActivityContract.GpsLogs.getGPSLogId(uri);
                return builder.table("gps_logs")
                        .where("_id=?", gpsLogId);
            }
            // places, activity_by_time, gsm_watchers_dump, wifi_watchers_dump and wifi_scan_action
            // have only collection codes, so they always select the whole table before the
            // caller's selection applies.
            case PLACES: {
                return builder.table("places");
            }
            case ACTIVITY_BY_TIME: {
                return builder.table("activity_by_time");
            }
            case GSM_WATCHERS_DUMP: {
                return builder.table("gsm_watchers_dump");
            }
            case WIFI_SCANS: {
                return builder.table("wifi_scan");
            }
            case WIFI_SCANS_ID: {
                final String id = WifiScan.getId(uri);
                return builder.table("wifi_scan").
                        where("_id=?", id);
            }
            case WIFI_WATCHERS_DUMP: {
                return builder.table("wifi_watchers_dump");
            }
            case ENERGY_MANAGER_STATE_DUMPS: {
                return builder.table("energy_manager_dumps");
            }
            case ENERGY_MANAGER_STATE_DUMPS_ID: {
                final String id = EnergyManagerDump.getId(uri);
                return builder.table("energy_manager_dumps").
                        where("_id=?", id);
            }
            case RESTRICTED_AREAS: {
                return builder.table("restricted_areas");
            }
            case RESTRICTED_AREAS_ID: {
                final String id = RestrictedArea.getId(uri);
                return builder.table("restricted_areas").
                        where("_id=?", id);
            }
            case GPS_TRACKER_STATE_DUMP: {
                return builder.table("gps_tracker_state_dump");
            }
            case GPS_TRACKER_STATE_DUMP_ID: {
                // The id is the raw last path segment, bound as a string argument.
                return builder.table("gps_tracker_state_dump").
                        where("_id=?", uri.getLastPathSegment());
            }
            case WIFI_SCAN_ACTION: {
                return builder.table("wifi_scan_action");
            }
            case BEARINGS: {
                return builder.table("bearings");
            }
            case BEARINGS_ID: {
                return builder.table("bearings").
                        where("_id=?", uri.getLastPathSegment());
            }
            case TRACKING_MANAGER_STATE_DUMPS: {
                return builder.table("tracking_manager_state_dump");
            }
            case TRACKING_MANAGER_STATE_DUMPS_ID: {
                return builder.table("tracking_manager_state_dump").
                        where("_id=?", uri.getLastPathSegment());
            }
            case BATTERY_DUMPS: {
                return builder.table("battery_dumps");
            }
            case BATTERY_DUMPS_ID: {
                final String id = BatteryDump.getId(uri);
                return builder.table("battery_dumps").
                        where("_id=?", id);
            }
            // Journal is matched last but works like the other tables: the collection code selects
            // the table and the item code adds the id clause.
            case JOURNAL: {
                return builder.table("journal");
            }
            case JOURNAL_ID: {
                final String id = Journal.getId(uri);
                return builder.table("journal").
                        where("_id=?", id);
            }

            // Reached by -1 from NO_MATCH. getType, query, update and delete all end in an
            // exception for such URIs.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Selection used for queries; single reports and wifi scans are selected by id,
     * everything else falls back to {@link #buildSimpleSelection}.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        // Receives the match already computed by query, so the two cases here avoid matching
        // again. Every other code delegates to buildSimpleSelection, which matches the URI a
        // second time.
        final SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            // Produces the same table and "_id=?" clause that buildSimpleSelection would build for
            // a single report.
            case REPORTS_ID: {
                final String reportId = ActivityContract.Reports.getReportId(uri);
                return builder.table("reports")
                        .where("_id=?", reportId);
            }
            case WIFI_SCANS_ID: {
                final String id = WifiScan.getId(uri);
                return builder.table("wifi_scan").
                        where("_id=?", id);
            }
            // Reached for every code except REPORTS_ID and WIFI_SCANS_ID, so queries get the same
            // table and id rules as update and delete.
            default: {
                return buildSimpleSelection(uri);
            }
        }
    }

    /**
     * Id columns qualified with their table name.
     */
    private interface Qualified {
        String GSM_CELLS_ID = "gsm_cells._id";

        String REPORTS_ID = "reports._id";
    }
}
