/*
 * Queues content provider operations and applies them as one batch, either when the queue reaches
 * MAX_SIZE inside addOperation or when execute is called. Callers call execute at the end to apply
 * whatever is left below the threshold.
 */
package me.dorrorix.util;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

public class BatchOperation {
	private final String TAG = "BatchOperation";

	// Number of queued operations after which the batch is applied automatically
	private final static int MAX_SIZE = 50;

	/**
	 * Pending operations in the order they were added; emptied after each execute.
	 */
	ArrayList<ContentProviderOperation> mOperations;
	private final ContentResolver mResolver;
	// Only one of resolver and provider is set; execute() applies the batch through whichever is present
	private final ContentProviderClient mProvider;

	public BatchOperation(ContentProviderClient provider) {
		mResolver = null;
		mProvider = provider;
		mOperations = new ArrayList<ContentProviderOperation>();
	}

	public BatchOperation(ContentResolver resolver) {
		mResolver = resolver;
		mProvider = null;
		mOperations = new ArrayList<ContentProviderOperation>();
	}

	public int size() {
		return mOperations.size();
	}

	public void addOperation(ContentProviderOperation cpo) {
		mOperations.add(cpo);
		// With MAX_SIZE 50, the 50th add runs execute, which empties the list, so the size stays
		// below 50 between calls.
		if (this.size() >= MAX_SIZE) {
			execute();
		}
	}

	/**
	 * Returns at once on an empty queue. RemoteException and OperationApplicationException are
	 * caught without being rethrown, and the queue is cleared whether or not the apply succeeded.
	 */
	public void execute() {
		if (mOperations.size() == 0)
			return;
		try {
			if (mResolver != null)
				mResolver.applyBatch("me.dorrorix.provider", mOperations);
			if (mProvider != null)
				mProvider.applyBatch(mOperations);
		} catch (RemoteException e) {
		} catch (OperationApplicationException e) {
		}
		mOperations.clear();
	}
}
