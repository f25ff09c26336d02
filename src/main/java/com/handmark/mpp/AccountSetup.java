package com.handmark.mpp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.handmark.express.AuthenticateClient;
import com.handmark.express.common.ExpressSettings;
import com.handmark.mpp.common.IAuthenticate;
import com.handmark.mpp.data.Configuration;

/**
 * The launcher: runs the express authentication and opens the content list once it passes.
 */
public class AccountSetup extends Activity {
	/** AuthController's result when the user chose to subscribe. */
	public static final int GO_METRO = RESULT_FIRST_USER + 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Configuration.setApplicationContext(getApplicationContext());
		IAuthenticate auth = new AuthenticateClient();
		if (auth.isAuthenticated() && !ExpressSettings.getInstance().isTimeToCheckAgain())
			onActivityResult(0, RESULT_OK, null);
		else if (savedInstanceState == null) {
			// A due recheck drops the earlier yes: only the server's answer sets it again.
			ExpressSettings.getInstance().setAuthenticationStatus(false);
			auth.doAuthentication(this, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK)
			startActivity(new Intent(this, ContentListActivity.class));
		else if (resultCode == GO_METRO)
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.userRegistrationSubscribeURL())));
		finish();
	}
}
