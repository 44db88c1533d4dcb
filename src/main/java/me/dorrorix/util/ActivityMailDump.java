/*
 * Exports two content-provider tables, the wifi watchers dump and the energy manager states dump,
 * to CSV files and builds a send-multiple email intent that attaches them. Each table is queried
 * over a window from four hours before dateStart to one hour after dateEnd. createSendIntent
 * writes every file when it is called, in list order.
 */
package me.dorrorix.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import me.dorrorix.provider.models.EnergyManagerDump;
import me.dorrorix.tracking.provider.ActivityContract;

public class ActivityMailDump {

	/**
	 * Describes one table to export: where to query, what to select, and the base name of the
	 * output file.
	 */
	public interface IDumpTable {
		public Uri contentUri();

		public String fileName();

		public String selection();

		public String[] selectionArgs();
	}

	protected final List<IDumpTable> tables;
	final CsvFormatter formatter;
	final Context context;

	public ActivityMailDump(Context context, final long dateStart, final long dateEnd) {
		this.context = context;
		this.formatter = new CsvFormatter();
		this.tables = new ArrayList<IDumpTable>();

		tables.add(new IDumpTable() {

			@Override
			public String selection() {
				// The window limits are built with int arithmetic: 3600000 * 4 = 14400000 is
				// subtracted and 3600000 added. Example: dateStart 20000000 gives start 5600000.
				// Both limits are exclusive.
				long start = (long) (dateStart - ((1 * 60 * 60 * 1000) * 4));
				long end = (long) (dateEnd + (1 * 60 * 60 * 1000));
				return "timestamp" + " > " + start + " AND "
						+ "timestamp" + " < " + end;
			}

			@Override
			public String[] selectionArgs() {
				// The limits are written into the selection text, so no arguments are needed.
				return null;
			}

			@Override
			public String fileName() {
				return "wifi_watchers_dump";
			}

			@Override
			public Uri contentUri() {
				return ActivityContract.WifiWatchersDump.CONTENT_URI;
			}
		});
		tables.add(new IDumpTable() {

			@Override
			public String selection() {
				long start = (long) (dateStart - ((1 * 60 * 60 * 1000) * 4));
				long end = (long) (dateEnd + (1 * 60 * 60 * 1000));
				return "timestamp" + " > " + start + " AND " + "timestamp" + " < " + end;
			}

			@Override
			public String[] selectionArgs() {
				return null;
			}

			@Override
			public String fileName() {
				return "energy_manager_states_dump";
			}

			@Override
			public Uri contentUri() {
				return EnergyManagerDump.CONTENT_URI;
			}
		});
	}

	protected File dumpTable(IDumpTable table) {
		// All columns are queried, with no sort order.
		Cursor c = context.getContentResolver().query(table.contentUri(), null, table.selection(), table.selectionArgs(), null);

		// The file goes in the app's external files directory and is overwritten on every dump.
		File file = new File(context.getExternalFilesDir(null), table.fileName() + ".csv");

		try {
			// An IOException is ignored, and the file is still returned, possibly empty or
			// incomplete.
			OutputStream out = new FileOutputStream(file);
			out.write(formatter.format(c).getBytes());
			out.close();

		} catch (IOException e) {

		}

		return file;
	}

	/**
	 * Each call queries and rewrites every table's file before building the intent.
	 */
	public Intent createSendIntent() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("multipart/mixed");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "dumps@mail.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Activity Dump");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Problem Description: ");

		ArrayList<Uri> uris = new ArrayList<Uri>();

		for (IDumpTable table : tables) {
			File file = dumpTable(table);
			// Attachments are passed as file URIs, one per table, in list order.
			Uri uri = Uri.fromFile(file);
			uris.add(uri);
		}

		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		return emailIntent;
	}
}
