/*
 * Stand-in for WorldGuard's RegionGroupFlag (WorldGuard is not served here): a flag naming a group of players by their tie to the region.
 */
package com.sk89q.worldguard.protection.flags;

public class RegionGroupFlag extends Flag<RegionGroupFlag.RegionGroup> {
	public enum RegionGroup {
		MEMBERS, OWNERS, NON_MEMBERS, NON_OWNERS
	}

	public RegionGroupFlag(String name) {
		super(name);
	}
}
