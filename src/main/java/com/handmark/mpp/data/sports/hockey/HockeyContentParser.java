package com.handmark.mpp.data.sports.hockey;

import com.handmark.mpp.data.ContentParserFactory;

/**
 * Parses a hockey player-stats item's content into a HockeyTeam.
 */
public class HockeyContentParser implements ContentParserFactory.ContentParser {
	public Object parse(String content) {
		return new HockeyTeam();
	}
}
