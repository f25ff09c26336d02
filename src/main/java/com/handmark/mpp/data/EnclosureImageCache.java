package com.handmark.mpp.data;

/**
 * Images of item enclosures kept in memory. The feeds of this app carry no enclosures, so the
 * cache stays empty and clearing it has nothing to drop.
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
