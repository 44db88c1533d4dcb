package me.dorrorix.provider.client;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import me.dorrorix.provider.R;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP client for the Dorrorix server: https on port 443 trusts only the certificate in
 * res/raw/keystore. The connection manager is thread safe, as one client is shared by the sync
 * thread, tasks and UI-started threads; each response is read in full at once, as callers leave
 * the responses they don't need unread, so its connection goes back to the pool.
 */
public class HttpClient extends DefaultHttpClient {
	private static final String KEYSTORE_PASSWORD = "dorrorix";

	private final Context mContext;

	public HttpClient(Context context) {
		mContext = context;
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		// Plain http on port 80 stays available next to the pinned https.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", newSslSocketFactory(), 443));
		// DefaultHttpClient builds this manager once, on first use. It is shared by every thread
		// using this client.
		return new ThreadSafeClientConnManager(getParams(), registry);
	}

	@Override
	protected BasicHttpProcessor createHttpProcessor() {
		BasicHttpProcessor processor = super.createHttpProcessor();
		processor.addInterceptor(new HttpResponseInterceptor() {
			public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
				if (response.getEntity() != null) {
					// The whole body is read into memory here, so a large response is held in
					// full.
					response.setEntity(new BufferedHttpEntity(response.getEntity()));
				}
			}
		});
		return processor;
	}

	private SSLSocketFactory newSslSocketFactory() {
		try {
			KeyStore trusted = KeyStore.getInstance("PKCS12");
			InputStream in = mContext.getResources().openRawResource(R.raw.keystore);
			try {
				// The password must be the one the keystore file was written with, otherwise load
				// throws.
				trusted.load(in, KEYSTORE_PASSWORD.toCharArray());
			} finally {
				// The stream is closed even when load fails.
				in.close();
			}
			return new SSLSocketFactory(trusted);
		} catch (Exception e) {
			// A missing or unreadable keystore becomes an AssertionError. That is an Error, so a
			// catch of Exception by callers does not absorb it.
			throw new AssertionError(e);
		}
	}
}
