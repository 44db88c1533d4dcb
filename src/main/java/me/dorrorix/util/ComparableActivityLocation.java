/*
 * Wraps an ActivityLocation with its map-editing marks (state, origin, modification, filtering) so
 * MapsEditOverlay can measure it against GeoPoints. The shorter constructors chain to the full one
 * and fill in STATIONARY, ORIGINAL and NONE for the rest. Coordinates are read through the wrapped
 * location as integer E6 values. All fields are public and changed in place.
 */
package me.dorrorix.util;

import com.google.android.maps.GeoPoint;

import me.dorrorix.MapsEditOverlay;
import me.dorrorix.tracking.provider.model.ActivityLocation;

public class ComparableActivityLocation implements MapsEditOverlay.Comparable {

	public MapsEditOverlay.PointState mCurrentState;
	public MapsEditOverlay.PointOrigin mOrigin;
	public MapsEditOverlay.PointModification mModification;
	public MapsEditOverlay.PointFiltering mFiltering;
	
	public ActivityLocation mActivityLocation;
	
	/**
	 * Defaults to STATIONARY, ORIGINAL and no modification, and through the next constructor to no
	 * filtering.
	 */
	public ComparableActivityLocation(ActivityLocation location) {
		this(location, MapsEditOverlay.PointState.STATIONARY, MapsEditOverlay.PointOrigin.ORIGINAL,
				MapsEditOverlay.PointModification.NONE);
	}
	
	public ComparableActivityLocation(ActivityLocation location, MapsEditOverlay.PointState mCurrentState,
			MapsEditOverlay.PointOrigin mOrigin, MapsEditOverlay.PointModification mModification) {
		this(location, mCurrentState, mOrigin, mModification, MapsEditOverlay.PointFiltering.NONE);
	}
	
	public ComparableActivityLocation(ActivityLocation location, MapsEditOverlay.PointState mCurrentState,
			MapsEditOverlay.PointOrigin mOrigin, MapsEditOverlay.PointModification mModification,
			MapsEditOverlay.PointFiltering mFiltering) {
		super();
		this.mActivityLocation = location;
		this.mCurrentState = mCurrentState;
		this.mOrigin = mOrigin;
		this.mModification = mModification;
		this.mFiltering = mFiltering;
	}
	
	/**
	 * Builds a new location instead of wrapping one; only latitude and longitude are set on it.
	 */
	public ComparableActivityLocation(int latitudeE6, int longitudeE6, MapsEditOverlay.PointState mCurrentState,
			MapsEditOverlay.PointOrigin mOrigin, MapsEditOverlay.PointModification mModification,
			MapsEditOverlay.PointFiltering mFiltering) {
		// Construct activity location from given latitude and longitude
		mActivityLocation = new ActivityLocation("");
		mActivityLocation.setLatitudeE6(latitudeE6);
		mActivityLocation.setLongitudeE6(longitudeE6);
				
		this.mCurrentState = mCurrentState;
		this.mOrigin = mOrigin;
		this.mModification = mModification;
		this.mFiltering = mFiltering;
	}
	
	/**
	 * Flat Euclidean distance in E6 units, with latitude and longitude treated as plain axes. For
	 * example, points 3000 apart in latitude and 4000 in longitude give 5000. The result is not in
	 * meters.
	 */
	@Override
	public double distance(GeoPoint p) {
		return Math.sqrt(Math.pow(mActivityLocation.getLatitudeE6() - p.getLatitudeE6(), 2) +
				Math.pow(mActivityLocation.getLongitudeE6() - p.getLongitudeE6(), 2));
	}
	
	/**
	 * Builds a new GeoPoint on each call, so later changes to the location do not reach a point
	 * returned earlier.
	 */
	public GeoPoint getGeoPoint() {
		return new GeoPoint(mActivityLocation.getLatitudeE6(), mActivityLocation.getLongitudeE6());
	}
	
	public int getLatitudeE6() {
		return mActivityLocation.getLatitudeE6();
	}
	
	public int getLongitudeE6() {
		return mActivityLocation.getLongitudeE6();
	}

}
