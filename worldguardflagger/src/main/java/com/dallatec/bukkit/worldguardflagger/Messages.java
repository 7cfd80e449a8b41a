/*
 * Formats the plugin's log lines and chat replies. log and severe prefix the plugin's name from
 * plugin.yml and write to the shared "Minecraft" logger, while the other methods send one line to
 * a command sender, errors coloured with CHAT_COLOR_ERROR and confirmations with
 * CHAT_COLOR_MESSAGE.
 */
package com.dallatec.bukkit.worldguardflagger;

import java.util.logging.Logger;

import org.bukkit.command.CommandSender;

public class Messages
{
    /**
     * The logger named "Minecraft" is the one the hosting server sets up, so these lines go
     * wherever that server prints its log; in StandInServer that is its out stream, with the level
     * in brackets.
     */
    private final Logger logger = Logger.getLogger("Minecraft");
    
    // Log
    public void log(String msg)
    {
        // The name comes through the static WorldGuardFlaggerPlugin.getPlugin(), which is null
        // until onEnable assigns it, so log and severe may only run once onEnable has begun; with
        // a plugin named N, "disabled" is logged as "N: disabled".
        logger.info(WorldGuardFlaggerPlugin.getPlugin().getDescription().getName() + ": " + msg);
    }
    
    public void severe(String msg)
    {
        logger.severe(WorldGuardFlaggerPlugin.getPlugin().getDescription().getName() + ": " + msg);
    }
    
    // Errors
    public void flagNotSet(CommandSender sender, String flagName)
    {
        // ChatColor's text form is the section sign plus a code character, so the message starts
        // with a colour code; StandInServer strips that code before printing.
        sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_ERROR + "Could not set flag '" + flagName + "'.");
    }
    
    public void incorrectNumberOfArguments(CommandSender sender, String expected)
    {
        // expected is appended exactly as given, after "Expected ", so the caller supplies the
        // whole rest of the sentence.
        sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_ERROR + "Incorrect number of arguments. Expected " + expected);
    }
    
    public void noPermission(CommandSender sender)
    {
        sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_ERROR + "You don't have permission.");
    }
    
    public void worldDoesNotExist(CommandSender sender, String world)
    {
        sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_ERROR + "World '" + world + "' does not exist.");
    }
    
    public void regionDoesNotExist(CommandSender sender, String region, String world)
    {
        sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_ERROR + "Region '" + region + "' does not exist in world '" + world + "'.");
    }
    
    public void flagPresetDoesNotExist(CommandSender sender, String flagpreset)
    {
        sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_ERROR + "Flag preset '" + flagpreset + "' does not exist.");
    }
    
    public void pageDoesNotExist(CommandSender sender, int page)
    {
        sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_ERROR + "Page " + page + " does not exist.");
    }
    
    // Confirmations
    public void flagsAppliedToRegion(CommandSender sender, String flagpreset, String region)
    {
        sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_MESSAGE + "Flag preset '" + flagpreset + "' applied to region '" + region + "'");
    }
    
    public void flagsClearedOfRegion(CommandSender sender, String region)
    {
        sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_MESSAGE + "All flags cleared of region '" + region + "'");
    }
    
    public void reloadedConfiguration(CommandSender sender)
    {
        sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_MESSAGE + "Configuration reloaded.");
    }
}
