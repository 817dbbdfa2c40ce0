package org.bukkit.event;

/**
 * Stand-in for Bukkit's event priorities: the first runs first.
 */
public enum EventPriority {
	NORMAL, HIGHEST
}
