package com.handmark.mpp.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The groups that a navigator offers.
 */
public class NavigatorAdapter extends BaseAdapter {
	public void updateAvailableItems() { }

	public int getCount() { return 0; }
	public Object getItem(int position) { return null; }
	public long getItemId(int position) { return position; }
	public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
