package com.handmark.mpp.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one screen of a ContentAdapter (one per navigator group) at a time; a horizontal swipe
 * moves to the next or previous screen and tells the ViewChangeListener.
 */
public class ContentViewGroup extends FrameLayout {
	public interface ViewChangeListener {
		void onFinishedScroll(View v);
		void onLayoutClicked();
	}

	private ContentAdapter mAdapter = null;
	private ViewChangeListener mListener = null;
	private int mCurrentScreen = 0;
	private float mDownX, mDownY;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			removeAllViews();
			setCurrentScreen(Math.max(0, Math.min(mCurrentScreen, mAdapter.getCount() - 1)));
		}
	};

	public ContentViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public View getCurrentScreenView() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	/** Shows the screen, made anew by the adapter unless it is already shown. */
	public void setCurrentScreen(int screen) {
		if (screen == mCurrentScreen && getChildCount() > 0)
			return;
		mCurrentScreen = screen;
		removeAllViews();
		if (mAdapter != null && screen < mAdapter.getCount())
			addView(mAdapter.getView(screen, null, this));
	}

	public void setViewChangeListener(ViewChangeListener listener) {
		mListener = listener;
	}

	public void setAdapter(ContentAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		adapter.registerDataSetObserver(mObserver);
		removeAllViews();
	}

	/** A release more than a quarter of the width away, mostly sideways, turns the screen. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int screen = -1;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && mAdapter != null) {
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > getWidth() / 4 && Math.abs(dx) > 2 * Math.abs(ev.getY() - mDownY))
				screen = mCurrentScreen + (dx < 0 ? 1 : -1);
			if (screen >= 0 && screen < mAdapter.getCount())
				// the list below must not take the release as a tap
				ev.setAction(MotionEvent.ACTION_CANCEL);
			else
				screen = -1;
		}
		boolean handled = super.dispatchTouchEvent(ev);
		if (screen >= 0) {
			setCurrentScreen(screen);
			if (mListener != null)
				mListener.onFinishedScroll(getCurrentScreenView());
		}
		return handled;
	}
}
