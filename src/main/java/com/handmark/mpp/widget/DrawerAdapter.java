/*
 * Lists the same groups and label views as the NavigatorAdapter it wraps, passing count, items and
 * views through to it. Observers are registered on the navigator itself, so its
 * notifyDataSetChanged (from updateAvailableItems, for example) reaches the drawer's list
 * directly.
 */
package com.handmark.mpp.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The groups listed in the drawer: those of a NavigatorAdapter, following its changes.
 */
public class DrawerAdapter extends BaseAdapter {
	private final NavigatorAdapter mNavigator;

	public DrawerAdapter(NavigatorAdapter navigator) {
		mNavigator = navigator;
	}

	public int getCount() { return mNavigator.getCount(); }
	public Object getItem(int position) { return mNavigator.getItem(position); }
	public long getItemId(int position) { return position; }
	public View getView(int position, View convertView, ViewGroup parent) { return mNavigator.getView(position, convertView, parent); }

	/**
	 * The navigator's observer list is used, so this adapter's own notifyDataSetChanged reaches
	 * none of them.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mNavigator.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mNavigator.unregisterDataSetObserver(observer);
	}
}
