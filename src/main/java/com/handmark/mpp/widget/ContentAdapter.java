package com.handmark.mpp.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.dev.R;

/**
 * Makes the screens of ContentViewGroup: one ContentListView for each group of a NavigatorAdapter,
 * with a HockeyStatsPlayerAdapter for hockey player stats and a ContentLayoutAdapter otherwise.
 */
public class ContentAdapter extends BaseAdapter {
	private final Activity mActivity;
	private final NavigatorAdapter mNavigator;

	public ContentAdapter(Activity activity, NavigatorAdapter navigatorAdapter) {
		mActivity = activity;
		mNavigator = navigatorAdapter;
	}

	/** The screen of the group, 0 when the group is not one of them. */
	public int getCategoryIndex(String bookmarkId) {
		return Math.max(0, mNavigator.indexOf(bookmarkId));
	}

	public void updateAvailableItems() {
		mNavigator.updateAvailableItems();
	}

	public void notifyOnChanged() {
		notifyDataSetChanged();
	}

	public int getCount() {
		return mNavigator.getCount();
	}

	public Object getItem(int position) {
		return mNavigator.getItem(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Bookmark bookmark = (Bookmark) getItem(position);
		ContentLayoutAdapter adapter;
		if (bookmark.ContentType.equals("sports-icehockey-stats-player"))
			adapter = new HockeyStatsPlayerAdapter(bookmark.Id, this, R.string.no_items);
		else
			adapter = new ContentLayoutAdapter(bookmark.Id);
		ContentListView list = new ContentListView(mActivity, adapter);
		mActivity.registerForContextMenu(list);
		adapter.initAdapter();
		return list;
	}
}
