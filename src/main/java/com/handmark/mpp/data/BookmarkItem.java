package com.handmark.mpp.data;

import android.content.Context;
import android.util.Xml;

import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppRSS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * The items of one bookmark and when they were last fetched; saved as a feed file of its own.
 */
public class BookmarkItem {
	private static final String TAG = "BookmarkItem";
	public final String BookmarkId;
	private ArrayList<BaseItem> mItems = new ArrayList<BaseItem>();
	private long mLastUpdated = 0;

	public BookmarkItem(String bookmarkId) {
		BookmarkId = bookmarkId;
	}

	public synchronized ArrayList<BaseItem> getItems() {
		return mItems;
	}

	/** Replaces the items, keeping the read state of those with the same id. */
	public synchronized void setItems(ArrayList<BaseItem> items) {
		for (BaseItem item : items)
			for (BaseItem old : mItems)
				if (old.Id.length() > 0 && old.Id.equals(item.Id))
					item.setStoryRead(old.isStoryRead());
		mItems = items;
	}

	public synchronized BaseItem getItem(int index) {
		return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
	}

	public long getLastUpdated() { return mLastUpdated; }
	public void setLastUpdated(long time) { mLastUpdated = time; }

	private File file() {
		Context context = Configuration.getApplicationContext();
		return new File(context.getFilesDir(), "items_" + BookmarkId.replaceAll("[^A-Za-z0-9_-]", "_") + ".xml");
	}

	/** Loads the items saved by ItemsDataCache.SaveToCache (fromCache), when there are any. */
	public void LoadBookmarkItem(boolean fromCache) {
		File file = file();
		if (!fromCache || !file.exists())
			return;
		try (FileInputStream in = new FileInputStream(file)) {
			MppRSS.parse(in, BookmarkId, false);
		} catch (Exception e) {
			Diagnostics.e(TAG, e);
		}
	}

	synchronized void save() {
		// with no items left (saved items all taken out), no file is left to load them again
		if (mItems.isEmpty()) {
			file().delete();
			return;
		}
		try (FileOutputStream out = new FileOutputStream(file())) {
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", true);
			xml.startTag(null, "feed");
			for (BaseItem item : mItems) {
				xml.startTag(null, "item").attribute(null, "id", item.Id).attribute(null, "title", item.Title)
						.attribute(null, "link", item.Link).attribute(null, "type", item.ContentType);
				xml.startTag(null, "abstract").text(item.AbstractText).endTag(null, "abstract");
				xml.startTag(null, "story").text(item.StoryText).endTag(null, "story");
				xml.startTag(null, "content").text(item.Content).endTag(null, "content");
				xml.endTag(null, "item");
			}
			xml.endTag(null, "feed");
			xml.endDocument();
		} catch (Exception e) {
			Diagnostics.e(TAG, e);
		}
	}
}
