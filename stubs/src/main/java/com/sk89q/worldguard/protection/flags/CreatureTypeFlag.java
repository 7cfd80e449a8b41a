/*
 * Stand-in for WorldGuard's CreatureTypeFlag (WorldGuard is not served here): a flag naming a creature.
 */
package com.sk89q.worldguard.protection.flags;

import org.bukkit.entity.CreatureType;

public class CreatureTypeFlag extends Flag<CreatureType> {
	public CreatureTypeFlag(String name) {
		super(name);
	}
}
