package nl.welvafen.diamond;

import com.massivecraft.factions.Faction;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Dc {

	private Main plugin;

	/**
	 * Api for Diamond Counter, it makes it able to use some methods in
	 * Diamond Counter
	 * 
	 * @param plugin
	 *            instance of Diamond Counter
	 */
	protected Dc(Main plugin) {
		this.plugin = plugin;
	}

	/**
	 * Gets the amount of diamonds the player has mined
	 * 
	 * @param player
	 *            to check the diamonds of
	 * @return the amount of diamonds
	 */
	public int getDiamonds(Player player) {
		return plugin.playerdatay.getInt(player.getName());
	}

	/**
	 * Gets the amount of diamonds the faction has mined,
	 * returns -1 if Factions isn't installed
	 * 
	 * @param faction
	 *            to check the diamonds of
	 * @return the amount of diamonds
	 */
	public int getDiamonds(Faction faction) {
		if (Bukkit.getPluginManager().getPlugin("Factions") != null) {
			return plugin.factionsy.getInt(faction.getTag());
		} else
			return -1;
	}
}
