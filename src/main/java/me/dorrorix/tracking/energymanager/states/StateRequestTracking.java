/*
 * While current, runs the tracking manager at MEDIUM precision and stops it on exit; MONITORING or
 * TRACKING may follow, and both preconditions pass. Private helpers score past requests held in
 * SQLite: each time_cell row keeps a summed value and a count, and cell rows tie cell keys to a
 * time_cell row. requestID remembers which time_cell row the current request maps to, and
 * setRequestState folds an outcome into that row.
 */
package me.dorrorix.tracking.energymanager.states;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.trackingmanager.ITrackingManager;
import me.dorrorix.tracking.trackingmanager.TrackingManager;
import me.dorrorix.tracking.util.AgingCellHashMap;
import me.dorrorix.tracking.util.AgingItem;

public class StateRequestTracking extends BaseState {

    private final ITrackingManager mTrackingManager;
    /**
     * -1 means no time_cell row is selected.
     */
    private long requestID = -1;

    public StateRequestTracking(ITrackingManager trackingManager) {
        mTrackingManager = trackingManager;
    }

    @Override
    public String name() {
        return "REQUEST_TRACKING";
    }

    @Override
    public States getID() {
        return States.REQUEST_TRACKING;
    }

    @Override
    public BaseState onTurnOn() {
        mTrackingManager.startTracking(TrackingManager.PrecisionLevel.MEDIUM, false);
        return this;
    }

    @Override
    public void onTurnOff(States newState) {
        mTrackingManager.stopTracking();
    }

    @Override
    public boolean allowedStates(States s) {
        return s.equals(States.MONITORING)
                || s.equals(States.TRACKING);
    }

    @Override
    public boolean preconditionOff() {
        boolean allowTurnOff = true;
        return allowTurnOff;
    }

    @Override
    public boolean preconditionOn() {
        return true;
    }

    // Looks up earlier requests sharing the recent cells and refuses when their average outcome is poor.
    private boolean isAllowedByContext(AgingCellHashMap<String, Cell> recentCells, SQLiteDatabase database) {
        boolean allowStart = true;
        // Cleared first so a row picked by an earlier lookup is never reused.
        requestID = -1;

        // With no recent cells the start is allowed and nothing is read or written, leaving
        // requestID at -1.
        if (recentCells.size() > 0) {
            StringBuilder cellKeys = new StringBuilder();
            List<String> cellKeyArgs = new ArrayList<>();
            int recentCellsCount = 0;
            for (Map.Entry<String, AgingItem<Cell>> cell : recentCells.entrySet()) {
                // Only cells weighing more than 3 take part; each adds a placeholder and its key
                // as a bound argument. Three such cells give "?,?,?" once the trailing comma is
                // dropped.
                if (cell.getValue().getValue().getWeight() > 3) {
                    cellKeys.append("?,");
                    cellKeyArgs.add(cell.getKey());
                    ++recentCellsCount;
                }
            }
            if (cellKeys.length() > 0)
                cellKeys.deleteCharAt(cellKeys.length() - 1);

            // Groups joined rows by time_cell, counting how many selected cells each earlier
            // request shares. HAVING keeps requests sharing all but one of them, or at least one
            // when one or none were selected; for 4 heavy cells, COUNT(*) >= 3.
            Cursor cursor = database.query(
                    "cell join time_cell on cell.time_cell_id = time_cell._id",
                    new String[]{"time_cell._id", "time_cell.value", "time_cell.count", "COUNT(*) as cells_count"},
                    "cell.key IN (" + cellKeys.toString() + ")",
                    cellKeyArgs.toArray(new String[0]),
                    "time_cell._id",
                    "COUNT(*) >= "
                            + ((recentCellsCount <= 1) ? "1" : String.valueOf(recentCellsCount - 1)),
                    null);

            int rightCount = 0;
            int rightSum = 0;
            int maxCommonCells = 0;
            // The request sharing the most cells becomes requestID; on a tie the first row read
            // wins.
            if (cursor.moveToFirst()) {
                do {
                    cursor.getInt(cursor.getColumnIndex("cells_count"));
                    if (cursor.getInt(cursor.getColumnIndex("cells_count")) > maxCommonCells) {
                        requestID = cursor.getLong(cursor.getColumnIndex("_id"));
                        maxCommonCells = cursor.getInt(cursor.getColumnIndex("cells_count"));
                    }

                    // Only requests counted more than 5 times feed the average, which sums their
                    // values and counts.
                    if (cursor.getLong(cursor.getColumnIndex("count")) > 5) {
                        rightSum += cursor.getLong(cursor.getColumnIndex("value"));
                        rightCount += cursor.getLong(cursor.getColumnIndex("count"));
                    }
                } while (cursor.moveToNext());

                // Mean value per count; value -8 over count 10 gives -0.8 and refuses the start.
                // If no row qualified, 0.0/0 is NaN, the comparison is false and the start is
                // allowed.
                if ((((double) rightSum) / rightCount) < -0.7)
                    return false;
            }

            // With no matching earlier request, a new one is stored with value 1; requestID stays
            // -1 if that insert fails.
            if (requestID == -1)
                requestID = insertNewRequest(recentCells, database, 1);
        }

        return allowStart;
    }

    /**
     * Writes one time_cell row, then a cell row with key, weight and the new id for each cell
     * weighing more than 3. Returns the new id, or -1 with no cell rows written when the first
     * insert fails; cell insert results are not checked.
     */
    private long insertNewRequest(AgingCellHashMap<String, Cell> recentCells,
                                  SQLiteDatabase database, long value) {
        long idFromAdd =
                database.insert("time_cell", null, ActivityContract.TimeCell.buildValues(value));

        if (idFromAdd == -1)
            return idFromAdd;

        for (Map.Entry<String, AgingItem<Cell>> item : recentCells.entrySet()) {
            if (item.getValue().getValue().getWeight() > 3) {
                database.insert("cell", null, ActivityContract.Cell.buildValues(
                        item.getValue().getValue().getKey(),
                        item.getValue().getValue().getWeight(),
                        idFromAdd));
            }
        }

        return idFromAdd;
    }

    /**
     * Adds 1 to the row's count and newValue to its value, keeping value/count the mean outcome
     * read by isAllowedByContext; value 3 with count 4 plus -1 becomes 2 over 5. requestID is
     * cleared only when the row exists.
     */
    private void setRequestState(int newValue, SQLiteDatabase database) {
        Cursor cursor = database.query(
                "time_cell",
                null,
                "_id = " + requestID,
                null,
                null,
                null,
                null);

        if (cursor.moveToFirst()) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("count", cursor.getInt(cursor.getColumnIndex("count")) + 1);
            contentValues.put("value", cursor.getInt(cursor.getColumnIndex("value")) + newValue);

            cursor.close();
            database.update("time_cell", contentValues, "_id = " + requestID, null);
            requestID = -1;
        }
    }
}
