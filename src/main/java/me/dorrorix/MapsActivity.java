/*
 * Shows a recorded activity's location trace on a map and lets the user switch into an editing
 * mode for its points. onCreate reads the activity id, the filter flag and the caller's map centre
 * and zoom from the intent, loads the trace, and stacks three display overlays that share one
 * location list. editPath swaps those overlays for a single MapsEditOverlay and slides in the
 * confirm panel; exitEditMode reloads the trace and restores them. While editing, a non-null
 * mMapsEditOverlay routes the back key and long presses to it, and it calls back through the
 * container methods to drive the action panel and the vehicle button. decoratedFinish hands the
 * final view and a changed flag back to the caller.
 */
package me.dorrorix;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

import me.dorrorix.maps.FilteredMapsOverlay;
import me.dorrorix.maps.StartFinishOverlay;
import me.dorrorix.maps.WalkingMapsOverlay;
import me.dorrorix.provider.FrequentMethodsProvider;
import me.dorrorix.tracking.provider.ActivityContract;
import me.dorrorix.tracking.provider.model.ActivityReport;

public class MapsActivity extends MapActivity implements GestureDetector.OnGestureListener, MapsEditOverlay.IEditPointsContainer {

	// constants
	private static final long ANIM_DURATION = 600;
	
	/**
	 * -1 means no id was passed; loadTrace then loads the most recent activity instead of a
	 * specific one.
	 */
	private int activityId = -1;
	private List<Overlay> mapOverlays;
	private ActivityReport trace;
    private MapsEditOverlay mMapsEditOverlay = null;
    /**
     * Accumulates over every save in this screen's lifetime and is reset only when the result is
     * returned in decoratedFinish.
     */
    private Boolean mEditChanged = false;
    private boolean showFiltered = false;
    private WalkingMapsOverlay mWalkingMapsOverlay;
	private FilteredMapsOverlay mFitlteredMapsOverlay;
	private StartFinishOverlay mStartFinishMapsOverlay;
    private MapView mapView;
    private Handler mHandler;
    
    public MapsEditOverlay getEditOverlay() {
    	return mMapsEditOverlay;
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            setContentView(R.layout.maps_edit);
            
            // Receive the activity to show from the calling activity:
            Intent intent = getIntent();            
            if(intent.getExtras() != null) {
            	activityId = intent.getExtras().getInt("activityId", -1);
            	showFiltered = intent.getExtras().getBoolean("showFiltered");
            }

            // Find.
            Button mapMinimizeBtn = (Button)findViewById(R.id.mapMinimizeBtn);
            Button editBtn = (Button)findViewById(R.id.editPathBtn);

            // Listen.
            mapMinimizeBtn.setOnClickListener(new View.OnClickListener() {
    		    public void onClick(View view) {    		    	
    		    	decoratedFinish();
    		    }
    		});
            editBtn.setOnClickListener(new View.OnClickListener() {
    		    public void onClick(View view) {	    		    	
    		    	 editPath();   		    	
    		    }
    		});
            
            mHandler = new Handler();
            
            mapView = (MapView)findViewById(R.id.mapView);
            mapOverlays = mapView.getOverlays();
            
            trace = new ActivityReport();
            // Loads through loadTrace, which switches to loadLastObjectWithSiblings when
            // activityId is -1.
            loadTrace();
            // The third argument is the weight read from the database through loadWeight.
            trace.setUserData("", 0f, loadWeight());     
            // All three overlays receive the same location list of the trace, so they draw the
            // same points.
            mFitlteredMapsOverlay = new FilteredMapsOverlay(trace.getLocations());
            mWalkingMapsOverlay = new WalkingMapsOverlay(trace.getLocations());
            mStartFinishMapsOverlay = new StartFinishOverlay(trace.getLocations(), this);
            mapOverlays.add(mFitlteredMapsOverlay);
            mapOverlays.add(mWalkingMapsOverlay);
            mapOverlays.add(mStartFinishMapsOverlay);
        	            
            // Receive map center and zoom level from calling activity:
            int lat = intent.getIntExtra("mapLat", -1);
            int lon = intent.getIntExtra("mapLon", -1);
            int zoom = intent.getIntExtra("mapZoom", 15);
            // If either coordinate is missing, the map centres on the first recorded point,
            // converted from degrees to microdegrees; for example a latitude of 52.5 becomes
            // 52500000.
            if ((lat == -1 || lon == -1) && trace.getLocations().size() > 0) {
            	lat = (int)(trace.getLocations().get(0).getLatitude()*1E6);
            	lon = (int)(trace.getLocations().get(0).getLongitude()*1E6);
            }
            // With no extras and an empty trace both values stay -1, and the map keeps its own
            // centre.
            if(lat != -1 || lon != -1)
            	mapView.getController().animateTo(new GeoPoint(lat, lon));
            // Zoom defaults to 15 when the caller passed none.
            mapView.getController().setZoom(zoom);
            
            this.getContentResolver().registerContentObserver(ActivityContract.GpsLogs.CONTENT_URI, true, mLocationObserver);
            initializeMapEditOverlay();    	
	}    
    
