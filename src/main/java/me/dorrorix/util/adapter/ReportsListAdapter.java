/*
 * Shows workout statistics as list rows with the start date, the distance in the preferred unit,
 * the activity name, the score and a sport icon. The constructor loads activity type names once
 * from the content provider into a map keyed by type id, and getView looks up each workout's type
 * there. Row data lives in an array that addAll swaps in whole. getCount, getItemId and getView
 * all index that array rather than ArrayAdapter's own storage.
 */
package me.dorrorix.util.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.dorrorix.R;
import me.dorrorix.statistics.StatisticsProvider;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.model.IWorkoutStatistics;
import me.dorrorix.util.CachedBitmapFactory;
import me.dorrorix.util.CursorHelper;
import me.dorrorix.util.MeasurementUnitsHelper;
import me.dorrorix.util.SportIconHelper;
import me.dorrorix.util.TimeHelper;

public class ReportsListAdapter extends ArrayAdapter<IWorkoutStatistics> {

  private final CachedBitmapFactory mCachedBitmapFactory = new CachedBitmapFactory();
  private final Map<Integer, String> activityTypes = new HashMap<>();
  private final LayoutInflater inflater;
  private final Resources resources;
  private final AssetManager mAssets;
  private final Context mContext;
  /**
   * Starts empty, so getCount is 0 before the first addAll.
   */
  private IWorkoutStatistics[] workouts = new IWorkoutStatistics[] {};

  StatisticsProvider provider;

  public ReportsListAdapter(Context context, int textViewResourceId) {
    super(context, textViewResourceId);
    inflater = LayoutInflater.from(context);
    resources = context.getResources();
    mAssets = context.getAssets();
    this.mContext = context;

    // Reads every activity type row, with no selection, using just the id and name columns; the
    // cursor is closed once the map is filled.
    CursorHelper activityTypesCursor =
        new CursorHelper(context.getContentResolver().query(ActivityContract.ActivityTypes.CONTENT_URI,
            new String[] { "_id", "name" }, null, null, null));
    while (activityTypesCursor.moveToNext()) {
      activityTypes.put(activityTypesCursor.getInt("_id"), activityTypesCursor
          .getString("name"));
    }
    activityTypesCursor.close();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.report_list_item, parent, false);
    }

    IWorkoutStatistics workout = workouts[position];

    // Formats the start plus its correction offset as day, abbreviated month, year and 24-hour
    // time.
    String dateStart =
        TimeHelper.getTimeMillisFormatted(workout.getDateStart() + workout.getDateStartCorrection(), "dd MMM yyyy HH:mm");
    String distance =
        (MeasurementUnitsHelper.showingPreferredUnitStringValueBig(workout.getDistance(), 1, mContext))
            + " "
            + MeasurementUnitsHelper.showingPreferredUnitLabelBig(mContext);
    String activityType = activityTypes.get(workout.getActivityType());
    // Type ids that were not loaded into the map fall back to the localized unknown label.
    if (activityType == null) {
      activityType = resources.getString(R.string.unknown);
    }
    String score = workout.getScore() + " p";
    ((TextView) convertView.findViewById(R.id.dateTextView)).setText(dateStart);
    ((TextView) convertView.findViewById(R.id.distanceTextView)).setText(distance);
    ((TextView) convertView.findViewById(R.id.activityTypeTextView)).setText(activityType);
    ((TextView) convertView.findViewById(R.id.scoreTextView)).setText(score);
    ((ImageView) convertView.findViewById(R.id.image1)).setImageResource(SportIconHelper.getIconById(workout.getActivityType()));

    return convertView;
  }

  @Override
  public long getItemId(int i) {
    return workouts[i].getReportId();
  }

  @Override
  public int getCount() {
    return workouts.length;
  }

  @Override
  public IWorkoutStatistics getItem(int i) {
    return null;
  }

  public void addAll(IWorkoutStatistics[] addStats) {
    // Replaces the whole array instead of appending, then notifies so the list re-reads getCount
    // and rebinds its rows.
    workouts = addStats;
    notifyDataSetChanged();
  }

}
