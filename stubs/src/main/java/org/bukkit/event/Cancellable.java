package org.bukkit.event;

/**
 * Stand-in for Bukkit's mark of an event that listeners can cancel.
 */
public interface Cancellable {
	boolean isCancelled();

	void setCancelled(boolean cancelled);
}
