/*
 * Compiles the example adapter's sources against the toolkit's classes, packs them into a jar and
 * runs INICreator and then the test suite in child JVMs whose working folder is the temporary
 * folder. Between the runs it fills the placeholders of the generated INI file; afterwards it
 * checks the CSV files read and written, the log, the jar's service entry, and how a reader output
 * path that is a file is reported.
 */
package com.valmeto.cloud.api.adapter.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valmeto.cloud.api.adapter.test.read.ReadTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the connector toolkit the way README.md does, in a fresh working folder, against examples/csv-adapter. */
public class ConnectorToolkitTest {
	private static final String ADAPTER = "examples/csv-adapter", PKG = "com/valmeto/example/csvadapter";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runsINICreatorAndTestSuiteAgainstTheExampleAdapter() throws Exception {
		// The child JVMs get only the toolkit and its libraries on their classpath, so the adapter
		// can be reached only through this jar under infa_junit/Adapter-jars of the working
		// folder.
		File work = tmp.getRoot(), classes = tmp.newFolder("classes"), jar = new File(work, "infa_junit/Adapter-jars/csv-adapter.jar");
		List<String> javac = new ArrayList<String>(Arrays.asList("-cp", path(TestSuite.class), "-d", classes.getPath()));
		for (File source : new File(ADAPTER + "/src/main/java/" + PKG).listFiles())
			javac.add(source.getPath());
		// The compiler returns 0 on success; the null streams send its messages to the standard
		// streams.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])));
		jar.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			for (File c : new File(classes, PKG).listFiles()) {
				// Entry names keep the package path so the classes load under their package from
				// the jar.
				out.putNextEntry(new ZipEntry(PKG + "/" + c.getName()));
				Files.copy(c.toPath(), out);
			}
		}

		copy(new File(path(TestSuite.class)), tmp.newFolder("tool kit")); // the toolkit runs from a classes folder whose path has a space
		// A plain file where the INI folder belongs keeps INICreator from creating it, giving exit
		// 2; once it is deleted the next run is expected to end with exit 1 and leave the INI file
		// behind.
		File notAFolder = new File(work, "infa_junit/INIFile");
		assertTrue(notAFolder.createNewFile());
		assertTrue(java(INICreator.class.getName()).endsWith("\nexit 2")); // it could not write the INI file
		assertTrue(notAFolder.delete());
		assertTrue(java(INICreator.class.getName()).endsWith("\nexit 1"));
		Path ini = work.toPath().resolve("infa_junit/INIFile/3f0c2a52-6a8e-4d1b-9c57-2b8e4f6d1a90.ini");
		String text = new String(Files.readAllBytes(ini), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("[Connection Parameters]") && text.contains("\nFolder =")
				&& text.contains("RecordsToRead = Opportunity,Contact") && text.contains("RecordsToWrite = Account"));
		// The example data is copied so that the write test changes only the copy; the reader
		// output goes to infa_junit/read and the writer location is the example's absolute write
		// folder.
		copy(new File(ADAPTER, "data"), new File(work, "infa_junit/data"));
		Files.write(ini, text.replace("Folder =", "Folder = infa_junit/data")
				.replace("Reader_CSVFilesLocation = <dir_name>", "Reader_CSVFilesLocation = infa_junit/read")
				.replace("Writer_CSVFilesLocation = <dir_name>", "Writer_CSVFilesLocation = " + new File(ADAPTER, "write").getAbsolutePath())
				.getBytes(StandardCharsets.UTF_8));

		// Runs the whole suite in a child JVM; the output must report success with the stated test
		// count and show that WriteTest ran.
		String output = java("org.junit.runner.JUnitCore", TestSuite.class.getName());
		assertTrue(output, output.contains("\nOK (143 tests)") && output.contains("class " + TestSuite.class.getPackage().getName() + ".write.WriteTest"));
		// The read test writes Contact into infa_junit/read as CSV, and the write test's upsert
		// leaves the copied Account file with the rows shown.
		assertEquals(Arrays.asList("Id,Name,Email", "1,Jane Roe,jane@example.com", "2,John Doe,john@example.com"), lines(work, "infa_junit/read/Contact.csv"));
		assertEquals(Arrays.asList("Id:Integer,Name:String,City:String", "2,Borealis AS,Bergen", "3,Cirrus AS,Tromso", "4,Delta,Bodo"),
				lines(work, "infa_junit/data/Account.csv"));
		assertTrue(new String(Files.readAllBytes(new File(work, "infa_junit/Junit_Log.log").toPath()), StandardCharsets.UTF_8)
				.contains("CSV_WRITE Level:INFO Message:upsert: 2 of 2 rows of Account written"));
		// The jar was built with class files only, so this entry can only have come from the runs
		// above.
		try (JarFile adapterJar = new JarFile(jar)) {
			assertNotNull("Utils adds the service entry", adapterJar.getEntry("META-INF/services/com.valmeto.cloud.api.adapter.plugin.IPlugin"));
		}

		// The reader output location becomes the INI file itself, a regular file, so writing
		// records under it must fail with the system's "Not a directory" message and no
		// NullPointerException.
		Files.write(ini, new String(Files.readAllBytes(ini), StandardCharsets.UTF_8).replace("= infa_junit/read", "= " + ini).getBytes(StandardCharsets.UTF_8));
		output = java("org.junit.runner.JUnitCore", ReadTest.class.getName()); // the records read can't be written into a file
		assertTrue(output, output.contains("(Not a directory)") && !output.contains("NullPointerException"));
	}

	/**
	 * Starts the JVM of the running java.home with the copied toolkit, JUnit, Hamcrest and log4j
	 * on the classpath, merges stderr into stdout in a temporary file, waits for the exit and
	 * appends "exit N" so callers can check the code with endsWith.
	 */
	private String java(String... mainAndArgs) throws Exception {
		String cp = new File(tmp.getRoot(), "tool kit") + File.pathSeparator + path(Test.class) + File.pathSeparator + path(org.hamcrest.Matcher.class)
				+ File.pathSeparator + path(org.hamcrest.Matchers.class) + File.pathSeparator + path(org.apache.log4j.Logger.class);
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", cp));
		command.addAll(Arrays.asList(mainAndArgs));
		File log = tmp.newFile();
		int exit = new ProcessBuilder(command).directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(log).start().waitFor();
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) + "\nexit " + exit;
	}

	/**
	 * Gives the jar or folder a class was loaded from; going through toURI decodes escapes such as
	 * %20, so a folder with a space still resolves.
	 */
	private static String path(Class<?> c) throws Exception {
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	private static List<String> lines(File dir, String file) throws Exception {
		return Files.readAllLines(new File(dir, file).toPath(), StandardCharsets.UTF_8);
	}

	/**
	 * Copies a tree recursively; Files.copy throws if a target file already exists, so each target
	 * must start empty.
	 */
	private static void copy(File from, File to) throws Exception {
		to.mkdirs();
		for (File f : from.listFiles())
			if (f.isDirectory())
				copy(f, new File(to, f.getName()));
			else
				Files.copy(f.toPath(), new File(to, f.getName()).toPath());
	}
}
