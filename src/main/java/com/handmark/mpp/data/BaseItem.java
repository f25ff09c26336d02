package com.handmark.mpp.data;

/**
 * One story of a feed.
 */
public class BaseItem {
	public String Id = "";
	public String Title = "";
	public String AbstractText = "";
	public String StoryText = "";
	public String Link = "";
	public String Content = "";
	public String ContentType = "";
	private boolean mRead = false;
	private Object mParsedContent = null;

	public String getAbstractText() { return AbstractText; }
	public String getStoryText() { return StoryText; }
	public boolean isStoryRead() { return mRead; }
	public void setStoryRead(boolean read) { mRead = read; }

	/** The content parsed by the parser registered for its content type, or null. */
	public Object getParsedContent() {
		if (mParsedContent == null)
			mParsedContent = ContentParserFactory.getInstance().parse(ContentType, Content);
		return mParsedContent;
	}
}
