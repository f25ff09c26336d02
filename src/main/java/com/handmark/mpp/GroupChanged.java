package com.handmark.mpp;

/**
 * Told by a NavigatorLayout when the user picks another tab (top bookmark) or group.
 */
public interface GroupChanged {
	void onTabChanged(String topBookmarkId);
	void onGroupChanged(String groupId);
}
