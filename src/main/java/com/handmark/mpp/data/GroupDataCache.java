package com.handmark.mpp.data;

import java.util.ArrayList;

/**
 * The bookmarks (groups) known so far and their children, in feed order.
 */
public class GroupDataCache {
	private static GroupDataCache mInstance = null;

	public static synchronized GroupDataCache getInstance() {
		if (mInstance == null)
			mInstance = new GroupDataCache();
		return mInstance;
	}

	public Bookmark getBookmarkById(String id) { return null; }
	public ArrayList<Bookmark> getChildBookmarks(String id) { return new ArrayList<Bookmark>(); }
	public boolean isIgnoreDefaltsSet() { return false; }
	public boolean isStructureModified() { return false; }
	public void resetNotifications() { }
	public void clearTokens() { }
	public Bookmark getUpgradeBookmark() { return null; }
}
