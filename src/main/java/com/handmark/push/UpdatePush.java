/*
 * Sends a changed push token and subscription list to the server's update path for a device
 * already registered under the uuid passed in. doRequest builds the POST the same way
 * RegisterForPush does, and UrlRequest performs it. onSuccess marks "push_active" true in default
 * shared preferences and then starts the success Runnable on a new thread. The reply body is
 * parsed, but every element is ignored, so the outcome rests on the HTTP status and exceptions
 * alone.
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

public class UpdatePush implements UrlRequest.UrlRequestor {
	private static final String TAG = "UpdatePush";
	
	/**
	 * Becomes a path segment as given: a uuid "abc" gives "<server>/update/abc/", with no URL
	 * encoding.
	 */
	private String uuid;
	private ArrayList<String> subscriptions;
	private Context context;
	private String registrationId;
	private Runnable onSuccess;
	private Runnable onError;
	private DefaultHandler parser;
	
	private UrlRequest request;
	
	public UpdatePush(Context context, String uuid, String registrationId, ArrayList<String> subscriptions, Runnable onSuccess, Runnable onError) {
		parser = new MyHandler();
		this.onSuccess = onSuccess;
		this.onError = onError;
		this.subscriptions = subscriptions;
		this.context = context;
		this.registrationId = registrationId;
		this.uuid = uuid;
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
			request = new UrlRequest(Configuration.getProperty("gcm_registration_server") + "/update/" + uuid + "/", this);
			request.setHttpMethod(UrlRequest.HttpMethod.POST);
			request.addParam("msg_token", registrationId);
			
			// Trailing-comma join: ["a","b"] yields "a,b," and setLength trims it to "a,b". The
			// size check keeps the trim off an empty builder.
			if (subscriptions != null && subscriptions.size() > 0) {
				StringBuilder list = new StringBuilder();
				for (String s : subscriptions) {
					list.append(s).append(",");
				}
				list.setLength(list.length() - 1);
				
				request.addParam("subscriptions", list.toString());
			} else {
				request.addParam("subscriptions", "");
			}
			
			request.addParam("format", "xml");
			request.execute();
		} catch (Exception e) {
			Diagnostics.e(TAG, e);
			// Setup failures reuse onError with code -1, so the error Runnable also runs on its
			// own thread.
			onError(-1, e.getMessage());
		}
	}
	
	@Override
	public DefaultHandler getParser() {
		return parser;
	}

	
	@Override
	public void onSuccess() {
		Log.d(TAG, "Successfully updated.");

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Written before the callback starts, so the success Runnable sees the flag already set.
		editor.putBoolean("push_active", true);
		editor.commit();
		
		if (onSuccess != null) {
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
	
	
	/**
	 * Lets UrlRequest read the body through a parser; no element is acted on.
	 */
	private class MyHandler extends DefaultHandler {
		@Override
		public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
			
		}
	}

}
