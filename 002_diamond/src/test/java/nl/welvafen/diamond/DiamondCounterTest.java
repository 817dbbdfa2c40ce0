package nl.welvafen.diamond;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import nl.welvafen.standin.EditionTest;

import org.junit.jupiter.api.Test;

class DiamondCounterTest extends EditionTest {

	@Test
	void startsAndStops() throws Exception {
		assertTrue(start("0.5", "Vault", "Factions").contains("Succesfully loaded Diamond Counter version 2.0"));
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
	void changesConfig() throws Exception {
		start("0.5");
		// The config subcommand sets a key that already exists and writes it through to
		// config.yml.
		assertTrue(run("diamond config economy true").contains("CONSOLE: Set the value of economy to true"));
		assertTrue(data("config.yml").contains("economy: true"));
		// A key that is not in the configuration is refused rather than added.
		assertTrue(run("diamond config colour red").contains("CONSOLE: Configuration doesn't contain colour"));
	}

	@Test
	void checksForUpdateAtStart() throws Exception {
		assertTrue(start("3.5").contains("out of date, please consider updating from version 2.0 to 3.5"));
		console.stop();
		// 0.5 is older than 2.0, so no warning is logged.
		assertFalse(start("0.5").contains("out of date"));
		console.stop();
		// A version with two dots must still let the plugin load.
		assertTrue(start("3.5.2").contains("Succesfully loaded"));
	}
}
