package com.valmeto.cloud.api.adapter.common;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads an .ini file made of <code>[Section]</code> headers, <code>key = value</code> lines
 * (spaces around '=' are trimmed, the value may be empty) and <code>#</code> comment lines.
 */
public class INIFile {
	private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	private INIFile(BufferedReader reader) throws IOException {
		Map<String, String> section = null;
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			line = line.trim();
			int eq = line.indexOf('=');
			if (line.startsWith("[") && line.endsWith("]")) {
				String name = line.substring(1, line.length() - 1).trim();
				section = sections.get(name);
				if (section == null) {
					section = new LinkedHashMap<String, String>();
					sections.put(name, section);
				}
			} else if (section != null && !line.startsWith("#") && eq > 0) {
				section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
	}

	/**
	 * Reads the .ini file at the given path.
	 * @param path path of the .ini file
	 * @return the file's properties, or null if the file cannot be read
	 */
	public static INIFile getInstance(String path) {
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			return new INIFile(reader);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * @return the value of the key in the section, or null if there is none
	 */
	public String getStringProperty(String section, String key) {
		Map<String, String> properties = sections.get(section);
		return properties == null ? null : properties.get(key);
	}

	/**
	 * @return the keys of the section in file order, empty if there is no such section
	 */
	public String[] getPropertyNames(String section) {
		Map<String, String> properties = sections.get(section);
		return properties == null ? new String[0] : properties.keySet().toArray(new String[0]);
	}
}
