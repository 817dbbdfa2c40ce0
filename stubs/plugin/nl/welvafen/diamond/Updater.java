package nl.welvafen.diamond;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.w3c.dom.Element;

/**
 * Stand-in for the Updater class, compiled into the plugin. It reads the project's files feed on
 * dev.bukkit.org and downloads the newest item's link into the server's update folder,
 * plugins/update/, under the plugin file's name.
 */
public class Updater {
	public enum UpdateType {
		NO_VERSION_CHECK
	}

	public enum UpdateResult {
		SUCCESS, FAIL_DBO, FAIL_DOWNLOAD
	}

	private UpdateResult result;

	public Updater(JavaPlugin plugin, String slug, File file, UpdateType type, boolean announce) {
		String link;
		try (InputStream in = new URL("http://dev.bukkit.org/server-mods/" + slug + "/files.rss").openStream()) {
			Element item = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("item").item(0);
			link = item.getElementsByTagName("link").item(0).getTextContent();
		} catch (Exception e) {
			result = UpdateResult.FAIL_DBO;
			return;
		}
		File update = new File(new File(plugin.getDataFolder().getParentFile(), "update"), file.getName());
		update.getParentFile().mkdirs();
		try (InputStream in = new URL(link).openStream()) {
			Files.copy(in, update.toPath(), StandardCopyOption.REPLACE_EXISTING);
			if (announce) {
				Bukkit.getLogger().info("Downloaded " + link + " to " + update);
			}
			result = UpdateResult.SUCCESS;
		} catch (IOException e) {
			result = UpdateResult.FAIL_DOWNLOAD;
		}
	}

	public UpdateResult getResult() {
		return result;
	}
}
