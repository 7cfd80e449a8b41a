/*
 * Stand-in for Bukkit's CommandExecutor (Bukkit is not served here): what handles a command.
 */
package org.bukkit.command;

public interface CommandExecutor {
	/**
	 * Returns false when the command was used wrongly; the server then shows its usage.
	 */
	boolean onCommand(CommandSender sender, Command command, String label, String[] arguments);
}
