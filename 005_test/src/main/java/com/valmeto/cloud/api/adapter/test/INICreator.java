/*
 * Generates a template INI file for the loaded plugin, named after its UUID and placed under
 * infa_junit/INIFile, for a developer to fill in before the toolkit tests run. The file holds a
 * connection section with one empty "name =" line per registered connection attribute, then the
 * fixed metadata and runtime test sections. main exits with the status that createINIFileWithUUID
 * returns: 0 when the file already exists, 1 after writing it, and 2 when it cannot be opened.
 */
package com.valmeto.cloud.api.adapter.test;

import com.valmeto.cloud.api.adapter.connection.ConnectionAttribute;
import com.valmeto.cloud.api.adapter.plugin.IPlugin;
import com.valmeto.cloud.api.adapter.test.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.List;

/**
 * All adapter developers can create an ini file with the given format and 
 * fill in their properties, and this will be used by the tests of the toolkit.
 * 
 */
public class INICreator {

	/**
	 * Platform line separator used to join the lines of each section text.
	 */
	private static final String nl = System.getProperty("line.separator");

	private static final String CONNECTION_PARAMETERS = "[Connection Parameters]" + nl + "# Add other parameters(username,password,url etc...) required to connect to your system.";

	private static final String METADATA_TEST = "[Metadata Test]" + nl + "# Only if 'RandomSampleSize' is set to 0 then records in 'RecordsToBeTested' will be chosen." + nl + "RandomSampleSize=10" + nl + "RecordsToBeTested = <comma separated record names>" + nl;

	private static final String RUNTIME_TEST = "[Runtime Test]" + nl + "# The Records in 'RecordsToRead' property will be read from the system and written to the directory specified in 'Reader_CSVFilesLocation' as .csv files\n"
			+ "# For testing 'write' from a flat file to your system , say, for the record - 'Account', specify it in the 'RecordsToWrite' property. \n"
			+ "# (More records can be added separated by a comma)\n" + "# Create the following files in folder specified in 'Writer_CSVFilesLocation'\n"
			+ "# *Account_Write.csv for testing insert().\n" + "# *Account_Update.csv for testing update().\n" + "# *Account_Upsert.csv for testing upsert().\n"
			+ "# *Account_Delete.csv for testing delete().\n" + "# If a file is not present, an error will be logged in infa_junit/Junit_Log.log and will continue with the tests." + nl
			+ "RecordsToRead = Opportunity,Contact" + nl + "RecordsToWrite = Account" + nl + "Reader_CSVFilesLocation = <dir_name>" + nl + "Writer_CSVFilesLocation = <dir_name>" + nl;

	public static void main(String[] args) {
		// The exit code tells a calling script whether the file was skipped (0), written (1) or
		// failed (2).
		System.exit(createINIFileWithUUID());
	}

	private static int createINIFileWithUUID() {
		final IPlugin mPlugin = Utils.loadIPluginImpl(IPlugin.class);

		final String nameOfINIFile = mPlugin.getRegistrationInfo().getPluginUUID().toString() + ".ini";

		final File iniFile = new File("infa_junit/INIFile" + File.separator + nameOfINIFile);
		// An existing file is never overwritten, so values a developer has already entered survive
		// later runs.
		if (iniFile.exists()) {
			return 0;
		}

		PrintWriter pw = null;
		try {
			pw = createPrintWriter("infa_junit/INIFile", nameOfINIFile);

			pw.println(CONNECTION_PARAMETERS);
			final List<ConnectionAttribute> attrList = mPlugin.getRegistrationInfo().getConnectionAttributes();
			// Each attribute gets a key with an empty value, for example "username =", which the
			// developer completes by hand.
			for (final ConnectionAttribute attr : attrList) {
				pw.println(attr.getName() + " =");
			}
			pw.println();
			pw.println(METADATA_TEST);
			pw.println(RUNTIME_TEST);
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			// The writer is closed on both the failure and success paths.
			if (pw != null) {
				pw.flush();
				pw.close();
			}
			return 2;
		}

		if (pw != null) {
			pw.flush();
			pw.close();
		}
		return 1;
	}

	private static PrintWriter createPrintWriter(String directory, String nameOfINIFile) throws FileNotFoundException {
		final File dir = new File(directory);
		// mkdir creates only the last directory level and its result is ignored, so if infa_junit
		// is missing the PrintWriter constructor throws FileNotFoundException and the caller
		// returns 2.
		dir.mkdir();
		return (new PrintWriter("infa_junit/INIFile" + File.separator + nameOfINIFile));
	}
}
