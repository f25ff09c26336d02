/*
 * Asks the server for the device's authorization status and reads its reply. ConstructURL adds a
 * command to the base URL, chosen by the start-trial flag of the AuthController progress object,
 * plus the shared device parameters. ProcessResponse lets the base class tokenize the reply,
 * splits it on TOKEN_DELIM, sends error replies to HandleError and reads start replies whose next
 * token is "false" or "true".
 */
package com.handmark.express.common;

import com.handmark.express.AuthController;
import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.debug.Diagnostics;

import java.io.EOFException;

public class Authenticate extends ProxyServerBase {

	private static final String TAG = "Authenticate";
			
	public Authenticate(ISupportProgress iProgress) {
		super(iProgress);
		
		mBaseURL = "/jexpress/express/";
		mBasePage = "authstatus?";
		mGzipEncoded = false;
	}

	@Override
	protected String ConstructURL() {
		
		StringBuilder strBuilder = new StringBuilder();

		try {
			strBuilder.append( super.ConstructURL());

			// The progress object must be an AuthController, or this cast throws
			// ClassCastException.
			boolean bStartTrial = ((AuthController)mProgress).getStartTrial();	
			strBuilder.append( super.ConstructCommonURLComponents( bStartTrial ? "st_au" : "st_st"));
		}
		catch( NoAccountException e) {
			
		}
		// If NoAccountException is thrown, only the base URL is returned, with no command or
		// device parameters.
		return strBuilder.toString();
	}

	@Override
	public boolean ProcessResponse() throws EOFException {
		boolean bSuccess = false;
		if (Diagnostics.getInstance().isEnabled(4)) {
			Diagnostics.d(TAG, "ProcessResponse()" );
		}
		super.ProcessResponse();

		this.setDelimiter(TOKEN_DELIM );	
		String sToken = this.NextToken();
			
		if( sToken.indexOf( ERROR) >= 0 ) {
			HandleError( sToken );
		}
		else {
			if( sToken.indexOf( START ) >= 0 ){
				
				sToken = this.NextToken();
				// A "false" reply is read as text, one skipped token, then debug info. It records
				// an error and returns false before the success flag is set.
				if( sToken.equals("false") ) {
					String sText = NextToken();
					NextToken();
					String sDebug = NextToken();
					 
					setErrorResponse("true");
					setDebugInfo(sDebug);
					setResponeString( new StringBuilder( sText ));
					return false;
				}
				else if( sToken.equals("true") ) {
					String sText = NextToken(); // ignored
					sText = NextToken(); // ignored
					
					sText = NextToken(); // debug info
					if( sText.startsWith( "user is authorized" )) {
						// pass
					}
					else if( sText.startsWith( "user beginning" )) {
						// pass
					}
					else if( sText.startsWith( "user has cached authorization" )) {
						//pass
					}
				}			
			}
			if (Diagnostics.getInstance().isEnabled(4)) {
				Diagnostics.d(TAG, "ProcessResponse(), true" );
			}

			bSuccess = true;
		}
		return bSuccess;
	}
}
