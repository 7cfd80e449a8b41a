/*
 * Stand-in for WorldGuard's RegionManager (WorldGuard is not served here): the regions of one world, by id,
 * the case of an id ignored, and the flags they are saved with.
 */
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.yaml.snakeyaml.Yaml;

public class RegionManager {
	private final File file;
	private final Map<String, ProtectedRegion> regions = new HashMap<String, ProtectedRegion>();

	/**
	 * The regions' flags are saved to file.
	 */
	public RegionManager(File file) {
		this.file = file;
	}

	public void addRegion(ProtectedRegion region) {
		regions.put(region.getId().toLowerCase(), region);
	}

	public boolean hasRegion(String id) {
		return regions.containsKey(id.toLowerCase());
	}

	public ProtectedRegion getRegion(String id) {
		return regions.get(id.toLowerCase());
	}

	/**
	 * Writes each region's flags that have a value to the file, as text.
	 */
	public void save() throws IOException {
		Map<String, Map<String, String>> saved = new TreeMap<String, Map<String, String>>();
		for(ProtectedRegion region : regions.values()) {
			Map<String, String> flags = new TreeMap<String, String>();
			for(Map.Entry<Flag<?>, Object> flag : region.getFlags().entrySet()) {
				if(flag.getValue() != null) {
					flags.put(flag.getKey().getName(), flag.getValue().toString());
				}
			}
			saved.put(region.getId(), flags);
		}
		file.getParentFile().mkdirs();
		try(Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml().dump(saved, writer);
		}
	}

	/**
	 * Gives the regions added so far the flags that save last wrote, each value as that text.
	 */
	public void load() throws IOException {
		if(!file.exists()) {
			return;
		}
		Map<String, Map<String, String>> saved;
		try(InputStream stream = new FileInputStream(file)) {
			saved = new Yaml().load(stream);
		}
		for(Map.Entry<String, Map<String, String>> entry : saved.entrySet()) {
			ProtectedRegion region = getRegion(entry.getKey());
			if(region != null) {
				Map<Flag<?>, Object> flags = new HashMap<Flag<?>, Object>();
				for(Flag<?> flag : DefaultFlag.flagsList) {
					flags.put(flag, entry.getValue().get(flag.getName()));
				}
				region.setFlags(flags);
			}
		}
	}
}
