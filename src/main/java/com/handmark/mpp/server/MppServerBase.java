package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.debug.Diagnostics;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One request to a server: run() builds the URL (and the POST body, if any), fetches the answer
 * into data, lets ProcessResponse read it and reports start and finish to mProgress. The finish
 * carries the HTTP status, or 503 when the server can't be reached; an answer that can't be had,
 * read to its end or accepted by ProcessResponse is an error response, so no caller takes it for a
 * success.
 */
public abstract class MppServerBase implements Runnable {
	private static final AtomicInteger sNextCallId = new AtomicInteger(1);

	protected ISupportProgress mProgress;
	protected byte[] data = null;
	protected boolean mGzipEncoded = false;
	protected boolean mUseSecureConnection = false;
	protected int mResponseCode = 0;

	private final int mCallId = sNextCallId.getAndIncrement();
	private boolean mResponseError = false;
	private String mDebugInfo = "";
	private String mResponseString = "";

	public MppServerBase(ISupportProgress iProgress) {
		mProgress = iProgress;
	}

	protected void initialze_proxy() {
	}

	protected abstract String ConstructURL();

	protected String ConstructPOST() {
		return null;
	}

	public abstract boolean ProcessResponse() throws EOFException;

	protected abstract String TAG();

	public void run() {
		initialze_proxy();
		if (mProgress != null)
			mProgress.onStartProgress(this);
		int completionCode;
		try {
			completionCode = fetch(ConstructURL(), ConstructPOST());
			if (completionCode >= 400)
				setErrorResponse("The server answered with error " + completionCode + ".");
			if (!ProcessResponse() && !mResponseError)
				setErrorResponse("The server's answer could not be read.");
		} catch (EOFException e) {
			Diagnostics.w(TAG(), "response ended early");
			if (!mResponseError)
				setErrorResponse("The server's answer was incomplete.");
			completionCode = mResponseCode;
		} catch (IOException e) {
			Diagnostics.w(TAG(), "network unavailable: " + e);
			setErrorResponse("The server could not be reached.");
			completionCode = HttpURLConnection.HTTP_UNAVAILABLE;
		}
		if (mProgress != null)
			mProgress.onFinishedProgress(this, completionCode);
	}

	private int fetch(String url, String post) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(30000);
		con.setReadTimeout(30000);
		if (post != null) {
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			OutputStream out = con.getOutputStream();
			out.write(post.getBytes("UTF-8"));
			out.close();
		}
		mResponseCode = con.getResponseCode();
		InputStream in = mResponseCode < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				bytes.write(buffer, 0, n);
			in.close();
		}
		con.disconnect();
		data = bytes.toByteArray();
		return mResponseCode;
	}

	public int getCallId() {
		return mCallId;
	}

	public boolean isResponeError() {
		return mResponseError;
	}

	/**
	 * Marks the answer as an error whose text becomes the response string.
	 */
	public void setErrorResponse(String error) {
		mResponseError = true;
		mResponseString = error == null ? "" : error;
	}

	public String getDebugInfo() {
		return mDebugInfo;
	}

	public void setDebugInfo(String debugInfo) {
		mDebugInfo = debugInfo == null ? "" : debugInfo;
	}

	public String getResponeString() {
		return mResponseString;
	}

	public void setResponeString(StringBuilder response) {
		mResponseString = response.toString();
	}

	/**
	 * Appends name=value& with the value URL-encoded, so calls can be chained onto a query.
	 */
	protected void addParam(StringBuilder sb, String name, String value) {
		try {
			sb.append(name).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8")).append('&');
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
