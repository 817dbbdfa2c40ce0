package com.massivecraft.factions;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * Stand-in for the Factions plugin's players, one per player name.
 */
public class FPlayers {
	public static FPlayers i = new FPlayers();

	private final Map<String, FPlayer> players = new HashMap<>();

	public FPlayer get(Player player) {
		return players.computeIfAbsent(player.getName(), name -> new FPlayer());
	}
}
