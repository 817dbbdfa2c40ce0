package net.milkbowl.vault.economy;

/**
 * Stand-in for Vault's economy service.
 */
public interface Economy {
	double getBalance(String player);

	void withdrawPlayer(String player, double amount);
}
