/*
 * Bukkit plugin entry point that applies named flag presets from config.yml to WorldGuard regions,
 * keeping the shared state the command executor reads through static getters. onEnable must run
 * first: it stores the instance and Messages, registers the "flagger" executor, loads or creates
 * config.yml, then finds a permissions backend and WorldGuard. Permission checks go through
 * hasPermission, and hasPermissionForPreset layers preset-specific nodes on top of it.
 * getFlagValue turns a preset's raw config entry into the value type each WorldGuard flag class
 * expects, reporting bad entries to the log and to the sender and returning null.
 */
package com.dallatec.bukkit.worldguardflagger;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.BooleanFlag;
import com.sk89q.worldguard.protection.flags.CreatureTypeFlag;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.IntegerFlag;
import com.sk89q.worldguard.protection.flags.RegionGroupFlag;
import com.sk89q.worldguard.protection.flags.SetFlag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.StringFlag;
import com.sk89q.worldguard.protection.flags.VectorFlag;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.CreatureType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardFlaggerPlugin extends JavaPlugin
{
    // Permissions
    public static final String PERMISSION_SET = "worldguardflagger.set";
    /**
     * Member and owner variants are combined with a preset name or ".*" in hasPermissionForPreset.
     */
    public static final String PERMISSION_SET_MEMBER = "worldguardflagger.set.member";
    public static final String PERMISSION_SET_OWNER = "worldguardflagger.set.owner";
    
    public static final String PERMISSION_CLEAR = "worldguardflagger.clear";
    public static final String PERMISSION_CLEAR_MEMBER = "worldguardflagger.clear.member";
    public static final String PERMISSION_CLEAR_OWNER = "worldguardflagger.clear.owner";
    
    public static final String PERMISSION_FLAGS = "worldguardflagger.flags";
    public static final String PERMISSION_PRESETS = "worldguardflagger.presets";
    public static final String PERMISSION_HELP = "worldguardflagger.help";
    public static final String PERMISSION_RELOAD = "worldguardflagger.reload";  
    
    // Chat colors
    public final static ChatColor CHAT_COLOR_MESSAGE = ChatColor.YELLOW;
    public final static ChatColor CHAT_COLOR_A = ChatColor.DARK_AQUA;
    public final static ChatColor CHAT_COLOR_B = ChatColor.GRAY;
    public final static ChatColor CHAT_COLOR_DARK = ChatColor.DARK_GRAY;
    public final static ChatColor CHAT_COLOR_ERROR = ChatColor.RED;
    
    // Valid flag values
    private final static String CREATURE_TYPES = "Chicken, Cow, Creeper, Ghast, Giant, Monster, Pig, PigZombie, Sheep, Skeleton, Slime, Spider, Squid, Zombie, Wolf, CaveSpider, Enderman, Silverfish";
    /**
     * Used only in error text, to list the accepted names when a config value is rejected.
     */
    private final static String REGION_GROUPS = "members, nonmembers, owners, nonowners";
    
    // Variables
    private static Messages messages;
    /**
     * These statics stay null until onEnable runs, so the static getters return null before the
     * plugin is enabled.
     */
    private static YamlConfiguration config;
    private static WorldGuardPlugin worldGuard;
    private static WorldGuardFlaggerPlugin plugin;
    /**
     * Null means no Permissions plugin was found, and hasPermission falls back to the Bukkit
     * permission API.
     */
    private PermissionHandler permissions;
    private File configFile;    
    
    // Enabling & disabling
    @Override
    public void onDisable()
    {
        messages.log("disabled");
    }
    
    @Override
    public void onEnable()
    {
        // Initialize
        plugin = this;
        // plugin and messages are assigned before anything else because loadConfigFile,
        // setupPermissions and setupWorldGuard all log through messages.
        messages = new Messages();
        
        // Register command executor
        getCommand("flagger").setExecutor(new WorldGuardFlaggerCommandExecutor());
        
        // Load configuration
        config = new YamlConfiguration();
        // config must exist before this call, since loadConfigFile fills it with defaults and
        // loads into it.
        loadConfigFile();
        
        // Find permissions & WorldGuard
        setupPermissions();
        setupWorldGuard();
        
        // Log
        this.messages.log("version " + this.getDescription().getVersion() + " enabled");
    }
        
    public static Messages getMessages()
    {
        return messages;
    }
    
    public static YamlConfiguration getYamlConfiguration()
    {
        return config;
    }
    
    public static WorldGuardPlugin getWorldGuard()
    {
        return worldGuard;
    }
    
    public static WorldGuardFlaggerPlugin getPlugin()
    {
        return plugin;
    }
    
    // Tests
    public boolean hasFlagPreset(String flagpreset)
    {
        // A preset exists only when its key is a section; a scalar value under
        // "flagpresets.<name>" makes getConfigurationSection return null, so this gives false.
        if(config.getConfigurationSection("flagpresets." + flagpreset)==null) return false;
        else return true;
    }
    
    public boolean hasRegion(World world, String regionName)
    {
        // A null world gives false before the region manager is looked up.
        if(world==null) return false;
        return worldGuard.getRegionManager(world).hasRegion(regionName);
    }
    
    public boolean hasPermission(CommandSender sender, String permission)
    {
        // The console passes every check, and operators pass before any backend is asked; any
        // sender that is neither console nor player is refused.
        if(sender instanceof ConsoleCommandSender) return true;
        if(sender instanceof Player)
        {
            Player player = (Player)sender;
            if(player.isOp()) return true;
            if(this.permissions != null) return this.permissions.has(player, permission);
            else return player.hasPermission(permission);
        }
        
        return false;
    }
    
    public boolean hasPermissionForPreset(CommandSender sender, String preset)
    {
        // Grants if any node matches; for preset "supersafe" it tries worldguardflagger.set,
        // set.supersafe, set.member.supersafe, set.owner.supersafe, and the set, set.member and
        // set.owner ".*" nodes.
        if(this.hasPermission(sender, PERMISSION_SET)           || this.hasPermission(sender, PERMISSION_SET + "." + preset) ||
            this.hasPermission(sender, PERMISSION_SET_MEMBER + "." + preset)  ||
            this.hasPermission(sender, PERMISSION_SET_OWNER + "." + preset)   ||
            this.hasPermission(sender, PERMISSION_SET + ".*")                 ||
            this.hasPermission(sender, PERMISSION_SET_MEMBER + ".*")          ||
            this.hasPermission(sender, PERMISSION_SET_OWNER + ".*"))
            return true;
        else 
            return false;
    }
    
    // Loads config.yml. config.yml will be created if it can't be found.
    public boolean loadConfigFile()
    {
        // Check that config.yml exists, create it if it doesn't
        configFile = new File(getDataFolder() + "/config.yml");
        // A missing file is created empty, filled with the supersafe defaults and saved, then
        // loaded below like an existing file.
        if (!configFile.exists())
        {
            // Creates the data folder first, because createNewFile needs the parent directory to
            // exist.
            new File(getDataFolder().toString()).mkdir();
            try
            {
                configFile.createNewFile();
                createConfigProperties(config);
                config.save(configFile);
            }
            catch (IOException e)
            {
                // On a failed create, false is returned and the load below is not attempted.
                messages.severe("Configuration file could not be created: " + configFile.getPath());
                return false;
            }
        }
        
        // Load config.yml
        try
        {
            // Any load error, including malformed YAML, is logged and reported as false rather
            // than thrown.
            config.load(new File(getDataFolder() + "/config.yml"));
            return true;
        }
        catch (Exception e)
        {
            messages.severe(e.getMessage());
            return false;
        }
    }
    
    // Creates default config.yml
    private void createConfigProperties(YamlConfiguration config)
    {
        // Every default key is written under "flagpresets.supersafe.", the same path layout that
        // hasFlagPreset and getFlagValue read from.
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
        // entry-group limits the entry deny above to non-members, since the RegionGroupFlag branch
        // of getFlagValue maps "nonmembers" to NON_MEMBERS.
        config.set(supersafe + "entry-group", "nonmembers");
    }
    
    // Permissions
    private void setupPermissions()
    {
        // Keeps a handler that is already set, so repeated calls do not look the plugin up again.
        if(this.permissions != null)  return;        
        Plugin permissionsPlugin = this.getServer().getPluginManager().getPlugin("Permissions");
        
        if(permissionsPlugin != null)
        {
            // The plugin named "Permissions" is cast to the Permissions class; its handler then
            // answers every non-operator player check.
            this.permissions = ((Permissions)permissionsPlugin).getHandler();
            messages.log("Using Permissions 3 based permissions.");
        }
        else
        {
            messages.log("Using the Bukkit Permissions API.");
        }
    }
    
    // WorldGuard
    private void setupWorldGuard()
    {
        Plugin p =  getServer().getPluginManager().getPlugin("WorldGuard");
        // worldGuard is set to null when the plugin is missing or is not a WorldGuardPlugin, and
        // the failure is logged as severe.
        if(p != null && p instanceof WorldGuardPlugin)
        {
            worldGuard = (WorldGuardPlugin)p;
        }
        else
        {
            messages.severe("Plugin requires WorldGuard. WorldGuard was not found.");
            worldGuard = null;
        }
    }
    
    public String getFlagDescription(Flag<?> flag)
    {
        // Gives the value format shown to users; StateFlag is tested first, and the creature case
        // is tested before the generic SetFlag line so it gets the more specific text.
        if (flag instanceof StateFlag) return "allow/deny";
            
        if (flag instanceof CreatureTypeFlag || (flag instanceof SetFlag && flag.getName() == "deny-spawn")) return "comma seperated creature names";
        else if (flag instanceof StringFlag) return "tekst";
        else if (flag instanceof BooleanFlag) return "true/false";
        else if (flag instanceof IntegerFlag) return "number";
        else if (flag instanceof SetFlag) return "comma seperated list";        
        else if (flag instanceof VectorFlag) return "comma seperated coordinates";
        else if (flag instanceof RegionGroupFlag) return "members/owners/nonmembers/nonowners";
        return "unknown";
    }
    
    public Object getFlagValue(CommandSender sender, String flagpreset, Flag<?> flag)
    {
        // Get value from config.yml
        Object value = config.get("flagpresets." + flagpreset + "." + flag.getName());        
        // A flag the preset does not mention gives null with no message.
        if(value==null) return null;
        String valueString = value.toString().trim();
        
        // State flags
        if(flag instanceof StateFlag)
        {
            // ALLOW and DENY each accept four case-insensitive words, e.g. "Yes" gives ALLOW and
            // "off" gives DENY.
            if(valueString.equalsIgnoreCase("allow") || valueString.equalsIgnoreCase("true") || valueString.equalsIgnoreCase("yes") || valueString.equalsIgnoreCase("on")) return StateFlag.State.ALLOW;
            if(valueString.equalsIgnoreCase("deny") || valueString.equalsIgnoreCase("false") || valueString.equalsIgnoreCase("no") || valueString.equalsIgnoreCase("off")) return StateFlag.State.DENY;
            
            messages.severe(
                "Invalid state in config.yml at flag '" + flag.getName() + "' of preset '" + flagpreset + "'. " +
                "State values: " + this.getFlagDescription(flag));
            messages.flagNotSet(sender, flag.getName());
            return null;
        }
        
        // Creature type flags
        if (flag instanceof CreatureTypeFlag || (flag instanceof SetFlag && flag.getName() == "deny-spawn"))
        {
            // Split pieces
            String[] values = valueString.split(",", 0);
            // Whole-list rule: one unknown name rejects the entire entry and returns null, so a
            // partly valid set is never returned.
            HashSet<CreatureType> hashset = new HashSet<CreatureType>();
            
            // Check whether valid types
            for(String creatureName : values)
            {
                CreatureType creature = CreatureType.fromName(creatureName.trim());
                // Retries with the first letter upper-cased, e.g. "cow" becomes "Cow"; an empty
                // piece skips the retry because charAt(0) would fail on it.
                if(creature==null && !creatureName.trim().isEmpty())
                {
                    String alteredName = String.format("%s%s", Character.toUpperCase(creatureName.trim().charAt(0)), creatureName.trim().substring(1));
                    creature = CreatureType.fromName(alteredName);
                }
                
                if(creature==null)
                {
                    messages.severe(
                        "Invalid creature type(s) in config.yml at flag '" + flag.getName() + "' of preset '" + flagpreset + "'. " +
                        "Valid creature types are: " + CREATURE_TYPES + ". You can define multiple creature types as comma seperated values.");
                    sender.sendMessage(CHAT_COLOR_ERROR.toString() + "Could not set flag " + flag.getName());
                    return null;
                }
                else hashset.add(creature);
            }
            
            // Return
            return hashset;
        }
        
        // String flags
        if (flag instanceof StringFlag)
        {
            // Text comes back after the outer whitespace has been trimmed.
            return valueString.trim();
        }
        
        // Boolean flags
        else if (flag instanceof BooleanFlag)
        {
            // Accepts the same words as the state branch, so "allow" gives true and "deny" gives
            // false.
            if(valueString.equalsIgnoreCase("allow") || valueString.equalsIgnoreCase("true") || valueString.equalsIgnoreCase("yes") || valueString.equalsIgnoreCase("on")) return true;
            if(valueString.equalsIgnoreCase("deny") || valueString.equalsIgnoreCase("false") || valueString.equalsIgnoreCase("no") || valueString.equalsIgnoreCase("off")) return false;
            
            messages.severe(
                "Invalid boolean format in config.yml at flag '" + flag.getName() + "' of preset '" + flagpreset + "'. " +
                "Boolean values: true/false.");
            messages.flagNotSet(sender, flag.getName());
            return null;
        }
        
        // Integer flags
        else if (flag instanceof IntegerFlag)
        {
            try
            {
                // Integer.parseInt accepts a leading minus sign, so "-5" gives -5, while "5.0" or
                // "abc" goes to the catch.
                return Integer.parseInt(valueString.trim());
            }
            catch(NumberFormatException ex)
            {
                messages.severe(
                    "Invalid integer in config.yml at flag '" + flag.getName() + "' of preset '" + flagpreset + "'." +
                    " Only use positive, round numbers.");
                messages.flagNotSet(sender, flag.getName());
                return null;
            }
        }
            
        // Set flags
        else if (flag instanceof SetFlag)
        {
            // Pieces are not trimmed, so "a, b" gives the set {"a", " b"}; repeated pieces
            // collapse, and trailing empty pieces are dropped by split with limit 0.
            String[] values = valueString.split(",", 0);
            int n = values.length;
            HashSet<String> set = new HashSet<String>(n);
            for (int i = 0; i < n; i++)
            {
                set.add(values[i]);
            }
            return set;
        }
        
        //Vector flags
        else if(flag instanceof VectorFlag)
        {
            // Split into X,Y,Z
            String[] xyz = valueString.split(",", 0);
            
            // Return set vector
            try
            {
                // "145,80,234" gives Vector(145, 80, 234); fewer than three pieces throws the
                // caught index exception, pieces after the third are ignored, and a space such as
                // "145, 80, 234" fails parseInt.
                return new Vector(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
            }
            catch(NumberFormatException | ArrayIndexOutOfBoundsException ex)
            {
                messages.severe(
                    "Invalid location in config.yml at flag '" + flag.getName() + "' of preset '" + flagpreset + "'. " +
                    "Valid location example: 145,80,234 ");
                messages.flagNotSet(sender, flag.getName());
                return null;
            }
        }
        
        // Region group flags
       else if(flag instanceof RegionGroupFlag)
        {
            // Matching is case-insensitive, so "Owners" gives OWNERS.
            if(valueString.equalsIgnoreCase("members")) return RegionGroupFlag.RegionGroup.MEMBERS;
            if(valueString.equalsIgnoreCase("nonmembers")) return RegionGroupFlag.RegionGroup.NON_MEMBERS;
            if(valueString.equalsIgnoreCase("owners")) return RegionGroupFlag.RegionGroup.OWNERS;
            if(valueString.equalsIgnoreCase("nonowners")) return RegionGroupFlag.RegionGroup.NON_OWNERS;
            
            messages.severe(
                "Invalid region group in config.yml at flag '" + flag.getName() + "' of preset '" + flagpreset + "'. " +
                "Valid region groups are: " + REGION_GROUPS + ".");
            messages.flagNotSet(sender, flag.getName());
            return null;
        }
            
        // Flag types not handled above receive the raw config object unchanged.
        return value;
    }
}
