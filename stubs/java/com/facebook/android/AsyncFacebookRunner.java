// Stand-in for the Facebook SDK's legacy API (com.facebook.android), written from the project's
// calls: runs a graph request of its Facebook on a new thread and hands the JSON answer, or the
// FacebookError, to the listener there.
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread(new Runnable() {
			public void run() {
				String response;
				// Unlike the SDK, this stub never calls the three exception callbacks.
				try {
					response = facebook.request(graphPath);
				} catch (FacebookError e) {
					listener.onFacebookError(e, null);
					return;
				}
				listener.onComplete(response, null);
			}
		}, "AsyncFacebookRunner " + graphPath).start();
	}
}
