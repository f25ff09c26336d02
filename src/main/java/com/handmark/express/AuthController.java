/*
 * Runs the authentication step inside a dialog activity and reports the outcome to its caller as
 * an activity result. After a 500 ms delay on mHandler, onStart and the trial button each start an
 * Authenticate task on its own thread. The trial button first sets mStartTrial to true.
 * onFinishedProgress then posts its UI work back to mHandler. On success it sets the shared
 * ExpressSettings authenticated flag and finishes with RESULT_OK. On error it picks a message and
 * a button layout by matching the server's debug text. Exit and Back clear the flag and finish
 * with RESULT_CANCELED, and subscribing takes two taps.
 */
package com.handmark.express;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.express.common.Authenticate;
import com.handmark.express.common.ExpressSettings;
import com.handmark.mpp.AccountSetup;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;

public class AuthController extends BaseActivityController {
	
	/**
	 * Starts false and is overwritten from the launch intent in onCreate; only the trial button
	 * sets it back to true.
	 */
	private boolean mStartTrial = false;

	public void setStartTrial(boolean b) {
		this.mStartTrial = b;
	}
	
	public boolean getStartTrial() {
		return this.mStartTrial;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// AuthenticateClient asks for a trial through the "startTrial" extra.
		setStartTrial(getActivity().getIntent().getBooleanExtra("startTrial", false));
	}

	@Override
	public void onStart() {
		// The delay is scheduled on mHandler, but the task itself runs on a fresh thread, so the
		// authentication work stays off the handler's thread.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				Authenticate ps = new Authenticate(AuthController.this);
				new Thread(ps).start();
			}
		}, 500);
	}
	
	/**
	 * The trial button repeats the onStart sequence but first forces the trial flag to true, so
	 * the new task is built with it set.
	 */
	View.OnClickListener mOnClickTrial = new View.OnClickListener() {
		public void onClick(View v) {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					setStartTrial(true);
					Authenticate ps = new Authenticate(AuthController.this);
					new Thread(ps).start();
				}
			}, 500);
		}
	};

	/**
	 * Holds the error response text from the last failed attempt and stays empty until
	 * onFinishedProgress sees an error.
	 */
	public String mResponseString = "";
	
	/**
	 * The first subscribe tap shows the stored response text, rebinds the same button to
	 * mOnClickSubscribe2 and hides the trial button, so only the second tap leaves the dialog.
	 */
	View.OnClickListener mOnClickSubscribe1 = new View.OnClickListener() {
		public void onClick(View v) {
			TextView tv = (TextView) findViewById(R.id.message);
			tv.setText(mResponseString);
			findViewById(R.id.exit_btn).setOnClickListener(mOnClickExit);

			Button subscribe = (Button) findViewById(R.id.subscribe_btn);
			subscribe.setText(R.string.subscribe);
			subscribe.setOnClickListener(mOnClickSubscribe2);
			
			findViewById(R.id.trial_btn).setVisibility(View.GONE);
		}
	};
	
	View.OnClickListener mOnClickSubscribe2 = new View.OnClickListener() {
		public void onClick(View v) {
			// AccountSetup.GO_METRO is returned as the result code to whichever activity started
			// this one for a result.
			getActivity().setResult(AccountSetup.GO_METRO, new Intent());
			getActivity().finish();
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only Back is consumed; any other key returns false so default handling continues.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ExpressSettings.getInstance().setAuthenticationStatus(false); 
			getActivity().setResult(Activity.RESULT_CANCELED, new Intent());
			getActivity().finish();
			handled = true;
			break;
		}
		return handled;
	}
	
	View.OnClickListener mOnClickExit = new View.OnClickListener() {
		public void onClick(View v) {
			ExpressSettings.getInstance().setAuthenticationStatus(false);
			getActivity().setResult(Activity.RESULT_CANCELED, new Intent());
			getActivity().finish();
		}
	};
	
	@Override
	public void onFinishedProgress(final MppServerBase ps, final int completionCode) {
		// Success or failure is judged only by isResponeError.
		boolean responseError = ps.isResponeError();
		
		if (responseError) {
			
			// Every view change is posted to mHandler rather than made here.
			mHandler.post(new Runnable() {
				public void run() {
					TextView tv = (TextView) findViewById(R.id.message);
					String debugInfo = ps.getDebugInfo();
					mResponseString = ps.getResponeString();
					// An expired authorization keeps subscribe and exit but hides the trial
					// button. The exact "not authorized and no trial started" text is the one case
					// that also wires the trial button.
					if (debugInfo.startsWith("user authorization expired")) {
						tv.setText(R.string.trial_expired_message);
						findViewById(R.id.button_bar).setVisibility(View.VISIBLE);
						findViewById(R.id.exit_btn).setOnClickListener(mOnClickExit);
						findViewById(R.id.subscribe_btn).setOnClickListener(mOnClickSubscribe1);
						
						findViewById(R.id.trial_btn).setVisibility(View.GONE);
					} else if (debugInfo.equals("user not authorized and no trial started")) {
						tv.setText(R.string.trial_not_started_and_not_authorized);
						findViewById(R.id.button_bar).setVisibility(View.VISIBLE);
						findViewById(R.id.exit_btn).setOnClickListener(mOnClickExit);
						findViewById(R.id.subscribe_btn).setOnClickListener(mOnClickSubscribe1);
						findViewById(R.id.trial_btn).setOnClickListener(mOnClickTrial);
					} else if (debugInfo.startsWith("Error 8001")) {
						tv.setText(R.string.non_metro);
						findViewById(R.id.button_bar).setVisibility(View.VISIBLE);
						findViewById(R.id.exit_btn).setOnClickListener(mOnClickExit);
						findViewById(R.id.subscribe_btn).setVisibility(View.GONE);
						findViewById(R.id.trial_btn).setVisibility(View.GONE);
					} else if (debugInfo.startsWith("attempt to initialize MetroPCSSubscriberLookup with no phone number")) {
						tv.setText(R.string.no_phone_number);
						findViewById(R.id.button_bar).setVisibility(View.VISIBLE);
						findViewById(R.id.exit_btn).setOnClickListener(mOnClickExit);
						findViewById(R.id.subscribe_btn).setVisibility(View.GONE);
						findViewById(R.id.trial_btn).setVisibility(View.GONE);
					} else {
						// Any unrecognised error shows the raw response text with exit only.
						tv.setText(mResponseString);
						findViewById(R.id.button_bar).setVisibility(View.VISIBLE);
						findViewById(R.id.exit_btn).setOnClickListener(mOnClickExit);
						findViewById(R.id.subscribe_btn).setVisibility(View.GONE);
						findViewById(R.id.trial_btn).setVisibility(View.GONE);
					}
				}
			});
		} else {
			mHandler.post(new Runnable() {
				public void run() {
					// The flag is set before finishing, so the caller sees it as soon as RESULT_OK
					// arrives.
					ExpressSettings.getInstance().setAuthenticationStatus(true);
					getActivity().setResult(Activity.RESULT_OK, new Intent());
					getActivity().finish();
				}
			});
		}
	}

	
}
