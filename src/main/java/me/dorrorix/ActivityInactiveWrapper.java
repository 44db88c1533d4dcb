/*
 * Hosts a two-page pager for one recorded activity, with a circle indicator whose bullets come
 * from bitmap drawables. onCreate reads the activity id from the intent extras into a static
 * field, and the adapter's getItem passes it to each page. For each page, getItem creates a fresh
 * ScrollConstrain, registers it with the static pager under the page's position, and hands it to
 * the fragment, which later sets its bounds.
 */
package me.dorrorix;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;

import com.quaterel.chart.helper.MetricsHelper;
import com.viewpagerindicator.CirclePageIndicator;

import me.dorrorix.statistics.provider.ActivityDataProvider;
import me.dorrorix.util.ConstrainedFragment;
import me.dorrorix.util.ConstrainedViewPager;
import me.dorrorix.util.ScrollConstrain;

public class ActivityInactiveWrapper extends FragmentActivity {
	
	/**
	 * Static so the inner adapter can register scroll constraints on it. mActivityId is static for
	 * the same reason, since getItem reads it.
	 */
	public static ConstrainedViewPager mPager;
	InactiveActivityFragmentManager mAdapter;
	public static int mActivityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are not restored: restored pages skip getItem, which registers their scroll
        // limits with the pager.
        super.onCreate(null);
        setContentView(R.layout.activity_inactive_wrapper);

       
        mAdapter = new InactiveActivityFragmentManager(getSupportFragmentManager());
        mPager = (ConstrainedViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        
        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        
        Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getInt returns 0 when the extras lack "activityId", and pages then load activity 0. If
		// there are no extras at all, bundle is null and this line throws.
		mActivityId = bundle.getInt("activityId");
        Resources r = getResources();
        // The casts require both bullet resources to be bitmap drawables.
        BitmapDrawable bullet = (BitmapDrawable) r.getDrawable(R.drawable.bullet_blue);
        indicator.setBulletImage(bullet.getBitmap());
        BitmapDrawable bulletBackground = (BitmapDrawable) r.getDrawable(R.drawable.bullet_background);
        indicator.setBulletBackroundImage(bulletBackground.getBitmap());
        mPager.setCurrentItem(0);
        
        
    }
    
    /**
     * Builds the two pages on demand. Each getItem call registers a new constraint under its
     * position with the pager.
     */
    public class InactiveActivityFragmentManager extends FragmentPagerAdapter {
    	
    	private final int count = 2;

        public InactiveActivityFragmentManager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	ConstrainedFragment fragment = null;
        	// Only positions 0 and 1 occur because getCount returns 2. Any other position would
        	// return null.
        	switch (position) {
              case 0:
            	ScrollConstrain firstScreenConstrain = new ScrollConstrain();
            	mPager.addScrollConstrain(0, firstScreenConstrain);
                fragment = new ActivityInactiveFirstFragment(firstScreenConstrain, mActivityId);
                break;
              case 1:
              	// The second page's chart is sized from this activity's display metrics.
              	DisplayMetrics displayMetrics = MetricsHelper.getMetricsFromActivity(ActivityInactiveWrapper.this);
              	ScrollConstrain secondScreenConstrain = new ScrollConstrain();
              	mPager.addScrollConstrain(1, secondScreenConstrain);
            	fragment = new ActivityInactiveSecondFragment(secondScreenConstrain, mActivityId, displayMetrics, new ActivityDataProvider(ActivityInactiveWrapper.this));
            	break;
            }
        	
            return fragment; 
        }
        
        @Override
        public int getCount() {
            return count;
        }
    }
    
    
}
