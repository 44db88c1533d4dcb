/*
 * Lets a user edit a recorded activity trace drawn over a map: tap points to select them,
 * long-press and drag to move a point or insert a new one, then delete, filter or unfilter the
 * selection and store the result through a content provider batch. Each location is wrapped with
 * origin, modification, filtering and drag state, and draw, onTap and onTouchEvent all work on
 * that shared list by index. A long press only records coordinates; the next draw call starts a
 * drag, and the following ACTION_UP ends it. Every edit is an IChangeAction pushed on an undo
 * stack, with a redo stack that new edits clear, and saveChanges turns the final list into delete,
 * insert and update operations.
 */
package me.dorrorix;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.RemoteException;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;

import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.tracking.provider.model.ActivityReport;
import me.dorrorix.tracking.provider.model.datagateway.ActivityReportGateway;
import me.dorrorix.util.ActivityLocationFlagsHelper;
import me.dorrorix.util.ComparableActivityLocation;
import me.dorrorix.util.ComparablePoint;
import me.dorrorix.util.ComparablePointLine;

/**
 * Indexes into mActivityLocations are used everywhere: selection, undo actions and the drag all
 * refer to points by position, so any insert or removal shifts what those indexes mean.
 */
public class MapsEditOverlay extends Overlay {

    /**
     * Implemented by the host screen to show or hide selection controls; SortedSelectedPointsSet
     * calls it when the selection becomes non-empty or empty, and setFilterControl gets true when
     * the first selected point is not filtered.
     */
    protected interface IEditPointsContainer {
        void showActionPointsControls();
        void hideActionPointsControls();
        void setFilterControl(boolean canFilter);
    }

    /**
     * Markers are drawn and taps are handled only at this zoom level or closer; below it onTap
     * returns the default result without touching the selection.
     */
    private static final int ZOOM_THRESHOLD = 17;
    private final Vibrator mVibrator;
    private final ContentResolver mContentResolver;
    private final Context mContext;
    private final ActivityReport mActivityReport;
    private final Bitmap mMarkerActive, mMarkerInactive, mMarkerDisabled;
    /**
     * Editable trace in drawing order; selection, undo actions and drag state all refer to points
     * by their index in this list.
     */
    private ArrayList<ComparableActivityLocation> mActivityLocations;
    /**
     * Screen positions of mActivityLocations, rebuilt on every draw in the same order, so index i
     * here matches index i in the location list.
     */
    private final ArrayList<ComparablePoint> PixPoints;
    private final Paint BluePaint;
    private final Paint LightBluePaint;
    /**
     * Dash pattern of 10 px drawn and 10 px skipped, with a phase of 1.
     */
    private final Paint OrangeDashedPaint;
    private final Paint GrayPaint;
    private final SortedSelectedPointsSet mSelectedPoints = new SortedSelectedPointsSet();
    /**
     * Locations taken out by RemovedPoints, appended in ascending index order for each removal;
     * undo takes them back from the tail, and saveChanges deletes the ORIGINAL ones from storage.
     */
    private final List<ComparableActivityLocation> mDeletedGeoPoints = new LinkedList<ComparableActivityLocation>();
    /**
     * Last touch coordinates from onTouchEvent, in view pixels; draw uses them to find the point
     * to drag after a long press.
     */
    private float mLastPresstX;
    private float mLastPresstY;
    /**
     * Raw screen coordinates of a pending long press; -1 means none is pending, and draw resets
     * both to -1 once it has started the drag.
     */
    private float mLongPressMotionEventY = -1;
    private float mLongPressMotionEventX = -1;
    private IEditPointsContainer mContainer;
    /**
     * Pixel offset between the finger and the dragged point's screen position, kept so the point
     * does not jump under the finger.
     */
    private float mMovingOffsetX;
    private float mMovingOffsetY;
    /**
     * Rounding difference, in E6 degrees, between a moved point and its own position converted to
     * pixels and back; subtracted on each move so that a drag that goes nowhere leaves the
     * coordinates unchanged.
     */
    private int mLonOffset;
    private int mLatOffset;
    /**
     * True from the draw that starts a drag until ACTION_UP; while set, onTouchEvent consumes
     * every event and onTap ignores taps.
     */
    private boolean mMovingEnabled = false;
    private ComparableActivityLocation mMovingLocation;
    /**
     * Index of the point being dragged, for moved and added points alike; for an added point it
     * changes as the point is reinserted during the drag.
     */
    private int mAddedPointPosition;
    /**
     * Undo history; its push drops pending selection steps when an edit arrives, see CustomStack.
     */
    private final CustomStack<IChangeAction> mChanges = new CustomStack<IChangeAction>();
    private final Stack<IChangeAction> mChangesRedo = new Stack<IChangeAction>();
    /**
     * Milliseconds by which an added end point shifts the report start (negative) or end, written
     * by setActivityLocationValues.
     */
    private long mReportDateStartCorrection = 0l;
    private long mReportDateEndCorrection = 0l;
    /**
     * Index of the point last selected or unselected, or -1 when there is none; range selection in
     * forward mode starts here.
     */
    private int mLastSelected = -1;
    /**
     * When set, a tap selects or unselects every index between the last selected point and the
     * tapped one.
     */
    private boolean mFwdModeEnabled;

