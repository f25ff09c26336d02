package com.handmark.mpp.data;

import java.util.HashMap;

/**
 * The parsers of item content, by content type.
 */
public class ContentParserFactory {
	public interface ContentParser {
		Object parse(String content);
	}

	private static ContentParserFactory mInstance = null;
	private final HashMap<String, ContentParser> mParsers = new HashMap<String, ContentParser>();

	public static synchronized ContentParserFactory getInstance() {
		if (mInstance == null)
			mInstance = new ContentParserFactory();
		return mInstance;
	}

	public synchronized void registerParser(String contentType, ContentParser parser) {
		mParsers.put(contentType, parser);
	}

	/** Null when no parser is registered for the type. */
	public synchronized Object parse(String contentType, String content) {
		ContentParser parser = mParsers.get(contentType);
		return parser == null ? null : parser.parse(content);
	}
}
