/*
 * Stand-in for the Permissions 3 plugin's PermissionHandler (not served here): answers from the nodes the
 * server gives each player.
 */
package com.nijiko.permissions;

import org.bukkit.entity.Player;

public class PermissionHandler {
	public boolean has(Player player, String node) {
		return player.hasPermission(node);
	}
}
