/*
 * Sub-screen of the content list, opened on one bookmark. The bookmark id and a sub-navigator flag
 * are read from the launching intent before base setup, and the id then serves as the default
 * bookmark. On start it may first open a movie theater search dialog. On a group change it moves
 * the content pager to that category, logs the view, stores the top bookmark and triggers a
 * stale-data check. Back sets the interstitial-ad flag, and sports score bookmarks hide the ad
 * close button.
 */
package com.handmark.mpp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.handmark.express.movies.MovieSearchController;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.EventLog;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.widget.ContentLayoutAdapter;
import com.handmark.mpp.widget.IContentLayout;

public class ContentSubActivity extends ContentListActivity {
	
	private static final String TAG = "ContentSubActivity";
	
	private String mBookmarkId = "";
	private boolean mSubNavigator = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Both extras are read before super.onCreate, so the fields already hold the intent's
		// values for any call made during base setup.
		mBookmarkId = getIntent().getStringExtra("BOOKMARKID");
		
		// Defaults to true when the extra is absent.
		mSubNavigator = getIntent().getBooleanExtra("SUBNAVIGATOR", true);	
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		Bookmark bItem = GroupDataCache.getInstance().getBookmarkById(mBookmarkId);		
		// The movie search dialog (request MOVIES_UPDATEDATA) opens only on the first entry into a
		// MOVIES bookmark. The flag is cleared right after launch so it does not open again.
		if(bItem != null && bItem.Label.equals("MOVIES") && AppSettings.getInstance().isFirstEntryMovies()){
			Intent intent = new Intent(this, GenericDialog.class);
			intent.putExtra("LAYOUT_ID", R.layout.movie_search);
			intent.putExtra("ExtraSearchType", MovieSearchController.SearchType.TheaterSearch.ordinal());
			intent.putExtra("BOOKMARKID", mBookmarkId);			
			intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.express.movies.MovieSearchController");
			startActivityForResult(intent, MOVIES_UPDATEDATA);
			AppSettings.getInstance().setFirstEntryMovies(false);
		}		
		super.onStart();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sets the interstitial-ad flag, and the base key handling then runs as usual.
			mShowInterstitialAd = true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected boolean isSubNavigator() {
		return mSubNavigator;
	}

	protected String getDefaultBookmark(Intent intent) {
		return mBookmarkId; 
	}
	
	/**
	 * Does nothing while mSettings is null. An empty groupId is replaced by the adapter's content
	 * id before the bookmark lookup, but the screen index above is computed from the original
	 * value.
	 */
	public void onGroupChanged(String groupId) {
		if( Diagnostics.getInstance().isEnabled(4) ) {
			Diagnostics.d(TAG, "onGroupChanged " + groupId);
		}

		if( mSettings != null ) {
	    	int contentScreen = 0;
	    	if( mContentAdapter != null ) {
	    		// Maps the group to a screen of the content pager; screen 0 is used when there is
	    		// no adapter.
	    		contentScreen = mContentAdapter.getCategoryIndex(groupId);
	    	}
	    	if( mContentLayout != null ) {
	    		mContentLayout.setCurrentScreen(contentScreen);
	    	}

    		IContentLayout layout = getContentView();
			if( layout != null ) {
				ContentLayoutAdapter adapter = layout.getAdapter();
				if( adapter != null ) {
					if( groupId.length() == 0 ) {
						groupId = adapter.getContentId();
					}
				}
			}
			Bookmark b = GroupDataCache.getInstance().getBookmarkById(groupId);
			if( b != null ) {
				EventLog.trackEvent(channel_view, b.Label);
			}
			AppSettings.getInstance().setTopBookmark(groupId);
			ItemsDataCache.getInstance().addT0(groupId);
			onCheckStaleData();
		}
    }
	
	@Override
	public boolean showAdCloseButton() {
		// A sports score bookmark on the top tab never shows a close button. Any other tab, or an
		// unknown one, follows the configuration setting.
		String bookmarkId = AppSettings.getInstance().getTopTab();
		if(bookmarkId != null) {
			Bookmark bItem = GroupDataCache.getInstance().getBookmarkById(bookmarkId);		
			if(bItem != null && bItem.isSportsScore()){
				return false;
			}
		}
		return Configuration.ads_show_close_button_list();
	}
}
