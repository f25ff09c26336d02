package com.handmark.mpp.data.sports.hockey;

import com.handmark.mpp.data.sports.Player;

/**
 * A hockey player: scoring groups (keys 1-5) and goalie groups (keys 6-9).
 */
public class HockeyPlayer extends Player {
	public int getStatGroupCount() { return mStatGroups.size(); }
	public StatGroup getStatGroup(int index) { return mStatGroups.get(index); }
}
