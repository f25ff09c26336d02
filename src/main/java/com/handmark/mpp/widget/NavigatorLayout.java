package com.handmark.mpp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.handmark.mpp.GroupChanged;

/**
 * Shows the groups of the top bookmark and reports the user's choice through GroupChanged.
 */
public class NavigatorLayout extends LinearLayout {
	public NavigatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState, boolean subNavigator, String defaultBookmark) { }
	public void ignoreDefaultAttributes() { }
	public void addNotifyListener(GroupChanged listener) { }
	public void onStart() { }
	public void onResume() { }
	public void onPause() { }
	public void onSaveInstanceState(Bundle outState) { }
	public void onRestoreInstanceState(Bundle state) { }
	public void onHandleCheckStaleData() { }
	public Dialog onCreateDialog(int id) { return null; }
	public boolean onPrepareDialog(int id, Dialog dialog) { return false; }
	public NavigatorAdapter getAdapter() { return null; }
	public void initializeTopGroup(String bookmarkId) { }
	public void setTopGroup(String groupId) { }
	public boolean onIsNavButtonEnabled(int navButtonId, View contentview) { return false; }
	public boolean onBackKeyPressed() { return false; }
}
