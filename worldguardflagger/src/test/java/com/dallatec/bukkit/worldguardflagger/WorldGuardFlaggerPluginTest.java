/*
 * Runs the WorldGuardFlagger plugin inside StandInServer and checks the answers to typed /flagger
 * and region commands. Each test calls start, which copies example/server.yml with text
 * replacements into a fresh temporary folder and loads the plugin from target/classes. The type
 * method then dispatches one line and returns only the output of that line, because it empties the
 * shared buffer first. Saving is checked by stopping and starting again over the same folder,
 * where config.yml and the stored regions remain. A server must be started before type is called.
 */
package com.dallatec.bukkit.worldguardflagger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * Types /flagger into the stand-in server, which loads the plugin from target/classes.
 */
public class WorldGuardFlaggerPluginTest
{
    /**
     * Preset all holds one flag of each value kind; bad holds a teleport with non-numeric
     * coordinates; short holds a deny-spawn list with an empty entry and a teleport with only two
     * coordinates.
     */
    private static final String ALL_TYPES = "flagpresets:\n  all: {pvp: 'yes', tnt: 'off', entry-group: nonowners, deny-spawn: pigZombie,"
        + " greeting: Hi, notify-enter: 'on', heal-amount: 5, blocked-cmds: /tp, teleport: '1,2,3'}\n"
        + "  bad: {teleport: 'x,y,z'}\n  short: {deny-spawn: 'cow,,pig', teleport: '1,2'}\n";
    // Players beside example/server.yml's, each holding one node; d to g are tied to spawn by the
    // replacements in permissionTiers.
    private static final String NODE_HOLDERS = "  a: {world: world, permissions: [worldguardflagger.set]}\n"
        + "  b: {world: world, permissions: [worldguardflagger.set.*]}\n"
        + "  c: {world: world, permissions: [worldguardflagger.set.supersafe, worldguardflagger.presets]}\n"
        + "  d: {world: world, permissions: [worldguardflagger.set.member.*]}\n"
        + "  e: {world: world, permissions: [worldguardflagger.set.member.supersafe]}\n"
        + "  f: {world: world, permissions: [worldguardflagger.set.owner.*]}\n"
        + "  g: {world: world, permissions: [worldguardflagger.set.owner.supersafe]}\n"
        + "  h: {world: world, permissions: [worldguardflagger.presets, worldguardflagger.set.member, worldguardflagger.help]}\n"
        + "  i: {world: world, permissions: [worldguardflagger.clear]}\n";
    
    /**
     * A new folder for each test serves as the server root, so no config or region file carries
     * over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Collects everything the server prints, console log and replies to players alike.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;
    
    /**
     * Starts a server laid out as example/server.yml, that file's text changed by each pair of strings.
     */
    private void start(String... replacements) throws Exception
    {
        String yaml = new String(Files.readAllBytes(Paths.get("../example/server.yml")), StandardCharsets.UTF_8);
        // Replacements come in pairs of search and substitute text; String.replace swaps every
        // occurrence, and an odd count throws on the missing partner.
        for (int i = 0; i < replacements.length; i += 2)
        {
            yaml = yaml.replace(replacements[i], replacements[i + 1]);
        }
        Files.write(folder.getRoot().toPath().resolve("server.yml"), yaml.getBytes(StandardCharsets.UTF_8));
        // Emptying the buffer here drops the output of an earlier server, so startup checks such
        // as the permission backend line see only this start.
        out.reset();
        server = new StandInServer(folder.getRoot(), new PrintStream(out, true));
        server.start(new File("target/classes"));
    }
    
    private String type(String line)
    {
        // Emptying the buffer before dispatching makes the returned text this command's answer
        // alone; as the expected strings show, a line prefixed with a player name and colon is
        // answered with lines prefixed by that name in brackets.
        out.reset();
        server.dispatch(line);
        return out.toString();
    }
    
    private Path config()
    {
        // The plugin's data folder lies under plugins in the server root, so tests can write the
        // config before start or read what enabling wrote.
        return folder.getRoot().toPath().resolve("plugins/WorldGuardFlagger/config.yml");
    }
    
