package com.handmark.express.horoscopes;

import android.content.Context;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.widget.HoroscopesChooseDateDialog;

/**
 * The birthday dialog's answer: Set keeps the sign of that date as the default and the selected
 * sign; every answer passes the notify choice to push.
 */
public class HoroscopesDateListener implements HoroscopesChooseDateDialog.ReadyListener {
	private final Context context;

	public HoroscopesDateListener(Context context) {
		this.context = context;
	}

	public void set(int currentMonth, int currentDay, boolean notify) {
		ZodiacSign sign = HoroscopesHelper.getSignFromMonthDay(currentMonth, currentDay);
		HoroscopesHelper.setDefaultSign(sign);
		HoroscopesHelper.setSelectedSign(sign);
		AppSettings.getInstance().setHoroscopesSelMonth(currentMonth);
		AppSettings.getInstance().setHoroscopesSelDay(currentDay);
		noThanks(notify);
	}

	public void noThanks(boolean notify) {
		if (!notify)
			GCMHelper.deactivate(context);
		else if (GCMHelper.isRegisteredWithUs(context))
			GCMHelper.update(context);
		else
			GCMHelper.register(context);
	}
}
