package com.handmark.mpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.data.UpgradeManager;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppRSS;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The prompts that the content lists show as they start, and what they lead to. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest extends ContentTestBase {
	private static ContentListActivity start() {
		ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private void upgrade(String text) throws Exception {
		Files.writeString(new File(feeds, "upgrade.properties").toPath(), text);
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(int button) {
		alert().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.simple_text)).getText().toString();
	}

	@Test
	public void yearlyNoticeOnceThenRateIt() {
		start();
		AlertDialog yearly = alert();
		assertTrue(shadowOf(yearly).getMessage().toString().startsWith("Your yearly reading"));
		prefs("mpp_settings").edit().putInt("rate_it_starts", 3).commit();
		start();
		assertSame(yearly, ShadowDialog.getLatestDialog());
		ContentListActivity list = start();
		Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.love_button).performClick();
		assertEquals("market://details?id=com.handmark.express.horoscopes", MenusTest.next(list).getDataString());
		list.showDialog(BaseActivity.DIALOG_RATEAPP);
		rate.findViewById(R.id.feedback_button).performClick();
		assertEquals("mailto:feedback@horoscopes.example", MenusTest.next(list).getDataString());
		list.showDialog(BaseActivity.DIALOG_RATEAPP);
		rate.findViewById(R.id.later_button).performClick();
		list.showDialog(BaseActivity.DIALOG_RATEAPP);
		rate.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ShadowLog.getLogsForTag("EventLog").stream().filter(l -> l.msg.equals("rating:later")).count());
	}

	@Test
	public void updateDialogsWithTheUpgradeItem() throws Exception {
		feed("GUPGRADE", "<feed><item id='u' link='http://localhost:8765/new.apk'><story>Version 2 is here</story></item></feed>");
		prefs("mpp_settings").edit().putBoolean("yearly_info_shown", true).commit();
		Field field = Configuration.class.getDeclaredField("mProperties");
		field.setAccessible(true);
		Properties settings = (Properties) field.get(null);
		settings.setProperty("upgrade_exists", "true");
		try {
			start();
			waitFor(() -> ItemsDataCache.getInstance().getUpgradeItem() != null);
			ContentListActivity list = start();
			assertEquals("Version 2 is here", message(alert()));
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals("http://localhost:8765/new.apk", MenusTest.next(list).getDataString());
			assertTrue(list.isFinishing());
			settings.setProperty("required_upgrade", "true");
			list = start();
			assertEquals("Update required", shadowOf(alert()).getTitle().toString());
			press(DialogInterface.BUTTON_NEGATIVE);
			assertTrue(list.isFinishing());
		} finally {
			settings.setProperty("upgrade_exists", "false");
			settings.setProperty("required_upgrade", "false");
		}
	}

	@Test
	public void upgradeNagFromTheServer() throws Exception {
		prefs("mpp_settings").edit().putBoolean("yearly_info_shown", true).commit();
		UpgradeManager upgrades = UpgradeManager.getInstance();
		upgrade("version=1.0\ntype=optional\nmessage=Get 2.0\ndownload_link=http://localhost:8765/2.apk\n");
		start();
		waitFor(() -> !upgrades.isUpgradeCheckTime());
		assertNull(upgrades.getUpgradeItem());
		upgrade("version=2.0\ntype=optional\nmessage=Get 2.0\ndownload_link=http://localhost:8765/2.apk\n");
		prefs("upgrade").edit().putLong("checked", 0).commit();
		start();
		waitFor(() -> upgrades.getUpgradeItem() != null);
		ContentListActivity list = start();
		assertEquals("Get 2.0", message(alert()));
		assertEquals("Cancel", alert().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://localhost:8765/2.apk", MenusTest.next(list).getDataString());
		upgrade("version=2.0\ntype=required\nmessage=Must\nlink=http://localhost:8765/get\n");
		prefs("upgrade").edit().putLong("checked", 0).commit();
		start();
		waitFor(() -> upgrades.getUpgradeItem().isRequiredUpgrade());
		list = start();
		assertEquals("Must", message(alert()));
		alert().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isFinishing());
	}

	@Test
	public void firstEntryIntoMoviesSearchesTheaters() throws Exception {
		feed("GM", "<feed label='MOVIES'><item id='t1' title='Odeon'/></feed>");
		new MppRSS(null, "GM", false).run();
		Intent intent = new Intent().putExtra("BOOKMARKID", "GM");
		ContentSubActivity movies = open(ContentSubActivity.class, intent).get();
		ShadowActivity.IntentForResult search = shadowOf(movies).getNextStartedActivityForResult();
		assertEquals(BaseActivity.MOVIES_UPDATEDATA, search.requestCode);
		Activity dialog = Robolectric.buildActivity(GenericDialog.class, search.intent).setup().get();
		((EditText) dialog.findViewById(R.id.movie_location)).setText("Springfield");
		dialog.findViewById(R.id.movie_search_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals("Springfield", AppSettings.getInstance().getLocation());
		ItemsDataCache.getInstance().getBookmarkItemById("GM").setItems(new ArrayList<BaseItem>());
		shadowOf(movies).receiveResult(search.intent, Activity.RESULT_OK, null);
		waitFor(() -> ItemsDataCache.getInstance().getBookmarkItemById("GM").getItem(0) != null);
		assertNull(shadowOf(open(ContentSubActivity.class, intent).get()).getNextStartedActivityForResult());
	}

	@Test
	public void customBookmarkIsFetchedByMppRSS() throws Exception {
		feed("GC", "<feed label='Weather' attribute='weather'><item id='c1' title='Sunny'/></feed>");
		new MppRSS(null, "GC", false).run();
		ItemsDataCache.getInstance().getBookmarkItemById("GC").setItems(new ArrayList<BaseItem>());
		start().getMoreStories("GC");
		waitFor(() -> ItemsDataCache.getInstance().getBookmarkItemById("GC").getItem(0) != null);
	}
}
