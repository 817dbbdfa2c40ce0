package nl.welvafen.diamond;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the MCStats Metrics class, compiled into the plugin. There is no statistics
 * server: start() writes each plotter's name and value to the server log instead of sending them.
 */
public class Metrics {
	private final JavaPlugin plugin;
	private final List<Plotter> plotters = new ArrayList<>();

	public Metrics(JavaPlugin plugin) throws IOException {
		this.plugin = plugin;
	}

	public void addCustomData(Plotter plotter) {
		plotters.add(plotter);
	}

	public boolean start() {
		for (Plotter plotter : plotters) {
			Bukkit.getLogger().info("[Metrics] " + plugin.getDescription().getName() + ": " + plotter.name + " = " + plotter.getValue());
		}
		return true;
	}

	public abstract static class Plotter {
		private final String name;

		public Plotter(String name) {
			this.name = name;
		}

		public abstract int getValue();
	}
}
