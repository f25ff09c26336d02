/*
 * Keeps the app's trial, authorization and account state behind one lazily created shared
 * instance, mostly in the "express_settings" preferences file reached through the application
 * context. The trial clock starts on the first isTrialExpired call and runs out after 48 hours.
 * The authorization check falls due once a day, and both isTimeToCheckAgain and
 * setAuthenticationStatus restamp its time. Account-creation state is read and written under the
 * csAcct lock, and the location flags live only in memory.
 */
package com.handmark.express.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;

public class ExpressSettings {
    
    private static final String AUTHENTICATED = "authenticated";
    private static final String AUTHCHECKED = "authchecked";
    private static final String AUID = "AUID";
    private static final String TRIALSTART = "trialstart";
    private static final String PREFS_NAME = "express_settings";
    /**
     * Guards creation of mInstance, so concurrent first calls to getInstance still produce one
     * object.
     */
    private static Object csLock = new Object();
    private static ExpressSettings mInstance = null;
    
    private boolean mLocationUseAllowed = false;
    private boolean mLocationUseRequested = false;

	private Object csAcct = new Object();
	private boolean mAccountCreateInproc = false;
	private static final String ACCOUNT_CREATED = "account_created";
   
    protected ExpressSettings() {}
    
    /**
     * Return the only {@link ExpressSettings} instance
     * 
     * @return the {@link ExpressSettings} instance
     */
    public static ExpressSettings getInstance() {
        synchronized(csLock) {
            if (mInstance==null)
                mInstance = new ExpressSettings();
        }
        return mInstance;
    }
    
    /**
     * Clears the stored trial start together with the authorization status and its check time, but
     * only when a trial start is stored; otherwise nothing is written.
     */
    public void deprecateClientTrial() {
        Context ctx = Configuration.getApplicationContext();
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
        boolean found = settings.contains(TRIALSTART);
        if ( found ) {
        	SharedPreferences.Editor editor = settings.edit();
        	editor.remove(TRIALSTART);
        	editor.remove(AUTHCHECKED);
        	editor.remove(AUTHENTICATED);
            editor.commit();
        }    	
    }
    
