/*
 * Stand-in for WorldGuard's IntegerFlag (WorldGuard is not served here): a flag holding a whole number.
 */
package com.sk89q.worldguard.protection.flags;

public class IntegerFlag extends Flag<Integer> {
	public IntegerFlag(String name) {
		super(name);
	}
}
