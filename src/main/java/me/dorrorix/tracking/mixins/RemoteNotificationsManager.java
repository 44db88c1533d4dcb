package me.dorrorix.tracking.mixins;

import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Relays status codes to bound clients through Messengers, messages sent with no clients are kept
 * and replayed.
 */
public class RemoteNotificationsManager {
    public static final int MSG_REGISTER_CLIENT = 0;
    public static final int MSG_UNREGISTER_CLIENT = 1;
    public static final int MSG_GPS_DISABLED = 2;
    public static final int MSG_GPS_ENABLED = 3;
    public static final int MSG_BATTERY_LOW = 4;
    public static final int MSG_BATTERY_OK = 5;
    
    /** Keeps track of all current registered clients. */
    private final ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    /** Messages queued while no client is registered; replayed to the next registered client. */
    private final ArrayList<Integer> mMsgQueue = new ArrayList<Integer>();
    /** Target we publish for clients to send messages to IncomingHandler. */
    private final Messenger mMessenger = new Messenger(new IncomingHandler());

    /**
     * Handler of incoming messages from clients.
     */
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    mClients.add(msg.replyTo);
                    // The queue is emptied before replay, so only this client receives the queued
                    // codes.
                    ArrayList<Integer> queued = new ArrayList<Integer>(mMsgQueue);
                    mMsgQueue.clear();
                    for (Integer m : queued) {
                    	sendMessageToClients(m);
                    }
                    break;
                case MSG_UNREGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
    
    public void sendMessageToClients(int msg) {
        if (mClients.size() == 0) {
        	// Appended at the end, so replay runs from oldest to newest.
        	mMsgQueue.add(msg);
        } else {
	        for (int i = mClients.size() - 1; i >= 0; i--) {
	            try {
	                // Only the what field carries the code, both arguments are always 0.
	                mClients.get(i).send(Message.obtain(null, msg, 0, 0));
	            } catch (RemoteException e) {
	                // The client is dead.  Remove it from the list;
	                // we are going through the list from back to front
	                // so this is safe to do inside the loop.
	                mClients.remove(i);
	            }
	        }
        }
    }
    
    /**
     * When binding to the service, we return an interface to our messenger
     * for sending messages to the service.
     */
    public IBinder getBinder() {
        return mMessenger.getBinder();
    }
}
