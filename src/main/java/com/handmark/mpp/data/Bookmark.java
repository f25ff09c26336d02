package com.handmark.mpp.data;

/**
 * A feed group: its id, label, content type and attribute. Its children are kept by GroupDataCache.
 */
public class Bookmark {
	public String Id = "";
	public String Label = "";
	public String ContentType = "";
	public String Attribute = "";

	public Bookmark(String id, String label) {
		Id = id;
		Label = label;
	}

	/** Custom bookmarks carry an attribute for CustomDataManager. */
	public boolean isCustom() {
		return Attribute.length() > 0;
	}

	public String getAttribute() {
		return Attribute;
	}

	public boolean isSportsScore() {
		return ContentType.startsWith("sports-") && ContentType.endsWith("-scores");
	}

	@Override
	public String toString() {
		return Label;
	}
}
