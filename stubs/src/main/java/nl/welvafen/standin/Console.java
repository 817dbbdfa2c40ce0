package nl.welvafen.standin;

import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in server. It loads the Vault and Factions stand-ins when they are named, then each
 * plugins/*.jar, and takes console lines: join, op, perm, gamemode, break, as, money, faction,
 * stop, or else a command typed by the console. Vault's economy keeps balances in memory and its
 * permission service asks the player; Factions puts a player in a faction by tag.
 */
public class Console extends Server {
	private final File folder;
	private final PrintStream out;
	private final User console;
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, Double> balances = new HashMap<>();
	private final Map<String, Faction> factions = new HashMap<>();

	public Console(File folder, PrintStream out, String... names) {
		this.folder = folder;
		this.out = out;
		console = new User("CONSOLE");
		console.op = true;
		Bukkit.setServer(this);
		FPlayers.i = new FPlayers();
		getLogger().setUseParentHandlers(false);
		for (Handler handler : getLogger().getHandlers()) {
			getLogger().removeHandler(handler);
		}
		getLogger().addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		for (String name : names) {
			if (name.equals("Vault")) {
				// Naming Vault registers this in-memory economy, whereas the real Vault registers
				// an Economy only when an economy plugin is installed.
				getServicesManager().register(Economy.class, new Economy() {
					@Override
					public double getBalance(String player) {
						return balances.getOrDefault(player, 0.0);
					}

					@Override
					public void withdrawPlayer(String player, double amount) {
						balances.put(player, getBalance(player) - amount);
					}
				});
				// This permission service only asks the player, whereas Vault hands the question
				// to a permission plugin.
				getServicesManager().register(Permission.class, (player, node) -> player.hasPermission(node));
			}
			enable(new JavaPlugin(), new PluginDescriptionFile(Map.of("name", name, "version", "1.0")), null);
		}
		File[] jars = new File(folder, "plugins").listFiles((dir, file) -> file.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			try {
				load(jar);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads a plugin from a jar or a folder of classes that holds its plugin.yml, and enables it.
	 */
	public void load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		PluginDescriptionFile description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new PluginDescriptionFile(new Yaml().load(in));
		}
		enable((JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance(), description, file);
	}

	private void enable(JavaPlugin plugin, PluginDescriptionFile description, File file) {
		getLogger().info("Enabling " + description.getName() + " v" + description.getVersion());
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()), file);
		getPluginManager().addPlugin(plugin);
		plugin.setEnabled(true);
	}

	public Player player(String name) {
		return user(name);
	}

	private User user(String name) {
		return users.computeIfAbsent(name, User::new);
	}

	public void line(String line) {
		String[] a = line.trim().split("\\s+");
		switch (a[0]) {
		case "join" -> getPluginManager().callEvent(new PlayerJoinEvent(user(a[1])));
		case "op" -> user(a[1]).op = true;
		case "perm" -> user(a[1]).permissions.add(a[2]);
		case "gamemode" -> user(a[1]).gameMode = GameMode.valueOf(a[2].toUpperCase());
		case "break" -> {
			BlockBreakEvent event = new BlockBreakEvent(new Block(Integer.parseInt(a[2])), user(a[1]));
			getPluginManager().callEvent(event);
			out.println(a[1] + " broke " + a[2] + (event.isCancelled() ? ": cancelled" : ""));
		}
		case "as" -> dispatch(user(a[1]), Arrays.copyOfRange(a, 2, a.length));
		case "money" -> {
			if (a.length > 2) {
				balances.put(a[1], Double.parseDouble(a[2]));
			}
			out.println(a[1] + " has " + balances.getOrDefault(a[1], 0.0));
		}
		case "faction" -> FPlayers.i.get(user(a[1]))
				.setFaction(factions.computeIfAbsent(a[2], tag -> new Faction(String.valueOf(factions.size() + 1), tag)));
		default -> dispatch(console, a);
		}
	}

	private void dispatch(User sender, String[] a) {
		for (JavaPlugin plugin : getPluginManager().getPlugins()) {
			Command command = plugin.getCommand(a[0]);
			if (command != null) {
				command.execute(sender, a[0], Arrays.copyOfRange(a, 1, a.length));
				return;
			}
		}
		out.println("Unknown command: " + a[0]);
	}

	public void stop() {
		for (JavaPlugin plugin : getPluginManager().getPlugins()) {
			plugin.setEnabled(false);
		}
	}

	public static void main(String[] args) throws IOException {
		Console console = new Console(new File("."), System.out, args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			try {
				if (!line.isBlank()) {
					console.line(line);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		console.stop();
	}

	/**
	 * A player, or the console; what it is sent is printed with its name in front.
	 */
	private class User implements Player {
		private final String name;
		private boolean op;
		private final Set<String> permissions = new HashSet<>();
		private GameMode gameMode = GameMode.SURVIVAL;

		User(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean hasPermission(String node) {
			return op || permissions.contains(node);
		}

		@Override
		public boolean isOp() {
			return op;
		}

		@Override
		public void sendMessage(String message) {
			// Colour codes are stripped before printing, whereas Bukkit passes them on to the
			// client's chat.
			out.println(name + ": " + message.replaceAll("\u00a7.", ""));
		}

		@Override
		public GameMode getGameMode() {
			return gameMode;
		}
	}
}
