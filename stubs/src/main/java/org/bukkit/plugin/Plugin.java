/*
 * Stand-in for Bukkit's Plugin (Bukkit is not served here): a plugin the server has loaded.
 */
package org.bukkit.plugin;

public interface Plugin {
}
