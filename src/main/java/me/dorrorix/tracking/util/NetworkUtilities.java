/*
 * Uploads CSV dump files to a server as one multipart POST, using a shared Apache HTTP client.
 * maybeCreateHttpClient builds the client once, with 30-second timeouts and an interceptor that
 * adds a Basic Authorization header taken from per-request context attributes. uploadFiles stores
 * the credentials in a fresh HttpContext, builds the multipart body in memory and executes it. It
 * then maps the status code to success, UnauthorizedException or IOException.
 */
package me.dorrorix.tracking.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.List;

import me.dorrorix.util.TimeHelper;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class NetworkUtilities {
    private static final String TAG = "NetworkUtilities";

    public static final int REGISTRATION_TIMEOUT = 30 * 1000; // ms

    /**
     * Created lazily on first use and reused by every later upload.
     */
    private static AbstractHttpClient mHttpClient;

    public static final String PARAM_USERNAME = "username";

    public static final String PARAM_PASSWORD = "password";

    public static final String PARAM_UPDATED = "timestamp";

    public static final String PATH_TRACKING_DUMPS = "tracking_dumps";

    public static void maybeCreateHttpClient(final Context context) {
        if (mHttpClient == null) {
            mHttpClient = new HttpClient(context);
            final HttpParams params = mHttpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, REGISTRATION_TIMEOUT);
            ConnManagerParams.setTimeout(params, REGISTRATION_TIMEOUT);
            // Runs first on every request, at index 0, and sends credentials up front instead of
            // waiting for a 401 challenge. It reads them from the HttpContext passed to execute,
            // so every request needs a context holding PARAM_USERNAME and PARAM_PASSWORD, as
            // uploadFiles provides.
            HttpRequestInterceptor preemptiveAuth = new HttpRequestInterceptor() {
                public void process(final HttpRequest request, final HttpContext httpContext) 
                        throws HttpException, IOException {
                    UsernamePasswordCredentials ucreds = 
                            new UsernamePasswordCredentials((String) httpContext.getAttribute(PARAM_USERNAME), 
                            (String) httpContext.getAttribute(PARAM_PASSWORD));
                    request.addHeader(new BasicScheme().authenticate(ucreds, request));
                }
            };
            
            mHttpClient.addRequestInterceptor(
                    preemptiveAuth,
                    0
            );
        }
    }

    public static void uploadFiles(String uri, final List<Uri> fileList, final Context context, String comment, String email, String pass) 
            throws ClientProtocolException, IOException, UnauthorizedException {
        final HttpContext localContext = new BasicHttpContext();
        localContext.setAttribute(PARAM_USERNAME, email);
        localContext.setAttribute(PARAM_PASSWORD, pass);
        maybeCreateHttpClient(context);
        
        final HttpPost post = new HttpPost(uri);
        post.addHeader("Accept", "application/json");
        // The body is sent as a plain ByteArrayEntity, which carries no multipart type, so this
        // header supplies the boundary and must match the one given to MultipartEntity.
        post.addHeader("Content-Type", "multipart/form-data; boundary=---------------------------2995119424827");
        
        MultipartEntity entity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE,
                "---------------------------2995119424827",
                Charset.forName("UTF-8"));
        
        for(Uri fu : fileList) {
            File f = new File(URI.create(fu.toString()));
            final ContentBody cbFile = new FileBody(f, "text/csv");
            // The part name is the text between the first and second dots of the file name:
            // 1.wifi_scan_action.csv becomes tracking_dump[wifi_scan_action]. A name without a dot
            // throws ArrayIndexOutOfBoundsException.
            String name = cbFile.getFilename().split("\\.")[1];
            entity.addPart("tracking_dump[" + name + "]", cbFile);
        }
        
        entity.addPart("tracking_dump[timestamp]", new StringBody(String.valueOf(TimeHelper.currentTimeMillis())));
        entity.addPart("tracking_dump[description]", new StringBody(comment, Charset.forName("UTF-8")));
        entity.addPart("tracking_dump[device]", new StringBody(Build.BRAND + "," + Build.DEVICE + "," + Build.MANUFACTURER));
        
        // Serializing to a byte array holds every file in memory at once.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        entity.writeTo(stream);
        
        post.setEntity(new ByteArrayEntity(stream.toByteArray()));
        final HttpResponse resp = mHttpClient.execute(post, localContext);
        // Consuming the entity releases the connection before the status is checked.
        EntityUtils.consume(resp.getEntity());
        if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
            throw new UnauthorizedException();
        } 
        // Only 201 Created counts as success; 200 or any other code raises a plain IOException.
        if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_CREATED) {
            throw new IOException();
        }
    }
}
