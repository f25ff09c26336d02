/*
 * Lists the groups of a NavigatorAdapter. getAdapter returns null until init has been called.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of groups in the sliding panel.
 */
public class DrawerView extends ListView {
	public DrawerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public DrawerAdapter getAdapter() { return (DrawerAdapter) super.getAdapter(); }

	public void init(NavigatorAdapter adapter) {
		setAdapter(new DrawerAdapter(adapter));
	}
}
