/*
 * Draws a trace of locations as line segments sorted into speed bands, with dashed segments for
 * calculated and in-vehicle points, plus a circle for each area location. The constructor drops
 * low-signal points unless showFiltered is set and converts both lists to microdegree GeoPoints.
 * draw projects these to pixels on every frame and builds five paths from them. With plain set,
 * every path keeps the default paint colour.
 */
package me.dorrorix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Iterator;

import me.dorrorix.tracking.provider.model.ActivityLocation;
import me.dorrorix.util.ActivityLocationFlagsHelper;
import me.dorrorix.util.ActivityLocationFlagsHelper.LocationFlags;

class MapsOverlay extends Overlay {
  private int ActivityId;

  /**
   * Its indexes match GeoPoints and PixPoints; draw reads trace.get(i) for the i-th projected
   * point.
   */
  private ArrayList<ActivityLocation> trace;

  private final Paint MapPaint;
  private final ArrayList<Point> PixPoints;

  private ArrayList<GeoPoint> GeoPoints;
  private ArrayList<GeoPoint> GeoAreas;
  private final ArrayList<Point> PixAreas;

  private final boolean showFiltered;
  private final boolean plain;

  Context CurrContext;

  public MapsOverlay(
      final ArrayList<ActivityLocation> trace,
      final ArrayList<ActivityLocation> areas, final boolean showFiltered, final boolean plain) {
    super();

    final ArrayList<ActivityLocation> filteredTrace = new ArrayList<ActivityLocation>();
    // When showFiltered is false, points flagged LOW_SIGNAL are removed before any drawing.
    for (final ActivityLocation l : trace) {
      if (!showFiltered && ActivityLocationFlagsHelper.isSetFlag(LocationFlags.LOW_SIGNAL, l))
        continue;

      filteredTrace.add(l);
    }

    GeoPoints = new ArrayList<GeoPoint>();
    PixPoints = new ArrayList<Point>();
    GeoAreas = new ArrayList<GeoPoint>();
    PixAreas = new ArrayList<Point>();

    this.trace = filteredTrace;
    GeoPoints = convertTraceToGeoPoints(filteredTrace);
    GeoAreas = convertTraceToGeoPoints(areas);
    MapPaint = new Paint();
    SetPaintSettings(MapPaint);
    this.showFiltered = showFiltered;
    this.plain = plain;
  }

  /**
   * Replaces the list as given, and GeoPoints is rebuilt so that it stays aligned with trace.
   */
  public void setTrace(ArrayList<ActivityLocation> trace) {
    this.trace = trace;
    GeoPoints = convertTraceToGeoPoints(trace);
    PixPoints.clear();
  }

  private ArrayList<GeoPoint> convertTraceToGeoPoints(ArrayList<ActivityLocation> trace) {
    final ArrayList<ActivityLocation> locationsList = trace;
    final ArrayList<GeoPoint> geoPointsList = new ArrayList<GeoPoint>();

    for (final ActivityLocation l : locationsList) {
      // Degrees times one million, truncated to int; for example 48.1371234 becomes 48137123.
      geoPointsList.add(new GeoPoint((int) (l.getLatitude() * 1000000), (int) (l.getLongitude() * 1000000)));
    }

    return geoPointsList;
  }

  public ArrayList<ActivityLocation> getSourceTrace() {
    return trace;
  }

