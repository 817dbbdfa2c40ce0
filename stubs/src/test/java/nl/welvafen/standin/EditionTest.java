/*
 * Serves a temporary feed folder over a local HTTP server for the whole class, then each test
 * seeds plugin data files, starts a console server through start and reads its output through run.
 * Run clears the buffer, so each call returns only the output printed since the last call.
 */
package nl.welvafen.standin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs an edition's tests on the stand-in server, with the files feed served on this machine, and
 * the cases that every edition shares.
 */
public abstract class EditionTest {
	@TempDir
	static Path feed;
	static HttpServer host;
	@TempDir
	protected Path server;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	protected Console console;

	@BeforeAll
	static void serveFeed() throws IOException {
		Files.createDirectories(feed.resolve("files"));
		Files.writeString(feed.resolve("files/new.jar"), "new file");
		host = FeedHost.serve(feed.toFile(), 0);
		// These proxy properties send plain-HTTP requests made in this JVM to the local feed host.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(host.getAddress().getPort()));
	}

	@AfterAll
	static void stopFeed() {
		host.stop(0);
	}

	/**
	 * Serves a feed whose newest file is the given version, or none for null, starts the server and
	 * returns its log.
	 */
	protected String start(String newest, String... plugins) throws Exception {
		Path rss = feed.resolve("server-mods/diamond-counter/files.rss");
		Files.createDirectories(rss.getParent());
		Files.deleteIfExists(rss);
		if (newest != null) {
			Files.writeString(rss, "<rss><channel>\n<item>\n<title>Diamond Counter v" + newest
					+ "</title>\n<link>http://dev.bukkit.org/files/new.jar</link>\n</item>\n</channel></rss>");
		}
		console = new Console(server.toFile(), new PrintStream(out, true), plugins);
		console.load(new File("target/classes"));
		return run();
	}

	@Test
	void keepsDataBesideABrokenFile() throws Exception {
		seed("playerdata.yml", "Steve: 2\n");
		seed("date.yml", "a: [\n");
		start("0.5");
		assertTrue(run("diamond get Steve").contains("CONSOLE: Steve has mined 2 diamonds"));
		assertTrue(data("playerdata.yml").contains("Steve: 2"));
	}

	@Test
	void answersDiamondCommand() throws Exception {
		seed("playerdata.yml", "Steve: 2\n");
		seed("factions.yml", "Miners: 3\n");
		seed("date.yml", "Steve/2026-1-5: 1\n");
		start("0.5", "Factions");
		assertTrue(run("diamond get Steve").contains("CONSOLE: Steve has mined 2 diamonds"));
		assertFalse(run("as Alex diamond get Steve").contains("has mined"));
		assertTrue(run("diamond factions Miners").contains("CONSOLE: The faction Miners has mined 3 diamonds"));
		assertTrue(run("diamond factions Nobody").contains("CONSOLE: Could not find the faction Nobody"));
		assertTrue(run("diamond day Steve 2026-1-5").contains("CONSOLE: Steve has mined 1 diamonds on: 2026-1-5"));
		assertTrue(run("diamond day Steve 2026-1-6").contains("CONSOLE: Could not find that player/date"));
		assertTrue(run("diamond").contains("CONSOLE: You're giving too few arguments"));
		assertTrue(run("diamond a b c d e f").contains("CONSOLE: You are giving too much arguments"));
		assertTrue(run("diamond a b c").contains("CONSOLE: You are giving the incorrect amount of arguments"));
		assertTrue(run("diamond a b").contains("CONSOLE: Incorrect arguments"));
		console.stop();
		start("0.5");
		assertTrue(run("diamond factions Miners").contains("CONSOLE: Factions was not found!"));
	}

	protected String run(String... lines) {
		for (String line : lines) {
			console.line(line);
		}
		String text = out.toString();
		out.reset();
		return text;
	}

	protected String data(String file) throws IOException {
		return Files.readString(server.resolve("plugins/Diamond Counter/" + file));
	}

	protected void seed(String file, String text) throws IOException {
		Files.createDirectories(server.resolve("plugins/Diamond Counter"));
		Files.writeString(server.resolve("plugins/Diamond Counter/" + file), text);
	}
}
