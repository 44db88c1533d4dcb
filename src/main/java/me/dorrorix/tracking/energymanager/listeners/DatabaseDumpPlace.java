/*
 * For each scan, every recent cell held for at least two minutes is looked up in the places table
 * by its key in the bssid column. An existing row has its count raised by one and its score raised
 * by one, up to a cap. A missing key gets a new row built by ActivityContract.Places.buildValues
 * with count and score 0. All updates and inserts are queued on the ContentResolverHelper and
 * applied together in a single applyBatch once every entry has been visited.
 */
package me.dorrorix.tracking.energymanager.listeners;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;
import java.util.Map;

import me.dorrorix.tracking.energymanager.trackers.model.Cell;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.util.AgingCellHashMap;
import me.dorrorix.tracking.util.AgingItem;
import me.dorrorix.tracking.util.ContentResolverHelper;

/**
 * Dump every location aged at least 2 minutes to the database
 */
public class DatabaseDumpPlace extends BaseListener {

    private final Uri contentUri;
    private final ContentResolver mContentResolver;

    public DatabaseDumpPlace(ContentResolver contentResolver, double priority, int adjustment, Uri uri) {
        super(priority, adjustment);
        mContentResolver = contentResolver;
        contentUri = uri;
    }

    @Override
    public int onScanResultsChanged(Cell activeCell, Cell lastActiveCell, List<Cell> currentCells, AgingCellHashMap<String, Cell> recentCells, long timestamp) {
        // Without a resolver, nothing is read or written and -100 is returned. Otherwise 0 is
        // returned.
        if (mContentResolver != null) {

            for (Map.Entry<String, AgingItem<Cell>> item : recentCells.entrySet()) {
                // 120000 ms is two minutes. Younger entries are skipped entirely and are neither
                // counted nor inserted.
                if (item.getValue().getAge() >= 120000) {


                    int score = 0, count = 0;

                    // Only the first matching row is read, so rows that share a key are not
                    // merged.
                    Cursor cursor = mContentResolver.query(contentUri, null, "bssid =?", new String[]{item.getValue().getValue().getKey()}, null);

                    // The stored count is the old value plus one. For example, a row at count 3 is
                    // written back as 4.
                    if (cursor.moveToFirst()) {
                        score = cursor.getInt(cursor.getColumnIndex("score"));
                        count = cursor.getInt(cursor.getColumnIndex("count")) + 1;
                        int maxScore = 50;

                        // This compares a Cell with the cell held by the map entry.
                        if (activeCell != null && activeCell.hasValidKey() && activeCell.equals(item.getValue().getValue())) {
                            // The score rises by 1 per qualifying scan. It is capped at 50, or at
                            // 100 while this entry equals the active cell. A stored 101 or more on
                            // an inactive cell drops back to 50 on this write.
                            maxScore = 100;
                        }

                        score++;
                        if (score > maxScore) {
                            score = maxScore;
                        }

                        ContentValues values = new ContentValues();
                        values.put("count", count);
                        values.put("score", score);

                        ContentResolverHelper.getInstance(mContentResolver)
                                .addOperation(
                                        ContentProviderOperation.newUpdate(contentUri)
                                                .withValues(values)
                                                .withSelection("_id =?", new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")))})
                                                .build());


                        // The cursor is closed only after the _id has been read for the selection.
                        cursor.close();

                    } else {
                        cursor.close();

                        // Create new location

                        ContentValues values = ActivityContract.Places.buildValues(item.getValue().getValue().getKey());
                        // Both count and score are still 0 on this path, so every new place starts
                        // from zero.
                        values.put("count", count);
                        values.put("score", score);

                        ContentResolverHelper.getInstance(mContentResolver)
                                .addOperation(
                                        ContentProviderOperation.newInsert(contentUri)
                                                .withValues(values)
                                                .build());
                    }


                }
            }

            // The batch is applied once, after the loop, so all queued changes go to the resolver
            // together.
            ContentResolverHelper.getInstance(mContentResolver).applyBatch();


            return 0;

        } else {
            return -100;
        }

    }
}
