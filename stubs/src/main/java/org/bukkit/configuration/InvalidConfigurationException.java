/*
 * Stand-in for Bukkit's InvalidConfigurationException (Bukkit is not served here): a file that is no valid
 * configuration.
 */
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
	public InvalidConfigurationException(String message) {
		super(message);
	}
}
