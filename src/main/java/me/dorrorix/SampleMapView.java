/*
 * A map view whose touches go first to a gesture detector that reports to the hosting context.
 * That context must implement GestureDetector.OnGestureListener, or the constructor's cast throws.
 * Events the detector does not consume fall through to normal map handling.
 */
package me.dorrorix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

/**
 * MapView that forwards touch events to the hosting context's gesture listener.
 */
public class SampleMapView extends MapView {
    private final GestureDetector gestureDetector;
    private final Context context;
    
    public SampleMapView(Context aContext,
                         AttributeSet attrs) {
    	super(aContext, attrs);
        context = aContext;
        gestureDetector = new GestureDetector((GestureDetector.OnGestureListener) context);
        gestureDetector.setIsLongpressEnabled(true);
    }

    @Override 
    public boolean onTouchEvent(MotionEvent ev) {
    	return gestureDetector.onTouchEvent(ev) ? true : super.onTouchEvent(ev);
    }
}
