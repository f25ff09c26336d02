/*
 * Runs one HTTP request off the main thread as an Android AsyncTask and reports the result to a
 * UrlRequestor. Callers set the method, add form parameters, then call execute. doInBackground
 * opens the connection and sends the parameters as a query string, or as the body for POST. On
 * HTTP 200 it streams the body, gunzipping it when needed, into the requestor's SAX handler.
 * onPostExecute then calls onSuccess only when the status was 200 and no error message was
 * recorded; otherwise it calls onError with the status and message.
 */
package com.handmark.push;

import android.os.AsyncTask;

import com.handmark.mpp.debug.Diagnostics;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class UrlRequest extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "UrlRequest";
	
	public static enum HttpMethod { GET, POST, DELETE };
	
	
	private HttpURLConnection con = null;
	/**
	 * Stays 0 if the request fails before a status is read, so onError can receive 0.
	 */
	private int responseCode = 0;
	/**
	 * Null means no failure. It is set from the status reason on a non-200 reply or from any
	 * exception, including one thrown after a 200 status, which then reaches onError with code
	 * 200.
	 */
	private String errorMessage;
	
	protected boolean errorDetected = false;
	
	protected HttpMethod method = HttpMethod.GET;

	protected String endPoint;
	protected UrlRequestor requestor;
	
	/**
	 * Holds name=value pairs joined by "&"; null until the first addParam.
	 */
	protected StringBuilder parms;
	
	public UrlRequest(String endPoint, UrlRequestor callback) {
		this.endPoint = endPoint;
		this.requestor = callback;
	}
	
	public void addParam(String name, String value) {
		if (parms == null) {
			parms = new StringBuilder();
		}
		
		if (parms.length() > 0) {
			parms.append("&");
		}
		// Values are URL-encoded, so "a b&c" becomes "a+b%26c"; names are appended as given.
		parms.append(name).append("=").append(URLEncoder.encode(value));
	}
	
	public void addParam(String name, int value) {
		if (parms == null) {
			parms = new StringBuilder();
		}
		
		if (parms.length() > 0) {
			parms.append("&");
		}
		// Ints need no encoding, so they are appended directly.
		parms.append(name).append("=").append(value);
	}

	
	public void setHttpMethod(HttpMethod m) {
		method = m;
	}
	
	public static abstract class UrlRequestCallback<T extends UrlRequestResult> {
		public abstract void ready(T result);
	}
	
	public static class UrlRequestResult {
		public int response_code;
		public boolean success;
	}
	
	/**
	 * getParser, addCustomConnectionInfo and processResponseHeaders are called on the background
	 * thread; onSuccess and onError are called from onPostExecute.
	 */
	public interface UrlRequestor {
		String TAG();
		
		public void addCustomConnectionInfo(HttpURLConnection con);
		public void processResponseHeaders(Map<String, List<String>> headers);
		
		public DefaultHandler getParser();
		public void onSuccess();
		public void onError(int httpErrorCode, String message);
	}
	
	private String TAG() {
		return requestor != null ? requestor.TAG() : TAG;
	}
	
	class SaxBreakOutException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * For use inside the handler during parsing. The thrown exception unwinds the parse and is
	 * caught in doInBackground without setting errorMessage, so a 200 reply still ends in
	 * onSuccess.
	 */
	public void terminateParsing() {
		throw new SaxBreakOutException();
	}
	 
	@Override
	protected Void doInBackground(Void... params) {
	    try {
	    	if (requestor != null) {
		        URL url;
		        // Only POST keeps the parameters out of the URL and writes them to the body below;
		        // DELETE, like GET, puts them in the query string.
		        if (method == HttpMethod.POST) {
		        	url = new URL(endPoint);
		        } else {
		        	if (parms != null) {
				        url = new URL(endPoint + "?" + parms.toString());
		        	} else {
				        url = new URL(endPoint);
		        	}
		        }

		        Diagnostics.v(TAG(), url.toExternalForm());
		
		        con = (HttpURLConnection) url.openConnection();
		        con.setRequestProperty("Accept-Encoding", "gzip");
		        
		        // Connect and read timeouts of 30 seconds each; an expired timeout throws, and the
		        // request ends in onError.
		        con.setConnectTimeout(30000);
		        con.setReadTimeout(30000);
		        con.setUseCaches(false);
		        
		        // Called after the defaults are set and before the method is chosen, so the
		        // requestor can add headers or override these settings.
		        requestor.addCustomConnectionInfo(con);
	
		        if (method == HttpMethod.GET) {
			        con.setDoOutput(false);
			        con.setRequestMethod("GET");
		        } else if (method == HttpMethod.POST) {
		        	con.setDoOutput(true);
		        	con.setRequestMethod("POST");
		        	if (parms != null) {
		        		Diagnostics.v(TAG(), "posted: " + parms.toString());
		        		// The body is the same encoded string a GET would put in its query.
		        		con.getOutputStream().write(parms.toString().getBytes());
		        	}
		        } else if (method == HttpMethod.DELETE) {
		        	con.setDoOutput(false);
		        	con.setRequestMethod("DELETE");
		        }
		
		        responseCode = con.getResponseCode();
		        if (responseCode == HttpURLConnection.HTTP_OK) {
		        	// Compared case-insensitively; a missing encoding header counts as not
		        	// gzipped.
		        	boolean responseGzipped = ("gzip".equalsIgnoreCase(con.getContentEncoding()));
		        	requestor.processResponseHeaders(con.getHeaderFields());
		        	
			        BufferedInputStream in = null;
			        int bufSize = 8*1024;
			
			        try {
			            Diagnostics.d(TAG(), "response zipped? " + responseGzipped + " contentLength=" + con.getContentLength());
			            
			            in = new BufferedInputStream((responseGzipped) ? new GZIPInputStream(con.getInputStream()) : con.getInputStream(), bufSize);
		            
		                DefaultHandler parser = requestor.getParser();
			            // With a null parser the body is opened and closed but not read.
			            if (parser != null) {
	        				SAXParserFactory spf = SAXParserFactory.newInstance();
	        				// The handlers read localName, which only a namespace-aware parser fills in.
	        				spf.setNamespaceAware(true);
	        				SAXParser sp = spf.newSAXParser();
	        				XMLReader xr = sp.getXMLReader();
	        				try {
	        					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        				} catch (SAXException e) {
	        					// parser does not support turning off external entities
	        				}
	        				xr.setContentHandler(parser);
	        				xr.parse(new InputSource(in));
			            }
			        } finally {
			        	if (in != null) {
			        		in.close();
			        	}
			            con.disconnect();
			        }
		        } else {
		        	Diagnostics.v(TAG(), "ResponseCode: " + responseCode);
		        	// Only the reason phrase is kept; the error body is not read.
		        	errorMessage = con.getResponseMessage();
		        	con.disconnect();
		        }
	    	}
	    } catch (SaxBreakOutException ex) {
	    	// do nothing, we just broke out of processing
	    } catch (Exception t) {
	    	if (requestor != null) {
	    		Diagnostics.e(requestor.TAG(), t);
	    		errorMessage = t.toString();
	    	}
	    }
	    
	    return null;
	}

	@Override
	public void onPostExecute(Void result) {
		if (requestor != null) {
			// Both checks are needed because an exception after a 200 status leaves responseCode
			// at 200.
			if (responseCode == HttpURLConnection.HTTP_OK && errorMessage == null) {
				requestor.onSuccess();
			} else {
				requestor.onError(responseCode, errorMessage);
			}
		}
	}
}
