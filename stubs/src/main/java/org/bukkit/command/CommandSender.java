/*
 * Stand-in for Bukkit's CommandSender (Bukkit is not served here): whoever typed a command.
 */
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
