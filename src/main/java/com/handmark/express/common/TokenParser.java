package com.handmark.express.common;

import java.io.EOFException;

/**
 * Reads a server answer token by token: each token runs from readPos to the next delimiter (or to
 * the end), and reading past the end throws EOFException.
 */
public class TokenParser {
	private final String mText;
	private String mDelimiter = ProxyServerBase.TOKEN_DELIM;
	public int readPos = 0;

	public TokenParser(byte[] data) {
		mText = new String(data, java.nio.charset.StandardCharsets.UTF_8);
	}

	public void SetDelimiter(String delimiter) {
		mDelimiter = delimiter;
	}

	public String getDelimiter() {
		return mDelimiter;
	}

	public String NextToken() throws EOFException {
		if (readPos >= mText.length())
			throw new EOFException();
		int end = mText.indexOf(mDelimiter, readPos);
		String token;
		if (end < 0) {
			token = mText.substring(readPos);
			readPos = mText.length();
		} else {
			token = mText.substring(readPos, end);
			readPos = end + mDelimiter.length();
		}
		return token;
	}
}
