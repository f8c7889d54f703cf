/*
 * Reads the whole file once into groups of key/value pairs, kept in file order, and answers
 * lookups from them.
 */
package com.fendano.core.config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A file of [group] headers followed by key=value lines; lines starting with ; or # are comments.
 */
public class INIFile {
	private List<Group> groups = new ArrayList<Group>();

	public INIFile(File file) throws IOException {
		Group group = null;
		for(String line : Files.readAllLines(file.toPath())) {
			line = line.trim();
			if(line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
				continue;
			}
			if(line.startsWith("[") && line.endsWith("]")) {
				// Two headers with the same name make two groups.
				groups.add(group = new Group(line.substring(1, line.length() - 1).trim()));
			}else if(line.contains("=") && group != null) {
				int eq = line.indexOf('=');
				group.values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
	}

	/**
	 * The groups in the order the file lists them.
	 */
	public List<Group> getGroups() {
		return groups;
	}

	/**
	 * Returns the value from the first group with this name that has the key, so a later group of
	 * the same name can supply keys the earlier one lacks.
	 */
	public String get(String group, String key, String def) {
		for(Group g : groups) {
			if(g.name.equals(group) && g.values.containsKey(key)) {
				return g.values.get(key);
			}
		}
		return def;
	}

	public static class Group {
		private String name;
		private HashMap<String, String> values = new HashMap<String, String>();

		public Group(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
