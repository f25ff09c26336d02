package com.cysario.adlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.InputStream;

/**
 * Stand-in for the ad library's banner view: it shows a plain "Ad" placeholder and serves no ads.
 */
public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
	}

	public static void enableDiagnostics() { }
	public static void loadAdConfig(Context context, InputStream config, boolean diagnostics) { }
	public void setPlacementId(String id) { }
	public void setPurchased(boolean purchased) { }
	public void setProductName(String name) { }
	public void setProductVersion(String version) { }
	public void onResume(int flags) { }
	public void onStart() { }
	public void onStop() { }
	public void onPause() { }
	public void onDestroy() { }
}
