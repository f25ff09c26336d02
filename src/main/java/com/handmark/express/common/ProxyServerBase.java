/*
 * Builds request URLs for the express proxy server and turns its replies into a token stream. A
 * URL is the protocol chosen by mUseSecureConnection, then mBaseURL and mBasePage, which
 * subclasses replace, followed by a command and device parameters from Configuration.
 * ProcessResponse must run before any token call. It inflates a gzip body when mGzipEncoded is set
 * and creates the TokenParser that NextToken, the read-position accessors, HandleError and
 * ParseLBSTranslation all share.
 */
package com.handmark.express.common;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Express-specific super base class for handling proxy server requests
 */
public class ProxyServerBase extends MppServerBase {
	
    protected static final String TAG = "express:ProxyServerBase";

	protected String mProtocolNormal;
    protected String mProtocolSecure;
    protected String mBaseURL = "/pexna/";
    protected String mBasePage = "entry.php?";
    protected boolean mIncludeSep = false;
    protected boolean mAllowNoAccount = false;
    protected TokenParser tParser = null;
	
    public static final String AMPERSAND = "&";
    public static final String COMMA = ",";
    public static final String DASH = "-";
    public static final String EQUALS = "=";
    public static final String NULL = "null";
    public static final String SUCCESS = "success";
    public static final String ERROR = "error";
    public static final String ERRORCOLON = "error:";
    public static final String JPEGFORMAT = "jpeg";
    public static final String PNGFORMAT = "png";
    public static final String UNDERSCORE = "_";
    public static final String NODE_START = "NodeStart";
    public static final String EOC_DELIM = "</";
    public static final String START = "start";
    public static final String TOKEN_DELIM = "!@~";
    public static final String TOKEN_PAIR_DELIM = ":=";
    public static final int KEY = 0;
    public static final int VALUE = 1;
    
	public static final String PROPERTY_APIVER = "api_ver";

    public static final String SERVER_PARAM = "api_ver";
    public static final String CLIENT_PARAM = "pg_ver";
    public static final String COMMAND_PARAM = "c";
    public static final String PHONE_PARAM = "phn";    
    public static final String DEVICEID_PARAM = "did";   
    public static final String SERIALNUM_PARAM = "sn";   
    public static final String REF_PARAM = "ref";     
    public static final String COUNTRY_PARAM = "co";
    public static final String LANGUAGE_PARAM = "l";
    public static final String AUTOUPDATE_PARAM = "autoupdate";
    public static final String CARRIER_PARAM = "carrier";
    public static final String LBS_PARAM = "lbs";
    public static final String NAI_PARAM = "pNAI";
    public static final String ESN_PARAM = "esn";
    public static final String IMEI_PARAM = "imei";
    public static final String IMS_PARAM = "ims";
    public static final String IMF_PARAM = "imf";
    public static final String OPTIMAL_PARAM = "optimal";
    public static final String DEVICENAME_PARAM = "dn";
    public static final String ZIP_PARAM = "zip";
    public static final String P1_PARAM = "p1";
    public static final String P2_PARAM = "p2";
    public static final String P3_PARAM = "p3";
    public static final String P4_PARAM = "p4";
    
    /**
     * The two SupercallProxyServer factories differ only in the boolean passed: true for account
     * management, false for content requests.
     */
    public static SupercallProxyServer InitializeAcctMgmtRequest(ISupportProgress iProgress) {
		return new SupercallProxyServer(iProgress, true);
	}
	
	public static SupercallProxyServer InitializeContentRequest(ISupportProgress iProgress) {
		return new SupercallProxyServer(iProgress, false);
	}

	public static ProxyServerBase InitializeRequest(ISupportProgress iProgress) {
		return new ProxyServerBase(iProgress);
	}
    
    public ProxyServerBase(ISupportProgress iProgress) {
		super(iProgress);	
	}
    
    public void setAllowNoAccount( boolean bAllow ) {
    	mAllowNoAccount = bAllow;
    }
    
	@Override
	protected void initialze_proxy() {
		// The normal protocol and host come from the express_base_url configuration property,
		// while the secure one is fixed. getProtocol picks between them.
		mProtocolNormal = Configuration.getProperty("express_base_url");		
		mProtocolSecure = "https://store.example";
	}
    
