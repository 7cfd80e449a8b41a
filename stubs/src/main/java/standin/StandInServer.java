/*
 * Stand-in for the Minecraft server that hosts Bukkit plugins (no such server can be had here). It reads the
 * worlds, players, regions and stand-in plugins of <folder>/server.yml, and the regions' saved flags, loads the
 * plugin jars it is given, enables them, and runs the commands typed on standard input, "<player>: /<command>
 * <args>" as that player and "/<command> <args>" as the console. At the console, "region info <id> [world]"
 * shows a region, and "stop" or the end of input disables the plugins.
 */
package standin;

import com.nijikokun.bukkit.Permissions.Permissions;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Builds an in-memory server from server.yml and then drives plugins through it. The constructor
 * fills the worlds, players and WorldGuard regions, and loads each world's saved flags only after
 * all regions are added, so that load can find them. start initializes every jar before enabling
 * any. dispatch hands each line to the first plugin, in jar order, that declared the command, and
 * prints the usage when the executor returns false and a usage exists.
 */
public class StandInServer implements Server {
	private final File folder;
	private final PrintStream out;
	// Held here so that the plugins' logger, and the handler that prints what they log, stay.
	private final Logger logger = Logger.getLogger("Minecraft");
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, World> worlds = new LinkedHashMap<String, World>();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final ConsoleCommandSender console;
	private WorldGuardPlugin worldGuard;

