package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for a Bukkit player.
 */
public interface Player extends CommandSender {
	GameMode getGameMode();
}
