/*
 * Stand-in for Bukkit's Player (Bukkit is not served here): a player on the server.
 */
package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	String getName();

	World getWorld();

	boolean isOp();

	boolean hasPermission(String node);
}
