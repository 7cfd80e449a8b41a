/*
 * Stand-in for WorldGuard's DefaultFlag (WorldGuard is not served here): the flags a region can have, at
 * least one of each kind the plugins parse.
 */
package com.sk89q.worldguard.protection.flags;

import org.bukkit.entity.CreatureType;

public final class DefaultFlag {
	public static final Flag<?>[] flagsList = {
		new StateFlag("lava-fire"), new StateFlag("enderman-grief"), new StateFlag("ghast-fireball"),
		new StateFlag("water-flow"), new StateFlag("creeper-explosion"), new StateFlag("tnt"),
		new StateFlag("fire-spread"), new StateFlag("lighter"), new StateFlag("mob-spawning"),
		new StateFlag("lava-flow"), new StateFlag("pvp"), new StateFlag("mob-damage"), new StateFlag("entry"),
		new RegionGroupFlag("entry-group"), new SetFlag<CreatureType>("deny-spawn"), new StringFlag("greeting"),
		new StringFlag("farewell"), new BooleanFlag("notify-enter"), new IntegerFlag("heal-amount"),
		new SetFlag<String>("blocked-cmds"), new VectorFlag("teleport")
	};

	private DefaultFlag() {
	}
}
