/*
 * A lazily created singleton. Every read and write goes to the preferences file through
 * Configuration's application context, so Configuration.setApplicationContext must run before any
 * call. Unset strings read as "" and unset ints as -1. The browse, user content, auth, policy and
 * navigator getters read Configuration properties instead and store nothing. Every setter commits
 * synchronously.
 */
package com.handmark.mpp.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's state kept between runs, in the "mpp_settings" preferences, beside the switches that
 * come from the settings file.
 */
public class AppSettings {
	private static final String PREFS_NAME = "mpp_settings";
	private static AppSettings mInstance = null;

	/**
	 * synchronized so that two threads asking first cannot create two instances.
	 */
	public static synchronized AppSettings getInstance() {
		if (mInstance == null)
			mInstance = new AppSettings();
		return mInstance;
	}

	/**
	 * Looked up on each call, so it follows whatever context Configuration holds at that moment.
	 */
	private SharedPreferences prefs() {
		return Configuration.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private String getString(String key) {
		return prefs().getString(key, "");
	}

	private void putString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	private int getInt(String key) {
		// -1 marks an unset value, so callers can tell a stored 0 apart from nothing stored.
		return prefs().getInt(key, -1);
	}

	private void putInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public String getTopBookmark() { return getString("top_bookmark"); }
	public void setTopBookmark(String id) { putString("top_bookmark", id); }
	public String getTopTab() { return getString("top_tab"); }
	public void setTopTab(String id) { putString("top_tab", id); }
	public void setRootToken(String token) { putString("root_token", token); }
	/** Where the user searches (the movie search); it goes with feed requests. */
	public String getLocation() { return getString("location"); }
	public void setLocation(String location) { putString("location", location); }

	public int navigator_layout() {
		return Configuration.getPropertyInt("navigator_layout");
	}

	/**
	 * Defaults to true until setFirstEntryMovies(false) is stored.
	 */
	public boolean isFirstEntryMovies() {
		return prefs().getBoolean("first_entry_movies", true);
	}

	public void setFirstEntryMovies(boolean first) {
		prefs().edit().putBoolean("first_entry_movies", first).commit();
	}

	public boolean getIsBrowseable() {
		// Only the exact text "true" enables the setting; "TRUE" or "yes" do not.
		return Configuration.getProperty("browseable").equals("true");
	}

	public boolean getUserGeneratedContentEnabled() {
		return Configuration.getProperty("user_generated_content").equals("true");
	}

	public String getAuthWL() {
		return Configuration.getProperty("auth_wl");
	}

	public String getPrivacyPolicyLink() {
		return Configuration.getProperty("privacy_policy_url");
	}

	/**
	 * Counts the starts that ask; true once, on the start the "rate_it_after_starts" property names.
	 */
	public boolean showRateIt() {
		// Every call counts. With rate_it_after_starts set to 3, the calls return false, false,
		// true, then false from then on, since the counter keeps rising past 3.
		int starts = prefs().getInt("rate_it_starts", 0) + 1;
		prefs().edit().putInt("rate_it_starts", starts).commit();
		return starts == Configuration.getPropertyInt("rate_it_after_starts");
	}

	/** True the first time only. */
	public boolean showYearlyHoroscopeInfo() {
		// The flag is read before it is set, so the first call sees false and returns true, and
		// every later call returns false.
		boolean show = !prefs().getBoolean("yearly_info_shown", false);
		prefs().edit().putBoolean("yearly_info_shown", true).commit();
		return show;
	}

	public int getHoroscopesDefaultFeedNdx() { return getInt("horoscopes_default_feed"); }
	public void setHoroscopesDefaultFeedNdx(int ndx) { putInt("horoscopes_default_feed", ndx); }
	public int getHoroscopesFeedNdx() { return getInt("horoscopes_feed"); }
	public void setHoroscopesFeedNdx(int ndx) { putInt("horoscopes_feed", ndx); }
	public int getHoroscopesSelMonth() { return getInt("horoscopes_sel_month"); }
	public void setHoroscopesSelMonth(int month) { putInt("horoscopes_sel_month", month); }
	public int getHoroscopesSelDay() { return getInt("horoscopes_sel_day"); }
	public void setHoroscopesSelDay(int day) { putInt("horoscopes_sel_day", day); }
}
