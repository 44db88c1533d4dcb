// Stand-in for the Facebook SDK's legacy API (com.facebook.android), written from the project's
// calls: an error of the sign-in dialog (Facebook.DialogListener.onError); this stand-in shows no
// dialog, so it never raises one.
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
