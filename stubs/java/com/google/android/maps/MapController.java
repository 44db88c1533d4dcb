// Stand-in for the Google Maps API v1 (com.google.android.maps), written from the project's calls:
// moves and zooms its MapView (without animation).
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	public void setZoom(int zoomLevel) {
		mapView.setZoom(zoomLevel);
	}

	public void zoomIn() {
		mapView.setZoom(mapView.getZoomLevel() + 1);
	}
}
