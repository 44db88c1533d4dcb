/*
 * Wraps one shared Apache HTTP client that the login and sync code use to exchange JSON with the
 * backend over HTTP basic auth. Every request method first calls maybeCreateHttpClient. It then
 * puts the account name and token, or the username and password, into a fresh per-request
 * HttpContext, and the preemptive interceptor turns these into an Authorization header.
 * attemptAuth runs authenticate on a new thread, which reports its outcome to the calling activity
 * through sendResult and the handler. The data methods map HTTP status codes to return values or
 * exceptions, and read or consume each response body they receive.
 */
package me.dorrorix.provider.client;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtilities {
	private static final String TAG = "NetworkUtilities";
	/**
	 * Only a 200 reply to a GET on this endpoint counts as a successful login in authenticate.
	 */
	public static final String AUTH_URI = "https://server.example/dorrorix/auth.json";

	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_UPDATED = "timestamp";

	/**
	 * Used for the connect timeout, the socket read timeout and the wait for a pooled connection:
	 * 30 * 1000 = 30000 ms each.
	 */
	public static final int REGISTRATION_TIMEOUT = 30 * 1000; // ms

	public static final String USER_AGENT = "AuthenticationService/1.0";

	/**
	 * Created lazily by maybeCreateHttpClient, then shared by every request in the process;
	 * credentials are never set on it, only on each request's HttpContext.
	 */
	private static AbstractHttpClient mHttpClient;

	/**
	 * Builds the client only when none exists yet, so the timeouts and the interceptor are set up
	 * once and the context passed on the first call is the one the client is built with.
	 */
	public static void maybeCreateHttpClient(Context context) {
		if (mHttpClient == null) {
			mHttpClient = new HttpClient(context);

			HttpParams params = mHttpClient.getParams();

			HttpConnectionParams.setConnectionTimeout(params,REGISTRATION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, REGISTRATION_TIMEOUT);
			ConnManagerParams.setTimeout(params, REGISTRATION_TIMEOUT);

			// Sends basic auth credentials preemptively when the request context carries them
			HttpRequestInterceptor preemptiveAuth = new HttpRequestInterceptor() {

				public void process(final HttpRequest request,
						final HttpContext context) throws HttpException,
						IOException {
					// A request whose context has no username attribute goes out without an
					// Authorization header.
					if (context.getAttribute("username") != null) {
						UsernamePasswordCredentials ucreds = new UsernamePasswordCredentials(
								(String) context.getAttribute("username"),
								(String) context.getAttribute("password"));
						// BasicScheme puts username:password, Base64-encoded, into an
						// Authorization header before sending, so the server need not answer with
						// a 401 challenge first.
						request.addHeader(new BasicScheme().authenticate(ucreds, request));
					}
				}

			};
			// Index 0 places this interceptor ahead of the client's other request interceptors.
			mHttpClient.addRequestInterceptor(preemptiveAuth, 0);
		}
	}

	/**
	 * The thread has already been started when it is returned; callers may join it or ignore it.
	 */
	public static Thread performOnBackgroundThread(final Runnable runnable) {
		final Thread t = new Thread() {
			@Override
			public void run() {
				runnable.run();
			}
		};
		t.start();
		return t;
	}


	/**
	 * Blocking, so it belongs off the UI thread, as attemptAuth arranges. Returns true only for a
	 * 200 reply. Any other status or an IOException yields false, and in each case the same
	 * outcome is posted through sendResult.
	 */
	public static boolean authenticate(String username, String password, Handler handler, final Context context) {
		boolean succeeded = true;
		maybeCreateHttpClient(context);

		// A fresh context per call ties these credentials to this one request rather than to the
		// shared client.
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute("username", username);
		localContext.setAttribute("password", password);
		
		HttpGet get = new HttpGet(AUTH_URI);

		try {
			HttpResponse resp = mHttpClient.execute(get, localContext);
			// Consuming the body before the status check releases the connection back to the
			// client's pool, whichever branch follows.
			EntityUtils.consume(resp.getEntity());
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				if (Log.isLoggable(TAG, Log.VERBOSE)) {
					Log.v(TAG, "Successful authentication");
				}
				sendResult(true, handler, context);
				return succeeded;
			} else {
				if (Log.isLoggable(TAG, Log.VERBOSE)) {
					Log.v(TAG, "Error authenticating" + resp.getStatusLine());
				}
				sendResult(false, handler, context);
			}
		} catch (final IOException e) {
			if (Log.isLoggable(TAG, Log.VERBOSE)) {
				Log.v(TAG, "IOException when getting authtoken", e);
			}
			sendResult(false, handler, context);
			return false;
		} finally {
			// Runs on every exit path, including the early returns above.
			if (Log.isLoggable(TAG, Log.VERBOSE)) {
				Log.v(TAG, "getAuthtoken completing");
			}
		}

		return false;
	}

	/**
	 * The context must implement IAuthenticatorActivity, because it is cast when the posted
	 * callback runs on the handler's thread. With a null handler or context, nothing is reported
	 * and only authenticate's return value carries the result.
	 */
	private static void sendResult(final Boolean result, final Handler handler,
			final Context context) {
		if (handler == null || context == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				((IAuthenticatorActivity) context).onAuthenticationResult(result);
			}
		});
	}

	/**
	 * Performs authentication against the backend
	 * 
	 * @param username
	 *            Username of the user.
	 * @param password
	 *            Password of the user.
	 * @param handler
	 *            Hander of the Activity/Service calling this method.
	 * @param context
	 *            Context of the Activity/Service calling this method.
	 * @return Thread The background thread performing the authentication
	 */
	public static Thread attemptAuth(final String username,
			final String password, final Handler handler, final Context context) {
		final Runnable runnable = new Runnable() {
			public void run() {
				authenticate(username, password, handler, context);
			}
		};
		// run on background thread.
		return NetworkUtilities.performOnBackgroundThread(runnable);
	}

	/**
	 * Authenticates as account.name, with authtoken as the password, so account must not be null.
	 * A 200 reply is parsed as a JSONArray. A 401 becomes AuthenticationException, letting callers
	 * tell a rejected token from other failures. Any other status becomes a bare IOException.
	 */
	public static JSONArray getJSONObjects(String uri, Account account,
			String authtoken, Context context)
			throws JSONException, ParseException, IOException, AuthenticationException {
		Log.d(TAG, "GET: " + uri);

		maybeCreateHttpClient(context);

		HttpContext localContext = new BasicHttpContext();

		localContext.setAttribute("username", account.name);
		localContext.setAttribute("password", authtoken);

		HttpGet get = new HttpGet(uri);

		HttpResponse resp = mHttpClient.execute(get, localContext);
		if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String response = EntityUtils.toString(resp.getEntity());
			Log.d(TAG, response);
			
			return (new JSONArray(response));
		} else if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
			Log.e(TAG, "Authentication exception in fetching remote objects");
			EntityUtils.consume(resp.getEntity());
			throw new AuthenticationException();
		} else {
			Log.e(TAG, "Server error in fetching remote objects: " + resp.getStatusLine());
			EntityUtils.consume(resp.getEntity());
			throw new IOException();
		}
	}
	
	/**
	 * Posts the whole array in one request. On 201, each element of the server's array receives
	 * the _id of the local object at the same index. The reply must therefore hold at least as
	 * many objects, in the same order, and every local object needs an _id, or a JSONException is
	 * thrown. On 200 the reply is returned unchanged. Example: posting [{_id:"5"}] and getting 201
	 * [{id:9}] returns [{id:9,_id:"5"}].
	 */
	public static JSONArray postJSONArray(String uri, Account account, String authtoken, JSONArray
	 objects, Context context) throws ClientProtocolException, IOException, JSONException {
		Log.d(TAG, "POST: " + uri);
		
		maybeCreateHttpClient(context);

		HttpContext localContext = new BasicHttpContext();

		localContext.setAttribute("username", account.name);
		localContext.setAttribute("password", authtoken);

		HttpPost post = new HttpPost(uri);
		
		post.setHeader(new BasicHeader("Content-Type", "application/json"));
		post.setEntity(new StringEntity(objects.toString()));

		JSONArray remote;
		HttpResponse resp = mHttpClient.execute(post, localContext);
		if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
			String response = EntityUtils.toString(resp.getEntity());
			Log.d(TAG, response);
			remote = new JSONArray(response);
			// Carry the local ids over to the created remote objects
			for (int i = 0; i < objects.length(); i++) {
				JSONObject object = remote.getJSONObject(i);
				object.put("_id", objects.getJSONObject(i).getString("_id"));
				remote.put(i, object);
			}
		} else if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String response = EntityUtils.toString(resp.getEntity());
			Log.d(TAG, response);
			remote = new JSONArray(response);
		} else {
			Log.e(TAG, "Server error in posting objects: " + resp.getStatusLine());
			// The error body, when present, becomes the exception message.
			if (resp.getEntity() != null)
				throw new IOException(EntityUtils.toString(resp.getEntity()));
			else
				throw new IOException();
		}
		
		return remote;
	}
	
	/**
	 * Posts each object in its own request, in array order, reusing one HttpPost with a new entity
	 * each time. Each 201 reply replaces the entry in the caller's array, with the original _id
	 * added back, and that same array is returned. Any other status throws at once, leaving
	 * earlier entries already replaced and later ones untouched.
	 */
	public static JSONArray postJSONObjects(String uri, Account account, String authtoken, JSONArray objects, Context context) throws ClientProtocolException, IOException, JSONException {
		maybeCreateHttpClient(context);
		
		// Stays null when account is null, so no credentials reach the interceptor and the posts
		// carry no Authorization header.
		HttpContext localContext = null;
		
		if ( account != null ) {
			localContext = new BasicHttpContext();
			localContext.setAttribute("username", account.name);
			localContext.setAttribute("password", authtoken);
		}

		HttpPost post = new HttpPost(uri);
		post.setHeader(new BasicHeader("Content-Type", "application/json"));
		
		JSONObject remote, object;
		String id;
		HttpResponse resp;
		
		for (int i = 0; i < objects.length(); i++) {
			object = objects.getJSONObject(i);
			// optString does not throw when _id is missing, unlike the getString used in
			// postJSONArray.
			id = object.optString("_id");
			
			Log.d(TAG, "POST: " + uri);
			post.setEntity(new StringEntity(object.toString()));
			
			resp = mHttpClient.execute(post, localContext);
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
				String response = EntityUtils.toString(resp.getEntity());
				Log.d(TAG, response);
				remote = new JSONObject(response);
				remote.put("_id",id);
				objects.put(i, remote);
			} else {
				Log.e(TAG, "Server error in posting objects: " + resp.getStatusLine());
				if (resp.getEntity() != null)
					throw new IOException(EntityUtils.toString(resp.getEntity()));
				else
					throw new IOException();
			}
		}
		
		return objects;
	}
	
	/**
	 * Sends the object as the JSON body. Only a 200 reply counts as success; any other status
	 * throws an IOException carrying the error body when there is one.
	 */
	public static void putJSONObject(String uri, Account account,
			String authtoken, JSONObject object, Context context) throws ClientProtocolException, IOException, JSONException {
		Log.d(TAG, "PUT: " + uri);

		maybeCreateHttpClient(context);

		HttpContext localContext = new BasicHttpContext();

		localContext.setAttribute("username", account.name);
		localContext.setAttribute("password", authtoken);

		HttpPut put = new HttpPut(uri);
		
		put.setHeader(new BasicHeader("Content-Type", "application/json"));
		put.setEntity(new StringEntity(object.toString()));

		HttpResponse resp = mHttpClient.execute(put, localContext);
		if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			Log.e(TAG, "Server error in putting object: " + resp.getStatusLine());
			if (resp.getEntity() != null)
				throw new IOException(EntityUtils.toString(resp.getEntity()));
			else
				throw new IOException();
		}
		// Drains the success body so the shared client can reuse the connection.
		EntityUtils.consume(resp.getEntity());
	}

	/**
	 * Uses the same per-request credentials as the other calls. A 200 or a 404 reply returns
	 * normally; anything else throws an IOException.
	 */
	public static void delete(String uri, Account account,
			String authtoken, Context context) throws ClientProtocolException, IOException, JSONException {
		Log.d(TAG, "DELETE: " + uri);

		maybeCreateHttpClient(context);

		HttpContext localContext = new BasicHttpContext();

		localContext.setAttribute("username", account.name);
		localContext.setAttribute("password", authtoken);

		HttpDelete delete = new HttpDelete(uri);
		
		delete.setHeader(new BasicHeader("Content-Type", "application/json"));

		HttpResponse resp = mHttpClient.execute(delete, localContext);
		int statusCode = resp.getStatusLine().getStatusCode();
		// An already missing object counts as deleted
		if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_NOT_FOUND) {
			Log.e(TAG, "Server error in deleting object: " + resp.getStatusLine());
			if (resp.getEntity() != null)
				throw new IOException(EntityUtils.toString(resp.getEntity()));
			else
				throw new IOException();
		}
		EntityUtils.consume(resp.getEntity());
	}
}
