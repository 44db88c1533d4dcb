// Stand-in for the Facebook SDK's legacy API (com.facebook.android), written from the project's
// calls: an error that Facebook answers.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
