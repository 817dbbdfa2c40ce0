/*
 * Executes /diamond, which reports the counts kept in the plugin's YAML configurations and runs
 * update checks. Each call saves and reloads the main config and all data files before dispatching
 * on the first argument and again afterwards, so replies reflect what is on disk. The subcommands
 * are get, factions, day and update; anything else falls through to argument-count errors.
 */
package nl.welvafen.diamond;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class command implements CommandExecutor {

	private Main plugin;
	public command(Main plugin){
		this.plugin = plugin;
		// One Update is shared by all command calls, and it refetches the feed on each method
		// call.
		update = new Update(plugin);
	}
	Update update;

	/**
	 * Handles all the commands of /diamond
	 */
	public boolean onCommand(CommandSender sender, Command command,
			String commandlabel, String[] args) {

		// Compares the label that was typed, so an alias other than diamond runs none of the
		// branches yet still returns true.
		if(commandlabel.equalsIgnoreCase("diamond")){
			plugin.saveConfig();
			plugin.reloadConfig();
			plugin.reloadConfigs();

			// get, factions and day need their permission node or op, and use the argument as a
			// YAML key matching the player name or faction tag the counts are stored under.
			if(args.length == 2 && args[0].equalsIgnoreCase("get")){
				if(sender.hasPermission("diamond.count.get")||sender.isOp()){
					if(plugin.playerdatay.contains(args[1])){
						sender.sendMessage(ChatColor.RED + args[1] 
								+ ChatColor.GOLD
								+ " has mined "
								+ ChatColor.RED
								+ plugin.playerdatay.getInt(args[1])
										+ ChatColor.GOLD 
										+ " diamonds");							
					}else if(!plugin.playerdatay.contains(args[1])){
						sender.sendMessage(ChatColor.RED + "Could not find "
								+ args[1] + ", or "+ args[1] + " didn't mine any diamonds yet");

					}
				}

			}else if(args.length == 2 && args[0].equalsIgnoreCase("factions")){
				if(sender.hasPermission("diamond.count.factions")||sender.isOp()){
					if(plugin.checkFactions()){
						if(plugin.factionsy.contains(args[1])){
							sender.sendMessage(ChatColor.GOLD + "The faction "
									+ ChatColor.RED + args[1]
											+ ChatColor.GOLD + " has mined "
											+ ChatColor.RED + plugin.factionsy.getInt(args[1])
											+ ChatColor.GOLD + " diamonds");
						}else if(!plugin.factionsy.contains(args[1])){
							sender.sendMessage(ChatColor.RED + "Could not find the faction " 
									+ args[1] + " , or it didn't mine any diamonds yet");
						}
					}else if(!plugin.checkFactions()){
						sender.sendMessage(ChatColor.RED + "Factions was not found!");
					}	
				}

			}else if(args.length == 3 && args[0].equalsIgnoreCase("day")){
				if(sender.hasPermission("diamond.count.date")||sender.isOp()){

					// With arguments a and x the key becomes a/x, which must exist in date.yml.
					String lookup = args[1] + "/" + args[2];

					String playername = args[1];

					if(plugin.datey.contains(lookup)){
						sender.sendMessage(ChatColor.RED + playername 
								+ ChatColor.GOLD + " has mined " 
								+ ChatColor.RED + plugin.datey.getInt(lookup)
								+ ChatColor.GOLD + " diamonds on: " + ChatColor.RED + args[2]);
					}else if(!plugin.datey.contains(lookup)){
						sender.sendMessage(ChatColor.RED + "Could not find that player/date");
					}

				}
			}else if (args.length == 2 && args[0].equalsIgnoreCase("update")){
				if(args[1].equalsIgnoreCase("check")){
					if(sender.hasPermission("diamond.update.check")){
						// Each updateNeeded and getVersion call downloads the feed again, so this
						// branch can fetch it twice and the else branch repeats the check.
						if(update.updateNeeded()){
							sender.sendMessage(ChatColor.RED + "Update found, version "+ update.getVersion() +	", type '/diamond update file' to update the file automatically");
						}else if(!update.updateNeeded()){
							sender.sendMessage(ChatColor.GREEN + "Your version of Diamond Counter is up to date (" + plugin.getDescription().getVersion() + ")");
						}
					}
				}else if(args[1].equalsIgnoreCase("file")){
					if(sender.hasPermission("diamond.update.file")){
						// When an update exists but updatefile is false, neither branch matches
						// and no reply is sent.
						if(update.updateNeeded() && plugin.getConfig().getBoolean("updatefile")){
							sender.sendMessage(ChatColor.GOLD + "Update found, downloading version "+update.getVersion());
							// Replaces the plugin jar given by PluginFile; the version comparison
							// was already done by updateNeeded, and the result is shown in lower
							// case.
							Updater updater = new Updater(plugin, "diamond-counter", plugin.PluginFile(), Updater.UpdateType.NO_VERSION_CHECK, true);
							String result = String.valueOf(updater.getResult()).toLowerCase();
							sender.sendMessage(ChatColor.GREEN + "Done, reloading Bukkit - Status of download "+ result);
						}else if(!update.updateNeeded()){
							sender.sendMessage(ChatColor.RED + "No update needed");
						}
					}	
				}else if(!(args[1].equalsIgnoreCase("check") || args[1].equalsIgnoreCase("file"))){
					sender.sendMessage(ChatColor.RED + "You can only use '/diamond update check' or '/diamond update file");
				}

			}else if(args.length < 2){
				sender.sendMessage(ChatColor.RED + "You're giving too few arguments");

			}else if(args.length > 5){
				sender.sendMessage(ChatColor.RED + "You are giving too much arguments");

			}else if((args.length == 3 || args.length == 4)){
				sender.sendMessage(ChatColor.RED + "You are giving the incorrect amount of arguments");

			}else{
				sender.sendMessage(ChatColor.RED + "Incorrect arguments");
			}
			plugin.saveConfig();
			plugin.reloadConfig();
			plugin.reloadConfigs();

		}
		// Always returns true, so Bukkit never sends the command's usage message.
		return true;

	}
	/**
	 * 
	 * @param s
	 *            the String
	 * @return boolean
	 */
	public static boolean isInteger(String s) {
		try {
			// parseInt accepts an optional sign and digits within int range: "12" and "-3" give
			// true, while "1.5", "", null or a value beyond int range give false.
			Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return false;
		}
		// only got here if we didn't return false
		return true;
	}

}
