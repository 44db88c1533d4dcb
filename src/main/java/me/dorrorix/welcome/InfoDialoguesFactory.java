/*
 * Builds and shows information dialogs for manual tracking, each with a title and message from
 * resources and a single OK button. Pressing OK cancels the dialog and then runs the caller's
 * Callback, so callers continue their flow from there.
 */
package me.dorrorix.welcome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import me.dorrorix.R;

public class InfoDialoguesFactory {

	
	public static void showManualTrackingDialog(Context c, final Callback callback) {
		Resources res = c.getResources();
		final AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setMessage(
				res.getString(R.string.manual_tracking_alert_dialog_content))
				.setTitle(
						res.getString(R.string.manual_tracking_alert_dialog_title))
				.setCancelable(false).setPositiveButton(
						res.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								callback.callback();
							}
						});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public static void showActivityTypeDialog(Context c, final Callback callback) {
		Resources res = c.getResources();
		final AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setMessage(
				res.getString(R.string.manual_tracking_activity_type_alert_dialog_content))
				.setTitle(
						res.getString(R.string.manual_tracking_activity_type_alert_dialog_title))
				.setCancelable(false).setPositiveButton(
						res.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								callback.callback();
							}
						});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Passed in by callers; a null one fails only when OK is pressed.
	 */
	public interface Callback {
		void callback();
	}
}
