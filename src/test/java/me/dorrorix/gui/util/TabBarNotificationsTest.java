/*
 * Tests the counter badge that TabBarNotifications draws on a tab indicator, using five indicators
 * inflated onto a TabWidget. Reaching ten switches the badge to the wide drawable, nine goes back
 * to the normal one, and at zero the count is empty and no drawable is set. The other tabs stay
 * blank.
 */
package me.dorrorix.gui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dorrorix.R;

/**
 * The badges on MainActivity's tab indicators. Robolectric keeps a TabActivity's indicators off
 * its TabWidget, so the five indicators are put on one here as MainActivity's tabs put them.
 */
@RunWith(RobolectricTestRunner.class)
public class TabBarNotificationsTest {

	@Test
	public void badgeWidensFromTenAndIsHiddenAtZero() {
		Application app = RuntimeEnvironment.getApplication();
		TabWidget tabs = new TabWidget(app);
		// Five indicators are added, as MainActivity has five tabs.
		for (int i = 0; i < 5; i++) {
			tabs.addView(LayoutInflater.from(app).inflate(R.layout.tab_indicator, tabs, false));
		}
		TabBarNotifications notifications = new TabBarNotifications(tabs);
		View home = tabs.getChildTabViewAt(0);
		ImageView badge = (ImageView) home.findViewById(R.id.notification);
		TextView count = (TextView) home.findViewById(R.id.notificationCount);

		// Ten adds make a two-digit count, which uses the wide badge.
		for (int i = 0; i < 10; i++) {
			notifications.addNotification(0);
		}
		assertEquals("10", count.getText().toString());
		assertEquals(R.drawable.notification_badge_wide, shadowOf(badge.getDrawable()).getCreatedFromResId());
		notifications.substractNotification(0);
		assertEquals("9", count.getText().toString());
		assertEquals(R.drawable.notification_badge, shadowOf(badge.getDrawable()).getCreatedFromResId());

		// Subtracting after a clear keeps the count empty with no badge rather than showing a
		// negative number.
		notifications.cleanNotificaionts(0);
		notifications.substractNotification(0);
		assertEquals("", count.getText().toString());
		assertNull(badge.getDrawable());
		// Changes to the first tab leave the second tab's count empty.
		assertEquals("", ((TextView) tabs.getChildTabViewAt(1).findViewById(R.id.notificationCount)).getText().toString());
	}
}
