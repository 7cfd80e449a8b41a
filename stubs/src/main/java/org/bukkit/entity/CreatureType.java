/*
 * Stand-in for Bukkit's CreatureType (Bukkit is not served here): the creatures a region may deny spawning.
 */
package org.bukkit.entity;

public enum CreatureType {
	CHICKEN("Chicken"), COW("Cow"), CREEPER("Creeper"), GHAST("Ghast"), GIANT("Giant"), MONSTER("Monster"),
	PIG("Pig"), PIG_ZOMBIE("PigZombie"), SHEEP("Sheep"), SKELETON("Skeleton"), SLIME("Slime"), SPIDER("Spider"),
	SQUID("Squid"), ZOMBIE("Zombie"), WOLF("Wolf"), CAVE_SPIDER("CaveSpider"), ENDERMAN("Enderman"),
	SILVERFISH("Silverfish");

	private final String name;

	CreatureType(String name) {
		this.name = name;
	}

	/**
	 * The creature of exactly that name, case included, or null.
	 */
	public static CreatureType fromName(String name) {
		for(CreatureType type : values()) {
			if(type.name.equals(name)) {
				return type;
			}
		}
		return null;
	}
}
