// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private File dataFolder;

	// Set by the stand-in server before onEnable.
	public final void init(File dataFolder) {
		this.dataFolder = dataFolder;
	}

	/**
	 * Null until the server calls init, whereas Bukkit sets it while constructing the plug-in.
	 */
	public File getDataFolder() {
		return dataFolder;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public Logger getLogger() {
		return Logger.getLogger(dataFolder.getName());
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
