/*
 * Checks the project RSS files feed for a release newer than the running plugin. Both methods act
 * only when the config entry update is true, and each call downloads and parses the feed afresh,
 * reading the version from the second child node of the first item element. updateNeeded compares
 * that version with the installed one and getVersion returns it; failures clear the plugin's
 * succes flag.
 */
package nl.welvafen.diamond;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bukkit.Bukkit;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Update {
	
	private URL filesFeed;
	/**
	 * Last version parsed from the feed, overwritten by either method and read only inside them.
	 */
	private double version;
	private Main plugin;
	public Update(Main plugin){
		this.plugin = plugin;
	}
	Logger logger = Bukkit.getLogger();
	protected boolean updateNeeded() {
		if(plugin.getConfig().getBoolean("update")){
			Document document = null;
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
				logger.info("Something went wrong while getting the updates for Diamond Counter");
				// On a fetch or parse failure the stack trace is written to ErrorLog.txt in the
				// data folder, replacing any earlier log.
				File file = new File(plugin.getDataFolder(), "ErrorLog.txt");
				try {
					PrintWriter w = new PrintWriter(file);
					e.printStackTrace(w);
					w.close();
					logger.info("Created error log in file "+file.getName());
				} catch (IOException e1) {
					e1.printStackTrace();
					plugin.succes = false;
				}
				plugin.succes = false;
			}
			try {
				// If the feed could not be read, document is null here and the resulting exception
				// makes the method return false.
				Node latestFile = document.getElementsByTagName("item").item(0);
				NodeList children = latestFile.getChildNodes();

				// Strips letters, angle brackets, parentheses and spaces, so a title like "Diamond
				// Counter (v2.5)" becomes "2.5".
				String sversion = children.item(1).getTextContent().replaceAll("[a-zA-Z<>() ]", "");
				String spluginVersion = Bukkit.getPluginManager().getPlugin("Diamond Counter").getDescription().getVersion();
				
				version = Double.parseDouble(sversion);
				// Both strings must parse as doubles, otherwise the catch returns false; with feed
				// 2.5 and installed 2.4 the method returns true.
				double pluginVersion = Double.parseDouble(spluginVersion);

				if (version > pluginVersion){
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	protected double getVersion(){
		if (plugin.getConfig().getBoolean("update")){
			Document document = null;
			try{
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
				e.printStackTrace();
				//What to do if an error occurs and no file is found
				plugin.succes = false;
			}
			try {
				Node latestFile = document.getElementsByTagName("item").item(0);
				NodeList children = latestFile.getChildNodes();

				String sversion = children.item(1).getTextContent().replaceAll("[a-zA-Z<>() ]", "");
				
				version = Double.parseDouble(sversion);
				
				// Only versions below 4 are returned; a higher parsed version, a failed fetch or
				// parse, or a false update flag all give -1.
				if (version < 4){
					return version;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
		return -1;
	}
}
