package com.handmark.mpp.data.sports.hockey;

import com.handmark.mpp.data.sports.Player;

import java.util.ArrayList;

/**
 * The players of a hockey player-stats item, in feed order.
 */
public class HockeyTeam {
	protected final ArrayList<Player> mPlayers = new ArrayList<Player>();

	public int getPlayersCount() { return mPlayers.size(); }
	public Player getPlayerByPosition(int position) { return mPlayers.get(position); }
}
