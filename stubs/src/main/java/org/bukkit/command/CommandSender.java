package org.bukkit.command;

/**
 * Stand-in for whoever types a command: a player or the console.
 */
public interface CommandSender {
	String getName();

	boolean hasPermission(String node);

	boolean isOp();

	void sendMessage(String message);
}
