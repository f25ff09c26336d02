package com.handmark.mpp.billing;

import android.content.Context;

public class BillingUtils {
	public static boolean isPurchased(Context context) { return false; }
	public static String getBrandId(Context context) { return ""; }
}
