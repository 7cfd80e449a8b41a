/*
 * Stand-in for WorldGuard's SetFlag (WorldGuard is not served here): a flag holding a set of T.
 */
package com.sk89q.worldguard.protection.flags;

import java.util.Set;

public class SetFlag<T> extends Flag<Set<T>> {
	public SetFlag(String name) {
		super(name);
	}
}
