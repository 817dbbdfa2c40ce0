/*
 * Counts each diamond ore break by a player holding diamond.count.log, after charging the player
 * through Vault when that is set up. Each break adds to the player's total, the faction's total
 * and the player's total for the day in the plugin's shared yamls. Every break by such a player
 * first reloads the config and yamls from disk and writes them back at the end, so the files stay
 * current.
 */
package nl.welvafen.diamond;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class blockBreak implements Listener {

	private Main plugin;

	public blockBreak(Main plugin) {
		this.plugin = plugin;
	}

	/**
	 * HIGHEST runs after the other listeners that may cancel, and a break they cancelled is skipped,
	 * so it is neither counted nor charged.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onBlockBreak(BlockBreakEvent event) {

		Player player = event.getPlayer();

		// Just to make sure
		plugin.reloadConfig();
		// Saves the in-memory yamls before reading them back, so nothing counted earlier is lost.
		plugin.reloadConfigs();

		if (player.hasPermission("diamond.count.log")) {
			if (event.getBlock().getTypeId() == 56) {

				// Diamond ore

				// Economy withdraw
				if (plugin.checkVault() && Main.permission != null && Main.economy != null) {
				if (Main.permission.playerHas(player, "diamond.count.withdraw") && plugin.getConfig().getBoolean("economy")) {
						if (Main.economy.getBalance(player.getName()) >= plugin.getConfig().getDouble("ecowithdraw")) {
							Main.economy.withdrawPlayer(player.getName(), plugin.getConfig().getDouble("ecowithdraw"));
							player.sendMessage(ChatColor.GOLD + "Taken " + plugin.getConfig().getDouble("ecowithdraw") + " from your bank account for the diamond");
						} else if (Main.economy.getBalance(player.getName()) < plugin.getConfig().getDouble("ecowithdraw")) {
							player.sendMessage(ChatColor.RED + "You don't have enough money to mine diamonds!");
							if (plugin.getConfig().getBoolean("cancel")) {
								event.setCancelled(true);
							}
						}

					}
				}

				// A break cancelled for lack of money is counted nowhere.
				if (!event.isCancelled()) {
				if (!plugin.playerdatay.contains(player.getName())) {
					plugin.playerdatay.set(player.getName(), 1);
				} else if (plugin.playerdatay.contains(player.getName())) {
					plugin.playerdatay.set(player.getName(), plugin.playerdatay.getInt(player.getName()) + 1);
				}

				// Creative
				if (player.getGameMode().equals(GameMode.CREATIVE) && plugin.getConfig().getBoolean("creative")) {
					// With config creative on, a creative-mode break undoes the +1 above, so the
					// player's total is unchanged, while faction and date counts still grow.
					plugin.playerdatay.set(player.getName(), plugin.playerdatay.getInt(player.getName()) - 1);
				}

				// Factions

				if (plugin.checkFactions()) {
					FPlayer fplayer = FPlayers.i.get(player);
					if (fplayer.hasFaction()) {
						Faction faction = fplayer.getFaction();
						// Faction totals are keyed by tag, the same key the factions command looks
						// up.
						String factionTag = faction.getTag();
						if (plugin.getConfig().getBoolean("factionlog")) {
							if (plugin.factionsy.contains(factionTag)) {

								plugin.factionsy.set(factionTag, (plugin.factionsy.getInt(factionTag) + 1));
								if (player.getGameMode().equals(GameMode.CREATIVE)) {
									plugin.LogFaction(player);

								}
							} else if (!plugin.factionsy.contains(factionTag)) {
								plugin.factionsy.set(factionTag, 1);
							}
						}

					}
				}
				if (plugin.getConfig().getBoolean("date")) {
					// The day is written without a leading zero and the key is name/date, so the
					// day command needs the date in exactly this form.
					String timeStamp = new SimpleDateFormat("yyyy-MM-d")
							.format(Calendar.getInstance().getTime());
					String place = player.getName() + "/" + timeStamp;
					if (!plugin.datey.contains(place)) {
						plugin.datey.set(place, 1);
					} else if (plugin.datey.contains(place)) {
						plugin.datey.set(place, plugin.datey.getInt(place) + 1);
					}
				}
				}
				

			}
			// Runs for every break by a player with the log permission, diamond or not.
			plugin.saveConfig();
			plugin.reloadConfig();
			plugin.reloadConfigs();

		}
	}
}
