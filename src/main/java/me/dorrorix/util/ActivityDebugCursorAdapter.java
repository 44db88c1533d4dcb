/*
 * Lists activity reports as rows showing the start time, the distance, and the distance including
 * hidden parts, both rounded to whole meters. Rows with zero distance are tinted orange.
 */
package me.dorrorix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.dorrorix.R;
import me.dorrorix.tracking.provider.model.ActivityReport;

public class ActivityDebugCursorAdapter extends ArrayAdapter<ActivityReport> {

	/**
	 * Must be an Activity, since getView casts it to get the layout inflater.
	 */
	Context						mContext;
	// layout of one row
	int							mLayoutResourceId;

	ArrayList<ActivityReport>	mData;

	int							mDataCount;

	public ActivityDebugCursorAdapter(Context context, int layoutResourceId, ArrayList<ActivityReport> data) {
		super(context, layoutResourceId, data);

		mContext = context;
		mLayoutResourceId = layoutResourceId;
		this.mContext = context;
		this.mData = data;
		this.mDataCount = data.size() - 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();

		// A new row is inflated on every call and the offered recycled view is ignored, so no row
		// carries an earlier tint.
		View row = inflater.inflate(mLayoutResourceId, parent, false);

		ActivityReport ard;
		TextView dateTxt, distTxt, distAllTxt;
		dateTxt = (TextView) row.findViewById(R.id.date);
		distTxt = (TextView) row.findViewById(R.id.activityDist);
		distAllTxt = (TextView) row.findViewById(R.id.activityDistAll);

		ard = mData.get(position);

		// Example: a start in the 14th second of 9:05 on 3 March reads like "03.Mar 09:05:14",
		// with the month name in the locale's form.
		dateTxt.setText(TimeHelper.getTimeMillisFormatted(ard.getDateStart(), "dd.MMM HH:mm:ss"));
		distTxt.setText(String.valueOf(Math.round(ard.getDistance())) + " m");
		distAllTxt.setText(String.valueOf(Math.round(ard.getDistanceWithHidden())) + " m");

		// Only a distance of exactly zero gets the translucent orange background; other rows keep
		// the layout's own.
		if (ard.getDistance() == 0) {
			row.setBackgroundColor(Color.argb(128, 255, 102, 0));
		}

		return row;
	}

	static class WeatherHolder {
		ImageView	imgIcon;
		TextView	txtTitle;
	}
}
