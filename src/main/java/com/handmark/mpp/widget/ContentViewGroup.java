package com.handmark.mpp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one content view per group of ContentAdapter and swipes between them.
 */
public class ContentViewGroup extends FrameLayout {
	public interface ViewChangeListener {
		void onFinishedScroll(View v);
		void onLayoutClicked();
	}

	public ContentViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public View getCurrentScreenView() { return null; }
	public void setCurrentScreen(int screen) { }
	public void setViewChangeListener(ViewChangeListener listener) { }
	public void setAdapter(ContentAdapter adapter) { }
}
