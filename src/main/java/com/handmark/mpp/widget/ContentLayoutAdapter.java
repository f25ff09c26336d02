package com.handmark.mpp.widget;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.mpp.BaseItemListActivity;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.dev.R;

import java.util.ArrayList;

/**
 * The adapter of one screen: the items of one bookmark, a row each with title and abstract (bold
 * while unread). A tap marks the item read and opens or closes its story under it.
 */
public class ContentLayoutAdapter extends BaseAdapter {
	/** Items fetched longer ago than this are fetched again by onCheckStaleData. */
	public static final long STALE_TIME = 15 * 60 * 1000;

	protected String mBookmarkId;
	protected ListView mList = null;
	private ArrayList<BaseItem> mStories = new ArrayList<BaseItem>();
	private int mOpenPosition = -1;

	public ContentLayoutAdapter(String bookmarkId) {
		mBookmarkId = bookmarkId;
	}

	/** Reads the bookmark's items from ItemsDataCache. */
	public void initAdapter() {
		mStories = new ArrayList<BaseItem>(ItemsDataCache.getInstance().getBookmarkItemById(mBookmarkId).getItems());
		notifyDataSetChanged();
	}

	/** Reads the items again; true when they are not the ones shown. */
	public boolean refreshItemAdapter() {
		ArrayList<BaseItem> items = ItemsDataCache.getInstance().getBookmarkItemById(mBookmarkId).getItems();
		if (items.equals(mStories))
			return false;
		mStories = new ArrayList<BaseItem>(items);
		return true;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("content_open", mOpenPosition);
		outState.putInt("content_top", mList.getFirstVisiblePosition());
	}

	public void onRestoreInstanceState(Bundle state) {
		mOpenPosition = state.getInt("content_open", -1);
		notifyDataSetChanged();
		final int top = state.getInt("content_top");
		// after the list's first layout, which would start it at its top
		mList.post(new Runnable() {
			public void run() {
				mList.setSelection(top);
			}
		});
	}

	/** Fetches the items through the activity when they are stale or were never fetched. */
	public void onCheckStaleData() {
		long updated = ItemsDataCache.getInstance().getBookmarkItemById(mBookmarkId).getLastUpdated();
		if (System.currentTimeMillis() - updated > STALE_TIME)
			((BaseItemListActivity) mList.getContext()).getMoreStories(mBookmarkId);
	}

	public String getItemsBookmark() {
		return mBookmarkId;
	}

	public String getContentId() {
		return mBookmarkId;
	}

	/** Opens the story of the row, or closes it when it is open. */
	public void ToggleGroupItem(int position) {
		mOpenPosition = mOpenPosition == position ? -1 : position;
		notifyDataSetChanged();
	}

	void onItemClick(int position) {
		Object item = getItem(position);
		if (item instanceof BaseItem) {
			((BaseItem) item).setStoryRead(true);
			ToggleGroupItem(position);
		}
	}

	public boolean onMenuItemSelected(MenuItem item, Object oItem) {
		return false;
	}

	/** The row whose story is open, -1 when none. */
	public int getCurrentItemPos() {
		return mOpenPosition;
	}

	public int getCount() {
		return mStories.size();
	}

	public Object getItem(int position) {
		return position >= 0 && position < mStories.size() ? mStories.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(R.layout.content_item, parent, false);
		BaseItem item = mStories.get(position);
		TextView title = (TextView) view.findViewById(R.id.item_title);
		title.setText(item.Title);
		title.setTypeface(null, item.isStoryRead() ? Typeface.NORMAL : Typeface.BOLD);
		title.setTextColor(item.isStoryRead() ? 0xFF777777 : 0xFF2B1B4F);
		((TextView) view.findViewById(R.id.item_abstract)).setText(item.getAbstractText());
		TextView story = (TextView) view.findViewById(R.id.item_story);
		story.setText(item.getStoryText());
		story.setVisibility(position == mOpenPosition ? View.VISIBLE : View.GONE);
		return view;
	}
}
