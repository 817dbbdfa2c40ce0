/*
 * Answers /diamond get <player>, /diamond factions <tag> and /diamond day <player> <date> from the
 * shared yamls. Each subcommand is gated by its own permission or op status. The config and yamls
 * are saved and reloaded through the plugin before answering and again afterwards.
 */
package nl.welvafen.diamond;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class command implements CommandExecutor {
	private Main plugin;

	public command(Main plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandlabel, String[] args) {
		// Any other label sends nothing but still returns true.
		if (commandlabel.equalsIgnoreCase("diamond")) {

			plugin.saveConfig();
			plugin.reloadConfig();
			plugin.reloadConfigs();

			if (args.length == 2 && args[0].equalsIgnoreCase("get")) {
				// A sender without the permission who is not op gets no message at all.
				if (sender.hasPermission("diamond.count.get") || sender.isOp()) {
					if (plugin.playerdatay.contains(args[1])) {
						sender.sendMessage(ChatColor.RED + args[1] + ChatColor.GOLD + " has mined " + ChatColor.RED
								+ plugin.playerdatay.getInt(args[1]) + ChatColor.GOLD + " diamonds");
					} else if (!plugin.playerdatay.contains(args[1])) {

						sender.sendMessage(ChatColor.RED + "Could not find " + args[1] + ", or " + args[1]
								+ " didn't mine any diamonds yet");
					}

				}
			} else if (args.length == 2 && args[0].equalsIgnoreCase("factions")) {

				if (sender.hasPermission("diamond.count.factions") || sender.isOp()) {
					if (plugin.checkFactions()) {
						if (plugin.factionsy.contains(args[1])) {
							sender.sendMessage(ChatColor.GOLD + "The faction " + ChatColor.RED + args[1]
									+ ChatColor.GOLD + " has mined " + ChatColor.RED + plugin.factionsy.getInt(args[1])
									+ ChatColor.GOLD + " diamonds");
						} else if (!plugin.factionsy.contains(args[1])) {
							sender.sendMessage(ChatColor.RED + "Could not find the faction " + args[1]
									+ " , or it didn't mine any diamonds yet");
						}
					} else if (!plugin.checkFactions()) {
						sender.sendMessage(ChatColor.RED + "Factions was not found!");
					}
				}
			} else if (args.length == 3 && args[0].equalsIgnoreCase("day")) {

				if (sender.hasPermission("diamond.count.date") || sender.isOp()) {
					// Rebuilds the name/date key the listener writes, so the date must match that
					// form exactly.
					String place = args[1] + "/" + args[2];
					String playername = args[1];
					if (plugin.datey.contains(place)) {
						sender.sendMessage(ChatColor.RED + playername + ChatColor.GOLD + " has mined " + ChatColor.RED
								+ plugin.datey.getInt(place) + ChatColor.GOLD + " diamonds on: " + ChatColor.RED
								+ args[2]);
					} else if (!plugin.datey.contains(place)) {

						sender.sendMessage(ChatColor.RED + "Could not find that player/date");
					}

				}

			} else if (args.length < 2) {
				// Reached with no arguments or one. Input that matched no case above falls through
				// these checks: three or four arguments give the wrong-amount message, and two or
				// five, such as day with only a name, give Incorrect arguments.
				sender.sendMessage(ChatColor.RED + "You're giving too few arguments");
			} else if (args.length > 5) {
				sender.sendMessage(ChatColor.RED + "You are giving too much arguments");
			} else if (args.length == 3 || args.length == 4) {
				sender.sendMessage(ChatColor.RED + "You are giving the incorrect amount of arguments");
			} else {
				sender.sendMessage(ChatColor.RED + "Incorrect arguments");
			}

			plugin.saveConfig();
			plugin.reloadConfig();
			plugin.reloadConfigs();

		}

		// Every case above answers the sender itself, so Bukkit need not send the usage text.
		return true;
	}

}
