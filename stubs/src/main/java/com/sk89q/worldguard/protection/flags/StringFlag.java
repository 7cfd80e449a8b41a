/*
 * Stand-in for WorldGuard's StringFlag (WorldGuard is not served here): a flag holding a text.
 */
package com.sk89q.worldguard.protection.flags;

public class StringFlag extends Flag<String> {
	public StringFlag(String name) {
		super(name);
	}
}
