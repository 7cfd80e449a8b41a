/*
 * Stand-in for WorldGuard's Flag (WorldGuard is not served here): a region flag, known by its name, whose
 * value is a T.
 */
package com.sk89q.worldguard.protection.flags;

public abstract class Flag<T> {
	private final String name;

	public Flag(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