    /**
     * Returns true only when a stored trial start is more than 48 hours old. A missing or zero
     * start is replaced with the current time, so the first call starts the trial and returns
     * false. A null context also returns false.
     */
    public boolean isTrialExpired() {
    	
        if (Diagnostics.getInstance().isEnabled(3)) {
            Diagnostics.i("ExpressSettings", "isTrialExpired");
        }
    	
        long lTrialStart;
        Context ctx = Configuration.getApplicationContext();
    	if ( ctx != null ) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor;
            lTrialStart = settings.getLong(TRIALSTART, 0 );
            long now = System.currentTimeMillis();
            if ( lTrialStart > 0 ) {
            	long trialduration = 1000 * 60 * 60 * 48; //48 hours in ms
            	// This is the time elapsed since the trial start. A start 50 hours ago gives
            	// 180,000,000 ms, which is above the 172,800,000 ms limit, so the method returns
            	// true.
            	long remaining = now - lTrialStart;
                if (Diagnostics.getInstance().isEnabled(3)) {
                	Diagnostics.i("ExpressSettings", "trialduration remaining=" + remaining );
                }

            	if ( remaining > trialduration ) {	// 2-day expiration
            	    Diagnostics.w("ExpressSettings", "2 day trial is expired");
                	return true;
            	}
            }
            else {
                if (Diagnostics.getInstance().isEnabled(3)) {
                    Diagnostics.i("ExpressSettings", "starting new trial");
                }
            	editor = settings.edit();
            	editor.putLong( TRIALSTART, now );
                editor.commit();            
            }
    	}
    	return false;
    }
    
    public boolean isAuthenticated() {
    	boolean bAuth = false;
        Context ctx = Configuration.getApplicationContext();
    	if ( ctx != null ) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
            bAuth = settings.getBoolean(AUTHENTICATED, false );
    	}
    	return bAuth;
    }
    
    /**
     * Returns true and stamps the current time when no check time is stored or the last one is
     * more than 24 hours old. A second call right after a true result therefore returns false
     * until another 24 hours pass.
     */
    public boolean isTimeToCheckAgain() {
    	boolean bCheck = false;
    	Context ctx = Configuration.getApplicationContext();
    	if ( ctx != null ) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            long lAuthLastCheckedByServer = settings.getLong(AUTHCHECKED, 0 );
            long now = System.currentTimeMillis();
            if ( lAuthLastCheckedByServer > 0 ) {
            	// This is 86,400,000 ms. For example, a check stamped 25 hours ago gives
            	// 90,000,000 ms elapsed, which exceeds it and triggers a new check.
            	long checkduraction = 1000 * 60 * 60 * 24; //24 hours in ms
            	long timeLapsed = now - lAuthLastCheckedByServer;

            	if ( timeLapsed > checkduraction ) {
                    editor.putLong( AUTHCHECKED, now );
                    editor.commit();
            		bCheck = true;
            	}
            	else
                    bCheck = false;
            }
            else {
                editor.putLong( AUTHCHECKED, now );
                editor.commit();
            	bCheck = true;
            }
    	}
    	return bCheck;
    }
    
    public void setAuthenticationStatus(boolean auth) {
    	
        if (Diagnostics.getInstance().isEnabled(3)) {
            Diagnostics.i("ExpressSettings", "setAuthenticationStatus=" + auth );
        }
    	
        Context ctx = Configuration.getApplicationContext();
    	if ( ctx != null ) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(AUTHENTICATED, auth );
            // Also stamps the check time, so recording a result restarts the 24-hour window used
            // by isTimeToCheckAgain.
            editor.putLong( AUTHCHECKED, System.currentTimeMillis() );
            editor.commit();
    	}
    }
    
    /**
     * These flags are kept only in this object, not in preferences, and their setters can only
     * turn them on.
     */
    public boolean isLocationUseAllowed() { return mLocationUseAllowed; }
    public void setLocationUseAllowed() { mLocationUseAllowed = true;}
    public boolean isLocationUseRequested() { return mLocationUseRequested; }
    public void setLocationUseRequested() { mLocationUseRequested = true;}
    
    public boolean isAccountCreateInProcess() {
    	boolean bInproc = false;
        synchronized(csAcct) {
        	bInproc = mAccountCreateInproc;
        }
        
        return bInproc;
    }
    
    public void setAccountCreateInProcess( boolean bInproc ) {
        synchronized(csAcct) {
        	mAccountCreateInproc = bInproc;
        }    	
    }

    /**
     * Both updates happen in one block under csAcct, so they are not interleaved with the other
     * account-state methods.
     */
    public void setAccountCreated( String channel ) {
    	synchronized(csAcct) {
    		mAccountCreateInproc = false;
        	Context ctx = Configuration.getApplicationContext();
        	if ( ctx != null ) {
                SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(ACCOUNT_CREATED, true);
                editor.commit();
        	}
    	}    	
    }
    
    /**
     * Checks a flag stored under the channel string itself first, then falls back to the global
     * created flag written by setAccountCreated. Returns false when there is no context.
     */
    public boolean isAccountCreated( String channel ) {
    	boolean bCreated = false;
    	synchronized(csAcct) {
        	Context ctx = Configuration.getApplicationContext();
        	if ( ctx != null ) {
                SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
                bCreated = settings.getBoolean(channel, false);
                if ( bCreated == false )
                	bCreated  = settings.getBoolean(ACCOUNT_CREATED, false);
        	}
    	}
    	
    	return bCreated;
    }
    
    public void setAUID( String AUIDValue ) {
    	Context ctx = Configuration.getApplicationContext();
    	if ( ctx != null ) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(AUID, AUIDValue);
            editor.commit();
    	}
    }
    
    /**
     * Returns an empty string when no context is available or no AUID was stored.
     * GetProxyAuthenticationString sends this value when the phone number is empty.
     */
    public String getAUID() {
    	String strAUID = "";
    	Context ctx = Configuration.getApplicationContext();
    	if ( ctx != null ) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
            strAUID = settings.getString(AUID, "");
    	}
    	return strAUID;
    }
}
