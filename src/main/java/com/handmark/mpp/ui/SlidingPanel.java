package com.handmark.mpp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * A panel that slides open over the content and closed again.
 */
public class SlidingPanel extends LinearLayout {
	public enum State { READY, ANIMATING }

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpen(boolean open, boolean animate) { }
	public boolean isOpen() { return false; }
	public void setInterpolator(Interpolator interpolator) { }
	public State getState() { return State.READY; }
}
