package com.handmark.mpp.data;

import com.handmark.mpp.DataChangedListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The items of each bookmark; tells its observers when MppRSS changed them.
 */
public class ItemsDataCache {
	private static ItemsDataCache mInstance = null;
	private final HashMap<String, BookmarkItem> mItems = new HashMap<String, BookmarkItem>();
	private final ArrayList<DataChangedListener> mObservers = new ArrayList<DataChangedListener>();

	public static synchronized ItemsDataCache getInstance() {
		if (mInstance == null)
			mInstance = new ItemsDataCache();
		return mInstance;
	}

	/** The bookmark's items, made empty the first time the bookmark is asked for. */
	public synchronized BookmarkItem getBookmarkItemById(String id) {
		BookmarkItem item = mItems.get(id);
		if (item == null) {
			item = new BookmarkItem(id);
			mItems.put(id, item);
		}
		return item;
	}

	public synchronized void registerDataSetObserver(DataChangedListener listener) {
		if (!mObservers.contains(listener))
			mObservers.add(listener);
	}

	public synchronized void unregisterDataSetObserver(DataChangedListener listener) {
		mObservers.remove(listener);
	}

	/** Tells each observer of the change, then starts counting structure changes anew. */
	public void notifyObservers() {
		ArrayList<DataChangedListener> observers;
		synchronized (this) {
			observers = new ArrayList<DataChangedListener>(mObservers);
		}
		for (DataChangedListener observer : observers)
			observer.onChanged();
		GroupDataCache.getInstance().resetNotifications();
	}

	/** Brings back the bookmark's saved items when it has none yet (its state at time zero). */
	public void addT0(String bookmarkId) {
		BookmarkItem item = getBookmarkItemById(bookmarkId);
		if (item.getItems().isEmpty())
			item.LoadBookmarkItem(true);
	}

	/** The first item of the upgrade bookmark, or null while it is not fetched. */
	public BaseItem getUpgradeItem() {
		return getBookmarkItemById(GroupDataCache.getInstance().getUpgradeBookmark().Id).getItem(0);
	}

	/** Saves every bookmark's items, for LoadBookmarkItem(true) in a later run. */
	public static void SaveToCache() {
		ArrayList<BookmarkItem> items;
		synchronized (getInstance()) {
			items = new ArrayList<BookmarkItem>(getInstance().mItems.values());
		}
		for (BookmarkItem item : items)
			item.save();
	}

	public void setTopBookmark(String id, boolean notify) {
		AppSettings.getInstance().setTopBookmark(id);
		if (notify)
			notifyObservers();
	}

	public void setTopTab(String id, boolean notify) {
		AppSettings.getInstance().setTopTab(id);
		if (notify)
			notifyObservers();
	}

	synchronized void clearLastUpdated() {
		for (BookmarkItem item : mItems.values())
			item.setLastUpdated(0);
	}
}