	@Override
	protected String ConstructURL() {
		
		// For example, Authenticate gets the chosen protocol followed by
		// /jexpress/express/authstatus?, ready for the parameters added by
		// ConstructCommonURLComponents.
		return getProtocol() + mBaseURL + mBasePage;
	} 
	
	@Override
	protected String ConstructPOST() {
		return null;
	}
	
	/**
	 * Reads one of three error layouts from the token that flagged the error. The more specific
	 * patterns are tested first because both of them also contain "error".
	 */
	public void HandleError( String sError ) throws EOFException{
		
		Diagnostics.w(TAG, "HandleError, " + sError );
		int x = sError.indexOf(ERRORCOLON);
		if( x >= 0 ) {         
			int pos = x + ERRORCOLON.length(); 
			// The message runs from just after "error:" to the next "</" or to the end, trimmed,
			// so "error: bad phone</x>" gives "bad phone". It is stored only if it differs from
			// the current response string.
			int tailPos = sError.indexOf(EOC_DELIM, pos+1);
	        String errStr = "";
	        if (tailPos != -1) {
	        	errStr = sError.substring(pos, tailPos).trim();
	        } else {
	        	errStr = sError.substring(pos).trim();
	        }	               
			if( !this.getResponeString().equals( errStr )) {
				this.setErrorResponse(errStr);	
			}
		}
		else if (sError.indexOf("status:=error") >= 0) {
			// In the status:=error layout, the message is the third token after this one, with its
			// msg:= prefix removed.
			NextToken();
			NextToken();
			String errStr = NextToken();
			errStr = errStr.replace("msg:=", "");
			this.setErrorResponse(errStr);	
		}
		else if( sError.indexOf( ERROR ) >= 0) {
	    	// In the plain error layout, the next token is the numeric response code and the one
	    	// after it is the message.
	    	mResponseCode = Utils.ParseInteger( NextToken().trim());
	    	String sErrStr = NextToken().trim();
			if( !this.getResponeString().equals( sErrStr ))
	        	this.setErrorResponse( sErrStr );	
	        }
	}
	
    /**
     * Like setReadPos, this does nothing before ProcessResponse has created the parser, whereas
     * getReadPos and NextToken throw EOFException then.
     */
    public void setDelimiter(String delimiter) {
        if( tParser != null )
        	 tParser.SetDelimiter(delimiter);
    }
    
    public int getReadPos() throws EOFException {
    	if( tParser != null )
    		return this.tParser.readPos;
    	throw new EOFException();
    }
    
    public void setReadPos(int readPos) {
    	if( tParser != null )
    		this.tParser.readPos = readPos;
    }
    
    /**
     * Authenticate and the parsing methods here all read through this, advancing the one shared
     * parser.
     */
    public String NextToken() throws EOFException {
    	if( tParser != null )
    		return this.tParser.NextToken();
        throw new EOFException();
    }
    
	
	@Override
	public boolean ProcessResponse() throws EOFException {
	    boolean bSuccess = false;
	
	    // Returns false only when no body was received. Otherwise a parser is created, even over
	    // an empty or still-compressed body.
	    if (this.data != null) {
	    	if( mGzipEncoded ) {
	            List<ProxyServerBase.Buffer> buffers = new ArrayList<ProxyServerBase.Buffer>();
	            int total = 0;
	            try {
	                ByteArrayInputStream bais = new ByteArrayInputStream(data);
	                GZIPInputStream zis = new GZIPInputStream(bais);
	                // The body is inflated in 8192-byte chunks whose real lengths vary, so each
	                // Buffer records how many bytes it holds. For example, 20,000 inflated bytes
	                // might arrive as 8192, 8192 and 3616.
	                int readlen = 8192;
	                int bytes = readlen;
	                
	                while( bytes != -1 ) {
	                    byte[] buffer = new byte[readlen];
	                    bytes = zis.read( buffer, 0, readlen );
	                    if( bytes > 0 ) {
	                        Buffer buf = new Buffer();
	                        buf.buffer = buffer;
	                        buf.bytes = bytes;
	                        total += bytes;
	                        buffers.add( buf ); 
	                    }
	               	}
	            } catch( IOException e ) {
	                e.printStackTrace();
	            } catch (Exception e) {
	  	           	Diagnostics.e(TAG, e );
	            }
	
	            // If inflation fails before producing any bytes, data keeps the compressed body.
	            // If it fails part way, data holds only what was inflated so far.
	            if( total > 0 ) {
	                int pos = 0;
	                data = new byte[total];
	                for( int i = 0; i < buffers.size(); i++ ) {
	                    Buffer buf = buffers.get(i);
	                    for( int j = 0; j < buf.bytes; j++ ) {
	                        if( pos < total )
	                            data[pos++] = buf.buffer[j];
	                    }
	                    // Each chunk is released once it has been copied into the single array.
	                    buf.buffer = null;
	                }
	            }
	    	}
	        tParser = new TokenParser(data);
	        bSuccess = true;
	    }
	    
	    return bSuccess;	
	}

