package nl.welvafen.diamond;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.welvafen.standin.EditionTest;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.Test;

class DiamondCounterTest extends EditionTest {

	@Test
	void startsAndStops() throws Exception {
		assertTrue(start("0.5", "Vault", "Factions").contains("Succesfully loaded Diamond Counter version 1.0"));
		// Asking about a player the plugin has never counted answers the console with "not found"
		// rather than a zero.
		assertTrue(run("diamond get Nobody").contains("CONSOLE: Could not find Nobody"));
		console.stop();
		for (String file : new String[] { "config.yml", "playerdata.yml", "date.yml", "factions.yml" }) {
			// The four data files exist once the server has stopped, even in a run that counted
			// nothing.
			assertTrue(Files.isRegularFile(server.resolve("plugins/Diamond Counter/" + file)), file);
		}
	}

	@Test
	void countsDiamondOre() throws Exception {
		start("0.5", "Factions");
		// Only Steve holds diamond.count.log, so only his two breaks of block 56 count, giving
		// Steve 2 and Miners 2. Block 1 is not counted, and Alex, who lacks the node, gets no
		// entry at all.
		run("perm Steve diamond.count.log", "faction Steve Miners", "break Steve 56", "break Steve 56", "break Steve 1",
				"break Alex 56");
		assertTrue(data("playerdata.yml").contains("Steve: 2"));
		assertFalse(data("playerdata.yml").contains("Alex"));
		assertTrue(data("factions.yml").contains("Miners: 2"));
		// The date.yml key is the player name, a slash and today's date in the pattern yyyy-MM-d,
		// which writes the day without a leading zero.
		assertTrue(data("date.yml").contains("Steve/" + new SimpleDateFormat("yyyy-MM-d").format(new Date()) + ": 2"));
		run("gamemode Steve creative", "break Steve 56");
		// A break in creative mode is not counted, so Steve stays at 2.
		assertTrue(data("playerdata.yml").contains("Steve: 2"));
		// From here on every break is cancelled by a listener that belongs to no plugin.
		console.getPluginManager().registerEvents(new Protection(), null);
		assertTrue(run("gamemode Steve survival", "break Steve 56").contains("Steve broke 56: cancelled"));
		assertTrue(data("playerdata.yml").contains("Steve: 2"));
		// After the cancelled break, Steve's count stays at 2 while the faction count rises to 3.
		assertTrue(data("factions.yml").contains("Miners: 3"));
	}

	/** Another plugin's listener that cancels every break, as a protection plugin does. */
	public static class Protection implements Listener {
		@EventHandler
		public void onBlockBreak(BlockBreakEvent event) {
			event.setCancelled(true);
		}
	}

	@Test
	void chargesForDiamonds() throws Exception {
		// With economy on, each counted diamond costs 10.0, and a player who cannot pay has the
		// break cancelled.
		seed("config.yml", "economy: true\necowithdraw: 10.0\ncancel: true\n");
		start("0.5", "Vault");
		String text = run("perm Steve diamond.count.log", "perm Steve diamond.count.withdraw", "money Steve 15",
				"break Steve 56", "money Steve");
		assertTrue(text.contains("Steve: Taken 10.0 from your bank account for the diamond"));
		// The starting balance of 15.0, less the 10.0 withdrawn, leaves 5.0.
		assertTrue(text.contains("Steve has 5.0"));
		text = run("break Steve 56");
		assertTrue(text.contains("Steve: You don't have enough money to mine diamonds!"));
		assertTrue(text.contains("Steve broke 56: cancelled"));
		// The second break needs 10.0 but only 5.0 is left, so it is cancelled and the count stays
		// at 1.
		assertTrue(data("playerdata.yml").contains("Steve: 1"));
		// Vault without an economy plugin registers no economy
		Main.economy = null;
		// With no economy the charge is skipped, and the break goes through and is counted, making
		// 2.
		assertTrue(run("break Steve 56").contains("Steve broke 56"));
		assertTrue(data("playerdata.yml").contains("Steve: 2"));
	}

	@Test
	void checksForUpdateAtStart() throws Exception {
		assertTrue(start("3.5").contains("out of date, please consider updating from version 1.0 to 3.5"));
		console.stop();
		assertFalse(start("0.5").contains("out of date"));
		console.stop();
		// A newest version with two dots, 3.5.2, must not stop the plugin from loading.
		assertTrue(start("3.5.2").contains("Succesfully loaded"));
	}

	@Test
	void plotsTotalDiamonds() throws Exception {
		seed("playerdata.yml", "Steve: 3\nAlex: 5\n");
		// The plotter adds up the seeded counts, 3 + 5, and logs the total of 8.
		assertTrue(start("0.5", "Factions").contains("Total diamonds mined = 8"));
	}
}
