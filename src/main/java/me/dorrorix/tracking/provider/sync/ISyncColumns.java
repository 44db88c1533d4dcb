package me.dorrorix.tracking.provider.sync;

public interface ISyncColumns {

	public static final String SERVER_ID = "id";
	/**
	 * Type: INTEGER NOT NULL DEFAULT 0
	 * 
	 * @see SyncState
	 */
	public static final String SYNC_STATE = "sync_state";
	/** Type: INTEGER NOT NULL DEFAULT 0 */
	public static final String SYNC_ID = "sync_id";
	/** Type: INTEGER NOT NULL DEFAULT 0 */
	public static final String SYNC_STATE_COLUMN = SYNC_STATE
			+ " INTEGER NOT NULL DEFAULT 0";
	/** Type: INTEGER NOT NULL DEFAULT 0 */
	public static final String SYNC_ID_COLUMN = SYNC_ID
			+ " INTEGER NOT NULL DEFAULT 0";
	/** Type: INTEGER NOT NULL DEFAULT 0 */
	public static final String ALL = SYNC_STATE_COLUMN + "," + SYNC_ID_COLUMN;

	/**
	 * Timestamp column names; they are not part of ALL, so tables must declare them separately.
	 */
	public static final String CREATED_AT = "created_at";
	public static final String UPDATED_AT = "updated_at";

	/**
	 * Values are combined as bit flags: the update trigger ORs in MODIFIED (1), so a NEW row
	 * becomes 1 and a SYNCED row becomes 3.
	 */
	public interface SyncState {
		public static final int NEW = 0;
		public static final int MODIFIED = 1;
		public static final int SYNCED = 2;
		public static final int DELETED = 4;
	}
}
