/*
 * Counts diamond ore mined per player, per faction and per player per day, keeping the counts in
 * three YAML files in the plugin's data folder. On enable it creates any missing files and loads
 * them into the shared YamlConfiguration fields. It may check a remote RSS feed for a newer
 * version, puts Vault's services into static fields, registers the block-break listener and the
 * diamond command, and adds a metrics plotter. The listener and command read and change the YAML
 * fields directly, then call reloadConfigs to write them out and read them back; onDisable does
 * the same at shutdown.
 */
package nl.welvafen.diamond;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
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
	// Data files and their yamls
	private File playerdataFile;
	private File factionsFile;
	private File dateFile;
	/**
	 * Counts shared with the listener and command: player name to total, faction tag to total, and
	 * name/date to that day's total.
	 */
	protected YamlConfiguration playerdatay;
	protected YamlConfiguration factionsy;
	protected YamlConfiguration datey;

	// Logger and Vault services
	Logger logger = Logger.getLogger("Minecraft");
	/**
	 * Set by setupPermissions and setupEconomy only when Vault registers a provider; otherwise
	 * they stay null, and the listener checks for null before charging.
	 */
	public static Permission permission = null;
	public static Economy economy = null;
	// Plugin Name
	protected String name = "[Diamond Counter] ";

	// Check Update
	private URL filesFeed;
	protected URL devBukkit;
	private Document document;
	private Node latestFile;
	private NodeList children;
	private Metrics metrics;
	private String version, pluginVersion, finalVersion;
	protected double versionD, pluginVersionD;

	@Override
	public void onEnable() {
		// Writes the bundled config.yml only if it is not there yet, so later getConfig calls find
		// keys such as update, factionlog, economy, ecowithdraw, cancel, creative and date.
		this.saveDefaultConfig();

		// Loading playeryaml
		playerdatay = new YamlConfiguration();

		// Loading factionsyaml
		factionsy = new YamlConfiguration();

		// Loading dateyaml
		datey = new YamlConfiguration();

		// Loading playerdata file
		playerdataFile = new File(getDataFolder(), "playerdata.yml");

		// Loading factions file
		factionsFile = new File(getDataFolder(), "factions.yml");

		// Loading date file
		dateFile = new File(getDataFolder(), "date.yml");

		// Loading the statistics
		try {
			// If this throws, metrics stays null, and the plotter and start further down are
			// skipped.
			metrics = new Metrics(this);

		} catch (IOException e) {

			e.printStackTrace();
		}

		// Checking if the playerdata file exists
		if (!playerdataFile.exists()) {
			logger.info(name + "Created file for holding the playerdata");
			try {
				playerdataFile.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
			}

		}

		// Checking if the file for factions exists
		if (!factionsFile.exists()) {
			logger.info(name + "Created file for Factions");
			try {
				factionsFile.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		// Checking if the date file exists
		if (!dateFile.exists()) {
			logger.info(name + "Created file for holding the dates");
			playerdataFile.getParentFile().mkdirs();
			try {
				dateFile.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
			}

		}

		// Loading the yamls, each on its own so one bad file leaves the others loaded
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

		// Update Checker
		if (checkUpdate()) {
			try {
				logger.info(name + "Your version Diamond counter is out of date, please consider updating from version "
						+ this.getDescription().getVersion() + " to " + this.versionD + "\nGet the new update at "
						+ new URL("http://dev.bukkit.org/server-mods/diamond-counter"));
			} catch (MalformedURLException e) {

				e.printStackTrace();
			}

		}
		// Checking for Factions and Vault
		if (!checkFactions()) {
			logger.info(name + "Factions not found");

		}

		// The static services are looked up only when Vault is present.
		if (!checkVault()) {
			logger.info(name + "Vault not found");
		} else if (checkVault()) {

			setupEconomy();
			setupPermissions();

		}

		// Loading the listener
		PluginManager pm = Bukkit.getPluginManager();
		// Registered after the yamls are loaded, since every break reads and writes them.
		pm.registerEvents(new blockBreak(this), this);

		// Loading the command
		getCommand("diamond").setExecutor(new command(this));

		// Reloading configs
		reloadConfigs();
		if (metrics != null) {
			createTotalDiamonds();

			// Starting the metrics
			metrics.start();
		}

		// Saving the yamls
		try {

			// Saves only to files that exist as regular files, in case createNewFile failed above.
			if (dateFile.isFile()) {
				datey.save(dateFile);

			}

			if (playerdataFile.isFile()) {
				playerdatay.save(playerdataFile);

			}

			if (factionsFile.isFile()) {
				factionsy.save(factionsFile);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Done loading
		logger.info(name + "Succesfully loaded Diamond Counter version " + this.getDescription().getVersion());

	}

	/**
	 * Writes the in-memory counts to disk at shutdown through reloadConfigs.
	 */
	@Override
	public void onDisable() {

		// Updating the data
		reloadConfigs();

	}

	/**
	 * True when a plugin named Factions is known to the plugin manager; the listener and command
	 * test this before using the Factions API.
	 */
	protected boolean checkFactions() {

		if (Bukkit.getPluginManager().getPlugin("Factions") != null) {
			return true;

		}

		if (Bukkit.getPluginManager().getPlugin("Factions") == null) {
			return false;
		}
		return false;

	}

	protected boolean checkVault() {
		if (Bukkit.getPluginManager().getPlugin("Vault") != null) {
			return true;

		}

		if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		return false;
	}

	/**
	 * Returns true only when update is on, the feed is read and parsed, and the feed's version is
	 * greater than the plugin's. Example: feed text v1.4 becomes 1.4, plugin version 1.3 parses to
	 * 1.3, and 1.3 < 1.4 gives true. Any failure along the way gives false.
	 */
	protected boolean checkUpdate() {
		if (getConfig().getBoolean("update")) {
			try {
				filesFeed = new URL("http://dev.bukkit.org/server-mods/diamond-counter/files.rss");
				InputStream input = filesFeed.openConnection().getInputStream();
				// Parse the remote feed without resolving external entities
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// setFeature throws if the parser lacks a feature; that lands in the catch below,
				// version stays null, and the method returns false.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				document = factory.newDocumentBuilder().parse(input);

				// The version is read from the text of the second child node of the first item
				// element.
				latestFile = document.getElementsByTagName("item").item(0);
				children = latestFile.getChildNodes();
				version = children.item(1).getTextContent().replaceAll("[a-zA-Z<>() ]", "");
				pluginVersion = this.getDescription().getVersion().replaceAll("[a-zA-Z]", "");
				input.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The feed could not be read
			if (version == null || pluginVersion == null) {
				return false;
			}
			finalVersion = version.replace(".1", "");
			// A string that is not a single decimal, such as "1.2.3", gives false.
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
	 * Logs the miner's faction id when Factions is present and factionlog is on.
	 */
	protected void LogFaction(Player player) {
		if (checkFactions()) {

			if (this.getConfig().getBoolean("factionlog")) {

				FPlayer fplayer = FPlayers.i.get(player);
				Faction faction = fplayer.getFaction();

				logger.info(
						name + player.getName() + " in Faction " + faction.getId() + " has mined a diamond!");
			}

		}
	}

	private boolean setupPermissions() {
		RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager()
				.getRegistration(net.milkbowl.vault.permission.Permission.class);
		if (permissionProvider != null) {
			permission = permissionProvider.getProvider();
		}
		return (permission != null);
	}

	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager()
				.getRegistration(net.milkbowl.vault.economy.Economy.class);
		if (economyProvider != null) {
			economy = economyProvider.getProvider();
		}

		return (economy != null);
	}

	/**
	 * Writes each in-memory yaml to its file and reads it back: playerdata, then date, then
	 * factions. Saving first keeps counts changed since the last load from being lost. All steps
	 * share one try, so an exception on one file skips the files after it.
	 */
	protected void reloadConfigs() {

		try {
			playerdatay.save(playerdataFile);
			YamlConfiguration.loadConfiguration(playerdataFile);
			playerdatay.load(playerdataFile);
			datey.save(dateFile);
			YamlConfiguration.loadConfiguration(dateFile);
			datey.load(dateFile);
			factionsy.save(factionsFile);
			YamlConfiguration.loadConfiguration(factionsFile);
			factionsy.load(factionsFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createTotalDiamonds() {
		// Reports the sum of every Integer value in playerdata at any depth. Example: entries of 3
		// and 5 give 8; values of other types are skipped.
		metrics.addCustomData(new Metrics.Plotter("Total diamonds mined") {
			@Override
			public int getValue() {
				int total = 0;
				final Map<String, Object> values = playerdatay.getValues(true);
				for (final Object value : values.values()) {
					if (value instanceof Integer) {
						int amount = Integer.parseInt(String.valueOf(value));
						total += amount;
					}
				}
				return total;
			}
		});
	}
}
