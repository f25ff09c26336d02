package com.cysario.oms;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * Fetches OMS events off the main thread and stores the raw response in "oms_file". Settings are
 * read once at construction, so later preference changes do not reach an existing task.
 */
public class OmsRequestTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext = null;
	private String mAppName = null;
	private String mDistribution = null;
	private int mServerEnvironment = -1;
	private boolean mIsPro = true;

	public OmsRequestTask(Context context) {
		mContext = context;

		// Get values out of preferences
		mAppName = Prefs.getPref(mContext, "pref_oms_app_name", "");
		mServerEnvironment = Prefs.getPref(mContext, "pref_oms_server_environment", 2);
		mIsPro = Prefs.getPref(mContext, "pref_oms_is_pro", true);

		// First see if mDistribution is set to a string value
		mDistribution = Prefs.getPref(mContext, "pref_oms_distribution_string", null);
		
		// Otherwise fall back to the stored build distribution number
		if (mDistribution == null) {
			int distr = Prefs.getPref(mContext, "pref_oms_distribution", 0);
			mDistribution = mapBuildToDistributionParam(distr);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		// Make sure that the context and app name have been set.
		if (mContext == null || mAppName == null) {
			return false;
		}

		return doOMSCheck();
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// Not much to do here
	}

	@Override
	protected void onCancelled() {
		// Not much to do here
	}

	private boolean doOMSCheck() {
		boolean success = true;

		try {
			// A missing package raises an exception, and the check then fails without recording a
			// check time.
			String appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;

			HashMap<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("app", mAppName);
			requestParams.put("plat", "android");
			requestParams.put("dist", mDistribution);
			requestParams.put("pro", String.valueOf(mIsPro));
			requestParams.put("version", appVersion);

			String requestUrl = Utils.getOmsBaseUrl(mServerEnvironment);

			// Do the HTTP request and return the response
			String responseString = doHttpRequest(requestUrl, requestParams);
			Utils.writeLog("OMS http request response: " + responseString);

			if (responseString != null) {
				// Write the response string to an internal file
				Utils.writeStringToInternalFile(mContext, "oms_file", responseString);

				// Log a received event for each OMS event that has not been reported yet
				List<OmsEvent> events = OmsEvent.getOmsEvents(mContext, false);
				if (events != null) {
					for (OmsEvent event : events) {
						// The per-id flag makes MessageReceived fire once per event id, even when
						// the same events are downloaded again.
						boolean analyticsSent = Prefs.getPref(mContext, "pref_analytics_sent_" + event.getId(), false);
						if (!analyticsSent) {
							Analytics.logEvent(mContext, "MessageReceived", event.getId(), event.getMessageId());
							// Store OMS event id to indicate the message was received and analytics sent
							Prefs.setPref(mContext, "pref_analytics_sent_" + event.getId(), true);
						}
					}
				}

				if (Utils.enableLogging) {
					// Write all OMS events to Logs
					Utils.writeLog("Logging all OMS events.");
					for (OmsEvent event : events) {
						Utils.writeLog(event.toString());
					}

					// Write only active OMS events to Logs
					Utils.writeLog("Logging only valid OMS events.");
					List<OmsEvent> validEvents = OmsEvent.getOmsEvents(mContext, true);
					for (OmsEvent event : validEvents) {
						Utils.writeLog(event.toString());
					}
				}
			}

			// Store time of last OMS update check
			Prefs.setPref(mContext, "pref_oms_update_last_check", System.currentTimeMillis());
		} catch (Exception e) {
			success = false;
		}

		return success;
	}

	/**
	 * Values outside 0 to 5 fall back to "googleplay", the same as 0.
	 */
	private String mapBuildToDistributionParam(int buildDistribution) {
		String distributionParam = "googleplay";
		switch (buildDistribution) {
		case 0:
			distributionParam = "googleplay";
			break;
		case 1:
			distributionParam = "amazon";
			break;
		case 2:
			distributionParam = "nook";
			break;
		case 3:
			distributionParam = "getjar";
			break;
		case 4:
			distributionParam = "handmark";
			break;
		case 5:
			distributionParam = "sprintid";
		}
		return distributionParam;
	}

	private String doHttpRequest(String requestUrl, HashMap<String, String> requestParametersMap) throws Exception {
		// If there are GET parameters, encode them and attach them to the request path
		if (requestParametersMap != null && !requestParametersMap.isEmpty()) {
			requestUrl += "?" + encodeParameters(requestParametersMap);
		}

		Utils.writeLog("OMS get request url: " + requestUrl);

		URL url = null;
		HttpURLConnection uc = null;
		InputStream in = null;

		try {
			url = new URL(requestUrl);
			uc = (HttpURLConnection) url.openConnection();
			uc.setConnectTimeout(30000);
			uc.setReadTimeout(30000);
			uc.setDoOutput(false);
			uc.setDoInput(true);
			uc.setRequestMethod("GET");

			// Header value is "basic " followed by the Base64 of user:password.
			String authHeaderValue = "basic " + Base64.encode("OMS_USER:OMS_PASSWORD".getBytes());
			uc.setRequestProperty("Authorization", authHeaderValue);

			uc.setRequestProperty("connection", "close");

			// Retrieve the e-tag value saved from a previous request
			String eTag = Prefs.getPref(mContext, "pref_etag_" + uc.getURL().toString(), null);
			if (eTag != null) {
				Utils.writeLog("Setting eTag header: " + eTag);
				uc.setRequestProperty("If-None-Match", eTag);
			}

			uc.connect();

			// Saved before the body is read, so it is kept even if reading the body then fails.
			saveETagValue(uc);

			// Not modified: no body, the stored events stay.
			if (uc.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED)
				return null;

			in = uc.getInputStream();
			if (in == null) {
				throw new Exception();
			}

			// Read the server response
			return readStream(in);

		} catch (Exception e) {
			// Every failure, including a null stream, reaches the caller as one wrapped Exception.
			throw new Exception(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Ignore exception
				}
			}

			if (uc != null) {
				uc.disconnect();
			}
		}
	}

	private void saveETagValue(HttpURLConnection uc) {
		String eTag = uc.getHeaderField("ETag");
		if (eTag != null) {
			Utils.writeLog("Saving eTag header: " + eTag);
			Prefs.setPref(mContext, "pref_etag_" + uc.getURL().toString(), eTag);
		}
	}

	private String encodeParameters(HashMap<String, String> parameters) {
		StringBuilder sb = new StringBuilder();

		for (String key : parameters.keySet()) {

			// "&" goes only between pairs. A null value yields the bare key with no "=".
			if (sb.length() > 0) {
				sb.append("&");
			}

			sb.append(key);

			String value = parameters.get(key);
			if (value != null) {
				sb.append("=");
				try {
					// UTF-8 is always supported by Java, so the catch cannot run in practice.
					sb.append(URLEncoder.encode(value, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

	private String readStream(InputStream in) throws IOException {
		// Reads in 16 KB chunks until end of stream, holding the whole body in memory.
		byte[] data = new byte[16384];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		int nRead;
		while ((nRead = in.read(data)) != -1) {
			buffer.write(data, 0, nRead);
		}
		buffer.flush();
		byte[] fullContent = buffer.toByteArray();
		return new String(fullContent);
	}
}
