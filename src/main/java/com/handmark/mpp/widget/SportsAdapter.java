package com.handmark.mpp.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.handmark.mpp.data.BookmarkItem;

import java.util.ArrayList;

/**
 * A sports list: a selector row over buckets of rows.
 */
public class SportsAdapter extends ContentLayoutAdapter {
	protected ArrayList<DateBucket> mBuckets = null;
	protected ArrayList<Object> mItems = new ArrayList<Object>();
	protected BookmarkItem mItemsCache = null;
	protected int mDatePosition = -1;
	protected int mFirstContentItemIndex = 0;
	protected int mContentItemCount = 0;
	protected int mDateSelector = 0;

	public SportsAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId, int flags) {
		super(bookmarkId);
	}

	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds) { }
	protected void onEmptyBookmarkItem() { }

	@Override
	public int getCount() { return mItems.size(); }

	@Override
	public Object getItem(int position) { return position < mItems.size() ? mItems.get(position) : null; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
