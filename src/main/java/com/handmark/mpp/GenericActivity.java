/*
 * Builds the controller by reflection from the class name in ACTIVITYCONTROLLER, attaches itself,
 * then sets the layout from LAYOUT_ID. It forwards each lifecycle callback, key press and activity
 * result to that controller. Because the content view is set before the controller's onCreate
 * runs, the controller can find its views there.
 */
package com.handmark.mpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.Configuration;

/**
 * A screen whose logic is the controller named by the ACTIVITYCONTROLLER extra, shown in the
 * layout of LAYOUT_ID.
 */
public class GenericActivity extends Activity {
	protected BaseActivityController mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so that it applies to the window; 0 keeps
		// the manifest theme.
		int theme = getIntent().getIntExtra("com.handmark.mpp.GenericDialog.Theme", 0);
		if (theme != 0)
			setTheme(theme);
		super.onCreate(savedInstanceState);
		Configuration.setApplicationContext(getApplicationContext());
		try {
			// The class needs a public no-argument constructor. A missing extra, an unknown class
			// or a class that is not a BaseActivityController all end in the
			// IllegalArgumentException below.
			mController = (BaseActivityController) Class.forName(getIntent().getStringExtra("ACTIVITYCONTROLLER")).newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("no controller " + getIntent().getStringExtra("ACTIVITYCONTROLLER"), e);
		}
		mController.setActivity(this);
		setContentView(getIntent().getIntExtra("LAYOUT_ID", 0));
		mController.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mController.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mController.onResume();
	}

	@Override
	protected void onPause() {
		// On the way down the controller runs before super, the reverse of start and resume, where
		// super runs first.
		mController.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mController.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the controller returns true, the key is consumed; otherwise the default handling,
		// such as Back, runs.
		return mController.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mController.onActivityResult(requestCode, resultCode, data);
	}
}
