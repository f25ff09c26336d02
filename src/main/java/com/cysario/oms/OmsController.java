package com.cysario.oms;

import android.app.Activity;
import android.view.View;

/**
 * Shows OMS messages and schedules event refreshes. All state except the three delays lives in
 * preferences, so it outlives this instance.
 */
public class OmsController {

	private IOmsListener mListener = null;
	private Activity mActivity = null;

	private long mRefreshMessagesDelay = 86280000;			// Amount of milliseconds between refreshes of OMS messages from OMS service (86280000 is around 24 hours)
	private long mShowMessageDelay = 86280000;				// Limits how often a OMS message will be shown to the user (86280000 is around 24 hours)
	private long mInitialLaunchDelay = 603960000;			// Limits how often OMS messages will be shown to the user for new users (603960000 is around 7 days)

	public OmsController(Activity activity) {
		mActivity = activity;
		// Runs at construction so the first-launch time exists before any check of the
		// initial-launch delay.
		checkInitialLaunch();
	}

	public void setListener(IOmsListener listener) {
		mListener = listener;
	}

	public void start() {
		Analytics.onStart(mActivity);
	}

	public void stop() {
		Analytics.onStop(mActivity);
	}

	public void resume() {
		// Shows from the events already stored before refreshing. The refresh is asynchronous, so
		// newly fetched events can appear only on a later resume.
		showMessageIfAvailable();
		refreshOmsEvents();
	}

	/**
	 * Written only once, so the initial-launch delay always counts from the first construction
	 * ever, not from this one.
	 */
	private void checkInitialLaunch() {
		long initialLaunchTime = Prefs.getPref(mActivity, "pref_oms_initial_launch", 0L);

		// Check if the initial launch value has not already been set
		if (initialLaunchTime == 0) {
			Prefs.setPref(mActivity, "pref_oms_initial_launch", System.currentTimeMillis());
		}
	}

	/**
	 * Shows at most one event per call. Override events skip both delays. Any other event needs
	 * the first launch older than mInitialLaunchDelay and the last view older than
	 * mShowMessageDelay.
	 */
	public void showMessageIfAvailable() {

		OmsEvent event = OmsEvent.getNextActiveOmsEvent(mActivity);

		if (event != null) {
			
			boolean showMessage = false;

			// Check if this message should always be displayed without regard for delays
			if (event.isMessageOverride()) {
				showMessage = true;
			} else {
				long initialLaunchTime = Prefs.getPref(mActivity, "pref_oms_initial_launch", 0L);
				long lastViewTime = Prefs.getPref(mActivity, "pref_oms_last_view", 0L);

				// Both the initial launch delay and the show message delay must have passed
				if (Utils.olderThan(initialLaunchTime, mInitialLaunchDelay) 
						&& Utils.olderThan(lastViewTime, mShowMessageDelay)) {
					showMessage = true;
				} else {
					Utils.writeLog("Not showing OMS message, not enough time passed");
				}
			}

			if (showMessage) {
				showOmsMessage(event);
				// Also written for override events, so an override restarts the normal delay for
				// every later message.
				Prefs.setPref(mActivity, "pref_oms_last_view", System.currentTimeMillis());
				// Store the OMS event id to indicate that it was displayed
				Prefs.setPref(mActivity, "pref_viewed_" + event.getId(), true);
			}
		}
	}

	/**
	 * The last-check time is written by the task only after a request succeeds, so a failed
	 * request is retried on the next resume. A resume before the task finishes starts another
	 * task.
	 */
	private void refreshOmsEvents() {
		// Check if we've exceeded the minimum time between updates check
		long lastCheck = Prefs.getPref(mActivity, "pref_oms_update_last_check", 0L);
		if (Utils.olderThan(lastCheck, mRefreshMessagesDelay)) {
			Utils.writeLog("Starting OMS request task to retrieve new events");
			OmsRequestTask task = new OmsRequestTask(mActivity);
			task.execute();
		} else {
			Utils.writeLog("Not starting OMS request task to retrieve new events, not enough time passed");
		}
	}

	private void showOmsMessage(OmsEvent event) {

		// Logged before the type is checked. A type other than the three below is still logged and
		// marked viewed but opens no dialog.
		Analytics.logEvent(mActivity, "MessageDisplayed", event.getId(), event.getMessageId());

		if ("blutrumpet".equals(event.getMessageType())) {
			Utils.writeLog("Showing OMS blu trumpet type message, id: " + event.getId());
			showBluTrumpetMessage(event);
		} else if ("gopro".equals(event.getMessageType())) {
			Utils.writeLog("Showing OMS go pro type message, id: " + event.getId());
			showGoProMessage(event);
		} else if ("web".equals(event.getMessageType())) {
			Utils.writeLog("Showing OMS web type message, id: " + event.getId());
			showWebMessage(event);
		}
	}

