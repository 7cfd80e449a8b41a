/*
 * Stand-in for WorldGuard's RegionManager (WorldGuard is not served here): the regions of one world, by id,
 * the case of an id ignored.
 */
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.HashMap;
import java.util.Map;

public class RegionManager {
	private final Map<String, ProtectedRegion> regions = new HashMap<String, ProtectedRegion>();

	public void addRegion(ProtectedRegion region) {
		regions.put(region.getId().toLowerCase(), region);
	}

	public boolean hasRegion(String id) {
		return regions.containsKey(id.toLowerCase());
	}

	public ProtectedRegion getRegion(String id) {
		return regions.get(id.toLowerCase());
	}
}
