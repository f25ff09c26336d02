package com.handmark.mpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppRSS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The options menu of the content list: what it shows and what each item opens or sends. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest extends MenusTestBase {
	private ContentListActivity list;

	@Before
	public void startList() {
		list = Robolectric.buildActivity(ContentListActivity.class).setup().get();
		AppSettings.getInstance().setTopTab("G000");
		new MppRSS(null, "G000", false).run();
	}

	private Activity click(int id) throws Exception {
		shadowOf(list).clickMenuItem(id);
		return open(list);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void itemsOpenTheirScreens() throws Exception {
		Activity about = click(R.id.about);
		assertEquals("Horoscopes", text(about, R.id.about_name));
		assertEquals("Version 1.0", text(about, R.id.about_version));
		Activity web = click(R.id.privacy_policy);
		assertEquals("Privacy Policy", web.getTitle().toString());
		assertEquals("http://localhost:8765/privacy", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		ListView groups = ((BrowseActivity) click(R.id.browse_feeds)).getListView();
		assertEquals("Aries", groups.getAdapter().getItem(0).toString());
		shadowOf(groups).performItemClick(0);
		assertEquals("G1", next((Activity) groups.getContext()).getStringExtra("BOOKMARKID"));
		shadowOf(list).clickMenuItem(R.id.settings);
		assertEquals(SettingsActivity.class.getName(), next(list).getComponent().getClassName());
		shadowOf(list).clickMenuItem(R.id.saved_items);
		assertEquals("GSAVED", next(list).getStringExtra("BOOKMARKID"));
		Activity boarding = click(R.id.get_all_stories);
		ItemsDataCache.getInstance().getBookmarkItemById("G1").setItems(new java.util.ArrayList<>());
		boarding.findViewById(R.id.boardingcall_button).performClick();
		waitFor(() -> text(boarding, R.id.boardingcall_text).startsWith("All"));
		assertEquals("Bold", ItemsDataCache.getInstance().getBookmarkItemById("G1").getItem(0).Title);
	}

	@Test
	public void itemsSendMailAndShare() throws Exception {
		int[] mails = { R.id.feedback, R.id.support, R.id.user_generated_content };
		String[] to = { "mailto:feedback@horoscopes.example", "mailto:support@horoscopes.example", "mailto:stories@horoscopes.example" };
		String[] subject = { "Feedback", "Support request", "My story" };
		for (int i = 0; i < mails.length; i++) {
			shadowOf(list).clickMenuItem(mails[i]);
			Intent mail = next(list);
			assertEquals(Intent.ACTION_SENDTO, mail.getAction());
			assertEquals(to[i], mail.getDataString());
			assertEquals(subject[i], mail.getStringExtra(Intent.EXTRA_SUBJECT));
		}
		shadowOf(list).clickMenuItem(R.id.share_app);
		Intent share = next(list);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=com.handmark.express.horoscopes"));
		shadowOf(list).clickMenuItem(R.id.help);
		assertEquals("http://localhost:8765/help", next(list).getDataString());
		shadowOf(list).clickMenuItem(R.id.yearly);
		assertEquals(Intent.ACTION_VIEW, next(list).getAction());
	}

	@Test
	public void addFeedBecomesAGroup() throws Exception {
		file("mine.xml", "<feed label='My stars'><item id='m1' title='Mine'/></feed>");
		Activity dialog = click(R.id.add_feed);
		EditText address = (EditText) dialog.findViewById(R.id.feed_address);
		address.setText("http://localhost:8765/feeds/none");
		dialog.findViewById(R.id.add_feed_button).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("That feed could not be read.", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isFinishing());
		address.setText("http://localhost:8765/feeds/mine");
		dialog.findViewById(R.id.add_feed_button).performClick();
		waitFor(dialog::isFinishing);
		assertEquals("My stars", GroupDataCache.getInstance().getChildBookmarks("G000").get(3).Label);
		assertEquals("Mine", ItemsDataCache.getInstance().getBookmarkItemById("http://localhost:8765/feeds/mine").getItem(0).Title);
	}

	@Test
	public void visibilityAsPrepareDecides() {
		String shown = shown(list);
		assertEquals("yearly saved_items browse_feeds add_feed get_all_stories share_app settings feedback user_generated_content privacy_policy about", shown);
		Intent intent = new Intent().putExtra("NAVIGATOR", 4).putExtra("BOOKMARKID", "G1");
		shown = shown(Robolectric.buildActivity(ContentSubActivity.class, intent).setup().get());
		assertEquals("saved_items browse_feeds add_feed get_all_stories share_app feedback support user_generated_content privacy_policy about", shown);
		ContentListActivity none = Robolectric.buildActivity(ContentListActivity.class, new Intent().putExtra("extra_nooptionmenu", true)).setup().get();
		assertFalse(none.onPrepareOptionsMenu(new RoboMenu(none)));
	}

	private static String shown(BaseItemListActivity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).isVisible())
				shown.append(activity.getResources().getResourceEntryName(menu.getItem(i).getItemId())).append(' ');
		return shown.toString().trim();
	}
}
