package me.dorrorix.provider.client;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * Base of the models: one table of a content provider, read through a cursor on the rows of the
 * last query, with the selection, grouping and pending values of the next call.
 */
abstract public class Model implements BaseColumns {
	/**
	 * Modification time field of the users on the server.
	 */
	public static final String UPDATED = "updated";

	protected Cursor cursor;

	private String selection;
	private String[] selectionArgs;
	private String groupBy;
	private String having;
	/**
	 * 0 means no id: calls then go to contentUri() instead of contentItemUri(id).
	 */
	private int id;
	/**
	 * Pending values accumulate across calls. Nothing here clears them, so each save or update
	 * sends all of them again.
	 */
	private final ContentValues values = new ContentValues();

	abstract public String tableName();
	abstract public Uri contentUri();
	abstract public String contentAuthority();

	public Model() {
	}

	public Model(Cursor cursor) {
		this.cursor = cursor;
	}

	public Uri contentItemUri(String id) {
		return Uri.withAppendedPath(contentUri(), id);
	}

	public Uri contentItemUri(int id) {
		return contentItemUri(String.valueOf(id));
	}

	public void setCursor(Cursor c) {
		// The old cursor is closed when it is replaced, but not when the same cursor is set again.
		if (cursor != null && cursor != c)
			cursor.close();
		cursor = c;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSelection(String selection) {
		setSelection(selection, null);
	}

	public void setSelection(String selection, String[] selectionArgs) {
		this.selection = selection;
		this.selectionArgs = selectionArgs;
	}

	public void clearSelection() {
		setSelection(null, null);
	}

	public void setGroupBy(String groupBy) {
		this.groupBy = groupBy;
	}

	public void setGroupBy(String[] groupBy) {
		setGroupBy(TextUtils.join(", ", groupBy));
	}

	public void setHaving(String having) {
		this.having = having;
	}

	public void set(String key, Integer value) {
		// A null value is stored as a column null.
		values.put(key, value);
	}

	public void set(String key, Long value) {
		values.put(key, value);
	}

	private Uri uri() {
		// With id 7, calls go to contentUri() with "7" appended.
		return id != 0 ? contentItemUri(id) : contentUri();
	}

	/**
	 * The providers take no GROUP BY, so it goes into the selection: the provider wraps the
	 * selection in parentheses, and "sel) GROUP BY g HAVING (h" closes and reopens them.
	 */
	private String builtSelection() {
		if (groupBy == null)
			return selection;
		// For selection "a = ?", groupBy "day" and no having, this gives "a = ?) GROUP BY day
		// HAVING (1". Once wrapped by the provider, that reads "(a = ?) GROUP BY day HAVING (1)".
		// An empty selection becomes "1".
		return (TextUtils.isEmpty(selection) ? "1" : selection) + ") GROUP BY " + groupBy
				+ " HAVING (" + (having != null ? having : "1");
	}

	/**
	 * Leaves the new cursor before its first row.
	 */
	public void query(ContentResolver cr, String[] projection, String sortOrder) {
		setCursor(cr.query(uri(), projection, builtSelection(), selectionArgs, sortOrder));
	}

	public void query(Context context, String[] projection, String sortOrder) {
		query(context.getContentResolver(), projection, sortOrder);
	}

	public void query(Context context) {
		query(context, null, null);
	}

	/**
	 * Updates the row of the id with the pending values, or inserts them when no id is set.
	 */
	public void save(ContentResolver cr) {
		// With an id, the update uses no selection, so only that row changes.
		if (id != 0)
			cr.update(uri(), values, null, null);
		else
			cr.insert(contentUri(), values);
	}

	public void save(Context context) {
		save(context.getContentResolver());
	}

	/**
	 * The providers insert the values themselves when the update matches no row.
	 */
	public void updateOrInsert(ContentResolver cr) {
		// Uses the selection but not the grouping.
		cr.update(uri(), values, selection, selectionArgs);
	}

	public void delete(Context context) {
		context.getContentResolver().delete(uri(), selection, selectionArgs);
	}

	public boolean moveToFirst() {
		return cursor.moveToFirst();
	}

	public boolean moveToNext() {
		return cursor.moveToNext();
	}

	public int getCount() {
		return cursor.getCount();
	}

	public void close() {
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Moves to the first row when none was read yet; false when there is no row to read.
	 */
	private boolean onRow() {
		// The first getter after a query moves to the first row. Once the cursor is past the last
		// row, getters return 0 or null.
		if (cursor.isBeforeFirst())
			cursor.moveToFirst();
		return !cursor.isBeforeFirst() && !cursor.isAfterLast();
	}

	public int getInt(String column) {
		// An unknown column throws IllegalArgumentException, even when there is no row.
		return onRow() ? cursor.getInt(cursor.getColumnIndexOrThrow(column)) : 0;
	}

	public long getLong(String column) {
		return onRow() ? cursor.getLong(cursor.getColumnIndexOrThrow(column)) : 0;
	}

	public float getFloat(String column) {
		return onRow() ? cursor.getFloat(cursor.getColumnIndexOrThrow(column)) : 0;
	}

	public double getDouble(String column) {
		return onRow() ? cursor.getDouble(cursor.getColumnIndexOrThrow(column)) : 0;
	}

	public String getString(String column) {
		return onRow() ? cursor.getString(cursor.getColumnIndexOrThrow(column)) : null;
	}

	public static class NullCursorException extends Exception {
		private static final long serialVersionUID = 4861514232452735381L;
	}
}