    private void writeConfig(String yaml) throws Exception
    {
        // The plugin folder may not exist yet, as when this is called before the first start.
        Files.createDirectories(config().getParent());
        Files.write(config(), yaml.getBytes(StandardCharsets.UTF_8));
    }
    
    private void assertAnswer(String expected, String... lines)
    {
        for (String line : lines)
        {
            String answer = type(line);
            // The failure message names the typed line and its whole answer.
            assertTrue(line + " answered " + answer, answer.contains(expected));
        }
    }
    
    @Test
    public void enablingWritesTheSupersafePresetAndKeepsAnExistingConfig() throws Exception
    {
        start();
        // With no config present, enabling writes the supersafe preset, from lava-fire through
        // entry-group.
        String written = new String(Files.readAllBytes(config()), StandardCharsets.UTF_8);
        assertTrue(written.startsWith("flagpresets:\n  supersafe:\n    lava-fire: deny\n"));
        assertTrue(written.endsWith("    entry: deny\n    entry-group: nonmembers\n"));
        // After stopping, a different config is written over the old one; the next start must
        // leave it byte for byte as written.
        server.stop();
        writeConfig(ALL_TYPES);
        start();
        assertEquals(ALL_TYPES, new String(Files.readAllBytes(config()), StandardCharsets.UTF_8));
    }
    
    @Test
    public void setAppliesAPresetAsAPlayerOrTheConsole() throws Exception
    {
        start();
        // A player may leave out the world and gets spawn in world, while the console must name
        // the world, as with fortress in world_nether.
        assertEquals("[admin] Flag preset 'supersafe' applied to region 'spawn'\n", type("admin: /flagger set spawn supersafe"));
        assertTrue(type("region info spawn").contains("  entry-group: NON_MEMBERS\n"));
        assertEquals("Flag preset 'supersafe' applied to region 'fortress'\n", type("/flagger set fortress world_nether supersafe"));
        assertTrue(type("region info fortress world_nether").contains("  tnt: DENY\n"));
    }
    
    @Test
    public void clearUnsetsEveryFlagAndBothSubcommandsSaveTheRegions() throws Exception
    {
        start();
        type("/flagger set spawn world supersafe");
        // Restarting reloads regions from disk, so finding tnt DENY afterwards shows that set
        // saved them.
        server.stop();
        start();
        assertTrue(type("region info spawn").contains("  tnt: DENY\n"));
        assertEquals("All flags cleared of region 'spawn'\n", type("/flagger clear spawn world"));
        server.stop();
        start();
        assertTrue(type("region info spawn").endsWith("Flags:\n"));
    }
    
    @Test
    public void flagsListsAllFlagsOrAPresetTenAPage() throws Exception
    {
        start();
        String first = type("admin: /flagger flags");
        assertTrue(first.startsWith("[admin] WorldGuard flag list (page 1/3):\n[admin] 1. lava-fire: allow/deny\n"));
        // One header plus ten entries gives 11 lines; 21 flags in pages of ten make three pages,
        // and page 3 holds only entry 21.
        assertEquals(11, first.split("\n").length);
        assertEquals("[admin] WorldGuard flag list (page 3/3):\n[admin] 21. teleport: comma seperated coordinates\n", type("admin: /flagger flags 3"));
        // Supersafe has 14 flags, so its page 2 holds entries 11 to 14.
        assertTrue(type("/flagger flags supersafe 2").endsWith("14. entry-group: nonmembers\n"));
    }
    
    @Test
    public void presetsListsThePresetsTheSenderMayApply() throws Exception
    {
        start();
        assertEquals("[admin] Flag presets (page 1/1):\n[admin] 1. supersafe\n", type("admin: /flagger presets"));
    }
    
    @Test
    public void reloadReadsAConfigEditedWhileRunning() throws Exception
    {
        start();
        writeConfig("flagpresets:\n  open: {pvp: allow}\n");
        assertEquals("Configuration reloaded.\n", type("/flagger reload"));
        type("/flagger set spawn world open");
        // Only pvp remains, so the preset read at reload was applied and no flag outside it stayed
        // set.
        assertTrue(type("region info spawn").endsWith("Flags:\n  pvp: ALLOW\n"));
    }
    
