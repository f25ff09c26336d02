/*
 * Robolectric tests for the sub content screen, which is opened on one bookmark given as the
 * BOOKMARKID extra. By default its navigator shows only that bookmark and the drawer is hidden.
 * With SUBNAVIGATOR false it shows the parent's tabs and the drawer. A second test feeds hockey
 * player stats and checks how HockeyStatsPlayerAdapter sorts each player's stat groups into headed
 * sections on the Scoring and Goalie tabs. It also checks that each stats table's header and item
 * layouts have the same number of columns.
 */
package com.handmark.mpp;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.widget.HockeyStatsPlayerAdapter;
import com.handmark.mpp.widget.IContentLayout;
import com.handmark.mpp.widget.ListActionItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentSubTest extends ContentTestBase {
	@Test
	public void subListShowsOnlyItsBookmarkAndBackFinishes() {
		ContentSubActivity a = open(ContentSubActivity.class, new Intent().putExtra("BOOKMARKID", "Am")).get();
		// Polls until the navigator holds only the Tomorrow tab, then checks that the rows are
		// those of Am only.
		waitFor(() -> texts(a.findViewById(R.id.navigator)).equals("Tomorrow|"));
		assertEquals("Tomorrow|", texts(a.findViewById(R.id.navigator)));
		assertEquals("Patience|Aries tomorrow|", texts(content(a)));
		assertEquals(View.GONE, a.findViewById(R.id.sliding_panel).getVisibility());
		// A down event and an up event are both dispatched, so Back arrives as a complete key
		// press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());

		ContentSubActivity b = open(ContentSubActivity.class, new Intent().putExtra("BOOKMARKID", "Am").putExtra("SUBNAVIGATOR", false)).get();
		waitFor(() -> texts(b.findViewById(R.id.navigator)).equals("Today|Tomorrow|"));
		assertEquals("Patience|Aries tomorrow|", texts(content(b)));
		assertEquals(View.VISIBLE, b.findViewById(R.id.sliding_panel).getVisibility());
	}

	@Test
	public void hockeyStatsAreBucketedHeadedAndSortedOnBothTabs() throws Exception {
		// Ann and Bo have totals (group 1) and time-on-ice (group 4); Bo and Cy have goalie totals
		// (group 6); Cy has goals (group 3); Bo also has group 12.
		feed("H1", "<feed label='Stats' type='sports-icehockey-stats-player'><item id='h' type='sports-icehockey-stats-player'><content><![CDATA[<team>"
				+ "<player name='Ann'><group key='1'>" + stats(1, 2, 3, 4, 5, 10) + "</group><group key='4'><stat>9:59</stat></group></player>"
				+ "<player name='Bo'><group key='1'>" + stats(1, 2, 3, 4, 5, 20) + "</group><group key='4'><stat>12:34</stat></group>"
				+ "<group key='6'><stat>3</stat></group><group key='12'><stat>1</stat></group></player>"
				+ "<player name='Cy'><group key='6'><stat>3</stat></group><group key='3'>" + stats(1, 1, 1, 1) + "</group></player>"
				+ "</team>]]></content></item></feed>");
		ContentSubActivity a = open(ContentSubActivity.class, new Intent().putExtra("BOOKMARKID", "H1")).get();
		waitFor(() -> ((IContentLayout) content(a).getChildAt(0)).getAdapter() instanceof HockeyStatsPlayerAdapter);
		HockeyStatsPlayerAdapter adapter = (HockeyStatsPlayerAdapter) ((IContentLayout) content(a).getChildAt(0)).getAdapter();
		// Totals are ordered by their last stat, so Bo (20) comes before Ann (10). Game Play puts
		// Bo's 12:34 before Ann's 9:59, which shows times are compared as durations, not as text.
		// Group 12 shows up on neither tab.
		assertEquals("[ActionDateSelector, Totals, ActionScoringTotalsHeader, Bo1, Ann1, Goals, ActionScoringGoalsHeader, Cy3, "
				+ "Game Play, ActionScoringGamePlayHeader, Bo4, Ann4]", rows(adapter));
		// The first texts are the two tab labels, then the section title, then the column headers;
		// Bo's totals row follows.
		assertTrue(texts(content(a)).startsWith("Scoring|Goalie|Totals|Player|GP|G|A|+/-|PIM|PTS|Bo|1|2|3|4|5|20|"));
		// The date selector is the list's first child, and its second child is the Goalie tab.
		ViewGroup selector = (ViewGroup) ((ViewGroup) content(a).getChildAt(0)).getChildAt(0);
		selector.getChildAt(1).performClick();
		idle();
		// Selecting Goalie fills the same adapter again with only the group 6 rows, Bo then Cy.
		assertEquals("[ActionDateSelector, Totals, ActionGoalieTotalsHeader, Bo6, Cy6]", rows(adapter));
		assertTrue(texts(content(a)).startsWith("Scoring|Goalie|Totals|"));
		assertTrue(texts(content(a)).contains("|Bo|3|"));
		// Each table's header and item layouts must have the same number of children, so that the
		// columns line up.
		for (String table : "scoring_totals scoring_power_plays scoring_goals scoring_game_play scoring_penalties goalie_totals goalie_record goalie_scoring goalie_saves".split(" "))
			assertEquals(table, columns(a, table + "_header"), columns(a, table + "_item"));
	}

	/** How many columns the hockey_ps_ layout of this name holds. */
	private static int columns(Activity activity, String layout) throws Exception {
		// Looks up the R.layout field "hockey_ps_" plus the name by reflection, inflates it
		// without a parent and counts its direct children.
		return ((ViewGroup) activity.getLayoutInflater().inflate(R.layout.class.getField("hockey_ps_" + layout).getInt(null), null)).getChildCount();
	}

	/**
	 * Wraps each value in its own stat element; for example stats(1, 2) gives two stat elements
	 * holding 1 and 2.
	 */
	private static String stats(int... values) {
		StringBuilder s = new StringBuilder();
		for (int v : values)
			s.append("<stat>").append(v).append("</stat>");
		return s.toString();
	}

	/**
	 * Action rows are named by their Text, or by their Id when Text is empty (as for
	 * ActionDateSelector). Stat groups are named by player name plus group key, for example "Bo1".
	 */
	private static String rows(HockeyStatsPlayerAdapter adapter) {
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			if (row instanceof ListActionItem)
				rows.add(((ListActionItem) row).Text.length() > 0 ? ((ListActionItem) row).Text : ((ListActionItem) row).Id);
			else
				rows.add(((Player.StatGroup) row).getPlayerName() + ((Player.StatGroup) row).key);
		}
		return rows.toString();
	}
}
