/*
 * Stand-in for Bukkit's ConfigurationSection (Bukkit is not served here): values under dotted paths such as
 * "flagpresets.supersafe.tnt", each level a section of its own, keys kept in the order they were set or read.
 */
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
	protected final Map<String, Object> values = new LinkedHashMap<String, Object>();

	/**
	 * The value at that path, a ConfigurationSection for a section, or null.
	 */
	public Object get(String path) {
		int dot = path.indexOf('.');
		if(dot < 0) {
			return values.get(path);
		}
		Object child = values.get(path.substring(0, dot));
		if(child instanceof ConfigurationSection) {
			return ((ConfigurationSection)child).get(path.substring(dot + 1));
		}
		return null;
	}

	/**
	 * Sets the value at that path, making the sections on the way where they are missing.
	 */
	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if(dot < 0) {
			values.put(path, value);
			return;
		}
		String key = path.substring(0, dot);
		if(!(values.get(key) instanceof ConfigurationSection)) {
			values.put(key, new ConfigurationSection());
		}
		((ConfigurationSection)values.get(key)).set(path.substring(dot + 1), value);
	}

	/**
	 * The keys of this section's own level; the plugins ask for no deeper listing.
	 */
	public Set<String> getKeys(boolean deep) {
		return values.keySet();
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		if(value instanceof ConfigurationSection) {
			return (ConfigurationSection)value;
		}
		return null;
	}

	/**
	 * Fills this section from a map as YAML reads it, a nested map becoming a section.
	 */
	protected void read(Map<?, ?> map) {
		for(Map.Entry<?, ?> entry : map.entrySet()) {
			Object value = entry.getValue();
			if(value instanceof Map) {
				ConfigurationSection section = new ConfigurationSection();
				section.read((Map<?, ?>)value);
				value = section;
			}
			values.put(String.valueOf(entry.getKey()), value);
		}
	}

	/**
	 * This section as nested maps, for YAML to write.
	 */
	protected Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for(Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			if(value instanceof ConfigurationSection) {
				value = ((ConfigurationSection)value).toMap();
			}
			map.put(entry.getKey(), value);
		}
		return map;
	}
}
