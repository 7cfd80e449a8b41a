/*
 * Stand-in for Bukkit's World (Bukkit is not served here): a world of the server, known by its name.
 */
package org.bukkit;

public interface World {
	String getName();
}
