package com.handmark.mpp.widget;

import java.util.ArrayList;

/**
 * A titled section of a sports list, one tab of its selector.
 */
public class DateBucket {
	public String Title;
	public String Id;
	public ArrayList<Object> Items = new ArrayList<Object>();

	public DateBucket(String title, String id) {
		Title = title;
		Id = id;
	}
}
