/*
 * Handles the diamond command by choosing a subcommand from the first argument and the argument
 * count. Each subcommand checks a permission node or operator status, then answers from the
 * plugin's playerdata, factions or date store, or edits config.yml. The plugin config and the
 * three stores are saved and reloaded both before and after each call. This way lookups see the
 * latest counts and config edits reach disk.
 */
package nl.welvafen.diamond;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.yaml.snakeyaml.Yaml;

public class command implements CommandExecutor {
	private Main plugin;

	public command(Main plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandlabel, String[] args) {
		// Only the label diamond is handled, ignoring case; any other label does nothing and still
		// returns true.
		if (commandlabel.equalsIgnoreCase("diamond")) {
			plugin.saveConfig();
			plugin.reloadConfig();
			plugin.reloadConfigs();

			// In each subcommand, a sender with neither the permission nor operator status gets no
			// reply at all.
			if (args.length == 2 && args[0].equalsIgnoreCase("get")) {
				if (sender.hasPermission("diamond.count.get") || sender.isOp()) {
					if (plugin.playerdatay.contains(args[1])) {
						sender.sendMessage(ChatColor.RED + args[1] + ChatColor.GOLD + " has mined " + ChatColor.RED + plugin.playerdatay.getInt(args[1]) + ChatColor.GOLD + " diamonds");
					} else if (!plugin.playerdatay.contains(args[1])) {
						sender.sendMessage(ChatColor.RED + "Could not find " + args[1] + ", or " + args[1] + " didn't mine any diamonds yet");
					}
				}

			} else if (args.length == 2 && args[0].equalsIgnoreCase("factions")) {
				if (sender.hasPermission("diamond.count.factions") || sender.isOp()) {
					if (plugin.checkFactions()) {
						if (plugin.factionsy.contains(args[1])) {
							sender.sendMessage(ChatColor.GOLD + "The faction " + ChatColor.RED + args[1] + ChatColor.GOLD + " has mined " + ChatColor.RED + plugin.factionsy.getInt(args[1]) + ChatColor.GOLD + " diamonds");
						} else if (!plugin.factionsy.contains(args[1])) {
							sender.sendMessage(ChatColor.RED + "Could not find the faction " + args[1] + " , or it didn't mine" + " any diamonds yet");
						}
					} else if (!plugin.checkFactions()) {
						sender.sendMessage(ChatColor.RED + "Factions was not found!");
					}
				}
			} else if (args.length == 3 && args[0].equalsIgnoreCase("day")) {
				if (sender.hasPermission("diamond.count.date") || sender.isOp()) {
					// Day counts are keyed as player/date, so the arguments day p d look up the
					// key p/d.
					String lookup = args[1] + "/" + args[2];
					String playername = args[1];
					if (plugin.datey.contains(lookup)) {
						sender.sendMessage(ChatColor.RED + playername + ChatColor.GOLD + " has mined " + ChatColor.RED + plugin.datey.getInt(lookup) + ChatColor.GOLD + " diamonds on: " + ChatColor.RED + args[2]);
					} else if (!plugin.datey.contains(lookup)) {
						sender.sendMessage(ChatColor.RED + "Could not find that player/date");
					}
				}
			} else if (args.length == 3 && args[0].equalsIgnoreCase("config")) {
				if (sender.hasPermission("diamond.count.config") || sender.isOp()) {
					if (plugin.getConfig().contains(args[1])) {
						// Only existing keys can be set. The value is read as YAML, so "true" and
						// "5" keep their type.
						plugin.getConfig().set(args[1], new Yaml().load(args[2]));
						sender.sendMessage(ChatColor.GREEN + "Set the value of " + args[1] + " to " + args[2]);
					} else if (!plugin.getConfig().contains(args[1])) {
						sender.sendMessage(ChatColor.RED + "Configuration doesn't contain " + args[1]);
					}
				}
			} else if (args.length < 2) {
				// Reached only when no subcommand matched. With zero or one argument the sender is
				// told there are too few. An unknown subcommand with two or five arguments gets
				// the last message, and one with three or four arguments gets the incorrect-amount
				// message.
				sender.sendMessage(ChatColor.RED + "You're giving too few arguments");
			} else if (args.length > 5) {
				sender.sendMessage(ChatColor.RED + "You are giving too much arguments");
			} else if (args.length == 3 || args.length == 4) {
				sender.sendMessage(ChatColor.RED + "You are giving the incorrect amount of arguments");
			} else {
				sender.sendMessage(ChatColor.RED + "Incorrect arguments");
			}

			// This save writes any value set by the config subcommand to config.yml before
			// reloadConfig rereads it.
			plugin.saveConfig();
			plugin.reloadConfig();
			plugin.reloadConfigs();
		}
		// Returning true keeps Bukkit from printing the command's usage text, even after an error
		// message.
		return true;
	}

}