	private void showBluTrumpetMessage(final OmsEvent event) {

		final OmsMessageDialog dialog = new OmsMessageDialog(mActivity, event.getMessageUrl());
		dialog.show();
		dialog.setActionButtonText(event.getMessageText());
		dialog.setActionButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Without a listener the click only dismisses the dialog.
				if (mListener != null)
					mListener.onBluTrumpetClicked();
			}
		});
	}

	private void showGoProMessage(final OmsEvent event) {
		final OmsMessageDialog dialog = new OmsMessageDialog(mActivity, event.getMessageUrl());
		dialog.show();
		dialog.setActionButtonText(event.getMessageText());
		dialog.setActionButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (mListener != null)
					mListener.onGoProClicked();
			}
		});
	}

	/**
	 * Web messages get no action button text or click handler.
	 */
	private void showWebMessage(final OmsEvent event) {
		final OmsMessageDialog dialog = new OmsMessageDialog(mActivity, event.getMessageUrl());
		dialog.show();
	}

	public boolean isPro() {
		// Defaults to pro until setPro is called, so requests send pro=true.
		return Prefs.getPref(mActivity, "pref_oms_is_pro", true);
	}

	public void setPro(boolean isPro) {
		Prefs.setPref(mActivity, "pref_oms_is_pro", isPro);
	}

	public int getDistribution() {
		return Prefs.getPref(mActivity, "pref_oms_distribution", 0);
	}

	/**
	 * The int and string forms exclude each other. Each setter removes the other key, and the
	 * request task prefers the string key.
	 */
	public void setDistribution(int distribution) {
		Prefs.removePref(mActivity, "pref_oms_distribution_string");
		Prefs.setPref(mActivity, "pref_oms_distribution", distribution);
	}
	
	public void setDistribution(String distribution) {
		Prefs.removePref(mActivity, "pref_oms_distribution");
		Prefs.setPref(mActivity, "pref_oms_distribution_string", distribution);
	}

	public int getServerEnvironment() {
		return Prefs.getPref(mActivity, "pref_oms_server_environment", 2);
	}

	public void setServerEnvironment(int serverEnvironment) {
		Prefs.setPref(mActivity, "pref_oms_server_environment", serverEnvironment);
	}

	public String getAppName() {
		return Prefs.getPref(mActivity, "pref_oms_app_name", "");
	}

	public void setAppName(String appName) {
		Prefs.setPref(mActivity, "pref_oms_app_name", appName);
	}

	public void setEnableLogging(boolean enableLogging) {
		// Static flag, so it applies to every controller and task in the process.
		Utils.enableLogging = enableLogging;
	}

	public String getFlurryKey() {
		return Prefs.getPref(mActivity, "pref_flurry_key", null);
	}

	public void setFlurryKey(String flurryKey) {
		Prefs.setPref(mActivity, "pref_flurry_key", flurryKey);
	}

	/**
	 * This method is used for testing purposes only. 
	 * The purpose is to make the delays smaller so they can be tested in minutes
	 * instead of days.
	 */
	public void setEnableTestingTimes(boolean enableTestingTimes) {
		// The delays are instance fields and are not persisted. A new controller always starts
		// from the stock values, and the setters below behave the same way.
		if (enableTestingTimes) {
			mRefreshMessagesDelay = 120000;			// Amount of milliseconds between refreshes of OMS messages from OMS service (120000 is around 2 minutes)
			mShowMessageDelay = 120000;				// Limits how often a OMS message will be shown to the user (120000 is around 2 minutes)
			mInitialLaunchDelay = 180000;			// Limits how often OMS messages will be shown to the user for new users (180000 is around 3 minutes)
		} else {
			mRefreshMessagesDelay = 86280000;		// Stock times (86280000 is around 24 hours)	
			mShowMessageDelay = 86280000;			// Stock times (86280000 is around 24 hours)
			mInitialLaunchDelay = 603960000;		// Stock times (603960000 is around 7 days)
		}
	}

	/**
	 * 
	 * @param time - Number of milliseconds to set mShowMessageDelay to 
	 */
	public void setShowMessageDelay(long time) {
		mShowMessageDelay = time;
	}

	/**
	 * 
	 * @param time - Number of milliseconds to set mRefreshMessagesDelay to 
	 */
	public void setRefreshMessagesDelay(long time) {
		mRefreshMessagesDelay = time;
	}
	
	/**
	 * 
	 * @param time - Number of milliseconds to set mInitialLaunchDelay to 
	 */
	public void setInitialLaunchDelay(long time) {
		mInitialLaunchDelay = time;
	}
}
