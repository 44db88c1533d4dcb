package me.dorrorix.tracking.util.notificationmanager;

import android.content.Intent;

/**
 * Shows, delays and removes status bar and foreground notifications by id.
 */
public interface INotificationHelper {

	/**
	 * Show notification in the status bar
	 * 
	 * @param notificationId
	 *            - id of the notification, it has to be unique
	 * @param contentTextResourceId
	 *            - content of the notification to display; a delayed notification is only shown if the same text and icon
	 *            are still registered for this id
	 * @param contentIconResourceId
	 *            - icon of the notification
	 * @param delay
	 *            - time in milis after which the notification is shown
	 */
	public void statusBarNotification(int notificationId, int contentTextResourceId, int contentIconResourceId, long delay);

	/**
	 * Show notification in the status bar
	 * 
	 * @param notificationId
	 *            - id of the notification, it has to be unique
	 * @param contentTextResourceId
	 *            - content of the notification to display; a delayed notification is only shown if the same text and icon
	 *            are still registered for this id
	 * @param contentIconResourceId
	 *            - icon of the notification
	 * @param notificationIntent
	 *            - intent to trigger when user clicks on notification panel
	 * @param delay
	 *            - time in milis after which the notification is shown
	 */
	public void statusBarNotification(int notificationId, int contentTextResourceId, int contentIconResourceId,
			Intent notificationIntent, long delay);

	/**
	 * Show notification which will be always on the top of the screen
	 * 
	 * @param notificationId
	 *            - id of the notification, it has to be unique
	 * @param contentTextResourceId
	 *            - content of the notification to display; a delayed notification is only shown if the same text and icon
	 *            are still registered for this id
	 * @param contentIconResourceId
	 *            - icon of the notification
	 * @param delay
	 *            - time in milis after which the notification is shown
	 */
	public void statusBarForegroundNotification(int notificationId, int contentTextResourceId, int contentIconResourceId, long delay);

	/**
	 * Cancel/Remove notification with id from notification panel
	 * 
	 * @param notificationId
	 */
	public void cancel(int notificationId);

	/**
	 * Stop running service for always on top notification, this method can be called in the service which connects to this Notification
	 * helper as a NotificationProvider interface
	 * 
	 * @param notificationId
	 * @param removeNotification
	 *            - true if you want notification immediately to disappear from status bar
	 */
	public void stopForeground(int notificationId, boolean removeNotification);

}
