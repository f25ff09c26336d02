/*
 * Tests HoroscopesHelper's sign tables and HoroscopesChooseDateDialog, both on its own and opened
 * from SettingsActivity, in Robolectric. reset sets the application context and clears the static
 * selected sign. AppSettings presets the month and day the dialog opens on. The dialog helper
 * idles the main looper before fetching the latest dialog, and touch drives the month and day
 * labels with ACTION_UP events at a chosen height.
 */
package com.handmark.express.horoscopes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gcm.GCMBaseIntentService;

import com.handmark.mpp.SettingsActivity;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.widget.HoroscopesChooseDateDialog;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The signs, the birthday dialog and the settings screen that opens it. */
@RunWith(RobolectricTestRunner.class)
public class HoroscopesTest {
	@Before
	public void reset() {
		Configuration.setApplicationContext(RuntimeEnvironment.getApplication());
		// selectedSign is static, so a value from one test would otherwise carry into the next.
		HoroscopesHelper.selectedSign = null;
	}

	/** The shown dialog, idled so its labels have their size. */
	static HoroscopesChooseDateDialog dialog() {
		// Idling lets layout run, so the labels have the heights that touch relies on.
		shadowOf(Looper.getMainLooper()).idle();
		return (HoroscopesChooseDateDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void settingsBirthdayStoresSign() {
		// Months are 0-based: month 6, day 23 is the first day of feed index (6+10)%12 = 4, Leo,
		// which the settings button later shows.
		AppSettings.getInstance().setHoroscopesSelMonth(6);
		AppSettings.getInstance().setHoroscopesSelDay(23);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		TextView button = (TextView) activity.findViewById(R.id.settings_birthday);
		assertEquals("Birthday", button.getText().toString());
		button.performClick();
		// Backing out stores no sign but, with the notify box as it opens, starts GCM
		// registration.
		dialog().onBackPressed();
		assertNull(HoroscopesHelper.getDefaultSign());
		assertEquals(GCMBaseIntentService.REGISTRATION, shadowOf(activity.getApplication()).getNextStartedService().getAction());
		button.performClick();
		HoroscopesChooseDateDialog d = dialog();
		((CheckBox) d.findViewById(R.id.horoscopes_notify)).setChecked(false);
		d.findViewById(R.id.btnSet).performClick();
		assertNull(shadowOf(activity.getApplication()).getNextStartedService());
		assertEquals(4, HoroscopesHelper.getDefaultSign().getFeedIndex());
		assertSame(HoroscopesHelper.signLeo, HoroscopesHelper.getSelectedSign());
		// Set saves the sign three ways: as the default sign, as the selected sign and as
		// AppSettings' feed index.
		assertEquals(4, AppSettings.getInstance().getHoroscopesFeedNdx());
		assertEquals("Birthday: Leo", button.getText().toString());
	}

	@Test
	public void cuspDaysOfEachMonth() {
		// For each 0-based month, the first day of the later sign in it.
		int[] firstDayOfLater = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22};
		for (int m = 0; m < 12; m++) {
			// The day before the cusp belongs to feed index (m+9)%12 and the cusp day to
			// (m+10)%12; for m=0, day 19 gives 9 and day 20 gives 10.
			assertEquals((m + 9) % 12, HoroscopesHelper.getSignFromMonthDay(m, firstDayOfLater[m] - 1).getFeedIndex());
			assertEquals((m + 10) % 12, HoroscopesHelper.getSignFromMonthDay(m, firstDayOfLater[m]).getFeedIndex());
		}
		// Month 12 is out of range and yields null.
		assertNull(HoroscopesHelper.getSignFromMonthDay(12, 1));
	}

	@Test
	public void ringAndTheElevenOthers() {
		List<ZodiacSign> signs = HoroscopesHelper.getSigns();
		// getSigns starts at getFirstSign and goes round the ring, so entry i has feed index
		// (first+i)%12.
		assertSame(HoroscopesHelper.getFirstSign(), signs.get(0));
		for (int i = 0; i < 12; i++)
			assertEquals((signs.get(0).getFeedIndex() + i) % 12, signs.get(i).getFeedIndex());
		// With Pisces selected, the other signs run from Aries to Aquarius.
		HoroscopesHelper.setSelectedSign(HoroscopesHelper.signPisces);
		List<ZodiacSign> others = HoroscopesHelper.getSignsWithoutCurrent();
		assertEquals(11, others.size());
		assertSame(HoroscopesHelper.signAries, others.get(0));
		assertSame(HoroscopesHelper.signAquarius, others.get(10));
		// Looks up a drawable by the sign's name; Leo gives R.drawable.leo.
		assertEquals(R.drawable.leo, HoroscopesHelper.getDrawableResourceFromName(RuntimeEnvironment.getApplication(), "Leo"));
	}

	/** Touches the label at y (96 high: a third is 32) and returns the shown "MMM d". */
	static String touch(HoroscopesChooseDateDialog d, int id, float y) {
		View v = d.findViewById(id);
		// Only ACTION_UP is sent; x is fixed at 10, and y picks the top, middle or bottom third.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		return ((TextView) d.findViewById(R.id.horoscopes_imagemonth)).getText() + " " + ((TextView) d.findViewById(R.id.horoscopes_imageday)).getText();
	}

	@Test
	public void dialogWrapsAndClamps() {
		// Starts on month 11, day 31, the last day of the year.
		AppSettings.getInstance().setHoroscopesSelMonth(11);
		AppSettings.getInstance().setHoroscopesSelDay(31);
		final int[] got = new int[2];
		new HoroscopesChooseDateDialog(RuntimeEnvironment.getApplication(), new HoroscopesChooseDateDialog.ReadyListener() {
			public void set(int month, int day, boolean notify) { got[0] = month; got[1] = day; }
			public void noThanks(boolean notify) { }
		}).show();
		HoroscopesChooseDateDialog d = dialog();
		int month = R.id.horoscopes_imagemonth, day = R.id.horoscopes_imageday;
		// The top third of the month label steps forward, wrapping Dec to Jan and keeping day 31;
		// the next step, to Feb, clamps 31 to 29.
		assertEquals("Jan 31", touch(d, month, 5));
		assertEquals("Feb 29", touch(d, month, 5));
		// The top of the day label steps forward, wrapping 29 to 1 in February; the bottom steps
		// back, wrapping 1 to 29.
		assertEquals("Feb 1", touch(d, day, 5));
		assertEquals("Feb 29", touch(d, day, 90));
		// The middle third changes nothing.
		assertEquals("Feb 29", touch(d, day, 48));
		// The bottom of the month label steps back, wrapping Jan to Dec; day 29 is kept.
		assertEquals("Jan 29", touch(d, month, 90));
		assertEquals("Dec 29", touch(d, month, 90));
		d.findViewById(R.id.btnSet).performClick();
		// The listener gets the 0-based month and the shown day: Dec 29 arrives as {11, 29}.
		assertArrayEquals(new int[] {11, 29}, got);
	}
}
