/*
 * Checks and starts user authentication, as AccountSetup does at launch.
 */
package com.handmark.mpp.common;

import android.content.Context;

public interface IAuthenticate {
	boolean isAuthenticated();
	void doAuthentication(Context context, boolean startTrial);
}
