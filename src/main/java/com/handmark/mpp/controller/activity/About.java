/*
 * Fills the about screen's two text views in onCreate: one with the app name resource, the other
 * with the about_version_fmt string carrying the version name from Configuration.
 */
package com.handmark.mpp.controller.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;

/**
 * The about screen: the app's name and version.
 */
public class About extends BaseActivityController {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.about_version)).setText(
				getActivity().getString(R.string.about_version_fmt, Configuration.getVersionName()));
	}
}
