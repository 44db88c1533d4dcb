/*
 * Tracks a count per tab of a TabWidget and shows it as a badge in that tab's view, made of an
 * image plus the count as text. Counts change only through the public methods, and each change
 * redraws or clears that tab's badge at once.
 */
package me.dorrorix.gui.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import me.dorrorix.R;

public class TabBarNotifications {
	private final TabWidget tabWidget;
	private final int[] tabNotifications;

	public TabBarNotifications(TabWidget tabWidget) {
		this.tabWidget = tabWidget;
		// Sized once from the tabs present now, so an index outside that range throws
		// ArrayIndexOutOfBoundsException.
		this.tabNotifications = new int[tabWidget.getChildCount()];
	}

	public void addNotification(int tabIndex) {
		tabNotifications[tabIndex]++;
		setNotificationBadge(tabIndex, tabNotifications[tabIndex]);
	}
	
	public void substractNotification(int tabIndex) {
		// The count never drops below zero, so subtracting from 0 just clears the badge again.
		if(tabNotifications[tabIndex] > 0){
			tabNotifications[tabIndex]--;
		}
		if(tabNotifications[tabIndex] <= 0){
			removeNotificationBadge(tabIndex);
		}else{
			setNotificationBadge(tabIndex, tabNotifications[tabIndex]);
		}
	}
	
	public void cleanNotificaionts(int tabIndex){
		tabNotifications[tabIndex] = 0;
		removeNotificationBadge(tabIndex);
	}
	
	public void cleanAllNotifications(){
		for(int i=0; i<tabNotifications.length; i++){
			tabNotifications[i] = 0;
			removeNotificationBadge(i);
		}
	}
	
	private void setNotificationBadge(int tabIndex, int badgeNumber) {
		final View tabView = tabWidget.getChildTabViewAt(tabIndex);
		// Every tab view must contain views with ids notification and notificationCount.
		final ImageView imageView = (ImageView) tabView.findViewById(R.id.notification);
		imageView.setImageResource(getNotificationBadge(badgeNumber));
		final TextView hintText = (TextView) tabView.findViewById(R.id.notificationCount);
		hintText.setText(Integer.toString(badgeNumber));
	}

	private void removeNotificationBadge(int tabIndex){
		final View tabView = tabWidget.getChildTabViewAt(tabIndex);
		final ImageView imageView = (ImageView) tabView.findViewById(R.id.notification);
		imageView.setImageResource(0);
		final TextView hintText = (TextView) tabView.findViewById(R.id.notificationCount);
		hintText.setText("");
	}
	
	private int getNotificationBadge(int badgeNumber) {
		// A count of 9 uses the narrow badge, and 10 or more uses the wide one.
		return badgeNumber<10 ? R.drawable.notification_badge : R.drawable.notification_badge_wide;
	}
}
