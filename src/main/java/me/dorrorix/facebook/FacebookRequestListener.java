/*
 * Base graph-request listener whose failure callbacks write the exception to the debug log and
 * otherwise ignore it. Subclasses only need to supply onComplete.
 */
package me.dorrorix.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * The base request listener for logging and ignoring errors.
 *
 */
public abstract class FacebookRequestListener implements AsyncFacebookRunner.RequestListener {
    /**
     * Uses this base class's name even when a subclass is the listener, so all request failures
     * log under one tag.
     */
    private static final String TAG = FacebookRequestListener.class.getSimpleName();
    
    public void onIOException(IOException e, Object state) {
        Log.d(TAG, "IOException", e);
    }

    public void onFileNotFoundException(FileNotFoundException e, Object state) {
        Log.d(TAG, "FileNotFoundException", e);
    }

    public void onMalformedURLException(MalformedURLException e,
            Object state) {
        Log.d(TAG, "MalformedURLException", e);
    }

    public void onFacebookError(FacebookError e, Object state) {
        Log.d(TAG, "FacebookError", e);
    }
}
