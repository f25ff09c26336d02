package com.handmark.mpp.data;

import android.app.Activity;

/**
 * Asks the server now and then whether a newer version exists.
 */
public class UpgradeManager {
	private static UpgradeManager mInstance = null;

	public static synchronized UpgradeManager getInstance() {
		if (mInstance == null)
			mInstance = new UpgradeManager();
		return mInstance;
	}

	public boolean isUpgradeCheckTime() { return false; }
	public void checkForUpgrades() { }
	public void performUpgrade(Activity activity) { }
	public boolean isUpgradeNagTime() { return false; }
	public UpgradeItem getUpgradeItem() { return null; }

	public static class UpgradeItem {
		public boolean isOptionalUpgrade() { return false; }
		public boolean isRequiredUpgrade() { return false; }
		public String getUpgradeMessage() { return ""; }
		public String getUpgradeDownloadLink() { return ""; }
		public String getUpgradeLink() { return ""; }
	}
}
