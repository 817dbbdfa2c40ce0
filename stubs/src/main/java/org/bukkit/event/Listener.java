package org.bukkit.event;

/**
 * Stand-in for Bukkit's listener mark: its methods marked with EventHandler receive events.
 */
public interface Listener {
}
