package me.dorrorix.gui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.dorrorix.R;

/**
 * Base of the app's dialogs that answer an IDialogCallback: a yes (OK) hands the callback the
 * subclass's getResult(), a no (Cancel) hands it null, and either closes the dialog.
 */
public abstract class CustomDialog extends AlertDialog {

	private final IDialogCallback callback;
	/**
	 * The content made by createDialog.
	 */
	protected View layout;

	public CustomDialog(Context context, IDialogCallback callback) {
		super(context);
		this.callback = callback;
	}

	/**
	 * Makes the layout the dialog's content, its numpickerdialogOkBtn and numpickerdialogCancelBtn
	 * buttons answering; root, which may be null, only lends its layout parameters.
	 */
	protected void createDialog(int layoutRes, View root) {
		layout = LayoutInflater.from(getContext()).inflate(layoutRes, (ViewGroup) root, false);
		setView(layout);
		// The layout must contain both buttons. Otherwise findViewById returns null and this
		// throws NullPointerException.
		layout.findViewById(R.id.numpickerdialogOkBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(true);
			}
		});
		layout.findViewById(R.id.numpickerdialogCancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(false);
			}
		});
	}

	protected void answer(boolean yes) {
		if (yes) {
			// getResult is read before dismiss, while the subclass's views still hold their state.
			callback.onSelectedYes(getResult());
		} else {
			callback.onSelectedNo(null);
		}
		// Either answer closes the dialog, and always after the callback has run.
		dismiss();
	}

	public abstract Object getResult();
}
