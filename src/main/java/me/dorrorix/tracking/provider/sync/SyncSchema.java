/*
 * Creates the sync journal table and, for each data table, triggers that flag updated rows and log
 * deleted rows into that journal. The journal must exist before any delete trigger fires, because
 * those triggers insert into it.
 */
package me.dorrorix.tracking.provider.sync;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Class for creating synchronization tables.
 */
public class SyncSchema implements ISyncColumns, IJournalColumns, BaseColumns {

	public static void createJournal(SQLiteDatabase db) {
		// The timestamp defaults to Unix seconds at insert time. There is no IF NOT EXISTS, so
		// this statement fails if the journal table already exists.
		db.execSQL("CREATE TABLE " + IJournal.PATH_JOURNAL + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ TABLE_NAME + " TEXT," + ROW_ID + " INTEGER," + IJournalColumns.SYNC_ID
				+ " INTEGER," + ACTION_ID + " INTEGER," + TIMESTAMP
				+ " INTEGER DEFAULT"
				+ " (CAST(strftime('%s', 'now') AS INTEGER)))");
	}


	/**
	 * Each table must have _id, sync_state and sync_id columns. An update ORs bit 1 into
	 * sync_state, so SYNCED 2 becomes 3. A delete logs the table name, old _id, old sync_id and
	 * action 3.
	 */
	public static void createUpdateTriggers(SQLiteDatabase db,
			final String[] tables) {
		for (String table : tables) {
			// Mark rows as updated
			db.execSQL("CREATE TRIGGER IF NOT EXISTS update_" + table
					+ "_sync_state UPDATE"
					+ " ON " + table + " BEGIN UPDATE " + table
					+ " SET sync_state = sync_state | 1 WHERE " + BaseColumns._ID
					+ " = new." + BaseColumns._ID + "; END");

			// Record deleted rows in the journal
			db.execSQL("CREATE TRIGGER IF NOT EXISTS journal_delete_on_" + table
					+ " AFTER DELETE" + " ON " + table + " BEGIN INSERT INTO "
					+ IJournal.PATH_JOURNAL + " (" + TABLE_NAME + ", " + ROW_ID
					+ ", " + IJournalColumns.SYNC_ID + ", " + ACTION_ID + ")" + " VALUES ('"
					+ table + "'" +
					", old." + BaseColumns._ID + ", old." + IJournalColumns.SYNC_ID + ", "
					+ IJournal.Actions.DELETED + "); END");
		}
	}
}
