// Stand-in for the Google Maps API v1 (com.google.android.maps), written from the project's calls:
// converts between positions and the map view's pixels (MapView implements it).
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);

	float metersToEquatorPixels(float meters);
}
