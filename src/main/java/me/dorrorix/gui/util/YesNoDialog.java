/*
 * Shows a title and a message with buttons labelled from R.string.Yes and R.string.No. Both go
 * through CustomDialog.answer, so the callback gets onSelectedYes(null) or onSelectedNo(null) and
 * the dialog closes.
 */
package me.dorrorix.gui.util;

import android.content.Context;
import android.content.DialogInterface;

import me.dorrorix.R;

/**
 * A question with Yes and No buttons; it has no result of its own.
 */
public class YesNoDialog extends CustomDialog {

	public YesNoDialog(Context context, IDialogCallback callback, String title, String message) {
		super(context, callback);
		setTitle(title);
		setMessage(message);
		setButton(BUTTON_POSITIVE, context.getString(R.string.Yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				answer(true);
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(R.string.No), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				answer(false);
			}
		});
	}

	@Override
	public Object getResult() {
		return null;
	}
}