	public static void main(String[] arguments) throws Exception {
		StandInServer server = new StandInServer(new File(arguments[0]), System.out);
		File[] jars = new File[arguments.length - 1];
		for(int i = 1; i < arguments.length; i++) {
			jars[i - 1] = new File(arguments[i]);
		}
		server.start(jars);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = in.readLine()) != null && !line.trim().equals("stop")) {
			server.dispatch(line);
		}
		server.stop();
	}

	/**
	 * Sets up the worlds, players, regions and stand-in plugins of <folder>/server.yml; what is sent to the
	 * console and what the plugins log goes to out.
	 */
	@SuppressWarnings("unchecked")
	public StandInServer(File folder, PrintStream out) throws Exception {
		this.folder = folder;
		this.out = out;
		console = message -> out.println(strip(message));
		logger.setUseParentHandlers(false);
		for(Handler handler : logger.getHandlers()) {
			logger.removeHandler(handler);
		}
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});

		Map<String, Object> yaml;
		try(InputStream stream = new FileInputStream(new File(folder, "server.yml"))) {
			yaml = new Yaml().load(stream);
		}
		for(String name : names(yaml.get("worlds"))) {
			worlds.put(name, () -> name);
		}
		List<String> present = names(yaml.get("plugins"));
		if(present.contains("WorldGuard")) {
			worldGuard = new WorldGuardPlugin(new File(folder, "plugins/WorldGuard"));
			pluginManager.addPlugin("WorldGuard", worldGuard);
			for(Map<String, Object> entry : (List<Map<String, Object>>)yaml.get("regions")) {
				ProtectedRegion region = new ProtectedRegion((String)entry.get("id"));
				region.getOwners().addAll(names(entry.get("owners")));
				region.getMembers().addAll(names(entry.get("members")));
				worldGuard.getRegionManager(getWorld((String)entry.get("world"))).addRegion(region);
			}
			for(World world : worlds.values()) {
				worldGuard.getRegionManager(world).load();
			}
		}
		if(present.contains("Permissions")) {
			pluginManager.addPlugin("Permissions", new Permissions());
		}
		for(Map.Entry<String, Map<String, Object>> entry : ((Map<String, Map<String, Object>>)yaml.get("players")).entrySet()) {
			Map<String, Object> player = entry.getValue();
			players.put(entry.getKey(), new StandInPlayer(entry.getKey(), getWorld((String)player.get("world")),
					Boolean.TRUE.equals(player.get("op")), names(player.get("permissions"))));
		}
	}

	/**
	 * Loads each plugin from its jar, or classes folder, as its plugin.yml says, then enables them in that
	 * order.
	 */
	public void start(File... jars) throws Exception {
		new File(folder, "plugins").mkdirs();
		for(File jar : jars) {
			URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
			PluginDescriptionFile description;
			try(InputStream stream = loader.findResource("plugin.yml").openStream()) {
				description = new PluginDescriptionFile(stream);
			}
			JavaPlugin plugin = (JavaPlugin)loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
			plugin.initialize(description, this, new File(folder, "plugins/" + description.getName()));
			pluginManager.addPlugin(description.getName(), plugin);
			plugins.add(plugin);
		}
		for(JavaPlugin plugin : plugins) {
			plugin.onEnable();
		}
	}

	public void stop() {
		for(JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
	}

	/**
	 * Runs one typed line.
	 */
	public void dispatch(String line) {
		line = line.trim();
		CommandSender sender = console;
		int colon = line.indexOf(": /");
		if(colon > 0) {
			sender = players.get(line.substring(0, colon));
			if(sender == null) {
				out.println("Unknown player " + line.substring(0, colon) + ".");
				return;
			}
			line = line.substring(colon + 2);
		}
		if(sender == console && line.startsWith("region info ")) {
			regionInfo(line.substring("region info ".length()).trim().split(" "));
			return;
		}
		String[] words = line.startsWith("/") ? line.substring(1).split(" ") : new String[] { "" };
		PluginCommand command = null;
		for(JavaPlugin plugin : plugins) {
			if(command == null) {
				command = plugin.getCommand(words[0].toLowerCase());
			}
		}
		if(command == null) {
			sender.sendMessage("Unknown command.");
			return;
		}
		try {
			if(!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))
					&& command.getUsage() != null) {
				sender.sendMessage(command.getUsage().replace("<command>", words[0]));
			}
		} catch(RuntimeException e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command.");
			e.printStackTrace(out);
		}
	}

	/**
	 * Prints a region's owners, members and each flag that has a value, as WorldGuard's /region info does.
	 */
	private void regionInfo(String[] arguments) {
		World world = getWorld(arguments.length > 1 ? arguments[1] : worlds.keySet().iterator().next());
		ProtectedRegion region = world == null ? null : worldGuard.getRegionManager(world).getRegion(arguments[0]);
		if(region == null) {
			out.println("No region " + String.join(" ", arguments) + ".");
			return;
		}
		out.println("Region: " + region.getId());
		out.println("Owners: " + String.join(", ", region.getOwners()));
		out.println("Members: " + String.join(", ", region.getMembers()));
		out.println("Flags:");
		Map<String, Object> flags = new TreeMap<String, Object>();
		for(Map.Entry<Flag<?>, Object> flag : region.getFlags().entrySet()) {
			if(flag.getValue() != null) {
				flags.put(flag.getKey().getName(), flag.getValue());
			}
		}
		for(Map.Entry<String, Object> flag : flags.entrySet()) {
			out.println("  " + flag.getKey() + ": " + flag.getValue());
		}
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public World getWorld(String name) {
		return worlds.get(name);
	}

	@SuppressWarnings("unchecked")
	private static List<String> names(Object list) {
		return list == null ? Collections.<String>emptyList() : (List<String>)list;
	}

	/**
	 * Drops the colour codes from a chat message.
	 */
	private static String strip(String message) {
		return message.replaceAll("\u00a7.", "");
	}

	private class StandInPlayer implements Player {
		private final String name;
		private final World world;
		private final boolean op;
		private final List<String> nodes;

		StandInPlayer(String name, World world, boolean op, List<String> nodes) {
			this.name = name;
			this.world = world;
			this.op = op;
			this.nodes = nodes;
		}

		@Override
		public void sendMessage(String message) {
			out.println("[" + name + "] " + strip(message));
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public World getWorld() {
			return world;
		}

		@Override
		public boolean isOp() {
			return op;
		}

		@Override
		public boolean hasPermission(String node) {
			// Only the listed nodes count here and op status is ignored, unlike Bukkit, where an
			// op holds any node that no plugin has defined.
			return nodes.contains(node);
		}
	}
}
