package com.handmark.express.common;

import com.handmark.mpp.common.ISupportProgress;

/**
 * A proxy request for account management (secure) or content.
 */
public class SupercallProxyServer extends ProxyServerBase {
	public SupercallProxyServer(ISupportProgress iProgress, boolean acctMgmt) {
		super(iProgress);
		mUseSecureConnection = acctMgmt;
	}
}
