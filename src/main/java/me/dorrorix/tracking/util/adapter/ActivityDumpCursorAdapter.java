package me.dorrorix.tracking.util.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import me.dorrorix.tracking.provider.ActivityContract.DumpSync;
import me.dorrorix.util.TimeHelper;

/**
 * Cursor adapter for dump_sync rows that shows each row's description and its training range in
 * the two lines of the row layout.
 */
public class ActivityDumpCursorAdapter extends SimpleCursorAdapter {

	public ActivityDumpCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// super binds the from/to columns first; the two text lines are then overwritten.
		super.bindView(view, context, cursor);

		((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(cursor.getColumnIndex(DumpSync.DESCRIPTION)));
		((TextView) view.findViewById(android.R.id.text2)).setText(TimeHelper.getCurrentTimeMillisFormatted(cursor.getLong(cursor
				.getColumnIndex(DumpSync.DATE_START)))
				+ " - "
				+ TimeHelper.getCurrentTimeMillisFormatted(cursor.getLong(cursor.getColumnIndex(DumpSync.DATE_END))));
	}
}
