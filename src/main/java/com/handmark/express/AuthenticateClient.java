/*
 * Implements IAuthenticate. It reads the authenticated flag from ExpressSettings and, when asked
 * to authenticate, starts GenericDialog for a result. The extras name the controller class, the
 * express_auth layout and the startTrial flag. On Nook it passes the nook controller and a
 * NookDialog style id instead.
 */
package com.handmark.express;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.handmark.express.common.ExpressSettings;
import com.handmark.mpp.GenericDialog;
import com.handmark.mpp.common.IAuthenticate;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;

public class AuthenticateClient implements IAuthenticate {

	Handler mHandler = new Handler();
    Context mContext;
    
    public boolean isAuthenticated() {
    	return ExpressSettings.getInstance().isAuthenticated();
    }
    
    public void doAuthentication(Context context, boolean startTrial) {
    	// startActivityForResult needs an Activity, so any other context makes this call do
    	// nothing.
    	if (context instanceof Activity)
    	{
	    	Intent intent = new Intent(context, GenericDialog.class);
	    	if (Configuration.isNook()) {
	    		// getIdentifier returns 0 when the style resource does not exist.
	    		int theme = context.getResources().getIdentifier("NookDialog", "style", context.getPackageName());
	    		intent.putExtra("com.handmark.mpp.GenericDialog.Theme", theme);
	    		intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.express.nook.AuthController");
	    	}
	    	else {
	    		intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.express.AuthController");
	    	}
	        intent.putExtra("LAYOUT_ID", R.layout.express_auth);
	        intent.putExtra("startTrial", startTrial);
	        ((Activity)context).startActivityForResult(intent, 0); 
    	}
	}
    
}
