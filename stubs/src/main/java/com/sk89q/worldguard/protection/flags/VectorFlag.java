/*
 * Stand-in for WorldGuard's VectorFlag (WorldGuard is not served here): a flag holding a block position.
 */
package com.sk89q.worldguard.protection.flags;

import com.sk89q.worldedit.Vector;

public class VectorFlag extends Flag<Vector> {
	public VectorFlag(String name) {
		super(name);
	}
}
