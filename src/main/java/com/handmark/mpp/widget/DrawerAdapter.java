package com.handmark.mpp.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The groups listed in the drawer.
 */
public class DrawerAdapter extends BaseAdapter {
	public int getCount() { return 0; }
	public Object getItem(int position) { return null; }
	public long getItemId(int position) { return position; }
	public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
