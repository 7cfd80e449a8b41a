/*
 * Stand-in for Bukkit's Command (Bukkit is not served here): the command that was typed.
 */
package org.bukkit.command;

public abstract class Command {
}
