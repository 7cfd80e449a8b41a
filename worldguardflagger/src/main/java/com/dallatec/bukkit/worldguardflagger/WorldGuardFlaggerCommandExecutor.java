/*
 * Handles the /flagger command and its subcommands for WorldGuard regions. onCommand strips the
 * subcommand word from the arguments and passes the rest to one execute method. set and clear find
 * the target world and region, check permissions, replace the region's flags and save the world's
 * region manager. flags, presets, reload and help check a permission, then print paged lists,
 * reload the configuration or print usage lines. All of them get shared state from the static
 * accessors on WorldGuardFlaggerPlugin.
 */
package com.dallatec.bukkit.worldguardflagger;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class WorldGuardFlaggerCommandExecutor implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] arguments) {
		// Only the label flagger is handled, ignoring case and surrounding spaces; any other label
		// returns false.
		if(label.trim().equalsIgnoreCase("flagger")) {
			if(arguments == null || arguments.length == 0) {
				return false;
			}
			String cmd = arguments[0].trim();
			// Copies every argument after the subcommand word, so "/flagger set spawn pvp" passes
			// {"spawn", "pvp"}; with a single argument the copy is empty, and each execute method
			// checks the length itself.
			String subcommandArguments[] = new String[arguments.length - 1];
			int i = 0, l = arguments.length;
			for(i = 1; i < l; i++) {
				subcommandArguments[i-1] = arguments[i];
			}
			if(cmd.equalsIgnoreCase("set")) {
				this.executeSet(sender, subcommandArguments);
				return true;
			}
			else if(cmd.equalsIgnoreCase("clear")) {
				this.executeClear(sender, subcommandArguments);
				return true;
			}
			else if(cmd.equalsIgnoreCase("flags")) {
				this.executeFlags(sender, subcommandArguments);
				return true;
			}
			else if(cmd.equalsIgnoreCase("presets")) {
				this.executePresets(sender, subcommandArguments);
				return true;
			}
			else if(cmd.equalsIgnoreCase("reload")) {
				this.executeReload(sender, subcommandArguments);
				return true;
			}
			else if(cmd.equalsIgnoreCase("help")
					|| cmd.equals("?")) {
				this.executeHelp(sender, subcommandArguments);
				return true;
			}
			else {
				return false;
			}
		}
		return false;
	}
	
	public boolean executeSet(CommandSender sender, String[] arguments) {
		final WorldGuardFlaggerPlugin plugin = WorldGuardFlaggerPlugin.getPlugin();
		final Messages messages = WorldGuardFlaggerPlugin.getMessages();
		String regionName = null, presetName = null;
		World world = null;
		// A player may leave out the world and use their current world; every other sender, or a
		// player giving three arguments, must name the world as the middle argument.
		if(sender instanceof Player && arguments.length == 2) {
			regionName = arguments[0];
			presetName = arguments[1];
			world = ((Player)sender).getWorld();
		}
		else if(arguments.length == 3) {
			regionName = arguments[0];
			world = plugin.getServer().getWorld(arguments[1]);
			presetName = arguments[2];
		}
		else {
			if(sender instanceof Player) {
				messages.incorrectNumberOfArguments(sender, "region name and preset name");
			}
			else {
				messages.incorrectNumberOfArguments(sender, "region name, world and preset name");
			}
			return false;
		}
		ProtectedRegion region = null;
		boolean hasRegion = false, hasPermission = false, hasWorld = false;
		if(world != null) {
			hasWorld = true;
		}
		// hasWorld is checked first so that hasRegion is never looked up with a null world.
		if(hasWorld && plugin.hasRegion(world, regionName)) {
			hasRegion = true;
		}
		if(hasRegion) {
			final WorldGuardPlugin worldGuard = WorldGuardFlaggerPlugin.getWorldGuard();
			region = worldGuard.getRegionManager(world).getRegion(regionName);
			
			// The console always has permission; a sender that is neither the console nor a Player
			// keeps hasPermission false and is refused below.
			if(sender instanceof ConsoleCommandSender) {
				hasPermission = true;
			}
			else if(sender instanceof Player) {
				final Player player = (Player)sender;
				final LocalPlayer localPlayer = worldGuard.wrapPlayer(player);
				
				// Three tiers are tried in order: general set permissions, then member permissions
				// if the player is a region member, then owner permissions if the player is an
				// owner. In each tier the bare node, the .* node or the node named after the
				// preset is enough.
				if(plugin.hasPermission(sender, "worldguardflagger.set")
						|| plugin.hasPermission(sender, "worldguardflagger.set.*")
						|| plugin.hasPermission(sender, "worldguardflagger.set." + presetName)) {
					hasPermission = true;
				}
				else if(region.isMember(localPlayer)
						&& (plugin.hasPermission(sender, "worldguardflagger.set.member")
							|| plugin.hasPermission(sender, "worldguardflagger.set.member.*")
							|| plugin.hasPermission(sender, "worldguardflagger.set.member." + presetName))) {
						hasPermission = true;
				}
				else if(region.isOwner(localPlayer)
						&& (plugin.hasPermission(sender, "worldguardflagger.set.owner")
							|| plugin.hasPermission(sender, "worldguardflagger.set.owner.*")
							|| plugin.hasPermission(sender, "worldguardflagger.set.owner." + presetName))) {
						hasPermission = true;
				}
			}
		}
		// Errors are reported in a fixed order: missing world, missing region, no permission,
		// unknown preset. The world name comes from arguments[1], which is only reached in the
		// three-argument form, because a player's own world is never null.
		if(!hasWorld) {
			messages.worldDoesNotExist(sender, arguments[1]);
			return false;
		}
		else if(!hasRegion) {
			messages.regionDoesNotExist(sender, regionName, world.getName());
			return false;
		}
		if(!hasPermission) {
			messages.noPermission(sender);
			return false;
		}
		if(!plugin.hasFlagPreset(presetName)) {
			messages.flagPresetDoesNotExist(sender, presetName);
			return false;
		}
		
		// Builds one entry for each flag in DefaultFlag.flagsList, with the value the preset gives
		// for that flag, and hands the whole map to the region in one call.
		HashMap<Flag<?>,Object> flags = new HashMap<Flag<?>,Object>();
		int i = 0, l = DefaultFlag.flagsList.length;
		Flag<?> flag;
		for(i=0; i<l; i++) {
			flag = DefaultFlag.flagsList[i];
			flags.put(flag, plugin.getFlagValue(sender, presetName, flag));
		}
		region.setFlags(flags);
		// If saving fails, the error is only logged, and the sender still gets the success message
		// and a true result.
		try {
			WorldGuardFlaggerPlugin.getWorldGuard().getRegionManager(world).save();
		}
		catch(IOException e) {
			messages.severe("Could not save the regions: " + e.getMessage());
		}
		messages.flagsAppliedToRegion(sender, presetName, regionName);
		return true;
	}
	
	public boolean executeClear(CommandSender sender, String[] arguments) {
		final WorldGuardFlaggerPlugin plugin = WorldGuardFlaggerPlugin.getPlugin();
		final Messages messages = WorldGuardFlaggerPlugin.getMessages();
		
		String regionName;
		World world;
		// Argument forms match executeSet without the preset: a player may give only the region,
		// and any sender may give region and world.
		if(sender instanceof Player && arguments.length == 1) {
			regionName = arguments[0];
			world = ((Player)sender).getWorld();
		}
		else if(arguments.length == 2) {
			regionName = arguments[0];
			world = plugin.getServer().getWorld(arguments[1]);
		}
		else {
			if(sender instanceof Player) {
				messages.incorrectNumberOfArguments(sender, "region name");
			}
			else {
				messages.incorrectNumberOfArguments(sender, "region name and world");
			}
			return false;
		}
		ProtectedRegion region = null;
		boolean hasRegion = false, hasPermission = false, hasWorld = false;
		if(world != null) {
			hasWorld = true;
		}
		if(hasWorld && plugin.hasRegion(world, regionName)) {
			hasRegion = true;
		}
		if(hasRegion) {
			final WorldGuardPlugin worldGuard = WorldGuardFlaggerPlugin.getWorldGuard();
			region = worldGuard.getRegionManager(world).getRegion(regionName);
			
			if(sender instanceof ConsoleCommandSender) {
				hasPermission = true;
			}
			else if(sender instanceof Player && hasRegion) {
				final Player player = (Player)sender;
				final LocalPlayer localPlayer = worldGuard.wrapPlayer(player);
	
				// Because && binds tighter than ||, each of the member and owner permissions
				// counts only when the player really is a member or owner of the region; the plain
				// clear permission works for any region.
				if(plugin.hasPermission(sender, "worldguardflagger.clear")
						|| plugin.hasPermission(sender, "worldguardflagger.clear.member") && region.isMember(localPlayer)
						|| plugin.hasPermission(sender, "worldguardflagger.clear.owner") && region.isOwner(localPlayer)) {
					hasPermission = true;
				}
			}
		}
		if(!hasWorld) {
			messages.worldDoesNotExist(sender, arguments[1]);
			return false;
		}
		else if(!hasRegion) {
			messages.regionDoesNotExist(sender, regionName, world.getName());
			return false;
		}
		if(!hasPermission) {
			messages.noPermission(sender);
			return false;
		}
		
		// Every default flag is mapped to null, and the whole map is passed to setFlags in one
		// call.
		final HashMap<Flag<?>,Object> clearedFlags = new HashMap<Flag<?>,Object>();
		{
			int i = 0, l = DefaultFlag.flagsList.length;
			for(i = 0; i< l; i++) {
				clearedFlags.put(DefaultFlag.flagsList[i], null);
			}
		}
		region.setFlags(clearedFlags);
		// As in executeSet, a failed save is logged, and the sender is still told the flags were
		// cleared.
		try {
			WorldGuardFlaggerPlugin.getWorldGuard().getRegionManager(world).save();
		}
		catch(IOException e) {
			messages.severe("Could not save the regions: " + e.getMessage());
		}
		messages.flagsClearedOfRegion(sender, regionName);
		return true;
	}
	
	public boolean executeFlags(CommandSender sender, String[] arguments) {
		final WorldGuardFlaggerPlugin plugin = WorldGuardFlaggerPlugin.getPlugin();
		final Messages messages = WorldGuardFlaggerPlugin.getMessages();
		
		// Permission is checked before the arguments, so a sender without it gets no argument
		// error.
		if(!plugin.hasPermission(sender, "worldguardflagger.flags")) {
			messages.noPermission(sender);
			return false;
		}
		
		int page = 1;
		String presetName = null;
		if(arguments.length < 0 || arguments.length > 2) {
			messages.incorrectNumberOfArguments(sender, "none, or a preset name and optionally a page number.");
			return false;
		}
		// The first argument is either a page number, or a preset name optionally followed by a page number
		try {
			page = Integer.parseInt(arguments[0]);
		} catch(IndexOutOfBoundsException ex1) {
			page = 1;
			presetName = null;
		} catch(NumberFormatException ex2) {
			presetName = arguments[0];
			try {
				page = Integer.parseInt(arguments[1]);
			} catch(Exception ex3) {
				page = 1;
			}
		}
		if(presetName != null
				&& !plugin.hasFlagPreset(presetName)) {
			messages.flagPresetDoesNotExist(sender, presetName);
			return false;
		}
		
		final int itemsPerPage = 10;
		if(presetName != null) {
			// The preset's flags are the direct keys of its section under flagpresets, and the
			// section is looked up again here even after hasFlagPreset.
			final ConfigurationSection preset = WorldGuardFlaggerPlugin.getYamlConfiguration().getConfigurationSection("flagpresets." + presetName);
			if(preset == null) {
				messages.flagPresetDoesNotExist(sender, presetName);
				return false;
			}
			
			final Set<String> keys = preset.getKeys(false);
			final int totalItems = keys.size();
			// 25 items give 3 pages, exactly 20 items 2 pages, and no items 1 page.
			final int totalPages = ((totalItems - 1) / itemsPerPage) + 1;
			// Zero or negative page numbers fall back to page 1, while pages past the end are
			// refused with an error.
			if(page < 1) {
				page = 1;
			}
			else if(page > totalPages) {
				messages.pageDoesNotExist(sender, page);
				return false;
			}
			
			sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_MESSAGE + "Flags of preset '" + presetName + "' (page " + page + "/" + totalPages + "):");
			if(totalItems == 0) {
				sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_A + "(none)");
			}
			else {
				// For page 3 of 25 keys, startIndex is 20 and endIndex 30, but the totalItems
				// bound stops the loop after index 24, so entries 21 to 25 are printed, numbered
				// from one.
				final int startIndex = (page - 1) * itemsPerPage;
				final int endIndex = startIndex + itemsPerPage;
				final Object[] keysArray = keys.toArray();
				int i = startIndex;
				while(i < endIndex && i < totalItems) {
					final String key = keysArray[i].toString();
					final String value = preset.get(key).toString();
					sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_DARK.toString() + (i + 1) + ". " + WorldGuardFlaggerPlugin.CHAT_COLOR_A + key + WorldGuardFlaggerPlugin.CHAT_COLOR_DARK + ": " + WorldGuardFlaggerPlugin.CHAT_COLOR_B + value);
					i++;
				}
			}
			return true;
		}
		// Without a preset, WorldGuard's default flag array is paged ten at a time, and the same
		// page rules apply as for presets.
		final int totalItems = DefaultFlag.flagsList.length;
		final int totalPages = ((totalItems - 1) / itemsPerPage) + 1;
		if(page < 1) {
			page = 1;
		}
		else if(page > totalPages) {
			messages.pageDoesNotExist(sender, page);
			return false;
		}
		
		sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_MESSAGE + "WorldGuard flag list (page " + page + "/" + totalPages + "):");
		if(totalItems == 0) {
			sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_A + "(none)");
		}
		else {
			final int startIndex = (page - 1) * itemsPerPage;
			final int endIndex = startIndex + itemsPerPage;
			Flag<?> flag;
			int i = startIndex;
			while(i < endIndex && i < totalItems) {
				flag = DefaultFlag.flagsList[i];
				// Each line shows the flag's position, its name and the plugin's description text
				// for it.
				sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_DARK.toString() + (i + 1) + ". " + WorldGuardFlaggerPlugin.CHAT_COLOR_A + flag.getName() + WorldGuardFlaggerPlugin.CHAT_COLOR_DARK + ": " + WorldGuardFlaggerPlugin.CHAT_COLOR_B + plugin.getFlagDescription(flag));
				i++;
			}
		}
		return true;
	}
	
	public boolean executePresets(CommandSender sender, String[] arguments) {
		final WorldGuardFlaggerPlugin plugin = WorldGuardFlaggerPlugin.getPlugin();
		final Messages messages = WorldGuardFlaggerPlugin.getMessages();
		
		if(!plugin.hasPermission(sender, "worldguardflagger.presets")) {
			messages.noPermission(sender);
			return false;
		}
		if(arguments.length > 1) {
			messages.incorrectNumberOfArguments(sender, "optional page number");
			return false;
		}
		
		int page = 1;
		try {
			// A missing or non-numeric argument both mean page 1; a negative number also ends up
			// on page 1 below.
			page = Integer.valueOf(arguments[0]);
		} catch(IndexOutOfBoundsException ex1) {
			page = 1;
		} catch(NumberFormatException ex2) {
			page = 1;
		}
		final ConfigurationSection presets = WorldGuardFlaggerPlugin.getYamlConfiguration().getConfigurationSection("flagpresets");
		if(presets != null) {
			// Only presets the sender has permission for are counted and listed, so the page count
			// depends on the sender.
			final Object[] keyArray = presets.getKeys(false).toArray();
			HashSet<String> permittedPresets = new HashSet<String>();
			int i = 0, l = keyArray.length;
			for(i = 0; i < l;i++) {
				if(plugin.hasPermissionForPreset(sender, keyArray[i].toString())) {
					permittedPresets.add(keyArray[i].toString());
				}
			}
			final int itemsPerPage = 10;
			final int totalItems = permittedPresets.size();
			// With no permitted presets this still yields one page, so page 1 shows "(none)" and
			// any higher page is refused.
			final int totalPages = ((totalItems - 1) / itemsPerPage) + 1;
			if(page < 1) {
				page = 1;
			}
			else if(page > totalPages) {
				messages.pageDoesNotExist(sender, page);
				return false;
			}
			
			sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_MESSAGE + "Flag presets (page " + page + "/" + totalPages + "):");
			if(permittedPresets.size() > 0) {
				int startIndex = (page - 1) * itemsPerPage;
				int endIndex = startIndex + itemsPerPage;
				// Presets are listed in the HashSet's iteration order, not in the order of the
				// configuration keys.
				Object[] permittedPresetArray = permittedPresets.toArray();
				for(i = startIndex; i < endIndex && i < totalItems; i++) {
					sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_DARK.toString() + (i + 1) + ". " + WorldGuardFlaggerPlugin.CHAT_COLOR_MESSAGE + permittedPresetArray[i].toString());
				}
			}
			else {
				sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_A + "(none)");
			}
			return true;
		}
		else {
			// With no flagpresets section at all, an error line is sent but the result is still
			// true.
			sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_ERROR + "No flag presets found.");
			return true;
		}
	}
	
	public boolean executeReload(CommandSender sender, String[] arguments) {
		final WorldGuardFlaggerPlugin plugin = WorldGuardFlaggerPlugin.getPlugin();
		final Messages messages = WorldGuardFlaggerPlugin.getMessages();
		
		// The argument count is checked before the permission, unlike in executeFlags and
		// executePresets.
		if(arguments.length > 0) {
			messages.incorrectNumberOfArguments(sender, "none");
			return false;
		}
		if(!plugin.hasPermission(sender, "worldguardflagger.reload")) {
			messages.noPermission(sender);
			return false;
		}
		// When loadConfigFile returns false, nothing is sent to the sender here and the result is
		// false.
		if(plugin.loadConfigFile()) {
			messages.reloadedConfiguration(sender);
			return true;
		}
		return false;
	}
	
	public boolean executeHelp(CommandSender sender, String[] arguments) {
		final WorldGuardFlaggerPlugin plugin = WorldGuardFlaggerPlugin.getPlugin();
		final Messages messages = WorldGuardFlaggerPlugin.getMessages();
		
		if(arguments.length > 0) {
			messages.incorrectNumberOfArguments(sender, "none");
			return false;
		}
		if(!plugin.hasPermission(sender, "worldguardflagger.help")) {
			messages.noPermission(sender);
			return false;
		}
		sender.sendMessage(WorldGuardFlaggerPlugin.CHAT_COLOR_MESSAGE + "WorldGuardFlagger commands:");
		final ChatColor c1 = WorldGuardFlaggerPlugin.CHAT_COLOR_MESSAGE;
		final ChatColor c2 = WorldGuardFlaggerPlugin.CHAT_COLOR_A;
		final ChatColor c3 = WorldGuardFlaggerPlugin.CHAT_COLOR_B;
		// The set and clear lines are always shown, whatever the sender's permissions; the
		// presets, flags and reload lines appear only if the sender holds the matching permission.
		sender.sendMessage(c1 + "/flagger set " + c2 + "<region> [world] <preset>");
		sender.sendMessage(c3 + "Applies a flag preset to a region.");
		sender.sendMessage(c1 + "/flagger clear " + c2 + "<region> [world]");
		sender.sendMessage(c3 + "Clears all flags of a region.");
		if(plugin.hasPermission(sender, "worldguardflagger.presets")) {
			sender.sendMessage(c1 + "/flagger presets " + c2 + "[page]");
			sender.sendMessage(c3 + "Lists all flag presets.");
		}
		if(plugin.hasPermission(sender, "worldguardflagger.flags")) {
			sender.sendMessage(c1 + "/flagger flags " + c2 + "[preset] [page]");
			sender.sendMessage(c3 + "Lists all flags of WorldGuard. Or lists all flags of a preset.");
		}
		if(plugin.hasPermission(sender, "worldguardflagger.reload")) {
			sender.sendMessage(c1 + "/flagger reload");
			sender.sendMessage(c3 + "Reloads the plugin's configuration file.");
		}
		return true;
	}
}
