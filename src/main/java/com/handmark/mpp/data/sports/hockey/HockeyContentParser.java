/*
 * Turns hockey stats markup into a team of players, each holding keyed groups of stat values, by
 * walking the pull parser's start tags in document order. The current player and group carry over
 * from tag to tag, so a group attaches to the latest player and a stat to the latest group. Any
 * failure is logged, and the team is returned with everything added before it.
 */
package com.handmark.mpp.data.sports.hockey;

import android.util.Xml;

import com.handmark.mpp.data.ContentParserFactory;
import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.debug.Diagnostics;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a hockey player-stats item's content into a HockeyTeam. The content is
 * &lt;team&gt;&lt;player name=".."&gt;&lt;group key="1"&gt;&lt;stat&gt;12&lt;/stat&gt;...&lt;/group&gt;...&lt;/player&gt;...&lt;/team&gt;
 * (in a feed, inside CDATA); what was read before an error is kept.
 */
public class HockeyContentParser implements ContentParserFactory.ContentParser {
	private static final String TAG = "HockeyContentParser";

	public Object parse(String content) {
		HockeyTeam team = new HockeyTeam();
		try {
			XmlPullParser xml = Xml.newPullParser();
			xml.setInput(new StringReader(content));
			HockeyPlayer player = null;
			Player.StatGroup group = null;
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				// End tags are not tracked, so nesting is never checked; stats seen before any
				// group, or groups before any player, are dropped.
				if (event != XmlPullParser.START_TAG)
					continue;
				if (xml.getName().equals("player")) {
					player = new HockeyPlayer();
					player.Name = xml.getAttributeValue(null, "name");
					team.mPlayers.add(player);
				} else if (xml.getName().equals("group") && player != null) {
					// A missing or non-numeric key makes parseInt throw, which ends the parse and
					// keeps the players read so far.
					group = player.addStatGroup(Integer.parseInt(xml.getAttributeValue(null, "key")));
				} else if (xml.getName().equals("stat") && group != null) {
					Player.Stat stat = new Player.Stat();
					// nextText reads the element's text and moves to its end tag; "<stat> 12
					// </stat>" gives "12".
					stat.value = xml.nextText().trim();
					group.stats.add(stat);
				}
			}
		} catch (Exception e) {
			Diagnostics.e(TAG, e);
		}
		return team;
	}
}
