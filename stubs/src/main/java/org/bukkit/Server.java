/*
 * Stand-in for Bukkit's Server (Bukkit is not served here); standin.StandInServer implements it.
 */
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public interface Server {
	PluginManager getPluginManager();

	/**
	 * The world of that name, or null when the server has none.
	 */
	World getWorld(String name);
}
