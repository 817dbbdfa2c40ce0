package com.massivecraft.factions;

/**
 * Stand-in for a faction of the Factions plugin.
 */
public class Faction {
	private final String id;
	private final String tag;

	public Faction(String id, String tag) {
		this.id = id;
		this.tag = tag;
	}

	public String getId() {
		return id;
	}

	public String getTag() {
		return tag;
	}
}
