/*
 * Feeds a sectioned list of workouts, newest first, where each section is one calendar day headed
 * by a formatted date. calculateSections rebuilds two parallel lists from the workouts: the day
 * start of each section and the index of its first workout. Each method that changes the workouts
 * calls it before notifyDataSetChanged, which keeps section lookups in step. addWorkout also marks
 * the new row for a slide-in animation, which getAmazingView plays once and then clears through
 * shared fields.
 */
package me.dorrorix.util.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dorrorix.R;
import me.dorrorix.components.listview.AmazingAdapter;
import me.dorrorix.statistics.StatisticsProvider;
import me.dorrorix.tracking.provider.model.IWorkoutStatistics;
import me.dorrorix.util.MeasurementUnitsHelper;
import me.dorrorix.util.SportHelper;
import me.dorrorix.util.SportIconHelper;
import me.dorrorix.util.TimeHelper;

public class SectionListAdapter extends AmazingAdapter {
  private static final String SECTION_HEADER_DATE_FORMAT = "E, d MMM";

  private final Map<Integer, String> activityTypes = new HashMap<>();
  private final List<IWorkoutStatistics> workouts = new ArrayList<>();
  /**
   * Parallel to sectionsPositions: entry n is the day start of section n, and sectionsPositions
   * entry n is the index of that section's first workout.
   */
  private final List<Long> sectionsDates = new ArrayList<>();
  private final List<Integer> sectionsPositions = new ArrayList<>();
  private final LayoutInflater inflater;
  private final Resources resources;
  private final Context mContext;
  /**
   * Animation state: the position of the row to animate (-1 for none), the view playing it,
   * whether it has started, and that view's hash so it is not handed to another row.
   */
  private int mAnimationPos = -1;
  private View mAnimationView;
  private boolean mAnimationStarted;
  private int mAnimationViewHash;

  StatisticsProvider provider;

  public SectionListAdapter(Context context, int textViewResourceId) {
    inflater = LayoutInflater.from(context);
    resources = context.getResources();

    for (int sport : SportHelper.SportsArray) {
      activityTypes.put(sport, SportIconHelper.getStringById(sport, context));
    }

    mContext = context;
  }

  @Override
  public long getItemId(int i) {
    return (workouts.size() <= i) ? 0 : workouts.get(i).getReportId();
  }

  @Override
  public int getCount() {
    return workouts.size();
  }

  @Override
  public IWorkoutStatistics getItem(int i) {
    return null;
  }

  public void clear() {
    sectionsDates.clear();
    sectionsPositions.clear();
    workouts.clear();
  }

  /**
   * Merges a batch into the front of the list, anchored on the report id of the batch's last
   * element. If that report is absent, the whole batch is prepended in its own order. Otherwise
   * the batch is walked backwards from the match: reports whose score changed are replaced, and
   * other reports are inserted beside the anchor by start time.
   */
  public void updateToday(IWorkoutStatistics[] newReports) {
    int newReportsLen = newReports.length;
    if (newReportsLen == 0) {
      return;
    }



    //look for report
    boolean anyUpdate = false;
    {
      int i = 0;
      int pos = -1;
      for (IWorkoutStatistics workout : workouts) {
        if (workout.getReportId() == newReports[newReportsLen - 1].getReportId()) {
          pos = i;
          break;
        }
        ++i;
      }

      if (pos == -1) {
        //just add to the beginning
        for (i = newReportsLen - 1; i >= 0; --i) {
          workouts.add(0, newReports[i]);
          anyUpdate = true;
        }
      } else {
        //update
        for (i = newReportsLen - 1; i >= 0; --i) {
          if (newReports[i].getReportId() == workouts.get(pos).getReportId()) {
            if (newReports[i].getScore() != workouts.get(pos).getScore()) {
              workouts.remove(pos);
              workouts.add(pos, newReports[i]);
              anyUpdate = true;
            }
            if (pos > 0) {
              --pos;
            }
          } else {
            // Compares corrected start times. For example, with workouts [X 10:00, Y 08:00] and
            // batch [Z 11:00, X], X matches at 0; Z starts later than X, so it goes in at 0,
            // giving [Z, X, Y].
            if (workouts.get(pos).getDateStart() + workouts.get(pos).getDateStartCorrection() < newReports[i].getDateStart()
                + newReports[i].getDateStartCorrection()) {
              workouts.add(pos, newReports[i]);
              anyUpdate = true;
            } else {
              workouts.add(pos + 1, newReports[i]);
              anyUpdate = true;
            }
          }
        }
      }
    }


    if (anyUpdate) {
      calculateSections();
      notifyDataSetChanged();
    }
  }