    public MapsEditOverlay(ActivityReport activityReport, boolean showFiltered, Bitmap markerActive, Bitmap markerInactive, Bitmap markerDisabled, Vibrator vibrator, Context context) {
        mVibrator = vibrator;
        mContentResolver = context.getContentResolver();
        mContext = context;
        mActivityReport = activityReport;
        mMarkerActive = markerActive;
        mMarkerInactive = markerInactive;
        mMarkerDisabled = markerDisabled;
        // With showFiltered false, low-signal points are dropped entirely and cannot be edited;
        // the rest still pass through convertTraceToGeoPoints, which marks hidden, in-vehicle and
        // low-signal points as FILTERED.
        ArrayList<ActivityLocation> list = new ArrayList<ActivityLocation>();
        for (ActivityLocation l : activityReport.getLocations()) {
            if (!showFiltered && ActivityLocationFlagsHelper.isSetFlag(ActivityLocationFlagsHelper.LocationFlags.LOW_SIGNAL, l))
                continue;
            list.add(l);
        }

        mActivityLocations = new ArrayList<ComparableActivityLocation>();
        PixPoints = new ArrayList<ComparablePoint>();
        mActivityLocations = convertTraceToGeoPoints(list);

        // Stroke for valid segments and the paint for marker bitmaps; alpha 150 of 255 lets the
        // map show through.
        BluePaint = new Paint();
        BluePaint.setDither(true);
        BluePaint.setARGB(150, 0, 162, 232);
        BluePaint.setStyle(Paint.Style.STROKE);
        BluePaint.setStrokeJoin(Paint.Join.ROUND);
        BluePaint.setStrokeCap(Paint.Cap.ROUND);
        BluePaint.setStrokeWidth(4);
        BluePaint.setAntiAlias(true);

        // Fill for the 90 px halo around a dragged point.
        LightBluePaint = new Paint();
        LightBluePaint.setDither(true);
        LightBluePaint.setARGB(120, 0, 186, 232);
        LightBluePaint.setStyle(Paint.Style.FILL);
        LightBluePaint.setStrokeJoin(Paint.Join.ROUND);
        LightBluePaint.setStrokeCap(Paint.Cap.ROUND);
        LightBluePaint.setStrokeWidth(4);
        LightBluePaint.setAntiAlias(true);

        DashPathEffect effects = new DashPathEffect(new float[] { 10, 10 }, 1);

        OrangeDashedPaint = new Paint();
        OrangeDashedPaint.setDither(true);
        OrangeDashedPaint.setPathEffect(effects);
        OrangeDashedPaint.setARGB(150, 204, 102, 0);
        OrangeDashedPaint.setStyle(Paint.Style.STROKE);
        OrangeDashedPaint.setStrokeJoin(Paint.Join.ROUND);
        OrangeDashedPaint.setStrokeCap(Paint.Cap.ROUND);
        OrangeDashedPaint.setStrokeWidth(4);
        OrangeDashedPaint.setAntiAlias(true);

        // Used for segments that lead to filtered points.
        GrayPaint = new Paint();
        GrayPaint.setDither(true);
        GrayPaint.setARGB(150, 180, 180, 180);
        GrayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        GrayPaint.setStrokeJoin(Paint.Join.ROUND);
        GrayPaint.setStrokeCap(Paint.Cap.ROUND);
        GrayPaint.setStrokeWidth(4);
        GrayPaint.setAntiAlias(true);
    }

    public int getLocationsCount() {
        return mActivityLocations.size();
    }

    /**
     * Returns the live list, not a copy, so callers see and can change the edit state.
     */
    public ArrayList<ComparableActivityLocation> getLocations() {
        return mActivityLocations;
    }

    public SortedSelectedPointsSet getSelectedPoints() {
        return mSelectedPoints;
    }

    /**
     * Wraps each location, in order, as a stationary, unmodified original; those that
     * isNotFiltered rejects get FILTERED filtering, and the others use the constructor without a
     * filtering argument.
     */
    private ArrayList<ComparableActivityLocation> convertTraceToGeoPoints(ArrayList<ActivityLocation> trace) {
        ArrayList<ComparableActivityLocation> geoPointsList = new ArrayList<ComparableActivityLocation>();
        for (int i = 0; i < trace.size(); i++) {
            if (isNotFiltered(trace.get(i))) {
                geoPointsList.add(new ComparableActivityLocation(trace.get(i), PointState.STATIONARY, PointOrigin.ORIGINAL, PointModification.NONE));
            } else {
                geoPointsList.add(new ComparableActivityLocation(trace.get(i), PointState.STATIONARY, PointOrigin.ORIGINAL, PointModification.NONE, PointFiltering.FILTERED));
            }
        }

        return geoPointsList;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);

