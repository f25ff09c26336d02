package com.handmark.mpp.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The horoscope navigator.
 */
public class NavigatorLayout12 extends NavigatorLayout {
	public NavigatorLayout12(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onClickNavButtonSave() { }
	public void onClickNavButtonUnsave() { }
	public void onClickNavButtonShare() { }
}
