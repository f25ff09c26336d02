package com.handmark.mpp.data.sports;

import java.util.ArrayList;

/**
 * A player and the groups of stats that a feed gives for them. A group's key names what its
 * stats are (the columns of its table).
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

	/** Adds an empty group of stats with the key. */
	public StatGroup addStatGroup(int key) {
		StatGroup group = new StatGroup();
		group.key = key;
		mStatGroups.add(group);
		return group;
	}
}