        // A pending long press becomes a drag here because draw is where the MapView projection is
        // at hand. If a point lies within 100 px of the last touch, that point is dragged;
        // otherwise a new point is created at the touch and inserted at the index placeToGeoPoints
        // picks.
        if (mLongPressMotionEventX != -1 && mLongPressMotionEventY != -1) {
            int movePos = findClosestPoint(new ComparablePoint((int) mLastPresstX, (int) mLastPresstY), mapView.getProjection(), 100);
            if (movePos != -1) {
                mMovingEnabled = true;
                Point p = new Point();
                mapView.getProjection().toPixels(mActivityLocations.get(movePos).getGeoPoint(), p);
                mMovingOffsetX = mLastPresstX - p.x;
                mMovingOffsetY = mLastPresstY - p.y;
                mMovingLocation = mActivityLocations.get(movePos);
                mAddedPointPosition = movePos;
                mMovingLocation.mModification = PointModification.MOVED;
                mMovingLocation.mCurrentState = PointState.TEMPORARY;
                GeoPoint geoPoint = mapView.getProjection().fromPixels(p.x, p.y);
                mLonOffset = geoPoint.getLongitudeE6() - mMovingLocation.getLongitudeE6();
                mLatOffset = geoPoint.getLatitudeE6() - mMovingLocation.getLatitudeE6();
                // Records the original coordinates now; onTouchEvent fills in the destination on
                // ACTION_UP. Pushing a non-selection action also clears the selection.
                mChanges.push(new MovedPoint(movePos, mActivityLocations.get(movePos).getLatitudeE6(), mActivityLocations.get(movePos).getLongitudeE6()));
            } else {
                mMovingEnabled = true;
                mMovingOffsetX = 0;
                mMovingOffsetY = 0;
                mLatOffset = 0;
                mLonOffset = 0;
                GeoPoint geoPoint = mapView.getProjection().fromPixels((int) mLastPresstX, (int) mLastPresstY);
                // A new point starts as ADDED with no modification. onTouchEvent checks that pair
                // to keep re-placing the point during the drag and to push AddedPoint on release,
                // because the point has no undo entry until then.
                mMovingLocation = new ComparableActivityLocation(geoPoint.getLatitudeE6(), geoPoint.getLongitudeE6(), PointState.TEMPORARY, PointOrigin.ADDED, PointModification.NONE, PointFiltering.NONE);

                mAddedPointPosition = placeToGeoPoints(new ComparablePoint((int) mLongPressMotionEventX, (int) mLongPressMotionEventY), mapView.getProjection());
                mActivityLocations.add(mAddedPointPosition, mMovingLocation);
            }

            // Either branch is a new edit, so the redo history no longer applies.
            mChangesRedo.clear();
            mLongPressMotionEventY = -1;
            mLongPressMotionEventX = -1;
        }

        if (mActivityLocations.size() == 0)
            return;

        // Projects every location once per frame; the segments and markers below use these
        // positions.
        PixPoints.clear();
        for (ComparableActivityLocation point : mActivityLocations) {
            Point p = new Point();
            mapView.getProjection().toPixels(point.getGeoPoint(), p);
            PixPoints.add(new ComparablePoint(p.x, p.y));
        }
        Path pathFiltered = new Path();
        Path pathValid = new Path();

        // Each segment runs from the previous point to the current one and takes the colour of its
        // end point: gray if that point is FILTERED, blue otherwise. The first segment starts and
        // ends at the first point because pOld is null. Example: with A valid, B filtered and C
        // valid, AB is gray and BC is blue.
        int i = 0;
        Point pOld = null;
        for (Point p : PixPoints) {
            if (mActivityLocations.get(i++).mFiltering != PointFiltering.FILTERED) {
                if (pOld == null)
                    pOld = PixPoints.get(i - 1);
                pathValid.moveTo(pOld.x, pOld.y);
                pathValid.lineTo(p.x, p.y);
            } else {
                if (pOld == null)
                    pOld = PixPoints.get(i - 1);
                pathFiltered.moveTo(pOld.x, pOld.y);
                pathFiltered.lineTo(p.x, p.y);
            }
            pOld = p;
        }

        canvas.drawPath(pathValid, BluePaint);
        canvas.drawPath(pathFiltered, GrayPaint);

