package me.dorrorix.tracking.util;

import android.content.Context;

/**
 * The tracking module's HTTP client for dump uploads: the same pinned-certificate client as the
 * provider's.
 */
public class HttpClient extends me.dorrorix.provider.client.HttpClient {

	/**
	 * Only passes the context on; all behaviour is the provider's client.
	 */
	public HttpClient(Context context) {
		super(context);
	}
}
