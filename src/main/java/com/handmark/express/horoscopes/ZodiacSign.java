package com.handmark.express.horoscopes;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A sign of the zodiac: its name, dates and image resources, its feed index under G000 and the
 * sign after it.
 */
public class ZodiacSign {
	public final int idName;
	public final int idDates;
	public final int idImage;
	private final int feedIndex;
	private ZodiacSign nextSign;

	public ZodiacSign(int idName, int idDates, int idImage, int feedIndex) {
		this.idName = idName;
		this.idDates = idDates;
		this.idImage = idImage;
		this.feedIndex = feedIndex;
	}

	public void setNextSign(ZodiacSign sign) { nextSign = sign; }
	public ZodiacSign getNextSign() { return nextSign; }
	public int getFeedIndex() { return feedIndex; }
	public String getName(Context context) { return context.getString(idName); }
	public String getDates(Context context) { return context.getString(idDates); }
	public Drawable getImage(Context context) { return context.getResources().getDrawable(idImage); }
}
