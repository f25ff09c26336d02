package com.handmark.mpp.data.sports.hockey;

import com.handmark.mpp.data.sports.Player;

public class HockeyPlayer extends Player {
	public int getStatGroupCount() { return mStatGroups.size(); }
	public StatGroup getStatGroup(int index) { return mStatGroups.get(index); }
}
