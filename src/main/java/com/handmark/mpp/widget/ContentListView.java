package com.handmark.mpp.widget;

import android.app.Activity;
import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * One screen of ContentViewGroup: the list of one bookmark's rows. A tap on a row goes to its
 * adapter.
 */
public class ContentListView extends ListView implements IContentLayout, AdapterView.OnItemClickListener {
	public ContentListView(Context context, ContentLayoutAdapter adapter) {
		super(context);
		adapter.mList = this;
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	/** A long press on a row offers the item menu (the activity registered this list for it). */
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		((Activity) getContext()).getMenuInflater().inflate(com.handmark.mpp.dev.R.menu.item_context_menu, menu);
	}

	@Override
	public ContentLayoutAdapter getAdapter() {
		return (ContentLayoutAdapter) super.getAdapter();
	}

	public int getItemPosition() {
		return getAdapter().getCurrentItemPos();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		getAdapter().onItemClick(position);
	}
}
