package com.handmark.mpp.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.GroupDataCache;

import java.util.ArrayList;

/**
 * The groups that a navigator offers: the child bookmarks of its tab, or (single) the tab bookmark
 * alone. Each view is the group's label.
 */
public class NavigatorAdapter extends BaseAdapter {
	private String mTabId;
	private final boolean mSingle;
	private ArrayList<Bookmark> mGroups = new ArrayList<Bookmark>();

	public NavigatorAdapter(String tabId, boolean single) {
		mTabId = tabId;
		mSingle = single;
		updateAvailableItems();
	}

	public String getTabId() {
		return mTabId;
	}

	public void setTabId(String tabId) {
		mTabId = tabId;
		updateAvailableItems();
	}

	/** Reads the groups again from GroupDataCache. */
	public void updateAvailableItems() {
		if (mSingle) {
			Bookmark bookmark = GroupDataCache.getInstance().getBookmarkById(mTabId);
			mGroups = new ArrayList<Bookmark>();
			mGroups.add(bookmark != null ? bookmark : new Bookmark(mTabId, ""));
		} else {
			mGroups = GroupDataCache.getInstance().getChildBookmarks(mTabId);
		}
		notifyDataSetChanged();
	}

	/** The position of the group, -1 when it is not one of them. */
	public int indexOf(String bookmarkId) {
		for (int i = 0; i < mGroups.size(); i++)
			if (mGroups.get(i).Id.equals(bookmarkId))
				return i;
		return -1;
	}

	public int getCount() {
		return mGroups.size();
	}

	public Object getItem(int position) {
		return mGroups.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		view.setText(mGroups.get(position).Label);
		view.setTextSize(16);
		view.setGravity(Gravity.CENTER);
		view.setPadding(12, 24, 12, 24);
		return view;
	}
}
