/*
 * Runs the third edition, version 3.0, including its automatic download of updates, its update
 * subcommands, the notice to ops on join and its API. The first argument of start is the version
 * that the update check reports as newest. A download lands in plugins/update/ under the plugin
 * file's name, which is classes here, and the tests read "new file" back from it.
 */
package nl.welvafen.diamond;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;

import java.nio.file.Files;

import nl.welvafen.standin.EditionTest;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class DiamondCounterTest extends EditionTest {

	@Test
	void startsAndStops() throws Exception {
		assertTrue(start("0.5", "Vault", "Factions").contains("Succesfully loaded Diamond Counter version 3.0"));
		assertTrue(run("diamond get Nobody").contains("CONSOLE: Could not find Nobody"));
		console.stop();
		for (String file : new String[] { "config.yml", "playerdata.yml", "date.yml", "factions.yml" }) {
			assertTrue(Files.isRegularFile(server.resolve("plugins/Diamond Counter/" + file)), file);
		}
	}

	@Test
	void countsDiamondOre() throws Exception {
		start("0.5", "Factions");
		run("perm Steve diamond.count.log", "break Steve 56");
		assertTrue(data("playerdata.yml").contains("Steve: 1"));
	}

	@Test
	void checksForUpdateAtStart() throws Exception {
		// Both switches must be on for the update check at start to download the newer file.
		seed("config.yml", "update: true\nupdatefile: true\n");
		String log = start("3.5", "Factions");
		assertTrue(log.contains("A new update is for Diamond Counter has been found"));
		assertTrue(log.contains("Updated succesfully"));
		assertEquals("new file", Files.readString(server.resolve("plugins/update/classes")));
		console.stop();
		// 0.5 is older than 3.0, so no update is announced.
		assertFalse(start("0.5", "Factions").contains("A new update"));
		console.stop();
		// With a null version the plugin must still load and answer its commands.
		start(null, "Factions");
		assertTrue(run("diamond get Nobody").contains("CONSOLE: Could not find Nobody"));
	}

	@Test
	void answersUpdateCommand() throws Exception {
		seed("config.yml", "update: true\nupdatefile: true\n");
		start("3.5", "Factions");
		// The file is removed so that "update file" has to download it again.
		Files.delete(server.resolve("plugins/update/classes"));
		assertTrue(run("diamond update check").contains("CONSOLE: Update found, version 3.5"));
		assertTrue(run("diamond update file").contains("CONSOLE: Done, reloading Bukkit - Status of download success"));
		assertEquals("new file", Files.readString(server.resolve("plugins/update/classes")));
		// An unknown subcommand gets the usage hint instead of an action.
		assertTrue(run("diamond update foo").contains("CONSOLE: You can only use '/diamond update check'"));
		console.stop();
		start("0.5", "Factions");
		// When up to date, the plugin reports its own version, 3.0.
		assertTrue(run("diamond update check").contains("CONSOLE: Your version of Diamond Counter is up to date (3.0)"));
		assertTrue(run("diamond update file").contains("CONSOLE: No update needed"));
	}

	@Test
	void tellsOpsOfUpdateOnJoin() throws Exception {
		start("3.5", "Factions");
		String text = run("op Admin", "join Admin", "join Steve");
		assertTrue(text.contains("Admin: A new update for Diamond Counter is available(v3.5)"));
		assertTrue(text.contains("Admin: Get the new update at http://dev.bukkit.org/server-mods/diamond-counter/"));
		// Steve is not an op, so he receives nothing on join.
		assertFalse(text.contains("Steve:"));
	}

	@Test
	void plotsTotalDiamonds() throws Exception {
		seed("playerdata.yml", "Steve: 3\nAlex: 5\n");
		assertTrue(start("0.5", "Factions").contains("Total diamonds mined = 8"));
	}

	@Test
	void offersApi() throws Exception {
		seed("playerdata.yml", "Steve: 2\n");
		seed("factions.yml", "Miners: 3\n");
		start("0.5", "Factions");
		run("faction Steve Miners");
		Player steve = console.player("Steve");
		// The faction comes from the Factions players, and is the one the faction line above gave
		// Steve.
		Faction miners = FPlayers.i.get(steve).getFaction();
		Main main = (Main) Bukkit.getPluginManager().getPlugin("Diamond Counter");
		assertEquals(2, main.getApi().getDiamonds(steve));
		// The faction count comes from factions.yml, keyed by the faction's tag.
		assertEquals(3, main.getApi().getDiamonds(miners));
		console.stop();
		// Disabling the plugin clears its API, so a reference held across a stop gives null.
		assertNull(main.getApi());
		start("0.5");
		// Without Factions loaded, a faction query answers -1 rather than the stored 3.
		assertEquals(-1, ((Main) Bukkit.getPluginManager().getPlugin("Diamond Counter")).getApi().getDiamonds(miners));
	}
}
