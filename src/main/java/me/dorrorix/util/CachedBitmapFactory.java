/*
 * Decodes bitmaps from assets and caches them by path behind soft references, so the collector may
 * reclaim them and a later call decodes the asset again.
 */
package me.dorrorix.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class CachedBitmapFactory {
	public Map<String, SoftReference<Bitmap>> mMap = new HashMap<String, SoftReference<Bitmap>>();
	
	public CachedBitmapFactory() {
	}
	
	public Bitmap decodeBitmapFromAssets(AssetManager am, String path) throws IOException {
		// Decode again when the path is new or its cached bitmap has been collected.
		if(!mMap.containsKey(path) || mMap.get(path).get() == null) {
			mMap.put(path, new SoftReference<Bitmap>(BitmapFactory.decodeStream(am.open(path))));
		}
		
		return mMap.get(path).get();
	}
}
