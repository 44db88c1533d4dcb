/*
 * Column names for the sync journal table, which SyncSchema.createJournal creates and the delete
 * triggers fill.
 */
package me.dorrorix.tracking.provider.sync;

/**
 * Column names of the synchronization journal table.
 */
public interface IJournalColumns {

	public static final String TABLE_NAME = "table_name";
	public static final String ROW_ID = "row_id";
	public static final String ACTION_ID = "action_id";
    public static final String SYNC_ID = "sync_id";
    public static final String TIMESTAMP = "timestamp";

}
