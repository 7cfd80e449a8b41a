/*
 * Lets players apply named flag presets from config.yml to WorldGuard regions, clear all flags of
 * a region, and list flag names or the entries of a preset. onEnable must run first. It sets the
 * description used by logging, writes a default config if none exists, loads it, and then finds a
 * Permissions handler and the WorldGuard plugin. onCommand routes player commands to the execute
 * methods. Each one checks op status and permission nodes, then builds a map over
 * DefaultFlag.flagsList and saves the region manager. getValueForFlag turns each preset text into
 * the value type its flag class needs.
 */
package com.dallatec;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.BooleanFlag;
import com.sk89q.worldguard.protection.flags.CreatureTypeFlag;
import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.IntegerFlag;
import com.sk89q.worldguard.protection.flags.RegionGroupFlag;
import com.sk89q.worldguard.protection.flags.SetFlag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.StringFlag;
import com.sk89q.worldguard.protection.flags.VectorFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.CreatureType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardFlaggerPlugin extends JavaPlugin {
	/**
	 * The general node works on any region, while the owner and member nodes only count when the
	 * player is an owner or member of the target region.
	 */
	public static final String PERM_SETFLAGS = "worldguardflagger.setflags";
	public static final String PERM_SETFLAGS_MEMBER = "worldguardflagger.setflags.member";
	public static final String PERM_SETFLAGS_OWNER = "worldguardflagger.setflags.owner";
	
	public static final String PERM_CLEARFLAGS = "worldguardflagger.clearflags";
	public static final String PERM_CLEARFLAGS_MEMBER = "worldguardflagger.clearflags.member";
	public static final String PERM_CLEARFLAGS_OWNER = "worldguardflagger.clearflags.owner";

	/**
	 * Checked by both forms of listflags, with no owner or member variant.
	 */
	private final static String PERM_LISTFLAGS = "worldguardflagger.listflags";
	
	/**
	 * Only shown in the error message; the real check is CreatureType.fromName in getValueForFlag.
	 */
	private final static String CREATURE_TYPES = "Chicken, Cow, Creeper, Ghast, Giant, Monster, Pig, PigZombie, Sheep, Skeleton, Slime, Spider, Squid, Zombie, Wolf, CaveSpider, Enderman, Silverfish";
	/**
	 * Only shown in the error message; the matching itself is done by the RegionGroupFlag branch
	 * of getValueForFlag.
	 */
	private final static String REGION_GROUPS = "members, nonmembers, owners, nonowners";
	
	/**
	 * log and severe prefix every message with the plugin name.
	 */
	private Logger logger = Logger.getLogger("Minecraft");
	/**
	 * Stays null when no Permissions plugin is found, and then every check goes through Bukkit's
	 * own hasPermission.
	 */
	private PermissionHandler permissions;
	/**
	 * Set by setupWorldGuard and left null when the WorldGuard plugin is absent.
	 */
	private WorldGuardPlugin worldguard;
	/**
	 * Presets live under "flagpresets.<preset>.<flag name>", and a flag's value is looked up by
	 * its WorldGuard flag name.
	 */
	private YamlConfiguration config;
	/**
	 * log and severe read the name from here, so it must be set before either is called.
	 */
	private PluginDescriptionFile description;
	
	@Override
	public void onDisable() {
		log("disabled");
	}
	
	@Override
	public void onEnable() {
		// Must come first because checkConfigFile and the load error paths call severe, which
		// reads description.
		description = getDescription();
		// Created before checkConfigFile because createConfigProperties writes the defaults into
		// this same object before saving it.
		config = new YamlConfiguration();
		checkConfigFile();
		// Load errors are only logged and the plugin stays enabled, so a broken file leaves
		// presets missing and setflags then reports that the preset does not exist.
		try {
			config.load(new File(getDataFolder() + "/config.yml"));
		} catch (FileNotFoundException e) {
			severe(e.getMessage());
		} catch (IOException e) {
			severe(e.getMessage());
		} catch (InvalidConfigurationException e) {
			severe(e.getMessage());
		}
		setupPermissions();
		setupWorldGuard();
		log("version " + description.getVersion() + " enabled");
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Only players are handled; any other sender falls through to the final false.
		if (sender instanceof Player) {
			Player player = (Player) sender;
			// Matched on the label the sender typed, ignoring case and surrounding spaces.
			if (label.trim().equalsIgnoreCase("setflags")) {
				String region;
				String flagpreset;
				if (args != null && args.length == 2) {
					// Both names are lowercased, so "/setflags Spawn SuperSafe" looks up region
					// "spawn" and preset "supersafe".
					region = args[0].trim().toLowerCase();
					flagpreset = args[1].trim().toLowerCase();
					executeSetFlags(player, region, flagpreset);
					return true;
				} else {
					msgIncorrectNumberOfArguments(player, "2");
				}
				// Returning false after the message lets Bukkit also show the command's usage
				// text.
				return false;
			} else if (label.trim().equalsIgnoreCase("clearflags")) {
				String region;
				if (args != null && args.length == 1) {
					region = args[0].trim().toLowerCase();
					executeClearFlags(player, region);
					return true;
				} else {
					msgIncorrectNumberOfArguments(player, "1");
				}
				return false;	
			} else if (label.trim().equalsIgnoreCase("listflags")) {
				// With no arguments every flag name is listed; with one or two, args[0] is the
				// preset name as typed, not lowercased, and args[1] is the page.
				if (args != null && args.length != 0) {
					if (args != null && args.length < 3) {
						int page;
						// A missing page argument throws IndexOutOfBoundsException and non-numeric
						// text throws NumberFormatException; both give page 1, so "/listflags
						// supersafe x" shows page 1.
						try {
							page = Integer.parseInt(args[1]);
						} catch (IndexOutOfBoundsException e) {
							page = 1;
						} catch (NumberFormatException e) {
							page = 1;
						}
						if (page < 1) {
							page = 1;
						}
						executeListFlags(player, args[0], page);
					} else {
						msgIncorrectNumberOfArguments(player, "between 0 and 2");
					}
				} else {
					executeListFlags(player);
				} 
				// listflags always returns true, even after the argument count message, so Bukkit
				// never adds usage text here.
				return true;	
			}
		}
		return false;
	}
	
	/**
	 * A preset counts only when its key is a section; a plain value stored at "flagpresets.<name>"
	 * is not treated as a preset.
	 */
	public boolean hasFlagPreset(String flagpreset) {
		if (config.getConfigurationSection("flagpresets." + flagpreset) != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Uses the region manager of the given world, so a region of the same name in another world is
	 * not found.
	 */
	public boolean hasRegion(World world, String regionName) {
		RegionManager manager = worldguard.getRegionManager(world);
		return manager.hasRegion(regionName);
	}
	
	/**
	 * Checks in this order: preset exists, region exists in the player's world, permission. Only
	 * then does it write every default flag and save.
	 */
	public boolean executeSetFlags(Player player, String regionName, String flagpreset) {
		
		RegionManager regionManager = worldguard.getRegionManager(player.getWorld());
		boolean hasPermission = false;
		
		//check existence of flag preset
		if (!hasFlagPreset(flagpreset)) {
			msgFlagPresetNotExist(player, flagpreset);
			return false;
		}
		
		if (hasRegion(player.getWorld(), regionName)) {
			ProtectedRegion region = regionManager.getRegion(regionName);

			//Check user permission
			LocalPlayer localPlayer = worldguard.wrapPlayer(player);
			// Ops skip the node checks entirely.
			if (player.isOp()) {
				hasPermission = true;
			} else if (permissions != null) {
				// Any one of the three conditions is enough: the general node, or ownership plus
				// the owner node, or membership plus the member node.
				if(permissions.has(player, PERM_SETFLAGS) 
					|| (region.isOwner(localPlayer) 
						&& permissions.has(player, PERM_SETFLAGS_OWNER)) 
					|| (region.isMember(localPlayer) 
						&& permissions.has(player, PERM_SETFLAGS_MEMBER))) {
					hasPermission = true;
				}
			} else {
				if(player.hasPermission(PERM_SETFLAGS) 
					|| (region.isOwner(localPlayer) 
						&& player.hasPermission(PERM_SETFLAGS_OWNER)) 
					|| (region.isMember(localPlayer) 
						&& player.hasPermission(PERM_SETFLAGS_MEMBER))) {
					hasPermission = true;
				}
			}
			
			if (hasPermission) {
				// Has an entry for every default flag, so flags missing from the preset or failing
				// to parse are put with a null value rather than left out.
				HashMap<Flag<?>, Object> flags = new HashMap<Flag<?>, Object>();
				int n = DefaultFlag.flagsList.length;
				for (int i = 0; i < n; i++) {
					Flag<?> flag = DefaultFlag.flagsList[i];
					flags.put(flag, getValueForFlag(player, flagpreset, flag));
				}
				region.setFlags(flags);
				// A failed save is only logged; the player still gets the success message.
				try {
					regionManager.save();
				} catch (IOException e) {
					severe("Could not save the regions: " + e.getMessage());
				}
				msgFlagsAppliedToRegion(player, flagpreset, regionName);
				return true;
			} else {
				msgNoPermission(player);
				return false;
			}
		} else {
			msgRegionNotExist(player, regionName);
			return false;
		}
	}
	
	public boolean executeClearFlags(Player player, String regionName) {
		RegionManager regionManager = worldguard.getRegionManager(player.getWorld());
		boolean hasPermission = false;
		if (hasRegion(player.getWorld(), regionName)) {
			ProtectedRegion region = regionManager.getRegion(regionName);
			LocalPlayer localPlayer = worldguard.wrapPlayer(player);
			// Unlike setflags, the node checks below still run for ops, but they can only set
			// hasPermission to true, never back to false.
			if (player.isOp()) {
				hasPermission = true;
			}

			if (permissions != null) {
				if(permissions.has(player, PERM_CLEARFLAGS) 
					|| (region.isOwner(localPlayer) 
						&& permissions.has(player, PERM_CLEARFLAGS_OWNER)) 
					|| (region.isMember(localPlayer) 
						&& permissions.has(player, PERM_CLEARFLAGS_MEMBER))) {
					hasPermission = true;
				}
			} else {
				if(player.hasPermission(PERM_CLEARFLAGS) 
					|| (region.isOwner(localPlayer) 
						&& player.hasPermission(PERM_CLEARFLAGS_OWNER)) 
					|| (region.isMember(localPlayer) 
						&& player.hasPermission(PERM_CLEARFLAGS_MEMBER))) {
					hasPermission = true;
				}
			}
			
			if (hasPermission) {
				// Every default flag is mapped to null and handed to setFlags in one call.
				HashMap<Flag<?>, Object> clearedFlags = new HashMap<Flag<?>, Object>();
				int n = DefaultFlag.flagsList.length;
				for (int i = 0; i < n; i++) {
					clearedFlags.put(DefaultFlag.flagsList[i], null);
				}
				region.setFlags(clearedFlags);
				try {
					regionManager.save();
				} catch (IOException e) {
					severe("Could not save the regions: " + e.getMessage());
				}
				msgFlagsClearedOfRegion(player, regionName);
				return true;
			} else {
				msgNoPermission(player);
				return false;
			}
		} else {
			msgRegionNotExist(player, regionName);
			return false;
		}
	}
	
	/**
	 * Lists the names of all default flags on one line, after the same op or node check as the
	 * preset listing.
	 */
	public boolean executeListFlags(Player player) {
		boolean hasPermission = false;
		if (player.isOp()) {
			hasPermission = true;
		}

		if (permissions != null) {
			if(permissions.has(player, PERM_LISTFLAGS)) {
				hasPermission = true;
			}
		} else {
			if(player.hasPermission(PERM_LISTFLAGS)) {
				hasPermission = true;
			}
		}
		if (hasPermission) {
			String output = "";
			int n = DefaultFlag.flagsList.length;
			for (int i = 0; i < n; i++) {
				Flag<?> flag = DefaultFlag.flagsList[i];
				output += flag.getName();
				// The separator is skipped after the last name, so three flags give "a, b, c" with
				// no trailing comma.
				if (i != n - 1) {
					output += ", ";
				}
			}
			player.sendMessage(ChatColor.YELLOW + "Available flags:");
			player.sendMessage(ChatColor.RED + output);
			return true;
		} else {
			msgNoPermission(player);
			return false;
		}
	}
	
	/**
	 * Shows one page of a preset's entries, ten per page, in the key order returned by getKeys.
	 */
	public boolean executeListFlags(Player player, String flagpreset, int page) {
		boolean hasPermission = false;
		if (player.isOp()) {
			hasPermission = true;
		}

		if (permissions != null) {
			if(permissions.has(player, PERM_LISTFLAGS)) {
				hasPermission = true;
			}
		} else {
			if(player.hasPermission(PERM_LISTFLAGS)) {
				hasPermission = true;
			}
		}
		if (hasPermission) {
			// The name is used as typed, so unlike setflags a differently cased preset name is not
			// found.
			ConfigurationSection preset = config.getConfigurationSection("flagpresets." + flagpreset);
			int itemsPerPage = 10;
			if (preset != null) {
				Set<String> keys = preset.getKeys(false);
				int totalItems = keys.size();
				// Example: 25 keys give (25 - 1) / 10 + 1 = 3 pages, 20 keys 2 pages, and no keys 1 page.
				int totalPages = ((totalItems - 1) / itemsPerPage) + 1;
				if (page < 1) {
					page = 1;
				} else if (page > totalPages) {
					player.sendMessage("Page " + page + " does not exist.");
					return false;
				}
				// For page 3 of 25 keys, start is 20 and end is 30, and the loop stops at 25, so 5
				// entries are shown.
				int startIndex = (page - 1) * itemsPerPage;
				int endIndex = startIndex + itemsPerPage;
				Object[] keysArray = keys.toArray();
				player.sendMessage(ChatColor.YELLOW + "List of flags in preset '" + flagpreset + "' (page " + page + "/" + totalPages + "):");
				for (int i = startIndex; i < endIndex && i < totalItems; i++) {
					String key = keysArray[i].toString();
					// Values are printed with toString, so a list value shows in Java list form.
					String value = preset.get(key).toString();
					player.sendMessage(ChatColor.AQUA + key + ChatColor.BLUE + ": " + ChatColor.WHITE + value);
				}
			} else {
				msgFlagPresetNotExist(player, flagpreset);
				return false;
			}
			return true;
		} else {
			msgNoPermission(player);
			return false;
		}
	}
	
	/**
	 * Acts only when config.yml is missing: it creates the data folder and an empty file, fills in
	 * the defaults and saves them. An existing file is left as it is, even if it has no presets.
	 */
	private void checkConfigFile() {
		File file = new File(getDataFolder() + "/config.yml");
		if (file.exists() == false) {
			File folder = new File(getDataFolder().toString());
			// The result is ignored; if the folder already exists, mkdir does nothing.
			folder.mkdir();
			try {
				file.createNewFile();
				createConfigProperties(config);
				config.save(file);
			} catch (IOException e) {
				severe(e.getMessage());
			}
		}
	}

	/**
	 * Writes one preset, "supersafe", that denies these state flags and sets entry-group to
	 * nonmembers. Key names must match WorldGuard flag names, because getValueForFlag looks each
	 * one up by flag.getName().
	 */
	private void createConfigProperties(YamlConfiguration config) {
		String supersafe = "flagpresets.supersafe.";
		config.set(supersafe + "lava-fire", "deny");
		config.set(supersafe + "enderman-grief", "deny");
		config.set(supersafe + "ghast-fireball", "deny");
		config.set(supersafe + "water-flow", "deny");
		config.set(supersafe + "creeper-explosion", "deny");
		config.set(supersafe + "tnt", "deny");
		config.set(supersafe + "fire-spread", "deny");
		config.set(supersafe + "lighter", "deny");
		config.set(supersafe + "mob-spawning", "deny");
		config.set(supersafe + "lava-flow", "deny");
		config.set(supersafe + "pvp", "deny");
		config.set(supersafe + "mob-damage", "deny");
		config.set(supersafe + "entry", "deny");
		config.set(supersafe + "entry-group", "nonmembers");
	}

	/**
	 * correctNumber is free text, such as "2" or "between 0 and 2".
	 */
	private void msgIncorrectNumberOfArguments(Player player, String correctNumber) {
		player.sendMessage(ChatColor.RED + "Incorrect number of arguments. Expected " + correctNumber);
	}
	
	private void msgRegionNotExist(Player player, String regionName) {
		player.sendMessage(ChatColor.RED + "Region '" + regionName + "' does not exist.");
	}

	private void msgFlagPresetNotExist(Player player, String flagpreset) {
		player.sendMessage(ChatColor.RED + "Flag preset '" + flagpreset + "' does not exist.");
	}
	
	/**
	 * Used by getValueForFlag whenever a preset value cannot be parsed.
	 */
	private void msgFlagNotSet(Player player, String flagName) {
		player.sendMessage(ChatColor.RED + "Could not set flag '" + flagName + "'.");
	}
	
	private void msgNoPermission(Player player) {
		player.sendMessage(ChatColor.RED + "You don't have permission.");
	}
	
	private void msgFlagsAppliedToRegion(Player player, String flagpreset, String regionName) {
		player.sendMessage(ChatColor.YELLOW + "Flag preset '" + flagpreset + "' applied to region '" + regionName + "'");
	}
	
	private void msgFlagsClearedOfRegion(Player player, String regionName) {
		player.sendMessage(ChatColor.YELLOW + "All flags cleared of region '" + regionName + "'");
	}
	
	public void log(String msg) {
		logger.info(description.getName() + ": " + msg);
	}

	public void severe(String msg) {
		logger.severe(description.getName() + ": " + msg);
	}

	/**
	 * The early return keeps an existing handler if onEnable runs again; otherwise the handler
	 * found here serves every later permission check.
	 */
	private void setupPermissions() {
		if (permissions != null) {
			return;
		}

		Plugin permissionsPlugin = this.getServer().getPluginManager().getPlugin("Permissions");

		if (permissionsPlugin != null) {
			permissions = ((Permissions) permissionsPlugin).getHandler();
			log("Using Permissions 3 based permissions.");
		} else {
			log("Using the Bukkit Permissions API.");
		}
	}
	
	private void setupWorldGuard() {
		Plugin plugin = getServer().getPluginManager().getPlugin("WorldGuard");
		// The instanceof check makes sure the plugin named "WorldGuard" can be used through the
		// WorldGuardPlugin API before it is stored.
		if (plugin != null && plugin instanceof WorldGuardPlugin) {
			worldguard = (WorldGuardPlugin) plugin;
		} else {
			severe("Plugin requires WorldGuard. WorldGuard was not found.");
			worldguard = null;
		}
	}
	
	/**
	 * Returns null when the preset has no entry for the flag or its text cannot be parsed; a parse
	 * failure also logs an error and tells the player. Branch order matters: the deny-spawn
	 * SetFlag is caught by the creature branch before the generic SetFlag branch, so it gets a set
	 * of CreatureType rather than strings.
	 */
	private Object getValueForFlag(Player player, String flagpreset, Flag<?> flag) {		
		Object value = config.get("flagpresets." + flagpreset + "." + flag.getName());
		if (value == null) {
			return null;
		} else {
			String valueString = value.toString().trim();
			//parse and apply state flags (allow/deny values)
			if (flag instanceof StateFlag) {
				// "true" and "false" are accepted as aliases, so "TRUE" gives ALLOW and "false"
				// gives DENY.
				if (valueString.equalsIgnoreCase("allow") || valueString.equalsIgnoreCase("true")) {
					return StateFlag.State.ALLOW;
				} else if (valueString.equalsIgnoreCase("deny") || valueString.equalsIgnoreCase("false")) {
					return StateFlag.State.DENY;
				} else {
					severe("Invalid state in config.yml at flag '" + flag.getName() + "' of preset '" + flagpreset + "'. State values: allow/deny");
					msgFlagNotSet(player, flag.getName());
					return null;
				}
			//parse and apply CreatureTypeFlag and the deny-spawn set flag
			} else if (flag instanceof CreatureTypeFlag || (flag instanceof SetFlag && "deny-spawn".equals(flag.getName()))) {
				// For "zombie, creeper", each trimmed piece is first passed to fromName; if that
				// gives null, it is retried with the first letter capitalised, as "Zombie".
				String[] values = valueString.split(",", 0);
				HashSet<CreatureType> hashset = new HashSet<CreatureType>();
				int n = values.length;
				for (int i = 0; i < n; i++) {
					CreatureType creature = CreatureType.fromName(values[i].trim());
					// An empty piece skips the retry because charAt(0) would throw on it.
					if (creature == null && !values[i].trim().isEmpty()) {
						String alteredName = String.format("%s%s", Character.toUpperCase(values[i].trim().charAt(0)), values[i].trim().substring(1));
						creature = CreatureType.fromName(alteredName);
					}
					if (creature != null) {
						hashset.add(creature);
					} else {
						severe("Invalid creature type(s) in config.yml at flag '" + flag.getName() + "' of preset '" + flagpreset + "'. Valid creature types are: " + CREATURE_TYPES +". You can define multiple creature types as comma seperated values.");
						player.sendMessage(ChatColor.RED + "Could not set flag " + flag.getName());
						// A single bad name rejects the whole flag rather than just skipping that
						// creature.
						return null;
					}
				}
				return hashset;
			//parse and apply StringFlags
			} else if (flag instanceof StringFlag) {
				return valueString.trim();
			//parse and apply BooleanFlags
			} else if (flag instanceof BooleanFlag) {
				if (valueString.trim().equalsIgnoreCase("true")) {
					return true;
				} else if (valueString.trim().equalsIgnoreCase("false")) {
					return false;
				} else {
					severe("Invalid boolean format in config.yml at flag '" + flag.getName() + "' of preset '" + flagpreset + "'. Boolean values: true/false.");
					msgFlagNotSet(player, flag.getName());
					return null;
				}
			//parse and apply IntegerFlags
			} else if (flag instanceof IntegerFlag) {
				try {
					// "12" gives 12, while "1.5" or "12abc" throws and the flag is left unset.
					return Integer.parseInt(valueString.trim());
				} catch (NumberFormatException e) {
					severe("Invalid integer in config.yml at flag '" + flag.getName() + "' of preset '" + flagpreset + "'. Only use positive, round numbers.");
					msgFlagNotSet(player, flag.getName());
					return null;
				}
			//parse and apply SetFlags
			} else if (flag instanceof SetFlag) {
				// Pieces are not trimmed, so "a, b" stores "a" and " b".
				String[] values = valueString.split(",", 0);
				HashSet<String> hashset = new HashSet<String>();
				int n = values.length;
				for (int i = 0; i < n; i++) {
					hashset.add(values[i]);
				}
				return hashset;
			} else if (flag instanceof VectorFlag) {
				String[] xyz = valueString.split(",", 0);
				try {
					// "145,80,234" gives Vector(145, 80, 234). Parts are not trimmed, so "145, 80,
					// 234" fails in parseInt. Fewer than three parts throws
					// ArrayIndexOutOfBoundsException, and any parts past the third are ignored.
					return new Vector(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					severe("Invalid location in config.yml at flag '" + flag.getName() + "' of preset '" + flagpreset + "'. Valid location example: 145,80,234 ");
					msgFlagNotSet(player, flag.getName());
					return null;
				}
			} else if (flag instanceof RegionGroupFlag) {
				// Matched ignoring case against the four names in REGION_GROUPS.
				if (valueString.equalsIgnoreCase("members")) {
					return RegionGroupFlag.RegionGroup.MEMBERS;
				} else if (valueString.equalsIgnoreCase("nonmembers")) {
					return RegionGroupFlag.RegionGroup.NON_MEMBERS;
				} else if (valueString.equalsIgnoreCase("owners")) {
					return RegionGroupFlag.RegionGroup.OWNERS;
				} else if (valueString.equalsIgnoreCase("nonowners")) {
					return RegionGroupFlag.RegionGroup.NON_OWNERS;
				} else {
					severe("Invalid region group in config.yml at flag '" + flag.getName() + "' of preset '" + flagpreset + "'. Valid region groups are: " + REGION_GROUPS + ".");
					msgFlagNotSet(player, flag.getName());
					return null;
				}
			}
		}
		// Flag types not handled above get the raw config object unchanged.
		return value;
	}
	
}
