/*
 * Builds a Toast showing the inflated toast_white_blue layout with the given text; the resource-id
 * overload loads the text and calls the CharSequence one.
 */
package me.dorrorix.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import me.dorrorix.R;

/**
 * A Toast in the app's look, the toast_white_blue layout.
 */
public class CustomToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		// Inflated without a parent, since the Toast takes it as its whole view.
		View layout = LayoutInflater.from(context).inflate(R.layout.toast_white_blue, null);
		((TextView) layout.findViewById(R.id.text)).setText(text);

		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(duration);
		return toast;
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getText(resId), duration);
	}
}
