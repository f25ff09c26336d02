package com.handmark.mpp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.handmark.mpp.GroupChanged;
import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.server.MppRSS;

import java.util.ArrayList;

/**
 * Shows the groups of the tab bookmark (the children of root_bookmark here) as a bar of labels and
 * reports the user's choice through GroupChanged. A sub-navigator with a default bookmark offers
 * that bookmark alone. Bookmarks not yet known are fetched through MppRSS by the staleness check.
 */
public class NavigatorLayout extends LinearLayout {
	private final ArrayList<GroupChanged> mListeners = new ArrayList<GroupChanged>();
	protected NavigatorAdapter mAdapter = null;
	protected boolean mSubNavigator = false;
	protected String mDefaultBookmark = "";
	private boolean mIgnoreDefaults = false;
	protected String mGroupId = "";
	private LinearLayout mGroupBar = null;
	private Thread mFetch = null;

	public NavigatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState, boolean subNavigator, String defaultBookmark) {
		mSubNavigator = subNavigator;
		// ContentSubActivity passes null when started without BOOKMARKID
		mDefaultBookmark = defaultBookmark == null ? "" : defaultBookmark;
		boolean single = subNavigator && mDefaultBookmark.length() > 0;
		mAdapter = new NavigatorAdapter(single ? mDefaultBookmark : getTabBookmarkId(), single);
		if (!subNavigator) {
			ItemsDataCache.getInstance().setTopTab(mAdapter.getTabId(), false);
			if (!mIgnoreDefaults && mDefaultBookmark.length() > 0)
				ItemsDataCache.getInstance().setTopBookmark(mDefaultBookmark, false);
		}
		if (mGroupBar == null) {
			mGroupBar = new LinearLayout(getContext());
			addView(mGroupBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		updateGroupBar();
	}

	/** After recreation the stored top bookmark is kept instead of the default bookmark. */
	public void ignoreDefaultAttributes() {
		mIgnoreDefaults = true;
	}

	public void addNotifyListener(GroupChanged listener) {
		mListeners.add(listener);
	}

	public void onStart() { }
	public void onResume() { }
	public void onPause() { }
	public void onSaveInstanceState(Bundle outState) { }
	public void onRestoreInstanceState(Bundle state) { }

	/** Fetches the bookmark the groups come from while GroupDataCache does not know it. */
	public void onHandleCheckStaleData() {
		String id = mSubNavigator && mDefaultBookmark.length() > 0 ? mDefaultBookmark : getRootBookmarkId();
		if (GroupDataCache.getInstance().getBookmarkById(id) == null && (mFetch == null || !mFetch.isAlive())) {
			mFetch = new Thread(new MppRSS((ISupportProgress) getContext(), id, true));
			mFetch.start();
		}
	}

	public Dialog onCreateDialog(int id) { return null; }
	public boolean onPrepareDialog(int id, Dialog dialog) { return false; }

	public NavigatorAdapter getAdapter() {
		return mAdapter;
	}

	/** Selects the group, or the first one when it is not among them, and stores it as top bookmark. */
	public void initializeTopGroup(String bookmarkId) {
		int index = mAdapter.indexOf(bookmarkId);
		mGroupId = mAdapter.getCount() == 0 ? "" : ((Bookmark) mAdapter.getItem(Math.max(0, index))).Id;
		if (!mSubNavigator && mGroupId.length() > 0 && index < 0)
			ItemsDataCache.getInstance().setTopBookmark(mGroupId, false);
		updateGroupBar();
	}

	/** Selects the group and tells the listeners. */
	public void setTopGroup(String groupId) {
		mGroupId = groupId;
		updateGroupBar();
		for (GroupChanged listener : mListeners)
			listener.onGroupChanged(groupId);
	}

	/** Shows the groups of the tab getTabBookmarkId now names, tells the listeners and selects the first. */
	public void reloadTab() {
		mAdapter.setTabId(getTabBookmarkId());
		for (GroupChanged listener : mListeners)
			listener.onTabChanged(mAdapter.getTabId());
		setTopGroup(mAdapter.getCount() > 0 ? ((Bookmark) mAdapter.getItem(0)).Id : "");
	}

	public boolean onIsNavButtonEnabled(int navButtonId, View contentview) { return false; }
	public boolean onBackKeyPressed() { return false; }

	protected String getRootBookmarkId() {
		return Configuration.getProperty("root_bookmark");
	}

	/** The bookmark whose children are the groups. */
	protected String getTabBookmarkId() {
		return getRootBookmarkId();
	}

	private void updateGroupBar() {
		mGroupBar.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final String id = ((Bookmark) mAdapter.getItem(i)).Id;
			View view = mAdapter.getView(i, null, mGroupBar);
			view.setBackgroundColor(id.equals(mGroupId) ? 0xFFD8CCF2 : 0);
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setTopGroup(id);
				}
			});
			mGroupBar.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
