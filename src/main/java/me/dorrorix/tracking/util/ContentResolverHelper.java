/*
 * Process-wide singleton that queues ContentProviderOperations and applies them in batches to the
 * tracking provider authority.
 */
package me.dorrorix.tracking.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

public class ContentResolverHelper {	
	private static ContentResolverHelper _instance;	
	private final ContentResolver mContentResolver;
	private final ArrayList<ContentProviderOperation> mOperations;
	private static final int MAX_SIZE = 40;
	
	private ContentResolverHelper(ContentResolver contentResolver) {
		mContentResolver = contentResolver;
		mOperations = new ArrayList<ContentProviderOperation>();
	}

	/**
	 * Only the first call's resolver is kept and later arguments are ignored; the no-argument
	 * getInstance returns null until this has run.
	 */
	public static ContentResolverHelper getInstance(ContentResolver contentResolver) {
		if(_instance == null)
			_instance = new ContentResolverHelper(contentResolver);
		return _instance;
	}

	public static ContentResolverHelper getInstance() {
		return _instance;
	}
	
	/**
	 * Flushes once the queue passes MAX_SIZE, that is on the 41st operation; call applyBatch to
	 * flush a shorter queue.
	 */
	public void addOperation(ContentProviderOperation operation) {
		mOperations.add(operation);
		if(mOperations.size() > MAX_SIZE)
			applyBatch();
	}
	
	public void applyBatch() {
		try {
			mContentResolver.applyBatch("me.dorrorix.tracking.provider", mOperations);
			// The queue is cleared only after a successful apply; on failure the operations stay
			// queued and are sent again with the next batch.
			mOperations.clear();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
}
