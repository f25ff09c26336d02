package com.handmark.mpp.data.sports;

import java.util.ArrayList;

/**
 * A player and the groups of stats that a feed gives for them.
 */
public class Player {
	public String Name = "";
	protected final ArrayList<StatGroup> mStatGroups = new ArrayList<StatGroup>();

	public class StatGroup {
		public int key;
		public ArrayList<Stat> stats = new ArrayList<Stat>();

		public String getPlayerName() { return Name; }
		public String getAlphaSort() { return Name; }
	}

	public static class Stat {
		public String value = "";
	}
}
