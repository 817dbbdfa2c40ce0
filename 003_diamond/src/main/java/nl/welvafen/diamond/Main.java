/*
 * Bukkit plugin entry point that keeps per-player, per-faction and per-date diamond counts in
 * three YAML files in the data folder, each paired with an in-memory YamlConfiguration that the
 * listeners, the command executor and the API read and write. onEnable creates any missing files,
 * loads them, registers the block-break and join listeners and the diamond command, then saves
 * everything back, checks for updates, hooks Vault when present and starts metrics. reloadConfigs
 * keeps memory and disk in step and runs on enable, on disable and around every command. Failures
 * along the way clear the shared succes flag instead of stopping the load.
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
	/**
	 * Holds the parsed RSS feed and is set only by latestFile.
	 */
	private Document document = null;
	
	//FILES
	protected File playerdataFile;
	protected File factionsFile;
	protected File dateFile;
	protected File MultiWorldFolder;
	protected File MultiVerseFolder;

	//YAML FILES
	protected YamlConfiguration playerdatay;
	/**
	 * Diamond counts per faction, read with the faction tag as key.
	 */
	protected YamlConfiguration factionsy;
	/**
	 * Per-day counts, which the command looks up with a key of player name, a slash and the date.
	 */
	protected YamlConfiguration datey;

	//Loggers
	Logger logger = Logger.getLogger("Minecraft");

	// Vault
	public static Permission permission = null;
	/**
	 * Static Vault hooks, filled by setupEconomy and setupPermissions only when Vault is loaded;
	 * they stay null otherwise.
	 */
	public static Economy economy = null;
	protected String name = "[Diamond Counter] ";

	//Other
	protected URL filesFeed;
	protected URL devPage;
	protected URL download;
	private Metrics metrics;
	/**
	 * Cleared by any failing step in onEnable, latestFile or Update; decides whether the success
	 * line is logged at the end of onEnable.
	 */
	boolean succes = true;

	protected double version;
	/**
	 * Built with this plugin before onEnable runs; it only reads the config once updateNeeded is
	 * called.
	 */
	private Update update = new Update(this);

	@Override
	public void onEnable() {
		// Stats
		try {
			// If construction throws, metrics stays null and the plotter and start call at the end
			// of onEnable are skipped.
			metrics = new Metrics(this);
		} catch (IOException e3) {
			e3.printStackTrace();
			succes = false;
		}
		try {
			devPage = new URL("http://dev.bukkit.org/server-mods/diamond-counter/");
			// latestFile fetches the feed over the network during enable; when it returns null the
			// URL constructor throws MalformedURLException, which lands in this catch.
			download = new URL(latestFile());
		} catch (MalformedURLException e4) {
			succes = false;
			e4.printStackTrace();
		}
		// Check for config file, otherwise create one
		saveDefaultConfig();
		//YAML
		playerdatay = new YamlConfiguration();
		factionsy = new YamlConfiguration();
		datey = new YamlConfiguration();
		//FILES
		// Create playerdata file
		playerdataFile = new File(getDataFolder(), "playerdata.yml");
		factionsFile = new File(getDataFolder(), "factions.yml");
		dateFile = new File(getDataFolder(), "date.yml");
		//MultiWorld folder
		MultiWorldFolder = new File(getDataFolder() + "/MultiWorld");
		//Multiverse folder
		MultiVerseFolder = new File (getDataFolder() + "/Multiverse");

		//Create Playerdata file
		if (!playerdataFile.exists()) {
			logger.info(name + "Created file for holding the playerdata");
			try {
				playerdataFile.createNewFile();
			} catch (IOException e) {
				succes = false;
				e.printStackTrace();
			}
		}
		//Create Factionsfile
		if (!factionsFile.exists() && Bukkit.getPluginManager().getPlugin("Factions") != null) {
			logger.info(name + "Created file for Factions");
			try {
				factionsFile.createNewFile();
			} catch (IOException e) {
				succes = false;
				e.printStackTrace();
			}
		}
		//Create datefile
		if (!dateFile.exists()) {
			logger.info(name + "Created file for holding the dates");
			// Makes sure the data folder exists before date.yml is created; playerdataFile has the
			// same parent.
			playerdataFile.getParentFile().mkdirs();
			try {
				dateFile.createNewFile();
			} catch (IOException e) {
				succes = false;
				e.printStackTrace();
			}
		}
		//Load the files into the FileConfiguration
		try {
			// Each file loads in its own try, so one bad file does not stop the others from
			// loading.
			datey.load(dateFile);
		} catch (Exception e1) {
			succes = false;
			e1.printStackTrace();
		}
		try {
			playerdatay.load(playerdataFile);
		} catch (Exception e1) {
			succes = false;
			e1.printStackTrace();
		}
		try {
			factionsy.load(factionsFile);
		} catch (Exception e1) {
			succes = false;
			e1.printStackTrace();
		}
		PluginManager pm = Bukkit.getPluginManager();
		// Listeners
		pm.registerEvents(new blockBreak(this), this);
		pm.registerEvents(new Join(this), this);
		// Commands
		getCommand("diamond").setExecutor(new command(this));
		// Reload everything
		reloadConfigs();
		//Save data to files
		try {
			//Save the YamlConfigurations to the files
			if(dateFile.isFile()){
				datey.save(dateFile);
			}if(playerdataFile.isFile()){
				playerdatay.save(playerdataFile);
			}if(factionsFile.isFile()){
				factionsy.save(factionsFile);
			}
		} catch (IOException e2) {
			succes = false;
			e2.printStackTrace();
		}
		if (update.updateNeeded()){
			logger.info("A new update is for Diamond Counter has been found, downloaded it at "+devPage);
			if(getConfig().getBoolean("updatefile")){
				logger.info("Updatefile in the config set to true, updating file...");
				// Reached only after updateNeeded found a newer feed version and the updatefile
				// config entry is true; the result is logged either way.
				Updater updater = new Updater(this, "diamond-counter", this.getFile(), Updater.UpdateType.NO_VERSION_CHECK, true);
				if(updater.getResult() == Updater.UpdateResult.SUCCESS){
					logger.info("Updated succesfully");
				}else if(updater.getResult() != Updater.UpdateResult.SUCCESS){
					logger.warning("Update status "+updater.getResult());
				}
			}
		}
		//Dependencies
		if(Bukkit.getPluginManager().getPlugin("Vault") != null){
			setupEconomy();
			setupPermissions();
		}
		if (metrics != null) {
			createTotalDiamonds();
			metrics.start();
		}
		if(succes){
			logger.info(name+"Succesfully loaded Diamond Counter version "+this.getDescription().getVersion());
		}else{
			succes = false;
			if(false != false){
				logger.info(name + "Something went wrong while loading Diamond Counter");
			}
		}
	}

	@Override
	public void onDisable() {
		// Reload configs
		reloadConfigs();
	}

	/**
	 * True when a plugin named Factions is loaded, false otherwise.
	 */
	protected boolean checkFactions() {
		if (Bukkit.getPluginManager().getPlugin("Factions") != null) {
			return true;
		} else if (Bukkit.getPluginManager().getPlugin("Factions") == null) {
			return false;
		}
		return false;
	}

	/**
	 * True when a plugin named Vault is loaded, false otherwise.
	 */
	protected boolean checkVault(){
		if(Bukkit.getPluginManager().getPlugin("Vault") != null){
			return true;
		}else if(Bukkit.getPluginManager().getPlugin("Vault") == null){
			return false;
		}
		return false;
	}

	/**
	 * Logs a console line with the miner's faction id, but only when Factions is present and the
	 * factionlog config entry is true; otherwise it does nothing.
	 */
	protected void LogFaction(Player player) {
		if (checkFactions() && getConfig().getBoolean("factionlog")) {
			FPlayer fplayer = FPlayers.i.get(player);
			Faction faction = fplayer.getFaction();
			logger.info(name + player.getName() + " in Faction " + faction.getId() + " has mined a diamond!");
			return;
		}
		return;
	}
	//Vault
	private boolean setupPermissions() {
		// Looks up the Vault permission service; if none is registered the static field keeps its
		// previous value, null by default.
		RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
		if (permissionProvider != null) {
			permission = permissionProvider.getProvider();
		}
		return (permission != null);
	}

	private boolean setupEconomy() {
		// Looks up the Vault economy service; if none is registered the static field keeps its
		// previous value, null by default.
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
		if (economyProvider != null) {
			economy = economyProvider.getProvider();
		}
		return (economy != null);
	}

	/**
	 * Writes each in-memory YamlConfiguration to its file and then loads it back, so counts held
	 * in memory are stored before the reload replaces memory with the file contents. All three
	 * share one try in the order playerdata, date, factions, so an exception on one file skips
	 * those after it.
	 */
	protected void reloadConfigs() {
		// playerdata.yml
		try {
			// Save files
			playerdatay.save(playerdataFile);
			// Then "reload"
			YamlConfiguration.loadConfiguration(playerdataFile);
			playerdatay.load(playerdataFile);
			// date.yml
			datey.save(dateFile);
			YamlConfiguration.loadConfiguration(dateFile);
			datey.load(dateFile);
			// factions.yml
			factionsy.save(factionsFile);
			YamlConfiguration.loadConfiguration(factionsFile);
			factionsy.load(factionsFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Metrics (Statistics)
	public void createTotalDiamonds() {
		// Registers a metrics graph whose value is computed on each request by walking every key
		// of playerdata.yml, nested ones included, and summing only values stored as Integer; for
		// entries a: 3 and b: 5 it returns 8, and other value types are ignored.
		metrics.addCustomData(new Metrics.Plotter("Total diamonds mined") {
			@Override
			public int getValue() {
				int total = 0;
				Map<String, Object> values = playerdatay.getValues(true);
				for (Object value : values.values()) {
					if (value instanceof Integer) {
						int amount = Integer.parseInt(String.valueOf(value));
						total += amount;
					}
				}
				return total;
			}
		});
	}
	/**
	 * Returns the text of the fourth child node of the first item element in the project files
	 * feed, which onEnable turns into the download URL. The feed is fetched on every call, and any
	 * failure to fetch or parse returns null and clears succes.
	 */
	private String latestFile(){
		try {
			filesFeed = new URL("http://dev.bukkit.org/server-mods/diamond-counter/files.rss");
			InputStream input = filesFeed.openConnection().getInputStream();
			// Don't resolve external entities from the feed
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			document = factory.newDocumentBuilder().parse(input);
		} catch (Exception e) {
			succes = false;
			return null;
		}
		Node latestFile = document.getElementsByTagName("item").item(0);

		NodeList children = latestFile.getChildNodes();
		return children.item(3).getTextContent();
	}

	/**
	 * Hands out a new Dc bound to this plugin on each call, or null while the plugin is disabled,
	 * so callers must check for null.
	 */
	public Dc getApi(){
		if(this.isEnabled()){
			return new Dc(this);
		}else{
			return null;
		}
	}
	//FILES
	protected File PluginFile(){
		// Exposes JavaPlugin's protected getFile to classes in this package; the update command
		// passes it to Updater.
		return this.getFile();
	}
}
