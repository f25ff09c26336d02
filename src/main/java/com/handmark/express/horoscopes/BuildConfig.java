package com.handmark.express.horoscopes;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
