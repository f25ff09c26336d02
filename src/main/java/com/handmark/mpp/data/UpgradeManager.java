package com.handmark.mpp.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.handmark.mpp.server.MppServerBase;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Asks the upgrade server (upgrade_server_url) every "upgrade_check_hours" whether a newer version
 * exists and keeps its answer: 200 with the upgrade as properties (type optional or required,
 * message, download_link, link), 404 for none. A known upgrade is due for a nag every
 * "upgrade_nag_hours"; a required one at each start.
 */
public class UpgradeManager {
	private static final String TAG = "UpgradeManager";
	private static UpgradeManager mInstance = null;
	private boolean mChecking = false;

	public static synchronized UpgradeManager getInstance() {
		if (mInstance == null)
			mInstance = new UpgradeManager();
		return mInstance;
	}

	private SharedPreferences prefs() {
		return Configuration.getApplicationContext().getSharedPreferences("upgrade", Context.MODE_PRIVATE);
	}

	private boolean isDue(String key, String hoursProperty) {
		return System.currentTimeMillis() - prefs().getLong(key, 0) >= Configuration.getPropertyInt(hoursProperty) * 3600000L;
	}

	public synchronized boolean isUpgradeCheckTime() {
		return !mChecking && isDue("checked", "upgrade_check_hours");
	}

	/** Asks the server on a thread of its own; an unreachable server leaves the last answer. */
	public synchronized void checkForUpgrades() {
		if (mChecking)
			return;
		mChecking = true;
		new Thread(new MppServerBase(null) {
			@Override
			protected String ConstructURL() {
				StringBuilder url = new StringBuilder(Configuration.getProperty("upgrade_server_url")).append('?');
				addParam(url, "package", Configuration.getApplicationContext().getPackageName());
				addParam(url, "version", Configuration.getVersionName());
				return url.toString();
			}

			@Override
			public boolean ProcessResponse() {
				if (mResponseCode == HttpURLConnection.HTTP_OK || mResponseCode == HttpURLConnection.HTTP_NOT_FOUND)
					prefs().edit().putString("answer",
							mResponseCode == HttpURLConnection.HTTP_OK ? new String(data, StandardCharsets.UTF_8) : "")
							.putLong("checked", System.currentTimeMillis()).commit();
				return mResponseCode == HttpURLConnection.HTTP_OK;
			}

			@Override
			public void run() {
				super.run();
				synchronized (UpgradeManager.this) {
					mChecking = false;
				}
			}

			@Override
			protected String TAG() {
				return TAG;
			}
		}).start();
	}

	/** Opens the download link, or else the upgrade link, of the known upgrade. */
	public void performUpgrade(Activity activity) {
		UpgradeItem item = getUpgradeItem();
		if (item != null) {
			String link = item.getUpgradeDownloadLink().length() > 0 ? item.getUpgradeDownloadLink() : item.getUpgradeLink();
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		}
	}

	/** True when an upgrade is known and a nag is due; the nag counts as given. */
	public synchronized boolean isUpgradeNagTime() {
		UpgradeItem item = getUpgradeItem();
		if (item == null || !(item.isRequiredUpgrade() || isDue("nagged", "upgrade_nag_hours")))
			return false;
		prefs().edit().putLong("nagged", System.currentTimeMillis()).commit();
		return true;
	}

	/** The upgrade the server last told of, or null for none. */
	public UpgradeItem getUpgradeItem() {
		String answer = prefs().getString("answer", "");
		if (answer.length() == 0)
			return null;
		Properties info = new Properties();
		try {
			info.load(new StringReader(answer));
		} catch (java.io.IOException e) {
			return null;
		}
		return new UpgradeItem(info);
	}

	public static class UpgradeItem {
		private final Properties mInfo;

		UpgradeItem(Properties info) {
			mInfo = info;
		}

		public boolean isOptionalUpgrade() { return !isRequiredUpgrade(); }
		public boolean isRequiredUpgrade() { return mInfo.getProperty("type", "").equals("required"); }
		public String getUpgradeMessage() { return mInfo.getProperty("message", ""); }
		public String getUpgradeDownloadLink() { return mInfo.getProperty("download_link", ""); }
		public String getUpgradeLink() { return mInfo.getProperty("link", ""); }
	}
}
