/*
 * Shows a seven-page welcome pager of images with a circular page indicator, and a continue button
 * that closes it. The adapter reports through a Callback when it instantiates the last page, and
 * the activity answers by making the continue button visible. Pressing the button records false
 * under the splash_screen preference and finishes the activity.
 */
package me.dorrorix.welcome;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.viewpagerindicator.CirclePageIndicator;

import me.dorrorix.R;

public class WelcomeSplashWrapper extends FragmentActivity {
	/**
	 * Static, so each new instance of the activity overwrites it and it stays set after that
	 * activity finishes until another replaces it.
	 */
	public static ViewPager mPager;
	public static int mActivityId;
	WelcomeSplashFragmentManager mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_splash_wrapper);
		mAdapter = new WelcomeSplashFragmentManager(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		Resources r = getResources();
		// Both drawables must be bitmaps, since their casts to BitmapDrawable would otherwise
		// throw.
		final BitmapDrawable bullet = (BitmapDrawable) r.getDrawable(R.drawable.bullet_blue);
		indicator.setBulletImage(bullet.getBitmap());
		final BitmapDrawable bulletBackground = (BitmapDrawable) r.getDrawable(R.drawable.bullet_background);
		indicator.setBulletBackroundImage(bulletBackground.getBitmap());

		mPager.setCurrentItem(0);

		final Button continueButton = (Button) findViewById(R.id.continue_button);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(WelcomeSplashWrapper.this);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("splash_screen",
						false);
				// Committed synchronously before finish, so the value is written by the time the
				// activity closes.
				editor.commit();
				WelcomeSplashWrapper.this.finish();
			}
		});
		
		// Assigned after setAdapter, within onCreate; the callback only shows the button and never
		// hides it again.
		mAdapter.setCallback(new Callback() {
			@Override
			public void callback() {
				final Button continueButton = (Button) findViewById(R.id.continue_button);
				continueButton.setVisibility(View.VISIBLE);
			}
		});

	}
	
	public interface Callback {
		void callback();
	}

	/**
	 * Inner class over the support FragmentPagerAdapter; it builds one SingleSplashFragment per
	 * position from getItem.
	 */
	public class WelcomeSplashFragmentManager extends FragmentPagerAdapter {
		private Callback callback;
		/**
		 * Must equal the number of getItem cases; a position outside 0 to 6 would get a null
		 * fragment.
		 */
		private final int count = 7;

		public WelcomeSplashFragmentManager(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				// Position order sets the page order: position 0 shows welcome_screen_1 and
				// position 6 welcome_screen_7.
				fragment = new SingleSplashFragment(R.drawable.welcome_screen_1);
				break;
			case 1:
				fragment = new SingleSplashFragment(R.drawable.welcome_screen_2);
				break;
			case 2:
				fragment = new SingleSplashFragment(R.drawable.welcome_screen_3);
				break;
			case 3:
				fragment = new SingleSplashFragment(R.drawable.welcome_screen_4);
				break;
			case 4:
				fragment = new SingleSplashFragment(R.drawable.welcome_screen_5);
				break;
			case 5:
				fragment = new SingleSplashFragment(R.drawable.welcome_screen_6);
				break;
			case 6:
				fragment = new SingleSplashFragment(R.drawable.welcome_screen_7);
				break;
			}
			return fragment;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Fires when the last page is created or restored (restored pages skip getItem),
			// which the pager may do ahead of time while the previous page is still on screen.
			// Needs setCallback first.
			if (position == count - 1) {
				callback.callback();
			}
			return super.instantiateItem(container, position);
		}

		public void setCallback(Callback callback) {
			this.callback = callback;
		}
		
		@Override
		public int getCount() {
			return count;
		}
	}
	
}
