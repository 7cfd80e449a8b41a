/*
 * Runs each plugin command against a real server process built by StandInServer and checks the
 * exact text it prints. Each test gets a fresh temporary root, writes server.yml from the example
 * layout with textual substitutions, and starts the server, which enables the compiled plugin.
 * Commands go in through type, which returns only the output those commands produced. Stopping and
 * restarting the server on the same root shows what was saved to disk, such as config.yml and the
 * region files.
 */
package com.dallatec;

import static org.junit.Assert.assertEquals;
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
 * Types the commands into the stand-in server, which loads the plugin from target/classes.
 */
public class WorldGuardFlaggerPluginTest {
	/**
	 * Preset all holds one value per flag kind, so each parsing branch is exercised: tnt's quoted
	 * 'false' becomes DENY, ' Hello ' is trimmed, lowercase cow is retried as Cow. Preset bad
	 * holds a single non-integer value.
	 */
	private static final String ALL_TYPES = "flagpresets:\n  all: {pvp: allow, tnt: 'false', entry-group: owners, deny-spawn: cow,"
			+ " greeting: ' Hello ', notify-enter: 'true', heal-amount: 5, blocked-cmds: /tp, teleport: '145,80,234'}\n"
			+ "  bad: {heal-amount: lots}\n";

	/**
	 * A new folder per test keeps config.yml and saved regions from leaking between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Receives every line the server prints, log records included.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private StandInServer server;

	/**
	 * Starts a server laid out as example/server.yml, that file's text changed by each pair of strings.
	 */
	private void start(String... replacements) throws Exception {
		// The path is relative to the working directory, so the tests must run from a folder whose
		// parent holds example/server.yml.
		String yaml = new String(Files.readAllBytes(Paths.get("../example/server.yml")), StandardCharsets.UTF_8);
		for (int i = 0; i < replacements.length; i += 2) {
			// Pairs are applied in order on the whole text, and each replaces every occurrence, so
			// a later pair sees the result of earlier ones.
			yaml = yaml.replace(replacements[i], replacements[i + 1]);
		}
		Files.write(folder.getRoot().toPath().resolve("server.yml"), yaml.getBytes(StandardCharsets.UTF_8));
		// Cleared before starting so the enabling log lines stay readable until the first type
		// call.
		out.reset();
		server = new StandInServer(folder.getRoot(), new PrintStream(out, true));
		// Loads the compiled classes, so the plugin must be built before the tests run.
		server.start(new File("target/classes"));
	}

	private String type(String... lines) {
		out.reset();
		for (String line : lines) {
			server.dispatch(line);
		}
		return out.toString();
	}

	private Path config() {
		return folder.getRoot().toPath().resolve("plugins/WorldGuardFlagger/config.yml");
	}

	private void writeConfig(String yaml) throws Exception {
		Files.createDirectories(config().getParent());
		Files.write(config(), yaml.getBytes(StandardCharsets.UTF_8));
	}

	private void assertAnswer(String expected, String... lines) {
		for (String line : lines) {
			String answer = type(line);
			assertTrue(line + " answered " + answer, answer.contains(expected));
		}
	}

	/**
	 * The second start finds a file already present, so checkConfigFile leaves it untouched and
	 * the text survives byte for byte.
	 */
	@Test
	public void enablingWritesTheSupersafePresetAndKeepsAnExistingConfig() throws Exception {
		start();
		String written = new String(Files.readAllBytes(config()), StandardCharsets.UTF_8);
		assertTrue(written.startsWith("flagpresets:\n  supersafe:\n    lava-fire: deny\n"));
		assertTrue(written.endsWith("    entry: deny\n    entry-group: nonmembers\n"));
		server.stop();
		writeConfig(ALL_TYPES);
		start();
		assertEquals(ALL_TYPES, new String(Files.readAllBytes(config()), StandardCharsets.UTF_8));
	}

	@Test
	public void setflagsAppliesAPresetToARegionOfThePlayersWorld() throws Exception {
		start();
		// Both arguments are lowercased by onCommand, so the reply names spawn and supersafe.
		assertEquals("[admin] Flag preset 'supersafe' applied to region 'spawn'\n", type("admin: /setflags SPAWN SuperSafe"));
		String info = type("region info spawn");
		assertTrue(info.contains("  tnt: DENY\n") && info.contains("  entry-group: NON_MEMBERS\n"));
	}

	@Test
	public void clearflagsUnsetsEveryFlagAndBothCommandsSaveTheRegions() throws Exception {
		start();
		type("admin: /setflags spawn supersafe");
		// Restarting proves regionManager.save wrote the flags, since the new server reads regions
		// from disk.
		server.stop();
		start();
		assertTrue(type("region info spawn").contains("  tnt: DENY\n"));
		assertEquals("[admin] All flags cleared of region 'spawn'\n", type("admin: /clearflags spawn"));
		server.stop();
		start();
		// Nothing after the Flags: header means every flag was set to null.
		assertTrue(type("region info spawn").endsWith("Flags:\n"));
	}

