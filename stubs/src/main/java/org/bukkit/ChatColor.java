package org.bukkit;

/**
 * Stand-in for Bukkit's chat colours: each gives its colour code as text.
 */
public enum ChatColor {
	RED('c'), GOLD('6'), GREEN('a');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
