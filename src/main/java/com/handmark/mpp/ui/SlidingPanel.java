/*
 * Slides the panel down from one panel height above into place when opened, and back up when
 * closed, over DURATION milliseconds with the interpolator if one is set. The first child is shown
 * before an opening slide starts. It takes its final visibility only when mFinish runs, either
 * after the slide or at once without animation. mState reads ANIMATING in between.
 */
package com.handmark.mpp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * A panel that slides open over the content and closed again. Its first child shows only while it
 * is open; its last child is the handle, which stays shown and toggles the panel.
 */
public class SlidingPanel extends LinearLayout {
	public enum State { READY, ANIMATING }

	private static final int DURATION = 400;
	private boolean mOpen = false;
	private State mState = State.READY;
	private Interpolator mInterpolator = null;

	private final Runnable mFinish = new Runnable() {
		public void run() {
			mState = State.READY;
			getChildAt(0).setVisibility(mOpen ? VISIBLE : GONE);
		}
	};

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).setVisibility(GONE);
		getChildAt(getChildCount() - 1).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setOpen(!mOpen, true);
			}
		});
	}

	public void setOpen(boolean open, boolean animate) {
		mOpen = open;
		// Drops a finish still pending from an earlier toggle, so it cannot hide the first child
		// or report READY in the middle of this slide.
		removeCallbacks(mFinish);
		if (animate) {
			mState = State.ANIMATING;
			// Shown before the slide so it is visible while it moves in; when closing it stays
			// shown until mFinish hides it.
			if (open)
				getChildAt(0).setVisibility(VISIBLE);
			Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, open ? -1 : 0, Animation.RELATIVE_TO_SELF, open ? 0 : -1);
			slide.setDuration(DURATION);
			if (mInterpolator != null)
				slide.setInterpolator(mInterpolator);
			startAnimation(slide);
			// Timed to the same duration as the slide. The finish reads mOpen only when it runs,
			// so it always applies the latest state.
			postDelayed(mFinish, DURATION);
		} else {
			mFinish.run();
		}
	}

	public boolean isOpen() {
		return mOpen;
	}

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	public State getState() {
		return mState;
	}
}
