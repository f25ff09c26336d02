/*
 * Holds the twelve zodiac signs, links them in a ring, and maps a calendar date to its sign.
 * getSigns lists all twelve, starting from the sign of today's date. The user's default sign and
 * selected sign are stored in AppSettings as feed indexes and turned back into signs by scanning
 * that list. The selected sign is also cached in a static field, which getSignsWithoutCurrent
 * reads directly.
 */
package com.handmark.express.horoscopes;

import android.content.Context;
import android.content.res.Resources;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.dev.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HoroscopesHelper {
	/**
	 * Feed indexes run from 0 for Aries to 11 for Pisces, one per sign; they are what gets stored
	 * in settings.
	 */
	protected static ZodiacSign signAries = new ZodiacSign(R.string.horoscopes_sign_aries, R.string.horoscopes_dates_aries, R.drawable.aries, 0);
	protected static ZodiacSign signTaurus = new ZodiacSign(R.string.horoscopes_sign_taurus, R.string.horoscopes_dates_taurus, R.drawable.taurus, 1);
	protected static ZodiacSign signGemini = new ZodiacSign(R.string.horoscopes_sign_gemini, R.string.horoscopes_dates_gemini, R.drawable.gemini, 2);
	protected static ZodiacSign signCancer = new ZodiacSign(R.string.horoscopes_sign_cancer, R.string.horoscopes_dates_cancer, R.drawable.cancer, 3);
	protected static ZodiacSign signLeo = new ZodiacSign(R.string.horoscopes_sign_leo, R.string.horoscopes_dates_leo, R.drawable.leo, 4);
	protected static ZodiacSign signVirgo = new ZodiacSign(R.string.horoscopes_sign_virgo, R.string.horoscopes_dates_virgo, R.drawable.virgo, 5);
	protected static ZodiacSign signLibra = new ZodiacSign(R.string.horoscopes_sign_libra, R.string.horoscopes_dates_libra, R.drawable.libra, 6);
	protected static ZodiacSign signScorpio = new ZodiacSign(R.string.horoscopes_sign_scorpio, R.string.horoscopes_dates_scorpio, R.drawable.scorpio, 7);
	protected static ZodiacSign signSagittarius = new ZodiacSign(R.string.horoscopes_sign_sagittarius, R.string.horoscopes_dates_sagittarius, R.drawable.sagittarius, 8);
	protected static ZodiacSign signCapricorn = new ZodiacSign(R.string.horoscopes_sign_capricorn, R.string.horoscopes_dates_capricorn, R.drawable.capricorn, 9);
	protected static ZodiacSign signAquarius = new ZodiacSign(R.string.horoscopes_sign_aquarius, R.string.horoscopes_dates_aquarius, R.drawable.aquarius, 10);
	protected static ZodiacSign signPisces = new ZodiacSign(R.string.horoscopes_sign_pisces, R.string.horoscopes_dates_pisces, R.drawable.pisces, 11);
	
	static {
		signAries.setNextSign(signTaurus);
		signTaurus.setNextSign(signGemini);
		signGemini.setNextSign(signCancer);
		signCancer.setNextSign(signLeo);
		signLeo.setNextSign(signVirgo);
		signVirgo.setNextSign(signLibra);
		signLibra.setNextSign(signScorpio);
		signScorpio.setNextSign(signSagittarius);
		signSagittarius.setNextSign(signCapricorn);
		signCapricorn.setNextSign(signAquarius);
		signAquarius.setNextSign(signPisces);
		signPisces.setNextSign(signAries);
	}
	
	/**
	 * A day on or after the cutoff gives the later sign. With cutoff 21, March 21 gives Aries and
	 * March 20 gives Pisces.
	 */
	private static ZodiacSign getSignFromDay(ZodiacSign signEarly, ZodiacSign signLast, int day, int day2) {
		return day >= day2 ? signLast : signEarly;
	}
	
	/**
	 * month is a zero-based Calendar constant. A value outside January to December returns null;
	 * the day is not checked against the month's length.
	 */
	public static ZodiacSign getSignFromMonthDay(int month, int day) {
		ZodiacSign sign = null;
		switch (month) {
			case Calendar.JANUARY:
				sign = getSignFromDay(signCapricorn, signAquarius, day, 20);
				break;
			case Calendar.FEBRUARY:
				sign = getSignFromDay(signAquarius, signPisces, day, 19);
				break;
			case Calendar.MARCH:
				sign = getSignFromDay(signPisces, signAries, day, 21);
				break;
			case Calendar.APRIL:
				sign = getSignFromDay(signAries, signTaurus, day, 20);
				break;
			case Calendar.MAY:
				sign = getSignFromDay(signTaurus, signGemini, day, 21);
				break;
			case Calendar.JUNE:
				sign = getSignFromDay(signGemini, signCancer, day, 21);
				break;
			case Calendar.JULY:
				sign = getSignFromDay(signCancer, signLeo, day, 23);
				break;
			case Calendar.AUGUST:
				sign = getSignFromDay(signLeo, signVirgo, day, 23);
				break;
			case Calendar.SEPTEMBER:
				sign = getSignFromDay(signVirgo, signLibra, day, 23);
				break;
			case Calendar.OCTOBER:
				sign = getSignFromDay(signLibra, signScorpio, day, 23);
				break;
			case Calendar.NOVEMBER:
				sign = getSignFromDay(signScorpio, signSagittarius, day, 22);
				break;
			case Calendar.DECEMBER:
				sign = getSignFromDay(signSagittarius, signCapricorn, day, 22);
				break;
		}
		
		return sign;
	}
	
	/**
	 * Uses the current date in the device's default time zone.
	 */
	public static ZodiacSign getFirstSign() {
		Calendar c = Calendar.getInstance();
		return getSignFromMonthDay(c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public static ZodiacSign getNextSign(ZodiacSign sign) {
		return sign.getNextSign();
	}
	
	/**
	 * Only the feed index is stored. A null sign throws.
	 */
	public static void setDefaultSign(ZodiacSign sign) {
		AppSettings.getInstance().setHoroscopesDefaultFeedNdx(sign.getFeedIndex());
	}

	/**
	 * A stored -1 means no default and returns null. Resetting sign after each mismatch makes an
	 * index that matches no sign return null rather than the last sign scanned.
	 */
	public static ZodiacSign getDefaultSign() {
		ZodiacSign sign = null;
		int feedId = AppSettings.getInstance().getHoroscopesDefaultFeedNdx();
		if (feedId != -1) {
			List<ZodiacSign> signs = getSigns();
			for (int i = 0; i < signs.size(); i++) {
				sign = signs.get(i);
				if (sign.getFeedIndex() == feedId)
					break;
				sign = null;
			}
		}
		return sign;
	}
	
	/**
	 * Lazily filled from settings by getSelectedSign; setSelectedSign updates both this field and
	 * the stored index.
	 */
	protected static ZodiacSign selectedSign = null;
	public static void setSelectedSign(ZodiacSign sign) {
		selectedSign = sign;
		AppSettings.getInstance().setHoroscopesFeedNdx(sign.getFeedIndex());
	}
	
	/**
	 * If the stored index matches no sign, the field stays null and each later call scans again.
	 */
	public static ZodiacSign getSelectedSign() {
		if (selectedSign == null)
			getSelectedSignFromCache();
		return selectedSign;
	}

	private static void getSelectedSignFromCache() {
		int ndx = AppSettings.getInstance().getHoroscopesFeedNdx();
		List<ZodiacSign> signs = getSigns();
		for (int i = 0; i < signs.size(); i++) {
			ZodiacSign sign = signs.get(i);
			if (sign.getFeedIndex() == ndx) {
				selectedSign = sign;
				break;
			}
		}
	}

	/**
	 * The order depends on today's date, so callers must compare feed indexes, not list positions.
	 */
	public static List<ZodiacSign> getSigns() {
		List<ZodiacSign> signs = new ArrayList<ZodiacSign>();
		ZodiacSign sign = getFirstSign();
		for (int i = 0; i < 12; i++) {
			signs.add(sign);
			sign = getNextSign(sign);
		}
		
		return signs;
	}

	/**
	 * Compares against the localized sign names and returns 0 when none matches.
	 */
	public static int getDrawableResourceFromName(Context context, String sign) {
		int ndx = 0;
		Resources resources = context.getResources();
		if (sign.equals(resources.getString(R.string.horoscopes_sign_aries)))
			ndx = R.drawable.aries;
		else if (sign.equals(resources.getString(R.string.horoscopes_sign_taurus)))
			ndx = R.drawable.taurus;
		else if (sign.equals(resources.getString(R.string.horoscopes_sign_gemini)))
			ndx = R.drawable.gemini;
		else if (sign.equals(resources.getString(R.string.horoscopes_sign_cancer)))
			ndx = R.drawable.cancer;
		else if (sign.equals(resources.getString(R.string.horoscopes_sign_leo)))
			ndx = R.drawable.leo;
		else if (sign.equals(resources.getString(R.string.horoscopes_sign_virgo)))
			ndx = R.drawable.virgo;
		else if (sign.equals(resources.getString(R.string.horoscopes_sign_libra)))
			ndx = R.drawable.libra;
		else if (sign.equals(resources.getString(R.string.horoscopes_sign_scorpio)))
			ndx = R.drawable.scorpio;
		else if (sign.equals(resources.getString(R.string.horoscopes_sign_sagittarius)))
			ndx = R.drawable.sagittarius;
		else if (sign.equals(resources.getString(R.string.horoscopes_sign_capricorn)))
			ndx = R.drawable.capricorn;
		else if (sign.equals(resources.getString(R.string.horoscopes_sign_aquarius)))
			ndx = R.drawable.aquarius;
		else if (sign.equals(resources.getString(R.string.horoscopes_sign_pisces)))
			ndx = R.drawable.pisces;
		return ndx;
	}

	/**
	 * Requires selectedSign to be set already, since it reads the field directly and does not load
	 * it from settings. Returns the other eleven signs in ring order, starting after the selected
	 * one.
	 */
	public static List<ZodiacSign> getSignsWithoutCurrent() {
		List<ZodiacSign> signs = new ArrayList<ZodiacSign>();
		ZodiacSign sign = selectedSign;
		for (int i = 0; i < 12; i++) {
			if (sign != selectedSign)
				signs.add(sign);
			sign = getNextSign(sign);
		}
		return signs;
	}
}
