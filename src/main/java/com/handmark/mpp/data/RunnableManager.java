package com.handmark.mpp.data;

/**
 * Pending background requests, each tagged with the bookmark it works for. This app starts its
 * fetches on threads of their own and queues none here, so there is never one to remove.
 */
public class RunnableManager {
	private static RunnableManager mInstance = null;

	public static synchronized RunnableManager getInstance() {
		if (mInstance == null)
			mInstance = new RunnableManager();
		return mInstance;
	}

	public void removeRequestsWithTag(String tag) { }
}
