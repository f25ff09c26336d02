/*
 * Robolectric tests for the content list's options menu, its item context menu and its nav bar
 * buttons. An options click is made through the activity's shadow, and follow() builds the
 * activity that it started so that the new screen can be checked as well. Other tests read the
 * started intents to check mail, share and view actions, or read which menu items stay visible
 * after onPrepareOptionsMenu. The add-feed dialog is tested against missing, non-feed and valid
 * feed addresses. The save and unsave buttons are checked through the saved items group GSAVED.
 */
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

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.dev.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The content list's options menu, item menu and nav buttons, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest extends ContentTestBase {
	private ContentListActivity list;

	@Before
	public void openList() {
		// Each test starts from a main list that has already shown its content.
		list = open(ContentListActivity.class, null).get();
	}

	/** Builds the screen that the activity started last. */
	static Activity follow(Activity from) throws Exception {
		// Takes the next intent started from the activity, loads the class named in its component
		// and runs that activity through setup with the intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private Activity click(int id) throws Exception {
		// Clicks the options item on the main list and builds the screen it started, so it suits
		// only items that start an activity.
		shadowOf(list).clickMenuItem(id);
		return follow(list);
	}

	@Test
	public void optionsOpenTheirScreens() throws Exception {
		assertEquals("Horoscopes|Version 1.0|", texts(click(R.id.about).findViewById(R.id.about_name).getRootView()));
		Activity web = click(R.id.privacy_policy);
		assertEquals("Privacy Policy", web.getTitle().toString());
		assertEquals("http://localhost:8765/privacy", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		ListView groups = ((BrowseActivity) click(R.id.browse_feeds)).getListView();
		// Browse lists groups by label; row 1 is Tomorrow, and clicking it starts a screen for
		// bookmark Am.
		assertEquals("Tomorrow", groups.getAdapter().getItem(1).toString());
		shadowOf(groups).performItemClick(1);
		assertEquals("Am", next((Activity) groups.getContext()).getStringExtra("BOOKMARKID"));
		list.findViewById(R.id.more_categories).performClick();
		assertEquals(BrowseActivity.class.getName(), next(list).getComponent().getClassName());
		shadowOf(list).clickMenuItem(R.id.settings);
		assertEquals(SettingsActivity.class.getName(), next(list).getComponent().getClassName());
		Activity boarding = click(R.id.get_all_stories);
		// Emptying Today's items lets the wait below tell when the fetch-all button has brought
		// them back.
		ItemsDataCache.getInstance().getBookmarkItemById("Bt").setItems(new ArrayList<BaseItem>());
		boarding.findViewById(R.id.boardingcall_button).performClick();
		waitFor(() -> ItemsDataCache.getInstance().getBookmarkItemById("Bt").getItem(0) != null);
		assertEquals("All stories are fetched.", ((TextView) boarding.findViewById(R.id.boardingcall_text)).getText().toString());
	}

	@Test
	public void optionsSendMailAndShare() throws Exception {
		int[] items = { R.id.feedback, R.id.support, R.id.user_generated_content, R.id.share_app, R.id.help, R.id.yearly };
		StringBuilder sent = new StringBuilder();
		for (int id : items) {
			shadowOf(list).clickMenuItem(id);
			Intent intent = next(list);
			// substring(22) removes the "android.intent.action." prefix, leaving SENDTO, SEND or
			// VIEW. Each line holds the action, the data string and the subject extra, with "null"
			// where there is none.
			sent.append(intent.getAction().substring(22)).append(' ').append(intent.getDataString()).append(' ')
					.append(intent.getStringExtra(Intent.EXTRA_SUBJECT)).append('\n');
		}
		assertEquals("SENDTO mailto:feedback@horoscopes.example Feedback\nSENDTO mailto:support@horoscopes.example Support request\n"
				+ "SENDTO mailto:stories@horoscopes.example My story\nSEND null Horoscopes\nVIEW http://localhost:8765/help null\n"
				+ "VIEW http://www.yearly-stars.example/eastwest.html null\n", sent.toString());
	}

	@Test
	public void addedFeedBecomesAGroup() throws Exception {
		feed("mine", "<feed label='My stars'><item id='m1' title='Mine'/></feed>");
		Activity dialog = click(R.id.add_feed);
		EditText address = (EditText) dialog.findViewById(R.id.feed_address);
		// An address with no file on the server fails with one toast; an HTML page then gives a
		// second toast and leaves the dialog open with its button enabled.
		address.setText("http://localhost:8765/feeds/none");
		dialog.findViewById(R.id.add_feed_button).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("That feed could not be read.", ShadowToast.getTextOfLatestToast());
		feed("page", "<html><body>Not a feed</body></html>");
		address.setText("http://localhost:8765/feeds/page");
		dialog.findViewById(R.id.add_feed_button).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(dialog.findViewById(R.id.add_feed_button).isEnabled());
		assertFalse(dialog.isFinishing());
		address.setText("http://localhost:8765/feeds/mine");
		dialog.findViewById(R.id.add_feed_button).performClick();
		waitFor(dialog::isFinishing);
		// Once added, the feed's label becomes a navigator group after the Aries tabs and before
		// the sign name.
		assertTrue(texts(list.findViewById(R.id.navigator)).startsWith("Today|Tomorrow|My stars|Aries|"));
	}

	@Test
	public void optionsShownAsPrepareDecides() {
		// The main list shows these items in this order. Compared with the saved items screen
		// below, it shows yearly and settings, and it hides share_all and support.
		assertEquals("yearly saved_items browse_feeds add_feed get_all_stories share_app settings feedback user_generated_content privacy_policy about", shown(list));
		Intent saved = new Intent().putExtra("NAVIGATOR", 4).putExtra("BOOKMARKID", "GSAVED");
		assertEquals("saved_items browse_feeds add_feed get_all_stories share_app share_all feedback support user_generated_content privacy_policy about",
				shown(open(ContentSubActivity.class, saved).get()));
		// The extra_nooptionmenu extra makes onPrepareOptionsMenu return false, so no menu is
		// shown.
		ContentListActivity none = Robolectric.buildActivity(ContentListActivity.class, new Intent().putExtra("extra_nooptionmenu", true)).setup().get();
		assertFalse(none.onPrepareOptionsMenu(new RoboMenu(none)));
	}

	/**
	 * Fills a fresh menu through onCreateOptionsMenu and then onPrepareOptionsMenu, and lists the
	 * resource entry names of the visible items, separated by spaces.
	 */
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

	@Test
	public void itemMenuAndNavButtons() throws Exception {
		ListView rows = (ListView) content(list).getChildAt(0);
		// The first row is opened before its context menu is used. After the menu's second entry
		// (index 1) the item counts as not read.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		BaseItem item = (BaseItem) rows.getAdapter().getItem(0);
		rows.showContextMenuForChild(rows.getChildAt(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertFalse(item.isStoryRead());
		rows.showContextMenuForChild(rows.getChildAt(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The third context entry starts a mail whose subject is "Error in: " followed by the item
		// title.
		assertEquals("Error in: Bold step", next(list).getStringExtra(Intent.EXTRA_SUBJECT));
		list.findViewById(R.id.nav_share).performClick();
		// Sharing from the nav bar sends the title and abstract, each followed by a newline.
		assertEquals("Bold step\nAries today\n", next(list).getStringExtra(Intent.EXTRA_TEXT));
		list.findViewById(R.id.nav_save).performClick();
		ContentSubActivity saved = (ContentSubActivity) click(R.id.saved_items);
		waitFor(() -> content(saved).getChildCount() > 0);
		assertEquals("Bold step|Aries today|", texts(content(saved)));
		shadowOf(saved).clickMenuItem(R.id.share_all);
		// share_all joins the saved items' title and abstract without a trailing newline.
		assertEquals("Bold step\nAries today", next(saved).getStringExtra(Intent.EXTRA_TEXT));
		saved.mOnClickNavBarButton.onClick(saved.findViewById(R.id.nav_home));
		Intent home = next(saved);
		assertEquals(ContentListActivity.class.getName(), home.getComponent().getClassName());
		// Home starts the main list with FLAG_ACTIVITY_CLEAR_TOP and finishes the saved items
		// screen.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && saved.isFinishing());
		rows = (ListView) content(list).getChildAt(0);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		list.findViewById(R.id.nav_unsave).performClick();
		// After nav_unsave the saved group GSAVED holds no items.
		assertEquals(0, ItemsDataCache.getInstance().getBookmarkItemById("GSAVED").getItems().size());
	}
}
