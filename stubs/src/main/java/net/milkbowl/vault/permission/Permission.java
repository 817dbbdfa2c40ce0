package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

/**
 * Stand-in for Vault's permission service.
 */
public interface Permission {
	boolean playerHas(Player player, String node);
}
