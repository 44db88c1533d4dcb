/*
 * Binds rows of an activity-type cursor into list items, tinting each row by its user_state value
 * and filling two text views with the type's name and its start-end time range. The cursor must
 * expose the columns user_state, dateStart and dateEnd.
 */
package me.dorrorix.tracking.util.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import me.dorrorix.tracking.ActivityStates;
import me.dorrorix.tracking.R;
import me.dorrorix.util.TimeHelper;

public class ActivityTypeCursorAdapter extends SimpleCursorAdapter {

	Context mContext;

	public ActivityTypeCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);

		mContext = context;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View view = super.newView(context, cursor, parent);

		helperBindView(view, context, cursor);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		helperBindView(view, context, cursor);
	}

	/**
	 * Views are reused, so the background is first reset to black and then overridden by each
	 * later check that matches. When several checks match, the last one wins: a type counted as
	 * both active and stationary gets the orange tint, and type 5 ends dark gray whatever the
	 * earlier checks set.
	 */
	private void helperBindView(View view, Context context, Cursor cursor) {
		int type = cursor.getInt(cursor.getColumnIndex("user_state"));
		view.setBackgroundColor(Color.BLACK);
		if (ActivityStates.isActive(type)) {
			view.setBackgroundColor(Color.argb(128, 0, 153, 0));
		}
		if (ActivityStates.isStationary(type)) {
			view.setBackgroundColor(Color.argb(128, 255, 102, 0));
		}
		if (5 == type) {
			view.setBackgroundColor(Color.DKGRAY);
		}
		((TextView) view.findViewById(R.id.activityType)).setText(ActivityStates.getName(type, mContext.getResources()));
		((TextView) view.findViewById(R.id.dateRange)).setText(TimeHelper.getCurrentTimeMillisFormatted(cursor.getLong(cursor
				.getColumnIndex("dateStart")))
				+ " - "
				+ TimeHelper.getCurrentTimeMillisFormatted(cursor.getLong(cursor.getColumnIndex("dateEnd"))));
	}
}
