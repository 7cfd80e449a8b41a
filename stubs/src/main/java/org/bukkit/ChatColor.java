/*
 * Stand-in for Bukkit's ChatColor (Bukkit is not served here): the chat colours the plugins use.
 */
package org.bukkit;

public enum ChatColor {
	DARK_AQUA('3'), GRAY('7'), DARK_GRAY('8'), BLUE('9'), AQUA('b'), RED('c'), YELLOW('e'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	/**
	 * The section sign followed by the colour's code character, as the game reads colours in chat.
	 */
	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
