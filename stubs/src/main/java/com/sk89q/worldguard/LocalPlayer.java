/*
 * Stand-in for WorldGuard's LocalPlayer (WorldGuard is not served here): a player as regions know them.
 */
package com.sk89q.worldguard;

public class LocalPlayer {
	private final String name;

	public LocalPlayer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