    @Test
    public void helpListsOnlyTheCommandsTheSenderMayUse() throws Exception
    {
        // Adds the node holders right after the players header, beside the players already there.
        start("players:\n", "players:\n" + NODE_HOLDERS);
        String all = type("admin: /flagger ?");
        assertTrue(all.contains("[admin] /flagger set <region> [world] <preset>\n") && all.contains("[admin] /flagger reload\n"));
        String some = type("h: /flagger help");
        assertTrue(some.contains("[h] /flagger clear <region> [world]\n") && some.contains("[h] /flagger presets [page]\n"));
        // Player h holds no node for flags or reload, so neither line is listed.
        assertFalse(some.contains("/flagger flags") || some.contains("/flagger reload"));
        assertAnswer("You don't have permission.", "guest: /flagger help");
    }
    
    @Test
    public void permissionTiersWithAndWithoutThePermissionsPlugin() throws Exception
    {
        // The same checks run once with the Permissions plugin loaded and once without it.
        for (String plugins : new String[] { "[WorldGuard, Permissions]", "[WorldGuard]" })
        {
            // Pairs: the plugin list, then spawn's owners and members gaining f, g and d, e, then
            // the extra players.
            start("[WorldGuard, Permissions]", plugins, "owners: [olivia], members: [max]", "owners: [olivia, f, g], members: [max, d, e]",
                "players:\n", "players:\n" + NODE_HOLDERS);
            // The buffer was not emptied after start, so it still holds the startup log naming the
            // permission backend.
            assertTrue(out.toString().contains(plugins.contains("Permissions") ? "Using Permissions 3" : "Using the Bukkit Permissions API"));
            for (String player : new String[] { "a", "b", "c", "d", "e", "f", "g", "olivia", "max" })
            {
                assertAnswer("applied to region 'spawn'", player + ": /flagger set spawn supersafe");
            }
            // Without a tie to fortress, only the general and per-preset nodes grant it.
            assertAnswer("applied to region 'fortress'", "a: /flagger set fortress world_nether supersafe",
                "b: /flagger set fortress world_nether supersafe", "c: /flagger set fortress world_nether supersafe");
            // Players c, e and g hold only supersafe nodes, so preset open is refused; d to g,
            // olivia and max have no tie to fortress.
            assertAnswer("You don't have permission.", "d: /flagger set fortress world_nether supersafe",
                "e: /flagger set fortress world_nether supersafe", "f: /flagger set fortress world_nether supersafe",
                "g: /flagger set fortress world_nether supersafe", "olivia: /flagger set fortress world_nether supersafe",
                "max: /flagger set fortress world_nether supersafe", "guest: /flagger set spawn supersafe",
                "c: /flagger set spawn open", "e: /flagger set spawn open", "g: /flagger set spawn open");
            
            // Olivia owns spawn, max is a member of it, and i holds the clear node.
            assertAnswer("cleared of region 'spawn'", "olivia: /flagger clear spawn", "max: /flagger clear spawn", "i: /flagger clear spawn");
            assertAnswer("cleared of region 'fortress'", "i: /flagger clear fortress world_nether");
            assertAnswer("You don't have permission.", "olivia: /flagger clear fortress world_nether",
                "max: /flagger clear fortress world_nether", "guest: /flagger clear spawn", "a: /flagger clear spawn");
            
            assertEquals("[c] Flag presets (page 1/1):\n[c] 1. supersafe\n", type("c: /flagger presets"));
            // Player h holds the presets node but no set node that covers supersafe, so the list
            // is empty.
            assertEquals("[h] Flag presets (page 1/1):\n[h] (none)\n", type("h: /flagger presets"));
            assertAnswer("You don't have permission.", "guest: /flagger presets", "guest: /flagger flags", "guest: /flagger reload");
            // Stopping here lets the next pass start a new server with the other plugin list.
            server.stop();
        }
    }
    
