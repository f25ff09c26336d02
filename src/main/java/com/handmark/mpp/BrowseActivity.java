/*
 * Fills the list with the group bookmarks that GroupDataCache holds under the top tab id saved in
 * AppSettings. Each row shows a bookmark's label through its toString, and a click passes that
 * bookmark's Id to ContentSubActivity as BOOKMARKID.
 */
package com.handmark.mpp;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.GroupDataCache;

import java.util.ArrayList;

/**
 * Lists the groups of the current tab; picking one shows its list (ContentSubActivity).
 */
public class BrowseActivity extends ListActivity {
	private ArrayList<Bookmark> mGroups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is registered before AppSettings is used, because AppSettings
		// reads its preferences through Configuration's context.
		Configuration.setApplicationContext(getApplicationContext());
		mGroups = GroupDataCache.getInstance().getChildBookmarks(AppSettings.getInstance().getTopTab());
		setListAdapter(new ArrayAdapter<Bookmark>(this, android.R.layout.simple_list_item_1, mGroups));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, ContentSubActivity.class);
		// mGroups is the same list the adapter shows, so the clicked position indexes it directly.
		intent.putExtra("BOOKMARKID", mGroups.get(position).Id);
		startActivity(intent);
	}
}
