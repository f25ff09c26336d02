package com.handmark.mpp.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The bookmarks (groups) known so far and their children, in feed order, as MppRSS read them.
 */
public class GroupDataCache {
	private static GroupDataCache mInstance = null;
	private final HashMap<String, Bookmark> mBookmarks = new HashMap<String, Bookmark>();
	private final HashMap<String, ArrayList<String>> mChildren = new HashMap<String, ArrayList<String>>();
	private boolean mStructureModified = false;

	public static synchronized GroupDataCache getInstance() {
		if (mInstance == null)
			mInstance = new GroupDataCache();
		return mInstance;
	}

	public synchronized Bookmark getBookmarkById(String id) {
		return mBookmarks.get(id);
	}

	public synchronized ArrayList<Bookmark> getChildBookmarks(String id) {
		ArrayList<Bookmark> children = new ArrayList<Bookmark>();
		ArrayList<String> ids = mChildren.get(id);
		if (ids != null)
			for (String childId : ids)
				children.add(mBookmarks.get(childId));
		return children;
	}

	public synchronized void putBookmark(Bookmark bookmark) {
		Bookmark old = mBookmarks.put(bookmark.Id, bookmark);
		if (old == null || !old.Label.equals(bookmark.Label))
			mStructureModified = true;
	}

	public synchronized void setChildBookmarks(String id, ArrayList<Bookmark> children) {
		ArrayList<String> ids = new ArrayList<String>();
		for (Bookmark child : children)
			ids.add(child.Id);
		if (!ids.equals(mChildren.put(id, ids)))
			mStructureModified = true;
	}

	public boolean isIgnoreDefaltsSet() {
		return false;
	}

	/** True when bookmarks were added or renamed, or children changed, since resetNotifications. */
	public synchronized boolean isStructureModified() {
		return mStructureModified;
	}

	public synchronized void resetNotifications() {
		mStructureModified = false;
	}

	/** Forgets when each bookmark was fetched, so that all are fetched again. */
	public void clearTokens() {
		ItemsDataCache.getInstance().clearLastUpdated();
	}

	/** The bookmark whose first item describes an upgrade ("upgrade_bookmark" in the settings). */
	public synchronized Bookmark getUpgradeBookmark() {
		String id = Configuration.getProperty("upgrade_bookmark");
		Bookmark bookmark = mBookmarks.get(id);
		return bookmark != null ? bookmark : new Bookmark(id, "");
	}
}
