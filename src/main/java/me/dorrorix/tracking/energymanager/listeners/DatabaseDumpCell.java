/*
 * Queues one insert operation per cell of each scan through the ContentResolverHelper for the
 * given resolver. Each row stores the timestamp, the formatted time, the cell key and the level.
 * The cell whose key matches the active cell also gets an active flag. This listener only queues;
 * it never calls applyBatch itself.
 */
package me.dorrorix.tracking.energymanager.listeners;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.util.Date;
import java.util.List;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.util.AgingCellHashMap;
import me.dorrorix.tracking.util.ContentResolverHelper;
import me.dorrorix.util.TimeHelper;

/**
 * Dump every location to the database
 */
public class DatabaseDumpCell extends BaseListener {

    private final Uri contentUri;
    private final ContentResolver mContentResolver;

    public DatabaseDumpCell(ContentResolver contentResolver, double priority, int adjustment, Uri uri) {
        super(priority, adjustment);
        mContentResolver = contentResolver;
        contentUri = uri;
    }

    @Override
    public int onScanResultsChanged(Cell activeCell, Cell lastActiveCell, List<Cell> currentCells, AgingCellHashMap<String, Cell> recentCells, long timestamp) {
        // Without a resolver, nothing is queued and -100 is returned. Otherwise the result is 0,
        // however many rows were queued, including none for an empty scan.
        if (mContentResolver != null) {
            for (Cell info : currentCells) {
                // Install the point
                Date date = new Date(timestamp);

                ContentValues values = new ContentValues();
                values.put("timestamp", timestamp);
                values.put("time", TimeHelper.getTimeMillisFormatted(date.getTime(), "dd.MMM HH:mm:ss"));
                values.put("key", info.getKey());
                values.put("level", info.getLevel());

                // activeCell is dereferenced for every cell, so a non-empty scan requires a
                // non-null active cell. Non-matching cells omit the active column rather than
                // writing false.
                if (info.getKey().equals(activeCell.getKey())) {
                    values.put("active", true);
                }

                // Each row is handed to the helper as a ContentProviderOperation instead of being
                // inserted right away.
                ContentResolverHelper.getInstance(mContentResolver)
                        .addOperation(
                                ContentProviderOperation.newInsert(contentUri)
                                        .withValues(values)
                                        .build());

            }
            return 0;

        } else {
            return -100;
        }

    }
}
