// Stand-in for a Bukkit server: loads plugins/*.jar, ticks, and takes console lines as commands.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, BukkitScheduler {
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, JavaPlugin> commands = new HashMap<>();
	private final Map<Integer, Runnable> tasks = new LinkedHashMap<>();
	private long now;
	private int lastTaskId;

	public StandInServer() {
		Bukkit.setServer(this);
		new File("plugins").mkdirs();
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer();
		for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar")))
			server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, StandInServer.class.getClassLoader()));
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				server.tick(1);
			}
		}, 0, Long.getLong("tick", 50));
		CommandSender console = new CommandSender() {
			public void sendMessage(String message) {
				System.out.println(message);
			}

			public boolean hasPermission(String permission) {
				return true;
			}
		};
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = input.readLine()) != null && !line.equals("stop"))
			server.dispatch(console, line);
		server.dispatch(console, "stop");
		System.exit(0);
	}

	public void load(ClassLoader loader) throws Exception {
		Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		for (Object name : ((Map<?, ?>) yml.get("commands")).keySet())
			commands.put(name.toString().toLowerCase(), plugin);
		plugin.init(new File("plugins", (String) yml.get("name")));
		plugins.add(plugin);
		plugin.onEnable();
	}

	// "stop" disables every plug-in.
	public synchronized void dispatch(CommandSender sender, String line) {
		if (line.equals("stop")) {
			for (JavaPlugin plugin : plugins)
				plugin.onDisable();
			return;
		}
		String[] words = line.replaceFirst("^/", "").split(" ");
		JavaPlugin plugin = commands.get(words[0].toLowerCase());
		if (plugin != null)
			plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public synchronized void tick(int count) {
		for (; count > 0; count--, now++)
			for (Runnable task : new ArrayList<>(tasks.values()))
				task.run();
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	public int broadcastMessage(String message) {
		// Prints to standard output and returns 1, where Bukkit sends to the online players and
		// returns their count.
		System.out.println(message);
		return 1;
	}

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		long[] next = { now + delay };
		tasks.put(++lastTaskId, () -> {
			if (next[0] <= now) {
				next[0] = now + period;
				task.run();
			}
		});
		return lastTaskId;
	}

	public void cancelTask(int taskId) {
		tasks.remove(taskId);
	}
}
