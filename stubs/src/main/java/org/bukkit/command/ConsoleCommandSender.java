/*
 * Stand-in for Bukkit's ConsoleCommandSender (Bukkit is not served here): the server console.
 */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
