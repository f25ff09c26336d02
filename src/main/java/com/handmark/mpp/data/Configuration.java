/*
 * Serves app settings from a properties resource that is read on first use and then kept, as
 * trimmed strings, as ints defaulting to 0, and as booleans that accept true or 1. It also keeps
 * the application and activity contexts that the caller sets. The device getters (phone number,
 * SIM serial, Android ID, version name) go through the application context and return "" when it
 * is unset or the platform call fails; locale and build facts need no context.
 */
package com.handmark.mpp.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * The app's settings, read once from the mpp_config.properties file shipped with it, and the
 * device facts that requests carry.
 */
public class Configuration {
	/**
	 * The leading slash makes getResourceAsStream resolve from the classpath root rather than from
	 * this class's package.
	 */
	private static final String SETTINGS_FILE = "/mpp_config.properties";
	private static Properties mProperties = null;
	private static Context mApplicationContext = null;
	private static Context mActivityContext = null;

	/**
	 * Synchronized so that threads racing on the first getter call load the file only once.
	 */
	private static synchronized Properties properties() {
		if (mProperties == null) {
			mProperties = new Properties();
			try {
				InputStream in = Configuration.class.getResourceAsStream(SETTINGS_FILE);
				mProperties.load(in);
				in.close();
			} catch (Exception e) {
				// A missing resource gives a null stream, on which load throws, so an absent file
				// and an unreadable one both end here.
				throw new IllegalStateException("settings file " + SETTINGS_FILE + " unreadable", e);
			}
		}
		return mProperties;
	}

	public static Context getApplicationContext() {
		return mApplicationContext;
	}

	public static void setApplicationContext(Context context) {
		mApplicationContext = context;
	}

	public static void setActivityContext(Context context) {
		mActivityContext = context;
	}

	/** Returns "" for a property the settings file does not hold. */
	public static String getProperty(String name) {
		return properties().getProperty(name, "").trim();
	}

	/** Returns 0 for a missing or non-numeric property. */
	public static int getPropertyInt(String name) {
		// getProperty has already trimmed the value, so " 12 " gives 12, while "" or "12a" give 0.
		try {
			return Integer.parseInt(getProperty(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean getPropertyBool(String name) {
		// Example: "TRUE" and "1" give true; "yes" fails both tests and gives false, as does an
		// absent key.
		return getProperty(name).equalsIgnoreCase("true") || getPropertyInt(name) == 1;
	}

	public static boolean isNook() {
		return getProperty("distribution").equalsIgnoreCase("nook");
	}

	private static TelephonyManager telephony() {
		// Null until setApplicationContext has been called; the callers below rely on their catch
		// to absorb the resulting dereference.
		return mApplicationContext == null ? null
				: (TelephonyManager) mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The device's own number, or "" when it has none (or may not be read). */
	public static String getPhoneNumber() {
		try {
			// A null telephony manager or a denied permission throws here, and the catch turns
			// either into "".
			String number = telephony().getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getICCID() {
		try {
			String iccid = telephony().getSimSerialNumber();
			return iccid == null ? "" : iccid;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceID() {
		// Needed because the content resolver comes from the application context.
		if (mApplicationContext == null)
			return "";
		String id = Settings.Secure.getString(mApplicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getOEMInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String carrier() {
		return getProperty("carrier");
	}

	public static String refid() {
		return getProperty("refid");
	}

	public static String getVersionName() {
		try {
			// An unset context throws NullPointerException, which the catch turns into "" just
			// like an unknown package.
			return mApplicationContext.getPackageManager()
					.getPackageInfo(mApplicationContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException | NullPointerException e) {
			return "";
		}
	}

	public static String getDistribution() {
		return getProperty("distribution");
	}

	public static boolean isMyFeedsEnabled() {
		return getPropertyBool("myfeeds_enabled");
	}

	public static boolean shareEnabled() {
		return getPropertyBool("share_enabled");
	}

	public static boolean shareAllEnabled() {
		return getPropertyBool("share_all_enabled");
	}

	public static boolean isFullStorySupported() {
		return getPropertyBool("full_story_supported");
	}

	public static String userRegistrationSubscribeURL() {
		return getProperty("user_registration_subscribe_url");
	}

	public static String help_url() {
		return getProperty("help_url");
	}

	public static boolean upgrade_exists() {
		return getPropertyBool("upgrade_exists");
	}

	public static boolean isRequiredUpgrade() {
		return getPropertyBool("required_upgrade");
	}

	public static boolean ads_show_close_button_list() {
		return getPropertyBool("ads_show_close_button_list");
	}

	public static String flurry_partnerid() {
		return getProperty("flurry_partnerid");
	}
}
