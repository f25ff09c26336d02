/*
 * A click disables the button and starts an MppRSS request on a new thread for the bookmark named
 * by the root_bookmark property. The finish callback posts to mHandler, so the button is
 * re-enabled and the result text set on the main thread.
 */
package com.handmark.mpp.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.server.MppServerBase;

import java.net.HttpURLConnection;

/**
 * Get all stories: fetches the root bookmark's feed, which holds every group and its stories, and
 * says whether that worked.
 */
public class BoardingCall extends BaseActivityController implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		findViewById(R.id.boardingcall_button).setOnClickListener(this);
	}

	public void onClick(View v) {
		v.setEnabled(false);
		// The controller itself is passed as the request's progress receiver.
		new Thread(new MppRSS(this, Configuration.getProperty("root_bookmark"), false)).start();
	}

	@Override
	public void onFinishedProgress(MppServerBase ps, final int completionCode) {
		mHandler.post(new Runnable() {
			public void run() {
				// Only HTTP 200 counts as done; any other code, such as 404, shows the
				// network-unavailable text.
				findViewById(R.id.boardingcall_button).setEnabled(true);
				((TextView) findViewById(R.id.boardingcall_text)).setText(
						completionCode == HttpURLConnection.HTTP_OK ? R.string.boardingcall_done : R.string.networkunavailable);
			}
		});
	}
}
