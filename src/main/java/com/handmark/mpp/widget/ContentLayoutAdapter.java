package com.handmark.mpp.widget;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The adapter of one content view: the items of one bookmark.
 */
public class ContentLayoutAdapter extends BaseAdapter {
	protected String mBookmarkId;

	public ContentLayoutAdapter(String bookmarkId) {
		mBookmarkId = bookmarkId;
	}

	public void initAdapter() { }
	public void onSaveInstanceState(Bundle outState) { }
	public void onRestoreInstanceState(Bundle state) { }
	public void onCheckStaleData() { }
	public String getItemsBookmark() { return mBookmarkId; }
	public String getContentId() { return mBookmarkId; }
	public void ToggleGroupItem(int position) { }
	public boolean onMenuItemSelected(MenuItem item, Object oItem) { return false; }
	public boolean refreshItemAdapter() { return false; }
	public int getCurrentItemPos() { return 0; }

	public int getCount() { return 0; }
	public Object getItem(int position) { return null; }
	public long getItemId(int position) { return position; }
	public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
