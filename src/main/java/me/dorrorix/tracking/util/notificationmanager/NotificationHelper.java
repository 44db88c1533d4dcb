/*
 * Shows status-bar and foreground notifications with an optional delay, built from a text
 * resource, an icon resource and a fixed title. Every request first records its text and icon
 * under the notification id; a delayed request runs on the handler and is shown only if that
 * record is still the same, so a newer request, cancel or stopForeground silences an older pending
 * one. Foreground notifications go through the provider, plain ones through the system
 * NotificationManager.
 */
package me.dorrorix.tracking.util.notificationmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class NotificationHelper implements INotificationHelper {

	public final static String		CONTENT_TITLE			= "Dorrorix";

	/**
	 * Single shared instance; the context and provider from the first getInstance call are kept,
	 * and later arguments are ignored.
	 */
	private static NotificationHelper _instance				= null;

	private final INotificationProvider	mProvider;

	private final Context			mContext;
	private final Handler			mHandler;
	/**
	 * Text and icon resource ids per notification id; a delayed notification is only shown if its entry is unchanged
	 */
	private final static Map<Integer, Pair<Integer, Integer>>	mActiveNotifications	= new HashMap<Integer, Pair<Integer, Integer>>();

	/**
	 * Example: a first call with provider P and a later call with provider Q both return the
	 * helper built with P.
	 */
	public static NotificationHelper getInstance(Context context, INotificationProvider provider) {
		if (_instance == null) {
			_instance = new NotificationHelper(context, provider);
		}
		return _instance;
	}
	
	private NotificationHelper(Context context, INotificationProvider provider) {
		this.mContext = context;
		this.mProvider = provider;
		// The handler is tied to the looper of the thread that first builds the helper, so delayed
		// posts run on that thread.
		this.mHandler = new Handler();
	}

	@Override
	public void statusBarForegroundNotification(final int notificationId, final int contentTextResourceId,
			final int contentIconResourceId, long delay) {
		// Recorded before any scheduling. Example: id 1 with text A and a 5000 ms delay, then id 1
		// with text B and no delay: B shows at once, and after 5000 ms the pending run finds B in
		// the record and does nothing.
		mActiveNotifications.put(notificationId, new Pair<Integer, Integer>(contentTextResourceId, contentIconResourceId));

		// With no provider the record is still stored, but nothing is shown.
		if (mProvider != null) {
			if (delay > 0) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mActiveNotifications != null) {
							Pair<Integer, Integer> currentState = mActiveNotifications.get(notificationId);

							// The boxed ids unbox here, so the values themselves are compared.
							if (currentState != null && currentState.first == contentTextResourceId
									&& currentState.second == contentIconResourceId) {
								mProvider.startForegroundNotification(notificationId, buildNotification(contentTextResourceId,
										contentIconResourceId));
							}
						}
					}
				}, delay);
			} else {
				mProvider.startForegroundNotification(notificationId, buildNotification(contentTextResourceId, contentIconResourceId));
			}
		}
	}

	@Override
	public void statusBarNotification(int notificationId, int contentTextResourceId, int contentIconResourceId, long delay) {
		// Defaults to an intent with the "me.dorrorix.MAIN" action.
		statusBarNotification(notificationId, contentTextResourceId, contentIconResourceId, new Intent("me.dorrorix.MAIN"), delay);
	}

	@Override
	public void statusBarNotification(final int notificationId, final int contentTextResourceId, final int contentIconResourceId,
			final Intent notificationIntent, long delay) {
		mActiveNotifications.put(notificationId, new Pair<Integer, Integer>(contentTextResourceId, contentIconResourceId));

		if (delay > 0) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mActiveNotifications != null) {
						Pair<Integer, Integer> currentState = mActiveNotifications.get(notificationId);

						if (currentState != null && currentState.first == contentTextResourceId
								&& currentState.second == contentIconResourceId) {
							((NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE)).notify(notificationId,
									buildNotification(contentTextResourceId, contentIconResourceId, notificationIntent));
						}
					}
				}
			}, delay);
		} else {
			((NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE)).notify(notificationId,
					buildNotification(contentTextResourceId, contentIconResourceId, notificationIntent));
		}
	}

	@Override
	public void cancel(int notificationId) {
		// Removing the record first also stops any delayed request for this id that is still
		// pending.
		mActiveNotifications.remove(notificationId);
		((NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE)).cancel(notificationId);
	}

	@Override
	public void stopForeground(int notificationId, boolean removeNotification) {
		mActiveNotifications.remove(notificationId);
		
		if(mProvider != null) {
			// The provider is told only whether to remove the notification; the id serves just to
			// clear the record.
			mProvider.stopForegroundNotification(removeNotification);
		}
	}

	private Notification buildNotification(int contentTextResourceId, int contentIconResourceId) {
		return buildNotification(contentTextResourceId, contentIconResourceId, new Intent("me.dorrorix.MAIN"));
	}

	private Notification buildNotification(int contentTextResourceId, int contentIconResourceId, Intent intent) {
		final String contentText = mContext.getString(contentTextResourceId);
		final String contentTitle = CONTENT_TITLE;
		final Notification notification = new Notification(contentIconResourceId, contentText, System.currentTimeMillis());

		// Request code 0 and flags 0 are used for every notification built here.
		final PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
		// The resource text is passed as the title slot and "Dorrorix" as the content slot.
		notification.setLatestEventInfo(mContext, contentText, contentTitle, contentIntent);

		return notification;
	}

	/**
	 * Implemented by whatever hosts the foreground notification; it receives the id and the built
	 * notification, and later the stop request.
	 */
	public static interface INotificationProvider {
		
		public void startForegroundNotification(int notificationId, Notification notification);

		public void stopForegroundNotification(boolean removeNotification);
	}
}
