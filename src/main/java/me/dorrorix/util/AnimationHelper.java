package me.dorrorix.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Animations built in code; each call gives a new one, since a view runs and keeps its own.
 */
public class AnimationHelper {

	/**
	 * In milliseconds; both fades share it, so the panel takes as long to show as to hide.
	 */
	private static final long FADE_DURATION = 500;

	/**
	 * Shows the manual tracking panel.
	 */
	public static Animation getManualTrackingFadeIn() {
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(FADE_DURATION);
		return animation;
	}

	/**
	 * Hides the manual tracking panel.
	 */
	public static Animation getManualTrackingFadeOut() {
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(FADE_DURATION);
		return animation;
	}
}
