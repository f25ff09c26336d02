package com.handmark.mpp.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.handmark.mpp.common.ISupportProgress;

/**
 * Handlers for custom bookmarks (those with an attribute), their dialogs and activity results. This
 * app has none: no dialog or result is taken and no update is handled, so a custom bookmark is
 * fetched by MppRSS like any other.
 */
public class CustomDataManager {
	private static CustomDataManager mInstance = null;

	public static synchronized CustomDataManager getInstance() {
		if (mInstance == null)
			mInstance = new CustomDataManager();
		return mInstance;
	}

	public boolean onPrepareDialog(int id, Dialog dialog) { return false; }
	public Dialog onCreateDialog(Activity activity, int id) { return null; }
	public void onActivityResult(int requestCode, int resultCode, Intent data) { }
	public void initializeHandlers() { }
	public void resetSession() { }
	public boolean requestDataUpdate(String attribute, ISupportProgress progress) { return false; }
}
