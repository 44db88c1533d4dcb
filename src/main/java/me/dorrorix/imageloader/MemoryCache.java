package me.dorrorix.imageloader;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Keeps bitmaps by id through soft references, so they can be garbage collected
 * when memory runs low.
 * 
 * @see me.dorrorix.imageloader.ImageLoader
 */
public class MemoryCache {
    /**
     * Soft references let the collector drop bitmaps under memory pressure; get then returns null.
     */
    private final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
    
    public synchronized Bitmap get(String id) {
        // A missing id and a collected bitmap both give null, and collected entries stay in the
        // map.
        if(!cache.containsKey(id))
            return null;
        SoftReference<Bitmap> ref = cache.get(id);
        return ref.get();
    }
    
    public synchronized void remove(String id) {
    	cache.remove(id);
    }
    
    public synchronized void put(String id, Bitmap bitmap) {
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

    public synchronized void clear() {
        cache.clear();
    }
}
