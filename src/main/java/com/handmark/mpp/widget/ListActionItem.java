package com.handmark.mpp.widget;

/**
 * A row of a list that is not an item: a selector, title or header row.
 */
public class ListActionItem {
	public String BookmarkId;
	public String Id;
	public String Text;
	public int Value;

	public ListActionItem(String bookmarkId, String id, String text, int value) {
		BookmarkId = bookmarkId;
		Id = id;
		Text = text;
		Value = value;
	}
}
