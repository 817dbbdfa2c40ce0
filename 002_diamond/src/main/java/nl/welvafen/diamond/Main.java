/*
 * Plugin entry point that keeps three YAML stores of diamond counts (per player, per faction, and
 * per player and date) in memory and on disk. It wires in optional Factions and Vault support and
 * checks a release feed for newer versions. onEnable creates and loads the files, then registers
 * the blockBreak listener and the command executor. Both are handed this instance, so they read
 * the protected YamlConfiguration fields directly. reloadConfigs is the shared sync point: it
 * writes each store to disk and reads it back, and it runs at startup, at shutdown and around
 * every command.
 */
package nl.welvafen.diamond;

import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Main extends JavaPlugin {
	private File playerdataFile;
	private File factionsFile;
	private File dateFile;
	/**
	 * These stay in memory for the plugin's lifetime, and the listener and command executor use
	 * them directly, so they must remain the same objects that reloadConfigs saves and reloads.
	 */
	protected YamlConfiguration playerdatay;
	protected YamlConfiguration factionsy;
	protected YamlConfiguration datey;
	Logger logger = Logger.getLogger("Minecraft");
	/**
	 * These are filled by setupPermissions and setupEconomy only when Vault is installed, and they
	 * stay null otherwise.
	 */
	public static Permission permission = null;
	public static Economy economy = null;
	protected String name = "[Diamond Counter] ";

	// update check
	private URL filesFeed;
	protected URL devBukkit;
	private Document document;
	private Node latestFile;
	private NodeList children;
	private String version;
	private String pluginVersion;
	private String finalVersion;
	/**
	 * Parsed forms of the feed's newest version and of this plugin's version; checkUpdate compares
	 * them, and versionD is printed in the out-of-date notice.
	 */
	protected double versionD;
	protected double pluginVersionD;

	public void onEnable() {
		saveDefaultConfig();

		playerdatay = new YamlConfiguration();
		factionsy = new YamlConfiguration();
		datey = new YamlConfiguration();
		playerdataFile = new File(getDataFolder(), "playerdata.yml");
		factionsFile = new File(getDataFolder(), "factions.yml");
		dateFile = new File(getDataFolder(), "date.yml");

		// Each missing file is created empty so the load calls below have something to read; a
		// failure is only printed and startup continues.
		if (!playerdataFile.exists()) {
			logger.info(name + "Created file for holding the playerdata");
			playerdataFile.getParentFile().mkdirs();
			try {
				playerdataFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// factions.yml is only created when the Factions plugin is loaded.
		if (!factionsFile.exists() && checkFactions()) {
			logger.info(name + "Created file for Factions");
			playerdataFile.getParentFile().mkdirs();
			try {
				factionsFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!dateFile.exists()) {
			logger.info(name + "Created file for holding the dates");
			playerdataFile.getParentFile().mkdirs();
			try {
				dateFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Each file is loaded on its own, so one that is absent (factions.yml without Factions) or
		// broken leaves the others loaded.
		try {
			datey.load(dateFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			playerdatay.load(playerdataFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			factionsy.load(factionsFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The network is only contacted when the config's update flag is true; otherwise
		// checkUpdate returns false at once.
		if (checkUpdate()) {
			try {
				logger.info(name + "Your version Diamond counter is out of date, please consider updating from version " + getDescription().getVersion() + " to " + versionD + "\nGet the new update at " + new URL("http://dev.bukkit.org/server-mods/diamond-counter"));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		if (!checkFactions()) {
			logger.info(name + "Factions not found");
		}
		// Vault hooks are set up only when Vault is loaded, so permission and economy stay null
		// without it.
		if (!checkVault()) {
			logger.info(name + "Vault not found");
		} else if (checkVault()) {
			setupEconomy();
			setupPermissions();
		}
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(new blockBreak(this), this);

		// register command
		getCommand("diamond").setExecutor(new command(this));
		reloadConfigs();
		try {
			// A metrics failure is logged and ignored, and startup carries on.
			Metrics metrics = new Metrics(this);
			metrics.start();

		} catch (IOException e) {
			logger.info("Failed to send the stats to McStats");
		}
		try {
			datey.save(dateFile);
			playerdatay.save(playerdataFile);
			factionsy.save(factionsFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		logger.info(name + "Succesfully loaded Diamond Counter version " + getDescription().getVersion());
	}

	@Override
	public void onDisable() {
		// Flushes the in-memory counts to disk on shutdown.
		reloadConfigs();
	}

	protected boolean checkFactions() {
		if (Bukkit.getPluginManager().getPlugin("Factions") != null) {
			return true;
		} else if (Bukkit.getPluginManager().getPlugin("Factions") == null) {
			return false;
		}
		return false;

	}

	protected boolean checkVault() {
		if (Bukkit.getPluginManager().getPlugin("Vault") != null) {
			return true;
		} else if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		return false;
	}

	/**
	 * Reads the release feed and takes the first item element. The text of that item's second
	 * child node is the latest version, with letters, angle brackets, parentheses and spaces
	 * stripped, while the plugin's own version loses only its letters. For example, feed text
	 * v1.6.1 becomes 1.6.1, the .1 removal gives 1.6, and a plugin version of 1.5 parses to 1.5 <
	 * 1.6, so the result is true. Any read or parse failure returns false.
	 */
	protected boolean checkUpdate() {
		if (getConfig().getBoolean("update")) {
			try {
				filesFeed = new URL("http://dev.bukkit.org/server-mods/diamond-counter/files.rss");
				InputStream input = filesFeed.openConnection().getInputStream();
				// Keep the remote feed from pulling in external entities
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setExpandEntityReferences(false);
				document = factory.newDocumentBuilder().parse(input);

				latestFile = document.getElementsByTagName("item").item(0);
				children = latestFile.getChildNodes();

				version = children.item(1).getTextContent().replaceAll("[a-zA-Z<>() ]", "");
				pluginVersion = getDescription().getVersion().replaceAll("[a-zA-Z]", "");
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Feed could not be read
			if (version == null || pluginVersion == null) {
				return false;
			}
			// Remove the .1 from the version
			finalVersion = version.replace(".1", "");
			try {
				versionD = Double.parseDouble(finalVersion);
				pluginVersionD = Double.parseDouble(pluginVersion);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return false;
			}
			if (pluginVersionD < versionD) {
				return true;
			} else if (pluginVersionD >= versionD) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Logs the miner's faction id only when Factions is loaded and the factionlog option is true,
	 * so the Factions API is reached only inside that check.
	 */
	protected void LogFaction(Player player) {
		if (checkFactions() && getConfig().getBoolean("factionlog")) {
			Faction faction = FPlayers.i.get(player).getFaction();
			logger.info(name + player.getName() + "in Faction " + faction.getId() + " has mined a diamond!");
		}

	}

	private boolean setupPermissions() {
		RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
		if (permissionProvider != null) {
			permission = permissionProvider.getProvider();
		}
		return (permission != null);
	}

	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
		if (economyProvider != null) {
			economy = economyProvider.getProvider();
		}

		return (economy != null);
	}

	/**
	 * Writes each store to its file and then loads it back, in the order playerdata, date,
	 * factions. Saving first means counts changed in memory since the last load are kept rather
	 * than replaced by the file's contents. All three share one try block, so an exception on one
	 * file skips the files after it.
	 */
	protected void reloadConfigs() {
		try {
			playerdatay.save(playerdataFile);
			YamlConfiguration.loadConfiguration(playerdataFile);
			playerdatay.load(playerdataFile);

			// Same
			datey.save(dateFile);
			YamlConfiguration.loadConfiguration(dateFile);
			datey.load(dateFile);

			// Same again
			factionsy.save(factionsFile);
			YamlConfiguration.loadConfiguration(factionsFile);
			factionsy.load(factionsFile);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
