/*
 * Holds the hosting Activity and a Handler. Most hooks do nothing by default, so subclasses
 * override only what they need. As an ISupportProgress the controller can be handed to server
 * requests, and subclasses post their result handling through mHandler.
 */
package com.handmark.mpp.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.server.MppServerBase;

/**
 * The logic of a screen that GenericActivity, GenericDialog or SingleTaskDialog build by class
 * name: the activity sets the layout and hands over its lifecycle, keys and results.
 */
public class BaseActivityController implements ISupportProgress {
	/**
	 * A Handler created this way binds to the looper of the creating thread; GenericActivity
	 * builds controllers in onCreate on the main thread, so posted runnables run there.
	 */
	protected Handler mHandler = new Handler();
	private Activity mActivity;

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * Works only after setActivity and after the activity has set its content view; before that it
	 * fails or finds nothing.
	 */
	public View findViewById(int id) {
		return mActivity.findViewById(id);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		// Drops every pending runnable and message, so a late post does not touch the views of a
		// destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// false leaves the key to the activity's own handling.
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onStartProgress(MppServerBase ps) {
	}

	public void onFinishedProgress(MppServerBase ps, int completionCode) {
	}

	public void onAccountError(MppServerBase ps) {
	}

	public void onCommandCompleted(ISupportSupercall sc) {
	}

	public void onCommandError(ISupportSupercall sc) {
	}
}