    /**
     * These buttons call mMapsEditOverlay directly, which is non-null only while editing; cancel
     * and save are enabled only between editPath and exitEditMode.
     */
    private void initializeMapEditOverlay() {
    	((LinearLayout)findViewById(R.id.confirm_layout)).setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { }
		});
    	((LinearLayout)findViewById(R.id.actions_layout)).setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { }
		});

    	((Button)findViewById(R.id.delete_button)).setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	mMapsEditOverlay.deleteSelectedPoints();
		    	mapView.invalidate();
		    }
		});
    	((Button)findViewById(R.id.clear_button)).setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	mMapsEditOverlay.clearSelectedPoints();
		    	mapView.invalidate();
		    }
		});    	
    	((Button)findViewById(R.id.fwd_button)).setOnClickListener(new View.OnClickListener() {
		    // The button's selected state is the source of truth: editPath reads it again, so the
		    // mode carries over to the next edit session.
		    public void onClick(View v) {
		    	if(((Button)findViewById(R.id.fwd_button)).isSelected()) {
		    		((Button)findViewById(R.id.fwd_button)).setSelected(false);
		    		mMapsEditOverlay.setFwdMode(false);
		    	} else {
		    		((Button)findViewById(R.id.fwd_button)).setSelected(true);
		    		mMapsEditOverlay.setFwdMode(true);
		    	}
		    }
		});
    	        
        ((Button)findViewById(R.id.car_button)).setOnClickListener(new View.OnClickListener() {
		    // The selected state is not toggled here; setFilterControl sets it. When it is
		    // selected the chosen points are marked filtered, otherwise unmarked.
		    public void onClick(View v) {
		    	if(((Button)findViewById(R.id.car_button)).isSelected())
		    	{ 
		    		mMapsEditOverlay.filterSelectedPoints();
			    	mapView.invalidate();
		    	}
		    	else
		    	{
		    		mMapsEditOverlay.unfilterSelectedPoints();
			    	mapView.invalidate();
		    	}
		    }
		});
    	
    	((Button)findViewById(R.id.cancelButton)).setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	exitEditMode();
		    }
		});
    	
    	((Button)findViewById(R.id.saveButton)).setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// The OR keeps the flag true once any save has reported a change, even if a later
		    	// save changes nothing.
		    	mEditChanged |= mMapsEditOverlay.saveChanges();
		    	
		    	exitEditMode();
		    }
		});    	

    }
    
    /**
     * Leaves edit mode: the edit overlay is released, the trace is reloaded from the provider so
     * saved edits are shown, the display overlays are restored, and the confirm panel slides down
     * and fades out.
     */
    protected void exitEditMode() {
    	// clear selections 
    	mMapsEditOverlay.clearSelectedPoints();
    	
    	// The container is detached first so the released overlay can no longer call back into
    	// this activity.
    	mMapsEditOverlay.setEditPointsContainer(null);
    	mMapsEditOverlay = null;
    	
    	// restore previous overlays
    	mapOverlays.clear();

    		// loadTrace refills the same trace object, and each overlay is handed its location
    		// list again so its cached points are rebuilt.
    		loadTrace();
    		mWalkingMapsOverlay.setTrace(trace.getLocations());
    		mFitlteredMapsOverlay.setTrace(trace.getLocations());
    		mStartFinishMapsOverlay.setTrace(trace.getLocations());
    		mapOverlays.add(mWalkingMapsOverlay);
    		mapOverlays.add(mFitlteredMapsOverlay);
    		mapOverlays.add(mStartFinishMapsOverlay);
    		
        	mapView.invalidate();
    	
    	// hide edit panel
    	AnimationSet set = new AnimationSet(true);
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 100);
		set.addAnimation(anim);
		AlphaAnimation alpha = new AlphaAnimation(1,0);
		set.addAnimation(alpha);
		set.setDuration(ANIM_DURATION);
		set.setInterpolator(new AccelerateInterpolator());
		set.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			// The panel stays visible until the 600 ms fade has finished and is only then hidden.
			public void onAnimationEnd(Animation animation) {
				((LinearLayout)findViewById(R.id.confirm_layout)).setVisibility(View.INVISIBLE);    			
			}
    	});
		((Button)findViewById(R.id.cancelButton)).setEnabled(false);
		((Button)findViewById(R.id.saveButton)).setEnabled(false);
		((LinearLayout)findViewById(R.id.confirm_layout)).startAnimation(set);		
		
		((Button)findViewById(R.id.mapMinimizeBtn)).setVisibility(View.VISIBLE);
    }
    
    /**
     * Loads the activity given by activityId, or the most recent one when it is -1.
     */
    private void loadTrace() {
    	if (activityId != -1)
    		trace.loadObjectWithSiblings(this.getContentResolver(), activityId);
    	else {
    		trace.loadLastObjectWithSiblings(this.getContentResolver());
    	}
    }
    
    /**
     * MapActivity requires this answer; the map never shows a route.
     */
    protected boolean isRouteDisplayed() { return false; }
    
    @Override
    protected void onDestroy() {
    	// Matches the registration made in onCreate.
    	this.getContentResolver().unregisterContentObserver(mLocationObserver);
    	super.onDestroy();
    }
    
    /**
     * Enters edit mode: the edit overlay is built from the current trace and replaces all display
     * overlays, the map zooms in to at least level 17, and the confirm panel slides up.
     */
    private void editPath() {
    	// create edit overlay objects
    	if(mMapsEditOverlay == null) {
    	mMapsEditOverlay = new MapsEditOverlay(
    			trace, 
    			showFiltered,
    			BitmapFactory.decodeResource(getResources(), R.drawable.btn_radio_on_holo),
                BitmapFactory.decodeResource(getResources(), R.drawable.btn_radio_off_holo),
                BitmapFactory.decodeResource(getResources(), R.drawable.btn_radio_disabled_holo),
                (Vibrator)getSystemService(Context.VIBRATOR_SERVICE),
                this);
    	}

    	mMapsEditOverlay.setEditPointsContainer(this);
    	mMapsEditOverlay.setFwdMode(((Button)findViewById(R.id.fwd_button)).isSelected());
    	
        // assign edit points overlay
    	mapOverlays.clear();
    	mapOverlays.add(mMapsEditOverlay);

    	// zoom in
    	if (mapView.getZoomLevel() < 17) {
    		// Zooms in one level per posted message and reposts itself while the level is below
    		// 17; starting from 14, it keeps zooming until getZoomLevel reports 17.
    		mHandler.post(new Runnable() {
    			public void run() {
	    				mapView.getController().zoomIn();
	    				if (mapView.getZoomLevel() < 17)
	    					mHandler.post(this);
    				}
    		});
    	}
    	mapView.invalidate();
    	
    	// show edit panel
    	AnimationSet set = new AnimationSet(true);
		TranslateAnimation anim = new TranslateAnimation(0, 0, 100, 0);
		set.addAnimation(anim);
		AlphaAnimation alpha = new AlphaAnimation(0,1);
		set.addAnimation(alpha);
		set.setDuration(ANIM_DURATION);
		set.setInterpolator(new DecelerateInterpolator());
		((Button)findViewById(R.id.cancelButton)).setEnabled(true);
		((Button)findViewById(R.id.saveButton)).setEnabled(true);
		((LinearLayout)findViewById(R.id.confirm_layout)).startAnimation(set);
		((LinearLayout)findViewById(R.id.confirm_layout)).setVisibility(View.VISIBLE);    			
		
		((Button)findViewById(R.id.mapMinimizeBtn)).setVisibility(View.INVISIBLE);
    }
    
    /**
     * Back while editing goes to the edit overlay first; if it does not handle it, edit mode is
     * exited. Back outside edit mode returns the result to the caller. Back always returns true,
     * and other keys go to the superclass.
     */
    @Override
    	public boolean onKeyDown(int keyCode, KeyEvent event) {
    		boolean result = true;
    	    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    			if (mMapsEditOverlay != null) {
    				boolean handled = mMapsEditOverlay.onBackPressed();
    				
    				if(handled) {
	    				mapView.invalidate();
    				} else {
    					exitEditMode();
    				}
        		}
    			else {
    		    	decoratedFinish();

    		    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    			}    			
    		} else {
    			result = super.onKeyDown(keyCode, event);
    		}
    		
    		return result;
    	}
    
    /**
     * The extras use the same keys that onCreate reads, so the caller can reopen the map at this
     * centre and zoom.
     */
    private void decoratedFinish() {
    	Intent returnIntent = new Intent();
    	
    	returnIntent.putExtra("mapLat", mapView.getMapCenter().getLatitudeE6());
    	returnIntent.putExtra("mapLon", mapView.getMapCenter().getLongitudeE6());
    	returnIntent.putExtra("mapZoom", mapView.getZoomLevel());
    	returnIntent.putExtra("changed", mEditChanged);
    	mEditChanged = false;
    	
    	setResult(RESULT_OK, returnIntent);
    	finish();

    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    
	public boolean onDown(MotionEvent e) { return false; }
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }
    
    /**
     * Long presses are passed on only while editing.
     */
    public void onLongPress(MotionEvent e) {
    	if (mMapsEditOverlay != null) {
    		mMapsEditOverlay.onLongPress(e);
    		mapView.invalidate();
    	}
    }

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }
	public void onShowPress(MotionEvent e) { }
	public boolean onSingleTapUp(MotionEvent e) { return false; }

	/**
	 * The children are enabled before the slide-in from 100 px above. The visibility check keeps
	 * repeated calls from restarting the animation.
	 */
	public void showActionPointsControls() {
		if(((LinearLayout)findViewById(R.id.actions_layout)).getVisibility() != View.VISIBLE) {
			AnimationSet set = new AnimationSet(true);
			TranslateAnimation anim = new TranslateAnimation(0, 0, -100, 0);
			set.addAnimation(anim);
			AlphaAnimation alpha = new AlphaAnimation(0,1);
			set.addAnimation(alpha);
			set.setDuration(ANIM_DURATION);
			set.setInterpolator(new DecelerateInterpolator());
			
			LinearLayout layout = ((LinearLayout)findViewById(R.id.actions_layout));
			for(int i = 0; i < layout.getChildCount(); i++) {
				View view = layout.getChildAt(i);
				view.setEnabled(true);
			}
			
			((LinearLayout)findViewById(R.id.actions_layout)).startAnimation(set);
			((LinearLayout)findViewById(R.id.actions_layout)).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The children are disabled at once so they cannot be tapped during the fade. The layout
	 * becomes INVISIBLE only when the animation ends.
	 */
	public void hideActionPointsControls() {
		if(((LinearLayout)findViewById(R.id.actions_layout)).getVisibility() != View.INVISIBLE) {
			AnimationSet set = new AnimationSet(true);
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -100);
			set.addAnimation(anim);
			AlphaAnimation alpha = new AlphaAnimation(1,0);
			set.addAnimation(alpha);
			set.setDuration(ANIM_DURATION);
			set.setInterpolator(new AccelerateInterpolator());
			set.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					((LinearLayout)findViewById(R.id.actions_layout)).setVisibility(View.INVISIBLE); 
				}
			});
			
			LinearLayout layout = ((LinearLayout)findViewById(R.id.actions_layout));
			for(int i = 0; i < layout.getChildCount(); i++) {
				View view = layout.getChildAt(i);
				view.setEnabled(false);
			}
			
			((LinearLayout)findViewById(R.id.actions_layout)).startAnimation(set);
		}
	}
	
	/**
	 * Sets the selected state that the car button's click handler checks, and a label that matches
	 * it.
	 */
	public void setFilterControl(boolean checked) {
		((Button)findViewById(R.id.car_button)).setSelected(checked);		
		
		if(checked) {
			((Button)findViewById(R.id.car_button)).setText(getString(R.string.edit_path_mark_as_vehicle));
		} else {
			((Button)findViewById(R.id.car_button)).setText(getString(R.string.edit_path_mark_as_walking));
		}
	}
    
    private final ContentObserver mLocationObserver = new ContentObserver(null) {
        @Override public void onChange(boolean selfChange) {
        }
    };
    
    /**
     * Reads the weight from the database through FrequentMethodsProvider.
     */
    private float loadWeight() {
		return FrequentMethodsProvider.loadWeightFromDb(getContentResolver());
	}
}
