/*
 * Writes a file in the layout the INI creator produces and reads it back through
 * INIFile.getInstance, checking section lookup, key order, value trimming and the null results for
 * absent sections and unreadable files.
 */
package com.valmeto.cloud.api.adapter.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class INIFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsINICreatorFormat() throws Exception {
		File file = tmp.newFile("plugin.ini");
		// The lines cover a '#' comment, a key with an empty value, a blank line, a key without
		// spaces around '=' and a value holding a comma and a space.
		Files.write(file.toPath(), Arrays.asList("[Connection Parameters]",
				"# Add other parameters(username,password,url etc...) required to connect to your system.",
				"Username = scott", "Connection URL =", "", "[Metadata Test]", "RandomSampleSize=10",
				"RecordsToBeTested = Account, Contact"), StandardCharsets.UTF_8);

		INIFile ini = INIFile.getInstance(file.getPath());
		// The comment line is not taken as a key because it starts with '#', and keys come back in
		// file order because each section is a LinkedHashMap.
		assertArrayEquals(new String[] {"Username", "Connection URL"}, ini.getPropertyNames("Connection Parameters"));
		assertEquals("scott", ini.getStringProperty("Connection Parameters", "Username"));
		// "Connection URL =" gives an empty string, not null, because the value after '=' is
		// trimmed to nothing.
		assertEquals("", ini.getStringProperty("Connection Parameters", "Connection URL"));
		assertEquals("10", ini.getStringProperty("Metadata Test", "RandomSampleSize"));
		// Only the text around '=' is trimmed, so the comma list stays a single value with its
		// inner space.
		assertEquals("Account, Contact", ini.getStringProperty("Metadata Test", "RecordsToBeTested"));
		// A section that is absent gives null for any key and an empty array of names, never an
		// exception.
		assertNull(ini.getStringProperty("Runtime Test", "RecordsToRead"));
		assertEquals(0, ini.getPropertyNames("Runtime Test").length);
		// A file that cannot be opened makes getInstance return null rather than throw.
		assertNull(INIFile.getInstance(new File(tmp.getRoot(), "missing.ini").getPath()));
	}
}
