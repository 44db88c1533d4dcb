package me.dorrorix.gui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import me.dorrorix.R;

/**
 * Covers a page while its data loads: a progress bar and a text (text_loading, progress_bar), which
 * the page may change, for example when there is nothing to show.
 */
public class LoadingOverlay extends RelativeLayout {

	public LoadingOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attached to this layout, so the overlay itself is the root of the inflated views.
		LayoutInflater.from(context).inflate(R.layout.loading_overlay, this, true);
	}

	public void show() {
		// Hiding uses GONE, not INVISIBLE, so a hidden overlay takes no space.
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