	@Test
	public void listflagsListsAllFlagsOrAPresetTenAPage() throws Exception {
		start();
		assertTrue(type("admin: /listflags").endsWith("[admin] lava-fire, enderman-grief, ghast-fireball, water-flow, creeper-explosion,"
				+ " tnt, fire-spread, lighter, mob-spawning, lava-flow, pvp, mob-damage, entry, entry-group, deny-spawn, greeting,"
				+ " farewell, notify-enter, heal-amount, blocked-cmds, teleport\n"));
		String first = type("admin: /listflags supersafe");
		assertTrue(first.startsWith("[admin] List of flags in preset 'supersafe' (page 1/2):\n[admin] lava-fire: deny\n"));
		// One header plus ten entries: supersafe's fourteen keys give (14 - 1) / 10 + 1 = 2 pages.
		assertEquals(11, first.split("\n").length);
		assertEquals("[admin] List of flags in preset 'supersafe' (page 2/2):\n[admin] pvp: deny\n[admin] mob-damage: deny\n"
				+ "[admin] entry: deny\n[admin] entry-group: nonmembers\n", type("admin: /listflags supersafe 2"));
	}

	@Test
	public void permissionTiersWithAndWithoutThePermissionsPlugin() throws Exception {
		// Runs the same checks with the Permissions plugin and without it; its handler answers
		// from player.hasPermission, so both branches must agree.
		for (String plugins : new String[] { "[WorldGuard, Permissions]", "[WorldGuard]" }) {
			start("[WorldGuard, Permissions]", plugins);
			assertTrue(out.toString().contains(plugins.contains("Permissions") ? "Using Permissions 3" : "Using the Bukkit Permissions API"));
			assertAnswer("region 'spawn'", "olivia: /setflags spawn supersafe", "max: /setflags spawn supersafe",
					"olivia: /clearflags spawn", "max: /clearflags spawn");
			assertAnswer("You don't have permission.", "guest: /setflags spawn supersafe", "guest: /clearflags spawn",
					"guest: /listflags", "guest: /listflags supersafe");
			server.stop();

			// olivia, holding the owner nodes, is now only a member; max, holding the member nodes, is now the
			// owner, who counts as a member; guest holds the global nodes.
			start("[WorldGuard, Permissions]", plugins, "owners: [olivia], members: [max]", "owners: [max], members: [olivia]",
					"guest: {world: world, op: false, permissions: []}", "guest: {world: world, permissions: [worldguardflagger.setflags,"
					+ " worldguardflagger.clearflags, worldguardflagger.listflags]}");
			// Holding only owner nodes while being just a member grants nothing.
			assertAnswer("You don't have permission.", "olivia: /setflags spawn supersafe", "olivia: /clearflags spawn");
			assertAnswer("region 'spawn'", "max: /setflags spawn supersafe", "max: /clearflags spawn",
					"guest: /setflags spawn supersafe", "guest: /clearflags spawn");
			assertAnswer("Available flags:", "guest: /listflags");
			server.stop();
		}
	}

	@Test
	public void presetValuesAreParsedForEachFlagType() throws Exception {
		writeConfig(ALL_TYPES);
		start();
		assertEquals("[admin] Flag preset 'all' applied to region 'spawn'\n", type("admin: /setflags spawn all"));
		assertTrue(type("region info spawn").endsWith("Flags:\n  blocked-cmds: [/tp]\n  deny-spawn: [COW]\n  entry-group: OWNERS\n"
				+ "  greeting: Hello\n  heal-amount: 5\n  notify-enter: true\n  pvp: ALLOW\n  teleport: (145, 80, 234)\n  tnt: DENY\n"));

		// The integer parse fails, yet the preset is still applied and every flag ends up unset.
		String answer = type("admin: /setflags spawn bad");
		assertTrue(answer.startsWith("[SEVERE] WorldGuardFlagger: Invalid integer in config.yml at flag 'heal-amount' of preset 'bad'."));
		assertTrue(answer.endsWith("[admin] Could not set flag 'heal-amount'.\n[admin] Flag preset 'bad' applied to region 'spawn'\n"));
		// The flags that preset lacks were unset.
		assertTrue(type("region info spawn").endsWith("Flags:\n"));
	}

	@Test
	public void unknownNamesAndWrongArgumentCountsAreAnswered() throws Exception {
		start();
		assertEquals("[admin] Flag preset 'nope' does not exist.\n", type("admin: /setflags spawn nope"));
		assertEquals("[admin] Region 'nowhere' does not exist.\n", type("admin: /setflags nowhere supersafe"));
		assertEquals("[admin] Region 'fortress' does not exist.\n", type("admin: /clearflags fortress"));
		assertEquals("[admin] Flag preset 'nope' does not exist.\n", type("admin: /listflags nope"));
		assertEquals("[admin] Incorrect number of arguments. Expected 2\n[admin] /setflags <region> <preset>\n",
				type("admin: /setflags spawn"));
		assertEquals("[admin] Incorrect number of arguments. Expected 1\n[admin] /clearflags <region>\n",
				type("admin: /clearflags spawn world"));
		// listflags returns true even on a wrong count, so no usage line follows, unlike setflags
		// and clearflags.
		assertEquals("[admin] Incorrect number of arguments. Expected between 0 and 2\n", type("admin: /listflags a 1 2"));
	}
}
