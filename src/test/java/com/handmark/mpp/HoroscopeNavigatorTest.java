/*
 * A test of how the horoscope navigator chooses its sign. With no default feed index stored (-1),
 * the first start shows the birthday dialog over the Aries readings. Confirming the stored
 * birthday of May 1 makes Taurus, feed index 1, both the selected and the default sign. Clicking
 * the sign in the navigator then opens a picker of the other signs. Choosing Aries there changes
 * the selected feed index, while the default stays Taurus.
 */
package com.handmark.mpp;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.express.horoscopes.HoroscopesHelper;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.widget.HoroscopesChooseDateDialog;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The horoscope navigator's sign: the birthday dialog on a first start and the sign picker. */
@RunWith(RobolectricTestRunner.class)
public class HoroscopeNavigatorTest extends ContentTestBase {
	@Test
	public void birthdayOnFirstStartThenPickerSwitchesReadings() {
		// An index of -1 is what makes the birthday dialog appear. The stored month and day are
		// what its Set button confirms.
		AppSettings.getInstance().setHoroscopesDefaultFeedNdx(-1);
		AppSettings.getInstance().setHoroscopesSelMonth(Calendar.MAY);
		AppSettings.getInstance().setHoroscopesSelDay(1);
		ContentListActivity a = open(ContentListActivity.class, null).get();
		assertEquals("Bold step|Aries today|", texts(content(a)));
		Dialog d = ShadowDialog.getShownDialogs().get(0);
		assertTrue(d instanceof HoroscopesChooseDateDialog && d.isShowing());
		d.findViewById(R.id.btnSet).performClick();
		waitFor(() -> texts(content(a)).equals("Talk||"));
		assertEquals("Talk||", texts(content(a)));
		assertEquals(1, HoroscopesHelper.getDefaultSign().getFeedIndex());
		assertEquals(1, AppSettings.getInstance().getHoroscopesFeedNdx());
		ViewGroup nav = (ViewGroup) a.findViewById(R.id.navigator);
		// The navigator now shows the Taurus tab, its name and its date range.
		assertEquals("Today|Taurus|Apr 20 – May 20|", texts(nav));

		nav.getChildAt(1).performClick();
		idle();
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The picker lists the 11 other signs, starting with the one after Taurus (Gemini) and
		// ending with Aries at index 10.
		assertEquals(11, list.getCount());
		assertEquals("Gemini|May 21 – Jun 20|", texts(list.getAdapter().getView(0, null, list)));
		assertEquals("Aries|Mar 21 – Apr 19|", texts(list.getAdapter().getView(10, null, list)));
		list.performItemClick(list.getChildAt(10), 10, 10);
		idle();
		assertEquals("Bold step|Aries today|", texts(content(a)));
		// Picking a sign changes only the selected feed index; the default set through the
		// birthday dialog stays 1.
		assertEquals(0, AppSettings.getInstance().getHoroscopesFeedNdx());
		assertEquals(1, AppSettings.getInstance().getHoroscopesDefaultFeedNdx());
	}
}
