/*
 * Tells the registration server to deactivate this device's push registration, using the uuid kept
 * in default shared preferences under "push_uuid". doRequest builds a POST to the server's
 * deactivate path and hands itself to a UrlRequest, which later calls back getParser, onSuccess or
 * onError. On success the "push_active" flag is cleared before the caller's success Runnable runs.
 */
package com.handmark.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DeactivatePush implements UrlRequest.UrlRequestor {
	private static final String TAG = "DeactivatePush";
	
	private Context context;
	private String registrationId;
	/**
	 * Run synchronously from onSuccess or onError, which UrlRequest calls from onPostExecute;
	 * either may be null, and then nothing runs.
	 */
	private Runnable onSuccess;
	private Runnable onError;
	private DefaultHandler parser;
	
	private UrlRequest request;
	
	public DeactivatePush(Context context, String registrationId, Runnable onSuccess, Runnable onError) {
		parser = new MyHandler();
		this.onSuccess = onSuccess;
		this.onError = onError;
		this.context = context;
		this.registrationId = registrationId;
	}
	
	public void setOnSuccess(Runnable r) {
		onSuccess = r;
	}
	
	public void setOnError(Runnable r) {
		onError = r;
	}
	
	public void doRequest() {
		Log.v(TAG, "Deregister device with our server.");

		try {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String uuid = prefs.getString("push_uuid", null);
			// With no stored uuid no request is made and neither callback runs.
			if (uuid != null) {
				request = new UrlRequest(Configuration.getProperty("gcm_registration_server") + "/deactivate/" + uuid, this);
				request.setHttpMethod(UrlRequest.HttpMethod.POST);
				request.addParam("format", "xml");
				request.execute();
			}
		} catch (Exception e) {
			Diagnostics.e(TAG, e);
			onError(-1, e.getMessage());
		}
	}
	
	@Override
	public DefaultHandler getParser() {
		return parser;
	}

	
	@Override
	public void onSuccess() {
		Log.d(TAG, "Successfully deactivated.");

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Cleared before the callback runs, so the success Runnable already sees push_active as
		// false.
		editor.putBoolean("push_active", false);
		editor.commit();
		
		if (onSuccess != null) {
			onSuccess.run();
		}
	}

	@Override
	public void onError(int httpErrorCode, String message) {
		if (onError != null) {
			onError.run();
		}
	}

	@Override
	public String TAG() {
		return TAG;
	}

	@Override
	public void addCustomConnectionInfo(HttpURLConnection con) {
	}

	@Override
	public void processResponseHeaders(Map<String, List<String>> headers) {
	}
	
	
	private class MyHandler extends DefaultHandler {
		@Override
		public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
			
			// Server error elements are only logged; UrlRequest decides success or failure from
			// the HTTP status and exceptions alone.
			if ("error".equals(name)) {
				String code = atts.getValue("code");
				String msg = atts.getValue("msg");
				Diagnostics.e(TAG, "error code=" + code + " msg=" + msg);
			}
		}
	}

}
