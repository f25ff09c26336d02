package com.handmark.mpp.server;

import com.handmark.mpp.common.ISupportProgress;

import java.io.EOFException;

/**
 * Fetches the feed of a bookmark and fills GroupDataCache and ItemsDataCache.
 */
public class MppRSS extends MppServerBase {
	private static final String TAG = "MppRSS";
	private final String mBookmarkId;

	public MppRSS(ISupportProgress iProgress, String bookmarkId, boolean fromCache) {
		super(iProgress);
		mBookmarkId = bookmarkId;
	}

	@Override
	protected String ConstructURL() {
		return "";
	}

	@Override
	public boolean ProcessResponse() throws EOFException {
		return false;
	}

	@Override
	protected String TAG() {
		return TAG;
	}
}
