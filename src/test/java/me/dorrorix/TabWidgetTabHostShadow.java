package me.dorrorix;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The host's part, not the app's: Android's TabHost puts each tab's indicator on its TabWidget (and
 * drops the strips under custom indicators); Robolectric's shadow puts it on the TabHost itself, so
 * MainActivity's tab badges found no tabs. This shadow puts it where Android does. Registered in
 * robolectric.properties.
 */
@Implements(TabHost.class)
public class TabWidgetTabHostShadow extends ShadowTabHost {

	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec spec) {
		super.addTab(spec);
		View indicator = ((ShadowTabSpec) Shadow.extract(spec)).getIndicatorAsView();
		// Nothing moves when the spec has no indicator view or the host has no TabWidget.
		if (indicator != null && getTabWidget() != null) {
			((ViewGroup) indicator.getParent()).removeView(indicator);
			getTabWidget().setStripEnabled(false);
			getTabWidget().addView(indicator);
		}
	}
}
