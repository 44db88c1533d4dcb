package me.dorrorix.tracking.provider.sync;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * A sync journal table; its name doubles as the content path segment, and the triggers in
 * SyncSchema write rows into it.
 */
public interface IJournal extends IJournalColumns, BaseColumns {

	public String PATH_JOURNAL = "journal";

	/**
	 * Get the {@code CONTENT_URI} for the implementing {@link ContentProvider}.
	 */
	public Uri contentUri();

	/**
	 * Get the base URI for this table item at the given {@code id}.
	 */
	public Uri contentItemUri(int id);

	/**
	 * Get the authority for the implementing {@link ContentProvider}.
	 */
	public String contentAuthority();

	/**
	 * Values stored in the action_id column; the delete trigger writes DELETED, and nothing shown
	 * writes INSERTED or UPDATED.
	 */
	public interface Actions {
		/** Value for action_id column */
		public static final int INSERTED = 1;
		/** Value for action_id column */
		public static final int UPDATED = 2;
		/** Value for action_id column */
		public static final int DELETED = 3;
	}
}