  /**
   * Appends without sorting. Sections group by day only when same-day workouts are adjacent, so
   * the batch must already follow the list's newest-first order.
   */
  public void addAll(IWorkoutStatistics[] newReports) {
    for (IWorkoutStatistics newReport : newReports) {
      workouts.add(newReport);
    }
    calculateSections();
    notifyDataSetChanged();
  }

  /**
   * Opens a new section whenever a workout's day start differs from the last section's. For
   * example, workouts on days D, D, D-1 give dates [D, D-1] and positions [0, 2]. A day that
   * reappears after another day opens a second section.
   */
  private void calculateSections() {
    sectionsDates.clear();
    sectionsPositions.clear();

    int postition = 0;
    for (IWorkoutStatistics workout : workouts) {
      if (sectionsDates.size() == 0
          || sectionsDates.get(sectionsDates.size() - 1) != TimeHelper.beginningOfDay(workout.getDateStart()
          + workout.getDateStartCorrection())) {
        sectionsDates.add(TimeHelper.beginningOfDay(workout.getDateStart() + workout.getDateStartCorrection()));
        sectionsPositions.add(postition);
      }
      ++postition;
    }
  }

  @Override
  protected void onNextPageRequested(int page) {

  }

  @Override
  protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
    if (displaySectionHeader) {
      view.findViewById(R.id.header).setVisibility(View.VISIBLE);
      TextView lSectionTitle = (TextView) view.findViewById(R.id.header);
      lSectionTitle.setText(TimeHelper.getTimeMillisFormatted(getSectionValue(position), SECTION_HEADER_DATE_FORMAT));
    } else {
      view.findViewById(R.id.header).setVisibility(View.GONE);
    }
  }

  @Override
  public View getAmazingView(int position, View convertView, ViewGroup parent, boolean displaySectionHeader) {
    // The row marked for animation gets the animate layout instead of any recycled view; that
    // layout's container background drives the highlight transition below.
    if (mAnimationPos == position && mAnimationView == null) {
      convertView = inflater.inflate(R.layout.report_list_item_animate, parent, false);

    }



    // A view whose hash matches the animated one is never rebound to another row; a fresh plain
    // row is inflated instead. The hash is kept after the animation ends, so that view stays out
    // of reuse afterwards.
    if (convertView == null || mAnimationViewHash == convertView.hashCode()) {
      convertView = inflater.inflate(R.layout.report_list_item, parent, false);
    }

    // While the slide runs, later requests for the same position return the animating view, so a
    // different view does not cut the animation off.
    if (mAnimationView != null && mAnimationPos == position && mAnimationStarted && mAnimationViewHash != convertView.hashCode()) {
      convertView = mAnimationView;
    }

    IWorkoutStatistics workout = workouts.get(position);
    String dateStart =
        TimeHelper.getTimeMillisFormatted(workout.getDateStart() + workout.getDateStartCorrection(), "HH:mm");
    String distance =
        (MeasurementUnitsHelper.showingPreferredUnitStringValueAuto(workout.getDistance(), 1, mContext)) + " "
            + MeasurementUnitsHelper.showingPreferredUnitLabelAuto(workout.getDistance(), mContext);
    String duration = TimeHelper.formatTimeFriendlyAuto(workout.getDuration(), mContext);
    String activityType = activityTypes.get(workout.getActivityType());
    if (activityType == null) {
      activityType = resources.getString(R.string.unknown);
    }
    String score = workout.getScore() + " " + resources.getString(R.string.pts);

    ((TextView) convertView.findViewById(R.id.dateTextView)).setText(dateStart);
    if (workout.isAddedManually()) {
      ((TextView) convertView.findViewById(R.id.distanceTextView)).setText(duration);
    } else {
      ((TextView) convertView.findViewById(R.id.distanceTextView)).setText(distance);
    }
    ((TextView) convertView.findViewById(R.id.activityTypeTextView)).setText(activityType);
    ((TextView) convertView.findViewById(R.id.scoreTextView)).setText(score);
    ((ImageView) convertView.findViewById(R.id.iconPlaceholder)).setImageResource(SportIconHelper.getIconById(workout.getActivityType()));
    // Runs once per marked row, because the started flag stops rebinds from restarting it. The row
    // slides in from 100 pixels to the left over 600 ms. The listener then clears the marking and
    // sets the normal selector background.
    if (mAnimationPos == position && !mAnimationStarted) {
      mAnimationView = convertView;
      mAnimationViewHash = mAnimationView.hashCode();
      mAnimationStarted = true;
      AnimationSet set = new AnimationSet(true);
      Animation a = new TranslateAnimation(-100, 0F, 0.0F, 0.0F);
      set.addAnimation(a);
      set.setDuration(600);
      set.setInterpolator(new AccelerateInterpolator());
      set.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
          mAnimationPos = -1;
          mAnimationView.setBackgroundResource(R.drawable.list_background_white_selector);
          mAnimationView = null;
          mAnimationStarted = false;

        }

      });

      // The container's background (report_list_item_animate) fades from the highlight into the
      // row's background while the row slides in.
      try {
      ((TransitionDrawable) mAnimationView.findViewById(R.id.report_item_container).getBackground()).startTransition(600);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      mAnimationView.startAnimation(set);


    }
    return convertView;

  }

  @Override
  public void configurePinnedHeader(View header, int position, int alpha) {
    TextView lSectionHeader = (TextView) header;
    lSectionHeader.setText(TimeHelper.getTimeMillisFormatted(getSectionValue(position), SECTION_HEADER_DATE_FORMAT));
  }

  @Override
  public int getPositionForSection(int section) {
    // Clamps the section to the valid range: with 3 sections, 5 becomes 2 and -1 becomes 0. With
    // no sections the index ends at 0 and List.get throws, so at least one workout must be
    // present.
    if (sectionsDates.size() <= section) {
      section = sectionsDates.size() - 1;
    }
    if (section < 0) {
      section = 0;
    }
    return sectionsPositions.get(section);
  }

  @Override
  public int getSectionForPosition(int position) {
    // Counts the section starts that are not greater than position, minus one. With starts [0, 2,
    // 5], position 3 passes 0 and 2 and stops at 5, returning 1; a negative position returns -1.
    int num = -1;
    for (int pos : sectionsPositions) {
      if (position < pos) {
        return num;
      }
      ++num;
    }
    // position lies in the last section
    return (sectionsPositions.size() > 0) ? sectionsPositions.size() - 1 : 0;
  }

  private Long getSectionValue(int position) {
    Long[] sections = getSections();
    int section = getSectionForPosition(position);
    if (section < 0) {
      section = 0;
    }
    if (section >= sections.length) {
      section = sections.length - 1;
    }
    return sections[section];
  }

  @Override
  public Long[] getSections() {
    // With no sections, returns the current time as the single entry, so headers always have a
    // date to format.
    return (sectionsDates.size() != 0) ? sectionsDates.toArray(new Long[sectionsDates.size()]) : new Long[] { TimeHelper
        .currentTimeMillis() };
  }

  /**
   * Inserts before the first workout that starts no later than the new one, so equal times put the
   * new one first; e.g. starts [12:00, 09:00] and new 10:00 give index 1. A workout older than all
   * of them goes at the end. The returned index is also marked for animation.
   */
  public int addWorkout(IWorkoutStatistics workout) {
    boolean added = false;
    int i = 0;
    for (IWorkoutStatistics workout2 : workouts) {
      if ((workout.getDateStart() + workout.getDateStartCorrection()) >= (workout2.getDateStart() + workout2
          .getDateStartCorrection())) {
        workouts.add(i, workout);
        added = true;
        break;
      }
      ++i;
    }
    if (!added) {
      workouts.add(i, workout);
    }
    calculateSections();

    setNewItemAnimation(i);
    notifyDataSetChanged();
    return i;
  }

  /**
   * Clearing the view and the started flag makes the next getAmazingView for pos inflate the
   * animate layout and start the slide.
   */
  private void setNewItemAnimation(int pos) {
    this.mAnimationPos = pos;
    mAnimationView = null;
    mAnimationStarted = false;
  }

  /**
   * Returns null if there is no workout with the given report id.
   */
  public IWorkoutStatistics getWorkout(int reportId) {
    for (IWorkoutStatistics workout : workouts) {
      if (workout.getReportId() == reportId) {
        return workout;
      }
    }
    return null;
  }

  public void deleteWorkout(IWorkoutStatistics result, int position) {
    workouts.remove(result);
    calculateSections();
    notifyDataSetChanged();

  }
}
