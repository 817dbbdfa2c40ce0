package com.massivecraft.factions;

/**
 * Stand-in for a player of the Factions plugin: in one faction or in none.
 */
public class FPlayer {
	private Faction faction;

	public boolean hasFaction() {
		return faction != null;
	}

	public Faction getFaction() {
		return faction;
	}

	public void setFaction(Faction faction) {
		this.faction = faction;
	}
}
