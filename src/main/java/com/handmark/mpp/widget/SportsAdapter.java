/*
 * Shows a list whose first row is a bar of buttons, one per DateBucket, above the items of the
 * chosen bucket. Subclasses fill mBuckets and mItems in updateAvailableItems, which initAdapter
 * and refreshItemAdapter call. A button click calls selectBucket, which rebuilds mItems and
 * redraws the list. getView builds every row anew: the button bar for the ActionDateSelector item,
 * otherwise a padded TextView, bold for ActionGroupHeader.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.ItemsDataCache;

import java.util.ArrayList;

/**
 * A sports list: a selector row with a button per bucket over the rows of the chosen bucket.
 * Subclasses fill mBuckets and mItems in updateAvailableItems; this draws the selector row, the
 * title rows ("ActionGroupHeader") and the text shown when there is nothing.
 */
public class SportsAdapter extends ContentLayoutAdapter {
	/**
	 * Must be set before the selector row is drawn or a bucket is selected.
	 */
	protected ArrayList<DateBucket> mBuckets = null;
	protected ArrayList<Object> mItems = new ArrayList<Object>();
	protected BookmarkItem mItemsCache = null;
	/**
	 * -1 until selectBucket runs, so every button starts enabled.
	 */
	protected int mDatePosition = -1;
	protected int mFirstContentItemIndex = 0;
	protected int mContentItemCount = 0;
	protected int mDateSelector = 0;
	private final int mNoItemsStringId;

	public SportsAdapter(String bookmarkId, BaseAdapter parent, int noItemsStringId, int flags) {
		super(bookmarkId);
		mNoItemsStringId = noItemsStringId;
		mItemsCache = ItemsDataCache.getInstance().getBookmarkItemById(bookmarkId);
	}

	public void updateAvailableItems(boolean bRefreshData, boolean bInsertAds) { }

	/** Adds the row that says there is nothing to show. */
	protected void onEmptyBookmarkItem() {
		// getView shows this row as plain text, since its Id is neither the selector nor a header.
		mItems.add(new ListActionItem(mBookmarkId, "ActionEmpty",
				Configuration.getApplicationContext().getString(mNoItemsStringId), -1));
	}

	@Override
	public void initAdapter() {
		// The rows exist before super.initAdapter runs.
		updateAvailableItems(true, false);
		super.initAdapter();
	}

	@Override
	public boolean refreshItemAdapter() {
		// The rows are rebuilt only when the base refresh succeeds; a false from it is passed on
		// unchanged.
		if (!super.refreshItemAdapter())
			return false;
		updateAvailableItems(true, false);
		return true;
	}

	/** Shows the bucket's rows under the selector row. */
	public void selectBucket(int position) {
		mDatePosition = position;
		// Keeps index 0, the selector row, so mItems must not be empty here; rows [selector, a, b]
		// with bucket items [c] become [selector, c].
		Object selector = mItems.get(0);
		mItems.clear();
		mItems.add(selector);
		mItems.addAll(mBuckets.get(position).Items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() { return mItems.size(); }

	@Override
	public Object getItem(int position) { return position < mItems.size() ? mItems.get(position) : null; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		Object item = getItem(position);
		if (item instanceof ListActionItem && ((ListActionItem) item).Id.equals("ActionDateSelector")) {
			LinearLayout row = new LinearLayout(context);
			for (int i = 0; i < mBuckets.size(); i++) {
				// A final copy per iteration gives each click listener its own bucket index.
				final int bucket = i;
				Button button = new Button(context);
				button.setText(mBuckets.get(i).Title);
				// The button of the shown bucket is disabled, so it can't be reselected.
				button.setEnabled(i != mDatePosition);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						selectBucket(bucket);
					}
				});
				// Width 0 with weight 1 shares the row evenly: with three buckets, each button
				// gets a third.
				row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			return row;
		}
		TextView text = new TextView(context);
		text.setPadding(8, 16, 8, 8);
		if (item instanceof ListActionItem) {
			text.setText(((ListActionItem) item).Text);
			if (((ListActionItem) item).Id.equals("ActionGroupHeader"))
				text.setTypeface(null, Typeface.BOLD);
		}
		return text;
	}
}
