/*
 * Turns a Cursor into CSV text: a header row of column names, then one row per record. Every cell
 * is quoted, cells are joined by the delimiter, and each row ends with a newline.
 */
package me.dorrorix.util;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CsvFormatter {

	public CsvFormatter() {
		this(",");
	}
	
	public CsvFormatter(String delimiter) {
		this.delimiter = delimiter;
	}
	
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
	
	/**
	 * Wraps the value in double quotes and doubles inner quotes, so a"b becomes "a""b". Null gives
	 * an empty quoted cell.
	 */
	public static String formatCell(String input) {
		if (input == null)
			return "\"\"";
		
		return "\"" + input.replace("\"", "\"\"") + "\"";
	}
	
	private String delimiter;
	
	public String format(Cursor cursor) {
		
		StringBuilder output = new StringBuilder();
		
		// Rewinds before the first row so every row is read wherever the caller left the cursor;
		// afterwards the cursor sits past the last row.
		cursor.moveToPosition(-1);
		
		List<String> cells = new ArrayList<String>();
		for(int i = 0; i < cursor.getColumnCount(); i++) {
			cells.add(formatCell(cursor.getColumnName(i)));
		}
		output.append(TextUtils.join(delimiter, cells));
		output.append('\n');
		
		while (cursor.moveToNext()) {
			
			cells.clear();
			for(int i = 0; i < cursor.getColumnCount(); i++) {
				cells.add(formatCell(cursor.getString(i)));
			}
			
			output.append(TextUtils.join(delimiter, cells));
			output.append('\n');
		}
		
		return output.toString();
	}
}
