package me.dorrorix.util;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A Cursor that reads the columns of the current row by name.
 */
public class CursorHelper extends CursorWrapper {

    public CursorHelper(Cursor cursor) {
        super(cursor);
    }

    public int getInt(String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException for an unknown name instead of
        // returning -1.
        return getInt(getColumnIndexOrThrow(column));
    }

    public String getString(String column) {
        return getString(getColumnIndexOrThrow(column));
    }
}