  @Override
  public void draw(final Canvas canvas, final MapView mapView,
      final boolean shadow) {
    super.draw(canvas, mapView, shadow);

    // This guard is needed because the loops below start from PixPoints.get(0).
    if (GeoPoints.size() == 0) {
      return;
    }

    PixPoints.clear();

    final Iterator<GeoPoint> it = GeoPoints.iterator();
    while (it.hasNext()) {
      final GeoPoint g = it.next();
      final Point p = new Point();
      mapView.getProjection().toPixels(g, p);
      PixPoints.add(p);
    }

    final Path path1 = new Path();

    // Each segment runs from the previous point to the current one and is assigned by the current
    // point; the first pass draws a zero-length segment at point 0. With speeds 0.5, 2 and 5, the
    // segment 0→1 goes to path2 and 1→2 goes to path3.
    Point pOld = PixPoints.get(0);
    int i = 0;

    for (final Point p : PixPoints) {
      // The bands are: up to 1 in path1, above 1 and below 3 in path2, and above 3 in path3; a
      // speed of exactly 3 matches none of them.
      if ((trace.get(i).getSpeed() <= 1) && !isCalculated(trace.get(i))
          && isNotFiltered(trace.get(i))) {
        path1.moveTo(pOld.x, pOld.y);
        path1.lineTo(p.x, p.y);
      }
      pOld = p;
      i++;
    }

    final Path path2 = new Path();

    pOld = PixPoints.get(0);
    i = 0;
    for (final Point p : PixPoints) {
      if ((trace.get(i).getSpeed() > 1) && (trace.get(i).getSpeed() < 3)
          && !isCalculated(trace.get(i)) && isNotFiltered(trace.get(i))) {
        path2.moveTo(pOld.x, pOld.y);
        path2.lineTo(p.x, p.y);
      }
      pOld = p;
      i++;
    }

    final Path path3 = new Path();

    pOld = PixPoints.get(0);
    i = 0;
    for (final Point p : PixPoints) {
      if ((trace.get(i).getSpeed() > 3) && !isCalculated(trace.get(i))
          && isNotFiltered(trace.get(i))) {
        path3.moveTo(pOld.x, pOld.y);
        path3.lineTo(p.x, p.y);
      }
      pOld = p;
      i++;
    }

    final Path path4 = new Path();

    pOld = PixPoints.get(0);
    i = 0;
    for (final Point p : PixPoints) {
      // Calculated points are drawn whatever the filter setting and are left out of the speed
      // bands.
      if (isCalculated(trace.get(i))) {
        path4.moveTo(pOld.x, pOld.y);
        path4.lineTo(p.x, p.y);
      }
      pOld = p;
      i++;
    }
    
    final Path path5 = new Path();

    pOld = PixPoints.get(0);
    i = 0;
    for (final Point p : PixPoints) {
      // In-vehicle points are excluded from the speed bands when showFiltered is false, so they
      // appear only in this faint dashed path.
      if (!showFiltered && isInVehicle(trace.get(i))) {
        path5.moveTo(pOld.x, pOld.y);
        path5.lineTo(p.x, p.y);
      }
      pOld = p;
      i++;
    }

    PixAreas.clear();
    final Iterator<GeoPoint> itArea = GeoAreas.iterator();

    while (itArea.hasNext()) {
      final GeoPoint g = itArea.next();
      final Point p = new Point();
      mapView.getProjection().toPixels(g, p);
      PixAreas.add(p);
    }

    // The radius is the number of pixels for 30 m at the equator, at the current zoom.
    final float radius = mapView.getProjection().metersToEquatorPixels(30);
    // The previous frame left the dash effect and a grey colour on the shared paint, so both are
    // reset before the circles are drawn.
    MapPaint.setPathEffect(null);
    SetPaintSettings(MapPaint);
    for (final Point p : PixAreas) {
      canvas.drawCircle(p.x, p.y, radius, MapPaint);
    }

    // In plain mode, path1 to path3 use the red at alpha 60 set by SetPaintSettings.
    if (!plain)
      MapPaint.setARGB(150, 0, 162, 232);
    canvas.drawPath(path1, MapPaint);

    if (!plain)
      MapPaint.setARGB(150, 34, 177, 76);
    canvas.drawPath(path2, MapPaint);

    if (!plain)
      MapPaint.setARGB(150, 255, 127, 39);
    canvas.drawPath(path3, MapPaint);

    // The dash effect is set on the shared Paint and is cleared, along with the colour, before the
    // next frame's area circles.
    final DashPathEffect dashPath = new DashPathEffect(new float[] { 10, 40 }, 1);
    MapPaint.setPathEffect(dashPath);

    if (!plain)
      MapPaint.setARGB(150, 150, 150, 150);
    canvas.drawPath(path4, MapPaint);

    // Same colour as the calculated path but at half its alpha.
    if (!plain)
      MapPaint.setARGB(75, 150, 150, 150);
    canvas.drawPath(path5, MapPaint);
  }

  /**
   * setAlpha runs after setColor, so the alpha of 60 overrides the opaque red.
   */
  private void SetPaintSettings(final Paint MapPaint) {
    MapPaint.setDither(true);
    MapPaint.setColor(Color.RED);
    MapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    MapPaint.setStrokeJoin(Paint.Join.ROUND);
    MapPaint.setStrokeCap(Paint.Cap.ROUND);
    MapPaint.setStrokeWidth(4);
    MapPaint.setAntiAlias(true);
    MapPaint.setAlpha(60);
  }

  /**
   * A point counts as calculated by either its api string or its CALCULATED flag.
   */
  private boolean isCalculated(final ActivityLocation l) {
    return l.getApi().equals("calculated")
        || ActivityLocationFlagsHelper.isSetFlag(LocationFlags.CALCULATED, l);
  }
  
  private boolean isInVehicle(final ActivityLocation l) {
    return ActivityLocationFlagsHelper.isSetFlag(LocationFlags.IN_VEHICLE, l);
  }

  /**
   * Always true when showFiltered is set; otherwise hidden, in-vehicle and low-signal points are
   * excluded.
   */
  private boolean isNotFiltered(final ActivityLocation l) {
    return showFiltered
        || ((!l.getApi().equals("hidden"))
            && !ActivityLocationFlagsHelper.isSetFlag(LocationFlags.IN_VEHICLE, l)
            && !ActivityLocationFlagsHelper.isSetFlag(LocationFlags.LOW_SIGNAL, l));
  }
}
