// Stand-in for the Google Maps API v1 (com.google.android.maps), written from the project's calls:
// a plain Activity; MapView does not need it as its host.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
