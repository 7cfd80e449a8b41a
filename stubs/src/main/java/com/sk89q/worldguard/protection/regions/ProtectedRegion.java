/*
 * Stand-in for WorldGuard's ProtectedRegion (WorldGuard is not served here): a region's owners, members
 * and flags.
 */
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.Flag;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProtectedRegion {
	private final String id;
	private final Set<String> owners = new HashSet<String>();
	private final Set<String> members = new HashSet<String>();
	private Map<Flag<?>, Object> flags = new HashMap<Flag<?>, Object>();

	public ProtectedRegion(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * The owners' player names.
	 */
	public Set<String> getOwners() {
		return owners;
	}

	/**
	 * The members' player names, owners aside.
	 */
	public Set<String> getMembers() {
		return members;
	}

	public boolean isOwner(LocalPlayer player) {
		return owners.contains(player.getName());
	}

	/**
	 * An owner counts as a member too.
	 */
	public boolean isMember(LocalPlayer player) {
		return isOwner(player) || members.contains(player.getName());
	}

	/**
	 * Replaces the region's whole flag map; a flag mapped to null is unset.
	 */
	public void setFlags(Map<Flag<?>, Object> flags) {
		this.flags = flags;
	}

	public Map<Flag<?>, Object> getFlags() {
		return flags;
	}
}