        // Marker precedence is the dragged point first, then a selected point, then a filtered
        // one, then the rest. Only the dragged point gets the 90 px halo.
        if (mapView.getZoomLevel() >= ZOOM_THRESHOLD) {
            i = 0;
            for (ComparableActivityLocation point : mActivityLocations) {
                Point t = new Point();
                mapView.getProjection().toPixels(point.getGeoPoint(), t);
                if (point.mCurrentState == PointState.TEMPORARY) {
                    canvas.drawBitmap(mMarkerActive, t.x - mMarkerActive.getWidth() / 2,
                            t.y - mMarkerActive.getHeight() / 2, BluePaint);
                    canvas.drawCircle(t.x, t.y, 90, LightBluePaint);
                    canvas.drawCircle(t.x, t.y, 90, BluePaint);
                } else if (mSelectedPoints.contains(i)) {
                    canvas.drawBitmap(mMarkerActive, t.x - mMarkerActive.getWidth() / 2,
                            t.y - mMarkerActive.getHeight() / 2, BluePaint);
                } else if (mActivityLocations.get(i).mFiltering == PointFiltering.FILTERED) {
                    canvas.drawBitmap(mMarkerDisabled, t.x - mMarkerDisabled.getWidth() / 2,
                            t.y - mMarkerDisabled.getHeight() / 2, BluePaint);
                } else {
                    canvas.drawBitmap(mMarkerInactive, t.x - mMarkerInactive.getWidth() / 2,
                            t.y - mMarkerInactive.getHeight() / 2, BluePaint);
                }
                i += 1;
            }
        }
    }

    /**
     * Returns the index of the location whose projected position is nearest to cp when that
     * distance is under distThreshold pixels, otherwise -1. Ties keep the lower index because the
     * comparison is strict. An empty list leaves min_distance at Double.MAX_VALUE and returns -1.
     */
    private int findClosestPoint(ComparablePoint cp, Projection projection, int distThreshold) {
        Point t;
        int pos_start = 0;
        double min_distance = Double.MAX_VALUE;
        t = new Point();
        for (int i = 0; i < mActivityLocations.size(); i++) {
            projection.toPixels(mActivityLocations.get(i).getGeoPoint(), t);
            ComparablePoint tmp = new ComparablePoint(t.x, t.y);
            double dist = tmp.distance(cp);
            if (dist < min_distance) {
                min_distance = dist;
                pos_start = i;
            }
        }

        if (min_distance < distThreshold)
            return pos_start;

        return -1;
    }

    /**
     * A tap within 100 px of a point toggles that point; in forward mode the toggle covers the run
     * of indexes from mLastSelected to the tapped point. Each action is pushed before it is
     * applied so that undo can reverse it.
     */
    public boolean onTap(GeoPoint p, MapView mapView) {
        if (mMovingEnabled || mapView.getZoomLevel() < ZOOM_THRESHOLD)
            return super.onTap(p, mapView);

        int pos_start;

        Point t = new Point();
        mapView.getProjection().toPixels(p, t);
        ComparablePoint cp = new ComparablePoint(t.x, t.y);
        pos_start = findClosestPoint(cp, mapView.getProjection(), 100);

        if (pos_start != -1) {
            if (mSelectedPoints.contains(pos_start)) {
                // Unselect range: walks from mLastSelected toward pos_start one step at a time, in
                // either direction. mLastSelected is included only while it is still selected;
                // indexes in between are listed whatever their state. Example: last 2 and a tap on
                // selected 5 gives [2, 3, 4, 5], or [3, 4, 5] if 2 is no longer selected.
                if (mFwdModeEnabled && mLastSelected != -1) {
                    List<Integer> unselectedPoints = new ArrayList<Integer>();
                    int i = mLastSelected;
                    while (i != pos_start) {
                        if (i != mLastSelected || mSelectedPoints.contains(i))
                            unselectedPoints.add(i);
                        if (mLastSelected < pos_start)
                            i++;
                        else
                            i--;
                    }
                    unselectedPoints.add(pos_start);
                    mChanges.push(new UnselectedPoints(unselectedPoints));
                } else
                    mChanges.push(new UnselectedPoint(pos_start));
            } else if (mFwdModeEnabled && mLastSelected != -1) {
                // Select range, the mirror of the case above: mLastSelected is added only if it is
                // not yet selected. Example: last 7, already selected, and a tap on 4 gives [6, 5,
                // 4].
                List<Integer> selectedPoints = new ArrayList<Integer>();
                int i = mLastSelected;
                while (i != pos_start) {
                    if (i != mLastSelected || !mSelectedPoints.contains(i))
                        selectedPoints.add(i);
                    if (mLastSelected < pos_start)
                        i++;
                    else
                        i--;
                }
                selectedPoints.add(pos_start);
                mChanges.push(new SelectedPoints(selectedPoints));
            } else
                mChanges.push(new SelectedPoint(pos_start));

            // The tapped index is always last in a range, so apply leaves mLastSelected on the
            // tapped point.
            mChanges.peek().apply();
        }
        return super.onTap(p, mapView);
    }

    /**
     * Touch coordinates are stored on every event for draw to use after a long press. Outside a
     * drag nothing is consumed; during one, every event is consumed so the map does not pan.
     */
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        mLastPresstX = e.getX();
        mLastPresstY = e.getY();

        if (mMovingEnabled) {
            if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                // On release, an added point gets its undo entry now, at its final index; a moved
                // point completes the MovedPoint pushed in draw, provided that entry is still on
                // top.
                if (mMovingLocation.mOrigin == PointOrigin.ADDED && mMovingLocation.mModification == PointModification.NONE) {
                    mChanges.push(new AddedPoint(mAddedPointPosition, mMovingLocation));
                } else if (mMovingLocation.mModification == PointModification.MOVED) {
                    if (mChanges.peek() instanceof MovedPoint) {
                        ((MovedPoint) mChanges.peek()).setMovedPoint(mMovingLocation.getLatitudeE6(), mMovingLocation.getLongitudeE6());
                    }
                }

                mMovingLocation.mCurrentState = PointState.STATIONARY;
                mMovingLocation = null;
                mMovingEnabled = false;
                // mAddedPointPosition is also set for a moved point, so the derived time, altitude
                // and speed values go to the dragged point.
                setActivityLocationValues(mAddedPointPosition);
            }

            if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Moves the point to the finger minus the grab offset, then removes the projection
                // rounding measured when the drag began.
                GeoPoint p = mapView.getProjection().fromPixels((int) (e.getX() - mMovingOffsetX), (int) (e.getY() - mMovingOffsetY));
                mMovingLocation.mActivityLocation.setLatitudeE6(p.getLatitudeE6() - mLatOffset);
                mMovingLocation.mActivityLocation.setLongitudeE6(p.getLongitudeE6() - mLonOffset);

                // A new point is placed again on every move: it is taken out and reinserted
                // wherever placeToGeoPoints puts its new screen position, so it can slide between
                // segments. Taking it out first keeps it from being its own nearest neighbour.
                if (mMovingLocation.mOrigin == PointOrigin.ADDED && mMovingLocation.mModification == PointModification.NONE) {
                    mActivityLocations.remove(mAddedPointPosition);
                    ComparablePoint cp = new ComparablePoint((int) (e.getX() - mMovingOffsetX), (int) (e.getY() - mMovingOffsetY));
                    mAddedPointPosition = placeToGeoPoints(cp, mapView.getProjection());
                    mActivityLocations.add(mAddedPointPosition, mMovingLocation);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Picks the index at which a point at comparablePoint should be inserted. A nearest last point
     * gives size (append), a nearest first point gives 0, and a nearest interior point k gives k
     * if the segment from k-1 to k is nearer, else k+1. Example: ten points, nearest index 4, left
     * segment 12 px away and right 30 px gives 4. An empty list gives 0 and a single point gives
     * 1.
     */
    private int placeToGeoPoints(ComparablePoint comparablePoint, Projection projection) {
        int pos_end;
        int pos_start;
        Point t;
        pos_start = 0;
        double min_distance = Double.MAX_VALUE;
        t = new Point();
        for (int i = 0; i < mActivityLocations.size(); i++) {
            projection.toPixels(mActivityLocations.get(i).getGeoPoint(), t);
            ComparablePoint tmp = new ComparablePoint(t.x, t.y);
            double dist = tmp.distance(comparablePoint);
            if (dist < min_distance) {
                min_distance = dist;
                pos_start = i;
            }
        }
        if (pos_start == mActivityLocations.size() - 1)
            pos_end = mActivityLocations.size();
        else
            pos_end = 0;

        // Insert before or after the closest point, depending on which adjacent segment is nearer
        if (pos_start != 0 && pos_start != mActivityLocations.size() - 1) {
            projection.toPixels(mActivityLocations.get(pos_start - 1).getGeoPoint(), t);
            ComparablePoint a = new ComparablePoint(t.x, t.y);
            projection.toPixels(mActivityLocations.get(pos_start).getGeoPoint(), t);
            ComparablePoint b = new ComparablePoint(t.x, t.y);
            projection.toPixels(mActivityLocations.get(pos_start + 1).getGeoPoint(), t);
            ComparablePoint c = new ComparablePoint(t.x, t.y);
            ComparablePointLine lineLeft = new ComparablePointLine(a, b);
            ComparablePointLine lineRight = new ComparablePointLine(b, c);

            if (lineLeft.distance(comparablePoint) < lineRight.distance(comparablePoint))
                pos_end = pos_start;
            else
                pos_end = pos_start + 1;
        }
        return pos_end;
    }

    /**
     * RemovedPoints copies the selection in its constructor, which runs before push clears
     * mSelectedPoints, and apply then works from that copy. An empty selection yields an action
     * that removes nothing.
     */
    public void deleteSelectedPoints() {
        mChangesRedo.clear();
        mChanges.push(new RemovedPoints(mSelectedPoints));
        mChanges.peek().apply();
        mSelectedPoints.clear();
    }

    /**
     * Filtering and unfiltering follow the same order; FilteredPoints likewise copies the
     * selection and each point's current state before push clears it.
     */
    public void filterSelectedPoints() {
        mChangesRedo.clear();
        mChanges.push(new FilteredPoints(mSelectedPoints, PointFiltering.FILTERED));
        mChanges.peek().apply();
        mSelectedPoints.clear();
    }

    public void unfilterSelectedPoints() {
        mChangesRedo.clear();
        mChanges.push(new FilteredPoints(mSelectedPoints, PointFiltering.UNFILTERED));
        mChanges.peek().apply();
        mSelectedPoints.clear();
    }

    /**
     * Vibrates for 300 ms and records the raw touch position; the drag itself begins on the next
     * draw.
     */
    public void onLongPress(MotionEvent e) {
        mVibrator.vibrate(300);

        mLongPressMotionEventX = e.getRawX();
        mLongPressMotionEventY = e.getRawY();
    }

    /**
     * Dismissing the selection also pops selection steps off the tops of both stacks, so undo and
     * redo do not bring back a dismissed selection. Steps lying under an edit entry stay.
     */
    public void clearSelectedPoints() {
        mSelectedPoints.clear();

        while (mChanges.size() > 0 && (mChanges.peek() instanceof SelectedPoint || mChanges.peek() instanceof SelectedPoints || mChanges.peek() instanceof UnselectedPoint || mChanges.peek() instanceof UnselectedPoints))
            mChanges.pop();
        while (mChangesRedo.size() > 0 && (mChangesRedo.peek() instanceof SelectedPoint || mChangesRedo.peek() instanceof SelectedPoints || mChangesRedo.peek() instanceof UnselectedPoint || mChangesRedo.peek() instanceof UnselectedPoints))
            mChangesRedo.pop();
    }

    public void setEditPointsContainer(IEditPointsContainer container) {
        mContainer = container;
    }

    /**
     * Returns false when there is nothing left to undo, so the caller can handle the back press in
     * its usual way.
     */
    public boolean onBackPressed() {
        if (mChanges.size() > 0) {
            // Undo moves the change to the redo stack; a new edit clears the redo stack.
            mChangesRedo.push(mChanges.peek());
            mChanges.pop().revert();
            return true;
        }

        return false;
    }

    /**
     * mChanges.push applies CustomStack's rules, so redoing an edit also clears the selection.
     */
    public void onRedo() {
        if (mChangesRedo.size() > 0) {
            mChanges.push(mChangesRedo.peek());
            mChangesRedo.pop().apply();
        }
    }

    public void setFwdMode(boolean b) {
        mFwdModeEnabled = b;
    }

    /**
     * TreeSet keeps the selected indexes ascending, which RemovedPoints and FilteredPoints rely on
     * when they iterate. The overrides drive the host controls as the set goes from empty to
     * non-empty and back.
     */
    public class SortedSelectedPointsSet extends TreeSet<Integer> {
        private static final long serialVersionUID = 6468987388752616067L;

        @Override
        public boolean add(Integer object) {
            // Only on the first selection is the filter control set from that point's filtering:
            // true means the point can still be filtered.
            if (size() == 0 && mContainer != null) {
                mContainer.setFilterControl(mActivityLocations.get(object).mFiltering != PointFiltering.FILTERED);
                mContainer.showActionPointsControls();
            }
            return super.add(object);
        }

        @Override
        public boolean remove(Object object) {
            boolean result = super.remove(object);
            // Emptying the set by removal hides the controls and forgets the range anchor.
            if (size() == 0 && mContainer != null) {
                mContainer.hideActionPointsControls();
                mLastSelected = -1;
            }
            return result;
        }

        @Override
        public void clear() {
            // Resets the anchor and hides the controls even when the set was already empty.
            mLastSelected = -1;
            mContainer.hideActionPointsControls();
            super.clear();
        }
    }

    public interface Comparable {
        public double distance(GeoPoint p);
    }

    /**
     * A point counts as filtered when its api value equals hidden or it carries the in-vehicle or
     * low-signal flag.
     */
    private boolean isNotFiltered(ActivityLocation l) {
        return !(l.getApi().equals("hidden") || ActivityLocationFlagsHelper.isSetFlag(ActivityLocationFlagsHelper.LocationFlags.IN_VEHICLE, l) || ActivityLocationFlagsHelper.isSetFlag(ActivityLocationFlagsHelper.LocationFlags.LOW_SIGNAL, l));
    }

    /**
     * Builds one batch: deletes for removed original points, inserts for added points, updates for
     * moved or refiltered originals, then one update for the report. Removed ADDED points produce
     * no operation. Filtering is stored as the in-vehicle flag. Synchronized, so two saves on the
     * same overlay cannot interleave.
     */
    public synchronized boolean saveChanges() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (ComparableActivityLocation loc : mDeletedGeoPoints) {
            if (loc.mOrigin == PointOrigin.ORIGINAL) {
                mActivityReport.deleteLocationFromTrace(loc.mActivityLocation);
                ops.add(ContentProviderOperation.newDelete(ActivityContract.GpsLogs.CONTENT_URI).withSelection("_id = " + loc.mActivityLocation.getLocationId(), null).build());
            }
            if (loc.mOrigin == PointOrigin.ADDED) {
            }
        }

        for (int i = 0; i < mActivityLocations.size(); i++) {
            ComparableActivityLocation loc = mActivityLocations.get(i);
            if (loc.mOrigin == PointOrigin.ADDED) {
                // Added points that are filtered are saved with the in-vehicle flag.
                if (loc.mFiltering == PointFiltering.FILTERED) {
                    loc.mActivityLocation.setFlag(ActivityLocationFlagsHelper.LocationFlags.IN_VEHICLE);
                }
                mActivityReport.insertLocationToTrace(loc.mActivityLocation);
                ops.add(ContentProviderOperation.newInsert(ActivityContract.GpsLogs.CONTENT_URI).withValues(ActivityReportGateway.generateCValues(loc.mActivityLocation)).build());
            }
            if (loc.mOrigin == PointOrigin.ORIGINAL) {
                if (loc.mModification == PointModification.MOVED) {
                    ops.add(ContentProviderOperation.newUpdate(ActivityContract.GpsLogs.CONTENT_URI).withSelection("_id = " + loc.mActivityLocation.getLocationId(), null).withValues(ActivityReportGateway.generateCValues(loc.mActivityLocation)).build());
                }
                if (loc.mFiltering == PointFiltering.FILTERED) {
                    loc.mActivityLocation.setFlag(ActivityLocationFlagsHelper.LocationFlags.IN_VEHICLE);
                    ops.add(ContentProviderOperation.newUpdate(ActivityContract.GpsLogs.CONTENT_URI).withSelection("_id = " + loc.mActivityLocation.getLocationId(), null).withValues(ActivityReportGateway.generateCValues(loc.mActivityLocation)).build());
                }
                if (loc.mFiltering == PointFiltering.UNFILTERED) {
                    loc.mActivityLocation.unsetFlag(ActivityLocationFlagsHelper.LocationFlags.IN_VEHICLE);
                    ops.add(ContentProviderOperation.newUpdate(ActivityContract.GpsLogs.CONTENT_URI).withSelection("_id = " + loc.mActivityLocation.getLocationId(), null).withValues(ActivityReportGateway.generateCValues(loc.mActivityLocation)).build());
                }
            }
        }

        // Report totals are recalculated and written in the same batch only if some location
        // changed; the return value reports whether a batch was built and applied.
        if (ops.size() > 0) {
            mActivityReport.getAvgSpeed();
            // Report totals are recomputed from the trace after the insert and delete calls above
            // have changed it in memory.
            mActivityReport.intializeUserInfo(mContext);
            mActivityReport.recalculateAttributes();
            ops.add(ContentProviderOperation.newUpdate(ActivityContract.Reports.CONTENT_URI).withSelection("_id = " + mActivityReport.getActivityId(), null).withValues(ActivityReportGateway.generateCValues(mActivityReport)).build());
            try {
                // Every operation goes to the provider authority in one applyBatch call; either
                // exception makes the method return false.
                mContentResolver.applyBatch("me.dorrorix.tracking.provider", ops);
            } catch (RemoteException e) {
                return false;
            } catch (OperationApplicationException e) {
                return false;
            }

        }

        return ops.size() > 0;
    }

    private void setActivityLocationValues(int position) {
        ActivityLocation prev = null;
        ActivityLocation curr = null;
        ActivityLocation next = null;
        // Interior points average their neighbours. An end point copies its neighbour's values and
        // places its time by the distance divided by the report's average speed, giving
        // milliseconds. Example: 50 m at 5 m/s gives 10000 ms. A list of one point leaves curr
        // null, and no values are derived.
        if (position == 0 && mActivityLocations.size() > 1) {
            curr = mActivityLocations.get(position).mActivityLocation;
            next = mActivityLocations.get(position + 1).mActivityLocation;
        } else if (position > 0 && position < mActivityLocations.size() - 1) {
            prev = mActivityLocations.get(position - 1).mActivityLocation;
            curr = mActivityLocations.get(position).mActivityLocation;
            next = mActivityLocations.get(position + 1).mActivityLocation;
        } else if (position > 0 && position == mActivityLocations.size() - 1) {
            prev = mActivityLocations.get(position - 1).mActivityLocation;
            curr = mActivityLocations.get(position).mActivityLocation;
        }

        if (curr == null)
            return;

        // Example: neighbour times of 1000 and 3000 ms give 2000 ms; the stored distance is
        // measured from the previous point only.
        if (prev != null && next != null) {
            curr.setReportId(prev.getReportId());
            curr.setAltitude((prev.getAltitude() + next.getAltitude()) / 2);
            curr.setTime((prev.getTime() + next.getTime()) / 2);
            curr.setDistanceFormLastLocation(curr.distanceTo(prev));
            curr.setSpeed((prev.getSpeed() + next.getSpeed()) / 2);
        }

        if (next == null) {
            int deltaTime = (int) ((curr.distanceTo(prev) / mActivityReport.getAvgSpeed()) * 1000);
            curr.setReportId(prev.getReportId());
            curr.setAltitude(prev.getAltitude());
            curr.setTime(prev.getTime() + deltaTime);
            curr.setDistanceFormLastLocation(curr.distanceTo(prev));
            curr.setSpeed(prev.getSpeed());

            // Each new last point overwrites the end correction, so only the latest end edit is
            // kept.
            mReportDateEndCorrection = deltaTime;
        }

        // A new first point gets distance 0, since nothing comes before it, and a time earlier
        // than its neighbour's.
        if (prev == null) {
            int deltaTime = (int) ((curr.distanceTo(next) / mActivityReport.getAvgSpeed()) * 1000);
            curr.setReportId(next.getReportId());
            curr.setAltitude(next.getAltitude());
            curr.setTime(next.getTime() - deltaTime);
            curr.setDistanceFormLastLocation(0);
            curr.setSpeed(next.getSpeed());

            mReportDateStartCorrection = - deltaTime;
        }

    }

    /**
     * Undo stack that stops selection steps from piling up under edits: pushing anything but a
     * selection step first pops selection steps off the tops of both stacks and afterwards clears
     * the selection. Selection steps are pushed unchanged.
     */
    private class CustomStack<E> extends Stack<E> {
        private static final long serialVersionUID = -1727293864622024807L;

        @Override
        public E push(E object) {
            if (!(object instanceof SelectedPoint) && !(object instanceof SelectedPoints) && !(object instanceof UnselectedPoint) && !(object instanceof UnselectedPoints)) {
                while (mChanges.size() > 0 && (mChanges.peek() instanceof SelectedPoint || mChanges.peek() instanceof SelectedPoints || mChanges.peek() instanceof UnselectedPoint || mChanges.peek() instanceof UnselectedPoints))
                    mChanges.pop();
                while (mChangesRedo.size() > 0 && (mChangesRedo.peek() instanceof SelectedPoint || mChangesRedo.peek() instanceof SelectedPoints || mChangesRedo.peek() instanceof UnselectedPoint || mChangesRedo.peek() instanceof UnselectedPoints))
                    mChangesRedo.pop();
            }

            E result = super.push(object);

            if (!(object instanceof SelectedPoint) && !(object instanceof SelectedPoints) && !(object instanceof UnselectedPoint) && !(object instanceof UnselectedPoints))
                mSelectedPoints.clear();

            return result;
        }
    }

    /**
     * Each action changes the shared lists when applied and restores them when reverted; the
     * stored indexes hold only if actions are reverted in the reverse order of applying, as the
     * two stacks provide.
     */
    private interface IChangeAction {
        public void apply();

        public void revert();
    }

    private class AddedPoint implements IChangeAction {

        private final int mPosition;
        private final ComparableActivityLocation mGeoPoint;

        /**
         * The placed point itself is stored, so redo reinserts it with the state and values it
         * received when the finger lifted.
         */
        public AddedPoint(int pos, ComparableActivityLocation point) {
            mPosition = pos;
            mGeoPoint = point;
        }

        @Override
        public void apply() {
            mActivityLocations.add(mPosition, mGeoPoint);
        }

        @Override
        public void revert() {
            mActivityLocations.remove(mPosition);
        }


    }

    /**
     * Destination coordinates stay -1 until onTouchEvent calls setMovedPoint, and until then apply
     * leaves the point where it is; revert always restores the original coordinates.
     */
    private class MovedPoint implements IChangeAction {

        private final int mPosition;
        private int latE6Moved = -1;
        private int lonE6Moved = -1;
        private final int latE6Origin;
        private final int lonE6Origin;

        public MovedPoint(int pos, int latitudeE6, int longtitudeE6) {
            mPosition = pos;
            latE6Origin = latitudeE6;
            lonE6Origin = longtitudeE6;
        }

        public void setMovedPoint(int latitudeE6, int longtitudeE6) {
            latE6Moved = latitudeE6;
            lonE6Moved = longtitudeE6;
        }

        @Override
        public void apply() {
            if (latE6Moved != -1 && lonE6Moved != -1) {
                mActivityLocations.get(mPosition).mActivityLocation.setLatitudeE6(latE6Moved);
                mActivityLocations.get(mPosition).mActivityLocation.setLongitudeE6(lonE6Moved);
            }
        }

        @Override
        public void revert() {
            mActivityLocations.get(mPosition).mActivityLocation.setLatitudeE6(latE6Origin);
            mActivityLocations.get(mPosition).mActivityLocation.setLongitudeE6(lonE6Origin);
        }
    }

    /**
     * Captures mLastSelected at construction so that revert can restore the range anchor.
     */
    private class SelectedPoint implements IChangeAction {
        protected final int mPos;
        protected final int lastSelected;

        public SelectedPoint(int pos) {
            mPos = pos;
            lastSelected = mLastSelected;
        }

        @Override
        public void apply() {
            mSelectedPoints.add(mPos);
            mLastSelected = mPos;
        }

        @Override
        public void revert() {
            mSelectedPoints.remove(mPos);
            mLastSelected = lastSelected;
        }
    }

    /**
     * Reuses SelectedPoint with apply and revert swapped; apply still moves the anchor to the
     * tapped point.
     */
    private class UnselectedPoint extends SelectedPoint {
        public UnselectedPoint(int pos) {
            super(pos);
        }

        @Override
        public void apply() {
            super.revert();
            mLastSelected = mPos;
        }

        @Override
        public void revert() {
            super.apply();
            mLastSelected = lastSelected;
        }
    }

    /**
     * The last listed index becomes the anchor; onTap always puts the tapped point last.
     */
    private class SelectedPoints implements IChangeAction {
        protected final List<Integer> mPoints;
        protected final int lastSelected;

        public SelectedPoints(List<Integer> points) {
            mPoints = points;
            lastSelected = mLastSelected;
        }

        @Override
        public void apply() {
            for (Integer pos : mPoints)
                mSelectedPoints.add(pos);
            mLastSelected = mPoints.get(mPoints.size() - 1);
        }

        @Override
        public void revert() {
            for (Integer pos : mPoints)
                mSelectedPoints.remove(pos);
            mLastSelected = lastSelected;
        }
    }

    private class UnselectedPoints extends SelectedPoints {
        public UnselectedPoints(List<Integer> points) {
            super(points);
        }

        @Override
        public void apply() {
            super.revert();
            mLastSelected = mPoints.get(mPoints.size() - 1);
        }

        @Override
        public void revert() {
            super.apply();
            mLastSelected = lastSelected;
        }
    }

    /**
     * Copies the selection because the caller clears it right after; mOriginStates holds each
     * point's prior filtering in the same ascending order, so revert pairs them by iteration
     * position.
     */
    private class FilteredPoints implements IChangeAction {

        private final SortedSet<Integer> mSelPoints;
        private final PointFiltering mNewState;
        private final List<PointFiltering> mOriginStates;

        public FilteredPoints(SortedSet<Integer> selPoints, PointFiltering newState) {
            mNewState = newState;
            mSelPoints = new TreeSet<Integer>(selPoints);
            mOriginStates = new ArrayList<PointFiltering>(selPoints.size());

            for (Integer pos : mSelPoints) {
                mOriginStates.add(mActivityLocations.get(pos).mFiltering);
            }
        }

        @Override
        public void apply() {

            for (Integer pos : mSelPoints) {
                mActivityLocations.get(pos).mFiltering = mNewState;
            }
        }

        @Override
        public void revert() {

            int i = 0;
            for (Integer pos : mSelPoints) {
                mActivityLocations.get(pos).mFiltering = mOriginStates.get(i++);
            }
        }
    }

    /**
     * Copies the selection so the removal outlives the cleared selection.
     */
    private class RemovedPoints implements IChangeAction {

        private final SortedSet<Integer> mSelPoints;

        public RemovedPoints(SortedSet<Integer> selPoints) {
            mSelPoints = new TreeSet<Integer>(selPoints);
        }

        @Override
        public void apply() {
            // Removed locations are appended before any removal, in ascending index order.
            for (Integer pos : mSelPoints)
                mDeletedGeoPoints.add(mActivityLocations.get(pos));

            // Each earlier removal shifts later indexes down by one, so the i-th removal subtracts
            // i. Example: {2, 5, 7} removes at 2, 4 and 5.
            int i = 0;
            for (Integer pos : mSelPoints) {
                mActivityLocations.remove(pos - i);
                i += 1;
            }
        }

        @Override
        public void revert() {
            // This action's locations are the last mSelPoints.size() entries of mDeletedGeoPoints,
            // because later removals were undone first. Reinserting in ascending order at the
            // original indexes restores them, and each removal at first_pos brings the next one
            // forward. Example: {2, 5, 7} reinserts at 2, 5 and 7.
            int first_pos = mDeletedGeoPoints.size() - mSelPoints.size();
            for (Integer pos : mSelPoints) {
                mActivityLocations.add(pos, mDeletedGeoPoints.get(first_pos));
                mDeletedGeoPoints.remove(first_pos);
            }
        }

    }

    /**
     * MOVED is set when a drag starts on an existing point; saveChanges writes updates for moved
     * ORIGINAL points only.
     */
    public static enum PointModification {
        MOVED, NONE
    }

    /**
     * ADDED points have no stored row yet and are inserted on save.
     */
    public static enum PointOrigin {
        ORIGINAL, ADDED
    }

    /**
     * NONE means unchanged since loading; saveChanges writes updates only for FILTERED and
     * UNFILTERED originals.
     */
    public enum PointFiltering {
        NONE, FILTERED, UNFILTERED
    }

    /**
     * TEMPORARY marks the point being dragged, which draw shows with the active marker and halo.
     */
    public enum PointState {
        TEMPORARY, STATIONARY
    }

}
