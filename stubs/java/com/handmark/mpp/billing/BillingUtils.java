package com.handmark.mpp.billing;

import android.content.Context;

import com.handmark.mpp.data.Configuration;

/**
 * Stand-in for the billing service, which can't be had here: it answers unpaid, and a purchase
 * sent to it never completes. The brand id comes from the app's settings.
 */
public class BillingUtils {
	public static boolean isPurchased(Context context) {
		return false;
	}

	public static String getBrandId(Context context) {
		return Configuration.getProperty("billing_brand_id");
	}

	/** Returns whether the purchase of the brand completed: never, with this stand-in. */
	public static boolean purchase(Context context, String brandId) {
		return false;
	}
}
