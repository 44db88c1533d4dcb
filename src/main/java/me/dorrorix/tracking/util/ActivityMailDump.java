/*
 * Exports a fixed set of database queries to CSV files in the app's external files directory and
 * bundles them for sending. The constructor fixes five table descriptors, each limited to rows
 * strictly between dateStart and dateEnd. dumpTable runs one query on the given SQLiteDatabase and
 * writes the result through CsvFormatter. createDumps and createSendIntent each walk the list and
 * rewrite every file, returning file Uris either as a list or attached to a send intent.
 */
package me.dorrorix.tracking.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import me.dorrorix.util.CsvFormatter;

public class ActivityMailDump {
	/**
	 * Files are written and attached in list order; the numeric prefix in each fileName is
	 * separate from that order, so 4.gps_log comes before 3.report.
	 */
	protected final List<IDumpTable> tables;
	final Context context;
	final CsvFormatter formatter;
	private SQLiteDatabase mDb;
	

	/**
	 * Each method supplies one argument of SQLiteDatabase.query: a null columns() selects all
	 * columns, and a null selectionArgs() means the selection has no ? placeholders. fileName()
	 * must keep its "N." prefix, because NetworkUtilities uses the text after the first dot as the
	 * upload part name.
	 */
	public interface IDumpTable {
		public String table();
		
		public String[] columns();
		
		public String selection();
		
		public String[] selectionArgs();
		
		public String fileName();
	}
	
	public ActivityMailDump(Context context, SQLiteDatabase a_db, final long dateStart, final long dateEnd) {
		this.context = context;
		formatter = new CsvFormatter();
		tables = new ArrayList<IDumpTable>();
		mDb = a_db;
		
		tables.add(new IDumpTable() {
			@Override
			public String table() {
				return "wifi_scan_action";
			}
			
			@Override
			public String[] columns() {
				return new String[] {"_id", "timestamp", "screen",
						"device_state", "user_state"};
			}
			
			@Override
			public String selection() {
				// Bounds are strict, so a row stamped exactly dateStart or dateEnd is left out;
				// the longs are written straight into the SQL.
				return "timestamp" + " > " + dateStart + " AND " + "timestamp" + " < " + dateEnd;
			}
			
			@Override
			public String[] selectionArgs() {
				return null;
			}
			
			@Override
			public String fileName() {
				return "1." + table();
			}
		});
		
		tables.add(new IDumpTable() {
			@Override
			public String table() {
				return "wifi_scan_action" + " INNER JOIN " + "wifi_scan" + " ON " + 
						"wifi_scan_action" + "." + "_id" + " = " + "wifi_scan" + "." + "scan_action_id";
			}
			
			@Override
			public String[] columns() {
				return new String[] {"bssid", "ssid", "timestamp", "frequency", "level", 
						"active"};
			}
			
			@Override
			public String selection() {
				return "timestamp" + " > " + dateStart + " AND " + "timestamp" + " < " + dateEnd;
			}
			
			@Override
			public String[] selectionArgs() {
				return null;
			}
			
			@Override
			public String fileName() {
				return "2."+"wifi_scan";
			}
		});
		

		tables.add(new IDumpTable() {
			@Override
			public String table() {
				return "gps_logs";
			}
			
			@Override
			public String[] columns() {
				return null;
			}
			
			@Override
			public String selection() {
				return "time" + " > " + dateStart + " AND " + "time" + " < " + dateEnd;
			}
			
			@Override
			public String[] selectionArgs() {
				return null;
			}
			
			@Override
			public String fileName() {
				return "4."+"gps_log";
			}
		});
		
		tables.add(new IDumpTable() {
			@Override
			public String table() {
				return "reports";
			}
			
			@Override
			public String[] columns() {
				return null;
			}
			
			@Override
			public String selection() {
				// AND binds tighter than OR, so a report with a null date_end is always exported.
				// Example with window 100 to 200: start 150, end 250 matches; start 50, end 90
				// does not.
				return "date_end" + " > " + dateStart + " AND " + "date_start" + " < " + dateEnd + " OR " + "date_end" + " is null";
			}
			
			@Override
			public String[] selectionArgs() {
				return null;
			}
			
			@Override
			public String fileName() {
				return "3."+"report";
			}
		});

		tables.add(new IDumpTable() {
			@Override
			public String table() {
				return "gps_tracker_state_dump";
			}
			
			@Override
			public String[] columns() {
				return null;
			}
			
			@Override
			public String selection() {
				return "timestamp" + " > " + dateStart + " AND " + "timestamp" + " < " + dateEnd;
			}
			
			@Override
			public String[] selectionArgs() {
				return null;
			}
			
			@Override
			public String fileName() {
				return "5."+"gps_tracker_state_dump";
			}
		});
	}
	
	/**
	 * Overwrites <fileName>.csv on each call and closes the cursor afterwards; if writing throws
	 * IOException, the exception is dropped and the File is still returned.
	 */
	protected File dumpTable(IDumpTable table) {
		Cursor c = mDb.query(table.table(), table.columns(), table.selection(), table.selectionArgs(), null, null, null);
		
		File file = new File(context.getExternalFilesDir(null), table.fileName() + ".csv");
		try {
			OutputStream os = new FileOutputStream(file);
			os.write(formatter.format(c).getBytes());
			os.close();
		} catch (IOException e) {
		}
		
		c.close();
		
		return file;
	}
	
	public ArrayList<Uri> createDumps() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for(IDumpTable table : tables) {
			uris.add(Uri.fromFile(dumpTable(table))); 
		}
		return uris;
	}
	
	public Intent createSendIntent() {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("multipart/mixed");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"dumps@mail.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Activity Dump");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Problem Description: ");
		
		// The files are written again here, separately from createDumps, so calling both writes
		// every file twice.
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for(IDumpTable table : tables) {
			uris.add(Uri.fromFile(dumpTable(table))); 
		}
		
		emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
		return emailIntent;
	}
}
