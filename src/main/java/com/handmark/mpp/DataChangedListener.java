package com.handmark.mpp;

/**
 * Told by ItemsDataCache when the cached bookmarks or items change.
 */
public abstract class DataChangedListener {
	public abstract void onChanged();
}
