/*
 * Lifecycle contract for a Handler provider: create, destroy, read the Handler, and set an
 * initialization callback.
 */
package me.dorrorix.tracking.mixins;

import android.os.Handler;

public interface IThreadedHandler {
	void onCreate();
	void onDestroy();
	
	Handler getHandler();
	void setCallback(ThreadedHandler.IThreadedHandlerCallback parent);
}
