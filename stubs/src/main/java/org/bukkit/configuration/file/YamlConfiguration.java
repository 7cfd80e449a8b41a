/*
 * Stand-in for Bukkit's YamlConfiguration (Bukkit is not served here): a configuration read from and written
 * to a YAML file, by SnakeYAML.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends ConfigurationSection {

	/**
	 * Replaces what is in memory with the file's contents.
	 */
	public void load(File file) throws FileNotFoundException, IOException, InvalidConfigurationException {
		Object root;
		try(Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			root = new Yaml().load(reader);
		} catch(YAMLException e) {
			throw new InvalidConfigurationException(e.getMessage());
		}
		if(root != null && !(root instanceof Map)) {
			throw new InvalidConfigurationException("Top level of " + file + " is not a map of keys.");
		}
		values.clear();
		if(root != null) {
			read((Map<?, ?>)root);
		}
	}

	/**
	 * Writes what is in memory to the file as block-style YAML.
	 */
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try(Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(toMap(), writer);
		}
	}
}