    @Test
    public void presetValuesAreParsedForEachFlagType() throws Exception
    {
        // The config is written before start, so enabling keeps it rather than writing the
        // default.
        writeConfig(ALL_TYPES);
        start();
        type("/flagger set spawn world all");
        // Flags print in name order; quoting 'yes', 'off' and 'on' keeps them strings under YAML's
        // boolean words, and they parse to ALLOW, DENY and true.
        assertTrue(type("region info spawn").endsWith("Flags:\n  blocked-cmds: [/tp]\n  deny-spawn: [PIG_ZOMBIE]\n  entry-group: NON_OWNERS\n"
            + "  greeting: Hi\n  heal-amount: 5\n  notify-enter: true\n  pvp: ALLOW\n  teleport: (1, 2, 3)\n  tnt: DENY\n"));
        
        String answer = type("/flagger set spawn world bad");
        assertTrue(answer.startsWith("[SEVERE] WorldGuardFlagger: Invalid location in config.yml at flag 'teleport' of preset 'bad'."));
        // A flag that fails to parse is reported and skipped, and the preset is still applied.
        assertTrue(answer.endsWith("Could not set flag 'teleport'.\nFlag preset 'bad' applied to region 'spawn'\n"));
        // The flags that preset lacks were unset.
        assertTrue(type("region info spawn").endsWith("Flags:\n"));
        
        answer = type("/flagger set spawn world short");
        // Each bad value is reported separately, the empty entry in cow,,pig and the two-part
        // location.
        assertTrue(answer.contains("Invalid creature type(s) in config.yml at flag 'deny-spawn'") && answer.contains("Invalid location"));
        assertTrue(answer.endsWith("Flag preset 'short' applied to region 'spawn'\n"));
    }
    
    @Test
    public void unknownWorldRegionAndPresetAreAnswered() throws Exception
    {
        start();
        assertEquals("World 'mars' does not exist.\n", type("/flagger set spawn mars supersafe"));
        assertEquals("Region 'nowhere' does not exist in world 'world'.\n", type("/flagger set nowhere world supersafe"));
        assertEquals("World 'mars' does not exist.\n", type("/flagger clear spawn mars"));
        assertEquals("Region 'spawn' does not exist in world 'world_nether'.\n", type("/flagger clear spawn world_nether"));
        // Guest is refused set on spawn elsewhere yet gets the missing-region answer here, so the
        // region lookup is answered before the permission check.
        assertEquals("[guest] Region 'nowhere' does not exist in world 'world'.\n", type("guest: /flagger set nowhere supersafe"));
        assertEquals("Flag preset 'nope' does not exist.\n", type("/flagger set spawn world nope"));
        assertEquals("Flag preset 'nope' does not exist.\n", type("/flagger flags nope"));
    }
    
    @Test
    public void wrongSubcommandsArgumentCountsAndAPagePastTheLastAreAnswered() throws Exception
    {
        start();
        // A missing or unknown subcommand is answered with the help command name.
        assertEquals("/flagger help\n", type("/flagger"));
        assertEquals("/flagger help\n", type("/flagger bogus"));
        assertEquals("Incorrect number of arguments. Expected region name, world and preset name\n", type("/flagger set spawn supersafe"));
        // A player needs two arguments where the console needs three, since the player's world
        // fills in.
        assertEquals("[admin] Incorrect number of arguments. Expected region name and preset name\n", type("admin: /flagger set spawn"));
        assertEquals("Incorrect number of arguments. Expected region name and world\n", type("/flagger clear spawn"));
        assertEquals("Incorrect number of arguments. Expected none\n", type("/flagger reload now"));
        // Flags fill 3 pages, supersafe 2 and presets 1, so each page asked for is one past the
        // last.
        assertEquals("Page 4 does not exist.\n", type("/flagger flags 4"));
        assertEquals("Page 3 does not exist.\n", type("/flagger flags supersafe 3"));
        assertEquals("Page 2 does not exist.\n", type("/flagger presets 2"));
    }
}
