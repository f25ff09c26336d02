/*
 * Registers this device's push token and its subscription list with the registration server.
 * doRequest posts msg_token, a comma-joined subscriptions value and format=xml to the register
 * path through a UrlRequest. While the XML reply is parsed, the inner handler saves the server's
 * device uuid under "push_uuid" and sets "push_active"; that uuid is what DeactivatePush later
 * reads. The success and error callbacks are each started on a new thread.
 */
package com.handmark.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RegisterForPush implements UrlRequest.UrlRequestor {
	private static final String TAG = "RegisterForPush";
	
	/**
	 * Joined in list order into one comma-separated parameter; null or empty sends an empty value.
	 */
	private ArrayList<String> subscriptions;
	private Context context;
	private String registrationId;
	private Runnable onSuccess;
	private Runnable onError;
	private DefaultHandler parser;
	
	private UrlRequest request;
	
	public RegisterForPush(Context context, String registrationId, ArrayList<String> subscriptions, Runnable onSuccess, Runnable onError) {
		parser = new MyHandler();
		this.onSuccess = onSuccess;
		this.onError = onError;
		this.subscriptions = subscriptions;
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
		Log.v(TAG, "Register device with our server.");

		try {
			request = new UrlRequest(Configuration.getProperty("gcm_registration_server") + "/register/", this);
			request.setHttpMethod(UrlRequest.HttpMethod.POST);
			request.addParam("msg_token", registrationId);
			
			// Each item gets a trailing comma and the last one is cut off: ["news","sports"] gives
			// "news,sports," and then "news,sports". The size check keeps setLength from going to
			// -1 on an empty builder.
			if (subscriptions != null && subscriptions.size() > 0) {
				StringBuilder list = new StringBuilder();
				for (String s : subscriptions) {
					list.append(s).append(",");
				}
				list.setLength(list.length() - 1);
				
				request.addParam("subscriptions", list.toString());
			} else {
				// Sent even when empty, so the parameter is always present in the body.
				request.addParam("subscriptions", "");
			}
			
			request.addParam("format", "xml");
			request.execute();
		} catch (Exception e) {
			Diagnostics.e(TAG, e);
			// Setup failures go through onError with code -1, which starts the error Runnable on
			// its own thread, just as a server failure does.
			onError(-1, e.getMessage());
		}
	}
	
	@Override
	public DefaultHandler getParser() {
		return parser;
	}

	
	@Override
	public void onSuccess() {
		Log.d(TAG, "Successfully registered.");
		if (onSuccess != null) {
			// The Runnable runs on a fresh thread, not the main thread that called onPostExecute,
			// so it may block but must not touch views directly.
			new Thread(onSuccess).start();
		}
	}

	@Override
	public void onError(int httpErrorCode, String message) {
		if (onError != null) {
			new Thread(onError).start();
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
			// Runs on UrlRequest's background thread during parsing, so these preferences are
			// written before onSuccess fires. A reply with no device element leaves the
			// preferences unchanged, yet an HTTP 200 still counts as success.
			if ("device".equals(name)) {
				String uuid = atts.getValue("deviceUUID");
				String devStatus = atts.getValue("deviceStatus");
				Diagnostics.v(TAG, "got uuid " + uuid + "deviceStatus=" + devStatus);
				if (context != null) {
					final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("push_uuid", uuid);
					editor.putBoolean("push_active", true);
					editor.commit();
				}
			} else if ("error".equals(name)) {
				String code = atts.getValue("code");
				String msg = atts.getValue("msg");
				Diagnostics.e(TAG, "error code=" + code + " msg=" + msg);
			}
		}
	}

}