	protected String getProtocol() {
		
		String sProtocol = null;
		if( mUseSecureConnection ) 
			sProtocol = mProtocolSecure;
		else
			sProtocol = mProtocolNormal;
		
		return sProtocol;
	}

    /**
     * Uses API version 6.0 unless a caller passes another. A null command leaves out the command
     * parameter, so only device parameters are added.
     */
    protected String ConstructCommonURLComponents( String command ) throws NoAccountException {
    	return ConstructCommonURLComponents(command, "6.0");
    }

    protected String ConstructCommonURLComponents( String command, String api_ver ) throws NoAccountException {

        StringBuilder sb = new StringBuilder();
        if( command != null)
	        addParam(sb, COMMAND_PARAM, command);
                
		sb.append( GetProxyAuthenticationString(api_ver));

		return sb.toString();
	}

	protected String GetProxyAuthenticationString(String api_ver) throws NoAccountException {
		// When the configured phone number is empty, the stored AUID is sent in its place, and
		// that may itself be empty.
		String phoneNb = Configuration.getPhoneNumber();
		if( phoneNb.equals(""))
			phoneNb = ExpressSettings.getInstance().getAUID();

		StringBuilder sb = new StringBuilder();
		addParam(sb, PHONE_PARAM, phoneNb);
		addParam(sb, SERIALNUM_PARAM, Configuration.getDeviceID() );
		addParam(sb, COUNTRY_PARAM, Configuration.getCountry());
		addParam(sb, LANGUAGE_PARAM, Configuration.getLanguage() );
        addParam(sb, DEVICENAME_PARAM, Configuration.getOEMInfo());
        addParam(sb, CARRIER_PARAM, Configuration.carrier() );
        addParam(sb, REF_PARAM, Configuration.refid() );
        addParam(sb, CLIENT_PARAM, Configuration.getVersionName());
        addParam(sb, SERVER_PARAM, api_ver);
        addParam(sb, "iccid", Configuration.getICCID());
		return sb.toString();
	}
	
	
	
	/**
	 * Temporarily splits on "~" and restores the previous delimiter on both returns. A string
	 * without the opening tag is accepted without reading any tokens. Otherwise, the token after
	 * the translation fields must start with the closing tag, or the result is false.
	 */
	public boolean ParseLBSTranslation( String str ) throws EOFException {
		boolean bSuccess = false;
		
		String oldDelim = this.tParser.getDelimiter();
    
		this.tParser.SetDelimiter("~");
	    if( str.startsWith("<lbsTranslation>"))
	    {
	        String s = str.substring("<lbsTranslation>".length());
	        
	        // skip the six translation fields
	        NextToken();
	        NextToken();
	        NextToken();
	        NextToken();
	        NextToken();
	        NextToken();
	        
	        s = NextToken();
	        if( !s.startsWith("</lbsTranslation>")) {
	            this.tParser.SetDelimiter(oldDelim);
	            return false;
	        }
	        
	        s = s.substring("</lbsTranslation>".length());
	    }
	    
	    this.tParser.SetDelimiter(oldDelim);
	    bSuccess = true;
			
		return bSuccess;	
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	/**
	 * Holds one inflated chunk; bytes counts the valid bytes at the start of buffer.
	 */
	private class Buffer {
		public byte[] buffer = null;
		public int  bytes = 0;
	}
}
