/*
 * Stand-in for Bukkit's PluginManager (Bukkit is not served here): the server's plugins by name.
 */
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();

	public void addPlugin(String name, Plugin plugin) {
		plugins.put(name, plugin);
	}

	/**
	 * The plugin of that name, or null when the server has none.
	 */
	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}
}
