/*
 * Service that uploads the activity dumps still marked unsent in the dump_sync table. Each start
 * runs an AsyncTask. Its background step reads the unsent rows, builds dump files for each row's
 * date range, uploads them with the first account's credentials, and marks each uploaded row sent.
 * Progress appears in a status-bar notification with id 11. When the task ends, finish cancels
 * that notification and stops the service. If there is no account or the credentials are rejected,
 * the task posts a log-in notification with id 12 instead.
 */
package me.dorrorix.tracking.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.IOException;
import java.util.List;

import me.dorrorix.tracking.MainActivity;
import me.dorrorix.tracking.R;
import me.dorrorix.tracking.provider.ActivityDatabase;
import me.dorrorix.tracking.util.ActivityMailDump;
import me.dorrorix.tracking.util.NetworkUtilities;
import me.dorrorix.tracking.util.UnauthorizedException;

import org.apache.http.client.ClientProtocolException;

public class DumpSync extends Service {
	public static final String TAG = DumpSync.class.getSimpleName();

	@Override
	public void onCreate() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// This is a started service only, so binding is refused by returning null.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		// The work runs off the main thread, so onStart returns at once.
		UploadFilesTask uploadTask = new UploadFilesTask();
		uploadTask.execute();
	}

	/**
	 * This cancels only the progress notification (id 11). The log-in notification (id 12) stays
	 * until the user taps it, because it auto-cancels.
	 */
	private void finish() {
		// stop service
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 11 = notification id. we can use it for cancel notification if we
		// need
		mNotificationManager.cancel(11);
		stopSelf();
	}

	private class UploadFilesTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... urls) {
			// get unsent dumps

			ActivityDatabase db = ActivityDatabase
					.getInstance(getApplicationContext());
			Cursor c = db.getReadableDatabase().query("dump_sync", null,
					"sent = 0", null, null, null, null);
			// moveToFirst comes before the count check so that the do-while loop below can read
			// the first row before advancing.
			c.moveToFirst();

			if (c.getCount() > 0) {
				ContentValues values = new ContentValues();
				// One values object marks every uploaded row with sent = 1, which keeps later runs
				// from picking that row up again.
				values.put("sent", 1);

				AccountManager mAccountManager = AccountManager
						.get(getApplicationContext());
				Account[] accounts = mAccountManager
						.getAccountsByType("me.dorrorix");

				// TODO: handle multiple accounts

				if (accounts.length == 0) {
					LoginNotification();
					c.close();
					return null; // not logged in at all
				}
				// Only the first account of type me.dorrorix is used.
				String name = accounts[0].name;
				String pass = mAccountManager.getPassword(accounts[0]);

				// send each dump
				int index = 0;
				// Shows 0 of N before the first upload, for example 0 of 3 rows.
				updateNotification(0, c.getCount());
				do {
					long start = c.getLong(c.getColumnIndex("date_start"));
					long end = c.getLong(c.getColumnIndex("date_end"));

					ActivityMailDump dump = new ActivityMailDump(
							getApplicationContext(), db.getReadableDatabase(),
							start, end);
					List<Uri> uris = dump.createDumps();

					// On a protocol or IO error the loop stops. The current row and every later
					// row keep sent = 0, so a later start retries them.
					try {
						NetworkUtilities
								.uploadFiles(
										"https://uploads.example/tracking_dumps",
										uris, getBaseContext(),
										c.getString(c
												.getColumnIndex("description")),
										name, pass);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						break;
					} catch (IOException e) {
						e.printStackTrace();
						break;
					} catch (UnauthorizedException e) {
						// Rejected credentials end the run early. The cursor is closed here
						// because this path skips the close at the end of the method.
						LoginNotification();
						c.close();
						return null; // not logged in at all
					}
					// A row is marked sent only after its upload returned without an exception.
					db.getWritableDatabase()
							.update("dump_sync", values,
									"_id = "
											+ c.getLong(c
													.getColumnIndex("_id")),
									null);

					index++;
					// publishProgress hands (done, total) to onProgressUpdate on the main thread.
					publishProgress(index, c.getCount());

				} while (c.moveToNext());
			}

			c.close();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... index) {
			updateNotification(index[0], index[1]);
		}

		@Override
		protected void onPostExecute(Void result) {
			// This runs on the main thread after doInBackground returns, including on the early
			// returns, so the service stops on every path.
			finish();
		}

	}

	protected void updateNotification(int current, int max) {
		int icon_id = R.drawable.ic_menu_refresh;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon_id,
				"Activity Dump Synchronization", System.currentTimeMillis());

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.progress_notification);
		contentView.setTextViewText(R.id.text, "Activity Dump Synchronization");
		contentView.setTextViewText(R.id.done, String.valueOf(current));
		contentView.setTextViewText(R.id.max, String.valueOf(max));
        // Percent done is current/max*100 truncated to int; for example, 2 of 3 gives 66. The task
        // only calls this when the cursor has rows, so max is at least 1.
        contentView.setProgressBar(R.id.progressBar, 100, (int)((float)current/(float)max*100), false);
		
		notification.contentView = contentView;

		// create the pending intent that opens the main activity when the
		// notification is clicked
		Intent notificationIntent = new Intent(getBaseContext(),
				MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(
				getBaseContext(), 0, notificationIntent, 0);

		notification.contentIntent = contentIntent;

		// Send the notification to the status bar and update
		mNotificationManager.notify(11, notification);
	}
	
	/**
	 * Posts a notification asking the user to log in. Tapping it opens the activity that handles
	 * the me.dorrorix.AUTH action, and the notification then disappears.
	 */
	protected void LoginNotification() {
		int icon_id = R.drawable.ic_menu_refresh;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon_id,
				"Sync failed: Please log in", System.currentTimeMillis());
		CharSequence contentTitle = "Activity Tracking";
		CharSequence contentText = "Sync failed: Please log in";

		
		// Opens whatever activity handles the me.dorrorix.AUTH action.
		Intent notificationIntent = new Intent("me.dorrorix.AUTH");
		PendingIntent contentIntent = PendingIntent.getActivity(
				getBaseContext(), 0, notificationIntent, 0);
		
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		notification.setLatestEventInfo(getBaseContext(), contentTitle,
				contentText, contentIntent);

		// Send the notification to the status bar and update
		mNotificationManager.notify(12, notification);
	}

}
