/*
 * Broadcasts the lines of list.txt one at a time, in rotation, from a repeating synchronous Bukkit
 * task started in onEnable. Each run of ChromeMessage rereads the file, broadcasts the line at
 * currentLine and then advances or wraps that shared index. The CMStart and CMStop commands
 * schedule and cancel the same task through tid and the running flag. The CM command appends new
 * lines to the file, and the next rotation picks them up.
 */
package Main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin {

	public final Logger logger = Logger.getLogger("Minecraft");
	public static main plugin;
	/**
	 * Zero-based index of the next line to broadcast; it persists between task runs.
	 */
	public static int currentLine = 0;
	public static int tid = 0;
	/**
	 * Set to 1 while a task is scheduled and 0 after cancelling; it starts at 1 because onEnable
	 * schedules the task.
	 */
	public static int running = 1;
	/**
	 * Period in server ticks; at the nominal 20 ticks per second, 6200 is 310 seconds, and the
	 * first run happens with no delay.
	 */
	public static int interval = 6200;

	@Override
	public void onEnable() {

		File folder = getDataFolder();
		File list = new File(getDataFolder() + File.separator
				+ "list.txt");
		if (!folder.exists()) {
			folder.mkdir();
			System.out.println("[ChromeMessage] Folder has been made");
		} else
			System.out.println("[ChromeMessage] Loaded list.txt");
		// An empty file makes readLine return null, so a run broadcasts nothing and resets the
		// index.
		if (!list.exists()) {
			try {
				list.createNewFile();
			} catch (IOException e) {
			}
		}

		getLogger().info("Enabled!");

		// The task id is kept so that onDisable and CMStop can cancel this exact task.
		tid = getServer().getScheduler().scheduleSyncRepeatingTask(this,
				new Runnable() {
					public void run() {
						try {
							ChromeMessage("plugins/ChromeMessage/list.txt");
						} catch (IOException e) {
						}
					}

				}, 0, interval);

	}

	@Override
	public void onDisable() {
		getLogger().info("Disabled!");
		Bukkit.getServer().getScheduler().cancelTask(tid);
		running = 0;
	}

	public void ChromeMessage(String fileName) throws IOException {

		FileInputStream fs;
		fs = new FileInputStream(fileName);
		BufferedReader br = new BufferedReader(new InputStreamReader(fs));

		// The file is reopened and read from the start on every run, so lines appended by the CM
		// command are seen without a reload.
		for (int i = 0; i < currentLine; i++) {
			br.readLine();
		}
		String line = br.readLine();
		br.close();
		// Past the end of the list (or empty list): start over next time
		if (line == null) {
			currentLine = 0;
			return;
		}
		// Only these four ampersand codes become colours; any other code stays as literal text.
		line = line.replaceAll("&4", "" + ChatColor.RED);
		line = line.replaceAll("&b", "" + ChatColor.AQUA);
		line = line.replaceAll("&6", "" + ChatColor.GOLD);
		line = line.replaceAll("&a", "" + ChatColor.GREEN);
		Bukkit.getServer().broadcastMessage(
				ChatColor.GREEN + "[ChromeMessage] " + ChatColor.GOLD + line);
		LineNumberReader lnr = new LineNumberReader(new FileReader(new File(
				fileName)));

		// Skipping to the end makes getLineNumber count line terminators; three newline-terminated
		// lines give 3.
		lnr.skip(Long.MAX_VALUE);
		int lastLine = lnr.getLineNumber();
		lnr.close();

		// With currentLine 2 and lastLine 3, the index wraps to 0; otherwise it advances, and an
		// index past the end is caught by the null check on the next run.
		if (currentLine + 1 == lastLine)
			currentLine = 0;
		else
			currentLine++;
	}

	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		if (cmd.getName().equalsIgnoreCase("CMStart")
				&& sender.hasPermission("CM.Start")) {

			// Scheduling a second task here would overwrite tid and leave the first one
			// uncancellable.
			if (running == 1) {
				sender.sendMessage(ChatColor.YELLOW + "[Admin] "
						+ ChatColor.GOLD + " : " + ChatColor.GREEN
						+ "It appears ChromeMessage is already"
						+ ChatColor.AQUA + " Enabled");
			}

			else if (running == 0) {
				tid = getServer().getScheduler().scheduleSyncRepeatingTask(this,
						new Runnable() {
							public void run() {
								try {
									ChromeMessage("plugins/ChromeMessage/list.txt");
								} catch (IOException e) {
								}
							}

						}, 0, interval);
				running = 1;

				sender.sendMessage(ChatColor.YELLOW + "[Admin] "
						+ ChatColor.GOLD + " : " + ChatColor.GREEN
						+ "It appears ChromeMessage is now" + ChatColor.AQUA
						+ " Enabled");
			}
		}
		if (cmd.getName().equalsIgnoreCase("CMStop")
				&& sender.hasPermission("CM.Start")) {

			if (running == 1) {
				Bukkit.getServer().getScheduler().cancelTask(tid);
				running = 0;
				sender.sendMessage(ChatColor.YELLOW + "[Admin] "
						+ ChatColor.GOLD + " : " + ChatColor.RED
						+ "It appears ChromeMessage is now" + ChatColor.AQUA
						+ " Disabled");
			}

			else if (running == 0) {
				sender.sendMessage(ChatColor.YELLOW + "[Admin] "
						+ ChatColor.GOLD + " : " + ChatColor.RED
						+ "It appears ChromeMessage is already"
						+ ChatColor.AQUA + " Disabled");
			}
		}

		if (cmd.getName().equalsIgnoreCase("CM")) {

			// At least two arguments are needed, the word Add and some text.
			if (args.length < 2) {
				sender.sendMessage(ChatColor.YELLOW + "[Usage] "
						+ ChatColor.GOLD + " : " + ChatColor.RED
						+ "/CM Add <text>");
			} else {
				if (sender.hasPermission("CM.Add")
						&& args[0].equalsIgnoreCase("Add")
						&& !args[1].isEmpty()) {

					try {
						File list = new File(getDataFolder() + File.separator
								+ "list.txt");
						// Append mode keeps the existing lines in the file.
						PrintWriter out = new PrintWriter(new BufferedWriter(
								new FileWriter(list, true)));
						StringBuilder sb = new StringBuilder();
						// Joins every argument after Add; /CM Add Hello world stores "Hello
						// world".
						for (int i = 1; i < args.length; i++) {
							sb.append(args[i]).append(" ");
						}
						String allArgs = sb.toString().trim();

						out.println(allArgs);
						sender.sendMessage(ChatColor.YELLOW + "[Admin] "
								+ ChatColor.GOLD + " : " + ChatColor.RED
								+ "You just added " + ChatColor.GREEN
								+ allArgs + ChatColor.RED
								+ " to the list.txt");
						out.close();
					} catch (IOException e) {
					}

				}

			}

		}
		// Returning true stops Bukkit from printing the command's usage text.
		return true;
	}

}
