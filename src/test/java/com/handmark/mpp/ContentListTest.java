/*
 * Robolectric tests for the main content list screen, each run against the feed folder and server
 * that ContentTestBase prepares. They check what the screen shows and how the current group
 * changes through navigator tabs, a swipe, the drawer and a new selected sign. They also check
 * that list position, group and drawer state survive recreation. Refresh is tested from the
 * button, the menu and the timer, including the toast shown once the server is stopped. Further
 * tests cover a feed whose bookmark structure changes and the layout chosen by the NAVIGATOR
 * extra.
 */
package com.handmark.mpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cysario.adlib.AdView;
import com.handmark.express.horoscopes.HoroscopesHelper;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.ui.SlidingPanel;
import com.handmark.mpp.widget.DrawerView;
import com.handmark.mpp.widget.IContentLayout;
import com.handmark.mpp.widget.NavigatorLayout;
import com.handmark.mpp.widget.NavigatorLayout12;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContentListTest extends ContentTestBase {
	@Test
	public void mainListShowsGroupsItemsAndLastUpdated() {
		// A null intent gives the default navigator, which these assertions expect to be the
		// NavigatorLayout12 variant.
		ActivityController<ContentListActivity> c = open(ContentListActivity.class, null);
		ContentListActivity a = c.get();
		View nav = a.findViewById(R.id.navigator);
		assertTrue(nav instanceof NavigatorLayout12);
		// The navigator shows the Aries bookmark tabs (Today, Tomorrow), then the sign name and
		// its date range, each text followed by "|".
		assertEquals("Today|Tomorrow|Aries|Mar 21 – Apr 19|", texts(nav));
		assertEquals("Bold step|Aries today|", texts(content(a)));
		assertTrue(texts(a.findViewById(R.id.status_text)).startsWith("Last updated "));
		assertTrue(a.findViewById(R.id.ad_layout_bottom) instanceof AdView);
		// Destroying the screen unbinds the views that it shows.
		ViewGroup shown = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// The controller is taken through pause and stop before destroy, in normal lifecycle
		// order.
		c.pause().stop().destroy();
		assertEquals(0, shown.getChildCount());
	}

	@Test
	public void groupChangesByNavigatorDrawerSwipeAndTabSurviveRecreation() throws Exception {
		// The replaced text only occurs in the Tomorrow (Am) item, so this adds 20 more rows to
		// that group only. The list then becomes long enough for setSelection(10) to scroll
		// further down.
		feed("G000", SIGNS.replace("<story>Wait</story></item>", "<story>Wait</story></item>" + "<item title='More'/>".repeat(20)));
		ActivityController<ContentListActivity> c = open(ContentListActivity.class, null);
		ContentListActivity a = c.get();
		NavigatorLayout nav = (NavigatorLayout) a.findViewById(R.id.navigator);
		ArrayList<String> changes = new ArrayList<String>();
		// The listener writes group ids as they are, and tab changes with a "tab " prefix, into
		// one shared list. The listener added after recreation appends to the same list.
		nav.addNotifyListener(new GroupChanged() {
			public void onTabChanged(String id) { changes.add("tab " + id); }
			public void onGroupChanged(String id) { changes.add(id); }
		});
		((ViewGroup) nav.getChildAt(0)).getChildAt(1).performClick();
		idle();
		assertTrue(texts(content(a)).startsWith("Patience|Aries tomorrow|More|"));
		assertEquals("Am", AppSettings.getInstance().getTopBookmark());
		// A drag to the right from x 20 to x 300 goes back to the previous group, Today (At).
		swipe(a, 20, 300);
		idle();
		assertEquals("Bold step|Aries today|", texts(content(a)));
		assertEquals("At", AppSettings.getInstance().getTopBookmark());
		SlidingPanel panel = (SlidingPanel) a.findViewById(R.id.sliding_panel);
		// Clicking the panel's second child opens the drawer; idling before the item click lets
		// the drawer fill its rows.
		panel.getChildAt(1).performClick();
		assertTrue(panel.isOpen());
		DrawerView drawer = (DrawerView) a.findViewById(R.id.category_list);
		idle();
		// Choosing drawer row 1 (Tomorrow) both closes the panel and switches the group.
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		assertFalse(panel.isOpen());
		idle();
		assertTrue(texts(content(a)).startsWith("Patience|"));
		// One entry for each route: the tab click to Am, the swipe to At and the drawer choice
		// back to Am.
		assertEquals("[Am, At, Am]", changes.toString());

		panel.setOpen(true, false);
		// With the drawer open, Back is consumed (returns true) by closing the drawer, and the
		// activity does not finish.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(panel.isOpen() || a.isFinishing());

		ListView list = (ListView) content(a).getChildAt(0);
		// Opening the first row adds its story ("Wait") under the title and abstract inside the
		// list.
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertTrue(texts(content(a)).startsWith("Patience|Aries tomorrow|Wait|"));
		list.setSelection(10);
		idle();
		panel.setOpen(true, false);
		// The state saved before recreation is checked on the new activity: scroll offset 10,
		// selected item 0, top bookmark Am and the drawer still open.
		c.recreate();
		a = c.get();
		idle();
		list = (ListView) content(a).getChildAt(0);
		assertEquals(10, list.getFirstVisiblePosition());
		assertEquals(0, ((IContentLayout) list).getItemPosition());
		assertEquals("Am", AppSettings.getInstance().getTopBookmark());
		assertTrue(((SlidingPanel) a.findViewById(R.id.sliding_panel)).isOpen());

		// May 1 falls in Taurus, so reloading the tab moves the navigator to sign B. The log gains
		// "tab B" and then its only group "Bt".
		HoroscopesHelper.setSelectedSign(HoroscopesHelper.getSignFromMonthDay(Calendar.MAY, 1));
		nav = (NavigatorLayout) a.findViewById(R.id.navigator);
		nav.addNotifyListener(new GroupChanged() {
			public void onTabChanged(String id) { changes.add("tab " + id); }
			public void onGroupChanged(String id) { changes.add(id); }
		});
		nav.reloadTab();
		idle();
		assertEquals("[Am, At, Am, tab B, Bt]", changes.toString());
		// Talk has no abstract, so its empty second text adds a bare "|" and gives "Talk||".
		assertEquals("Talk||", texts(content(a)));
		assertEquals("B", AppSettings.getInstance().getTopTab());
	}

	@Test
	public void refreshByButtonMenuAndTimerShowsNewItemsAndStoppedServerToasts() throws Exception {
		ContentListActivity a = open(ContentListActivity.class, null).get();
		View screen = content(a).getChildAt(0);
		// A new item "One" is placed ahead of item 1 in the Today group, so after the refresh it
		// becomes the first row.
		feed("G000", SIGNS.replace("<item id='1'", "<item id='7' title='One'/><item id='1'"));
		idle();
		a.findViewById(R.id.nav_refresh).performClick();
		// Sleeps up to 500 times 10 ms while the main looper is idle, until the background refresh
		// posts its first task. Only that one task is then run, so the progress bar is seen before
		// the update ends.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(View.VISIBLE, a.findViewById(R.id.progress_bar).getVisibility());
		waitFor(() -> texts(content(a)).startsWith("One|") && !a.mUpdateInProgress);
		assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());
		// A refresh that only brings new items keeps the same screen view; compare the structure
		// test, where the screen is replaced.
		assertSame(screen, content(a).getChildAt(0));

		feed("G000", SIGNS.replace("<item id='1'", "<item id='8' title='Two'/><item id='1'"));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		waitFor(() -> texts(content(a)).startsWith("Two|") && !a.mUpdateInProgress);

		feed("G000", SIGNS.replace("<item id='1'", "<item id='9' title='Three'/><item id='1'"));
		// The cache's tokens are cleared before the main looper clock moves 10 seconds, so that
		// the timer path refreshes and shows "Three".
		GroupDataCache.getInstance().clearTokens();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> texts(content(a)).startsWith("Three|") && !a.mUpdateInProgress);

		// With the server stopped, the refresh button ends in the network-unavailable toast
		// instead of new rows.
		server.stop(0);
		a.findViewById(R.id.nav_refresh).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(a.getString(R.string.networkunavailable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void structureChangeRebuildsNavigatorAndScreens() throws Exception {
		ContentListActivity a = open(ContentListActivity.class, null).get();
		View screen = content(a).getChildAt(0);
		// A new bookmark Aw (Week) is inserted before Am, which changes the feed's group structure
		// and not just its items.
		feed("G000", SIGNS.replace("<bookmark id='Am'", "<bookmark id='Aw' label='Week'/><bookmark id='Am'"));
		a.getMoreStories("G000");
		waitFor(() -> texts(a.findViewById(R.id.navigator)).startsWith("Today|Week|Tomorrow|"));
		// A structure change rebuilds the screens, so the first screen is a new view, while the
		// rows of Today stay the same.
		assertNotSame(screen, content(a).getChildAt(0));
		assertEquals("Bold step|Aries today|", texts(content(a)));
	}

	@Test
	public void navigatorOptionChoosesLayoutAndBaseScreenAnswersNavButtonsAndTitle() {
		// Pairs of NAVIGATOR value and expected layout; value 11 maps to the layout named with 4.
		// Only create() is run, which is enough to read the layout id.
		int[][] layouts = { { 12, R.layout.content_list_activity12 }, { 7, R.layout.content_list_activity7 }, { 11, R.layout.content_list_activity4 } };
		for (int[] l : layouts)
			assertEquals(l[1], Robolectric.buildActivity(ContentListActivity.class, new Intent().putExtra("NAVIGATOR", l[0])).create().get().getActivityLayoutId());
		ContentListActivity a = open(ContentListActivity.class, null).get();
		// Visibility codes per nav button: 8 is View.GONE and 0 is View.VISIBLE, so only the first
		// button is hidden by default.
		assertEquals("[8, 0, 0, 0, 0]", buttons(a));
		a.setTitleText("Aries");
		ViewSwitcher title = (ViewSwitcher) a.findViewById(R.id.title);
		assertEquals("Aries", ((TextView) title.getCurrentView()).getText());
		a.resetTitle();
		assertTrue(title.getCurrentView() instanceof ImageView);
		a.enableNavigatorButtons(false);
		assertFalse(a.findViewById(R.id.nav_refresh).isEnabled());
		ContentListActivity b = open(ContentListActivity.class, new Intent().putExtra("NAVIGATOR", 4)).get();
		// With NAVIGATOR 4 the first three buttons are hidden, and the navigator lists sign names
		// instead of bookmark tabs.
		assertEquals("[8, 8, 8, 0, 0]", buttons(b));
		assertEquals("Aries|Taurus|", texts(b.findViewById(R.id.navigator)));
	}

	/**
	 * Returns the visibility code of each child of nav_buttons in order, for example "[8, 0, 0, 0,
	 * 0]".
	 */
	private static String buttons(ContentListActivity a) {
		ArrayList<Integer> v = new ArrayList<Integer>();
		ViewGroup buttons = (ViewGroup) a.findViewById(R.id.nav_buttons);
		for (int i = 0; i < buttons.getChildCount(); i++)
			v.add(buttons.getChildAt(i).getVisibility());
		return v.toString();
	}

	/**
	 * Sends a down event at fromX, a move to the midpoint 50 ms later and an up event at toX after
	 * 100 ms, all at y 100, to the content layout.
	 */
	private static void swipe(ContentListActivity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		content(a).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		content(a).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		content(a).dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
	}
}
