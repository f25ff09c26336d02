package com.handmark.mpp.widget;

/**
 * A view of ContentViewGroup that shows one group's items.
 */
public interface IContentLayout {
	ContentLayoutAdapter getAdapter();
	void invalidateViews();
	void setSelectionFromTop(int position, int y);
	int getItemPosition();
}
