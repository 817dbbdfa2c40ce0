/*
 * Tells operators about a newer release when they join: each join builds an Update, which fetches
 * the feed, and only when an update is found and the update config entry is true does an op get
 * two gold lines with the version and the project page.
 */
package nl.welvafen.diamond;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class Join implements Listener {

	private Main plugin;
	
	public Join(Main plugin){
		this.plugin = plugin;
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		Update update = new Update(plugin);
		if (update.updateNeeded()) {
			if (plugin.getConfig().getBoolean("update")) {
				if (player.isOp()) {
					player.sendMessage(ChatColor.GOLD + "A new update for Diamond Counter is available(v" + update.getVersion() + ")");
					player.sendMessage(ChatColor.GOLD + "Get the new update at " + plugin.devPage);
				}
			}
		}
	}
}
