package com.handmark.mpp.data;

/**
 * Images of item enclosures kept in memory.
 */
public class EnclosureImageCache {
	private static EnclosureImageCache mInstance = null;

	public static synchronized EnclosureImageCache getInstance() {
		if (mInstance == null)
			mInstance = new EnclosureImageCache();
		return mInstance;
	}

	public void clear() { }
}
