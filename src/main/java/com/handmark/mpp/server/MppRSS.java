/*
 * Requests one bookmark's feed, then a SAX pass writes its contents into the shared bookmark and
 * item caches. run() lets the base class fetch and call ProcessResponse, which parses only a 200
 * with a body and tells the item observers after a successful parse. When fallback is asked for
 * and the status isn't 200, the saved items are loaded instead. parse is static, so any stream can
 * go through the same path, with structure deciding whether labels, children and fetch times are
 * written too.
 */
package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fetches the feed of a bookmark from content_server_url + id and fills GroupDataCache and
 * ItemsDataCache. A feed is a tree: &lt;feed id label&gt; holds &lt;bookmark id label type attribute&gt;
 * elements (nested, in order) and &lt;item id title link type&gt; elements with &lt;abstract&gt;,
 * &lt;story&gt; and &lt;content&gt; texts.
 */
public class MppRSS extends MppServerBase {
	private static final String TAG = "MppRSS";
	private final String mBookmarkId;
	private final boolean mFromCache;

	/**
	 * @param fromCache when the server can't be reached, load the bookmark's saved items instead
	 */
	public MppRSS(ISupportProgress iProgress, String bookmarkId, boolean fromCache) {
		super(iProgress);
		mBookmarkId = bookmarkId;
		mFromCache = fromCache;
	}

	@Override
	protected String ConstructURL() {
		try {
			// a feed the user added (AddAtomFeed) is known by its own address
			String url = mBookmarkId.matches("https?://.*") ? mBookmarkId
					: Configuration.getProperty("content_server_url") + URLEncoder.encode(mBookmarkId, "UTF-8");
			// The location lookup is skipped when no application context has been set.
			String location = Configuration.getApplicationContext() == null ? "" : AppSettings.getInstance().getLocation();
			return location.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + "location=" + URLEncoder.encode(location, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this is not reached in
			// practice.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void run() {
		super.run();
		// mResponseCode stays 0 when no response arrived, so unreachable servers and error
		// statuses both fall back to the saved items.
		if (mFromCache && mResponseCode != HttpURLConnection.HTTP_OK)
			ItemsDataCache.getInstance().getBookmarkItemById(mBookmarkId).LoadBookmarkItem(true);
	}

	@Override
	public boolean ProcessResponse() throws EOFException {
		if (mResponseCode != HttpURLConnection.HTTP_OK || data == null)
			return false;
		try {
			parse(new ByteArrayInputStream(data), mBookmarkId, true);
		} catch (Exception e) {
			Diagnostics.e(TAG, e);
			// Returning false makes the base class mark an error response; bookmarks whose
			// elements had already closed keep the items written for them.
			return false;
		}
		// notifyObservers also clears GroupDataCache's structure flag, so observers must read
		// isStructureModified during onChanged.
		ItemsDataCache.getInstance().notifyObservers();
		return true;
	}

	/**
	 * Reads a feed into the caches: each bookmark's items, and with structure its label and
	 * children, are replaced by the feed's.
	 */
	public static void parse(InputStream in, final String rootId, final boolean structure) throws Exception {
		final GroupDataCache groups = GroupDataCache.getInstance();
		final ItemsDataCache items = ItemsDataCache.getInstance();
		// One timestamp for the whole feed, so every bookmark in it gets the same last-updated
		// time.
		final long now = System.currentTimeMillis();
		DefaultHandler handler = new DefaultHandler() {
			// The three stacks move in step: each open feed or bookmark element has one id, one
			// list of child bookmarks and one list of items.
			final ArrayDeque<String> bookmarks = new ArrayDeque<String>();
			final ArrayDeque<ArrayList<Bookmark>> children = new ArrayDeque<ArrayList<Bookmark>>();
			final ArrayDeque<ArrayList<BaseItem>> stories = new ArrayDeque<ArrayList<BaseItem>>();
			BaseItem item;
			StringBuilder text = new StringBuilder();

			@Override
			public void startElement(String uri, String localName, String qName, Attributes atts) {
				// Reset at each start tag, so at an end tag the buffer holds only the text since
				// the latest start tag, which is the whole text of a leaf such as abstract.
				text.setLength(0);
				if (qName.equals("feed") || qName.equals("bookmark")) {
					// The root element always takes rootId, whatever its own attributes say.
					String id = qName.equals("feed") ? rootId : atts.getValue("id");
					Bookmark bookmark = new Bookmark(id, value(atts, "label"));
					bookmark.ContentType = value(atts, "type");
					bookmark.Attribute = value(atts, "attribute");
					// The new bookmark joins its parent's children before pushing its own frame;
					// the root has no parent.
					if (!children.isEmpty())
						children.peek().add(bookmark);
					if (structure)
						groups.putBookmark(bookmark);
					bookmarks.push(id);
					children.push(new ArrayList<Bookmark>());
					stories.push(new ArrayList<BaseItem>());
				} else if (qName.equals("item")) {
					// The item is held here and added to a list only when its end tag arrives.
					item = new BaseItem();
					item.Id = value(atts, "id");
					item.Title = value(atts, "title");
					item.Link = value(atts, "link");
					item.ContentType = value(atts, "type");
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				if (qName.equals("feed") || qName.equals("bookmark")) {
					// Popping mirrors the pushes in startElement, so the id, children and items
					// belong to the element now closing.
					String id = bookmarks.pop();
					ArrayList<Bookmark> childBookmarks = children.pop();
					if (structure)
						groups.setChildBookmarks(id, childBookmarks);
					BookmarkItem bookmarkItem = items.getBookmarkItemById(id);
					// Replaces the bookmark's items wholesale with those directly inside it; items
					// of nested bookmarks went to their own frames.
					bookmarkItem.setItems(stories.pop());
					if (structure)
						bookmarkItem.setLastUpdated(now);
				} else if (qName.equals("item")) {
					// Goes to the innermost open bookmark, so an item outside any feed or bookmark
					// element finds an empty stack and fails the parse.
					stories.peek().add(item);
				} else if (item != null && qName.equals("abstract")) {
					item.AbstractText = text.toString().trim();
				} else if (item != null && qName.equals("story")) {
					item.StoryText = text.toString().trim();
				} else if (item != null && qName.equals("content")) {
					item.Content = text.toString().trim();
				}
			}
		};
		// The default factory is not namespace-aware, so qName carries the plain tag names
		// compared above.
		SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
	}

	private static String value(Attributes atts, String name) {
		// Absent attributes come back null and are turned into "".
		String value = atts.getValue(name);
		return value == null ? "" : value;
	}

	@Override
	protected String TAG() {
		// The base class tags its network log lines with this.
		return TAG;
	}
}
