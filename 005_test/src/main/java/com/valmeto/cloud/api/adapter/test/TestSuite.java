/*
 * Builds the test class list at run time by scanning each directory beside TestSuite.class, one
 * level deep. Every non-abstract class whose file name ends in "Test.class" is loaded from the
 * matching subpackage. ToolKitTestSuite calls suite() when JUnit runs TestSuite.
 */
package com.valmeto.cloud.api.adapter.test;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.runner.RunWith;

@RunWith(ToolKitTestSuite.class)
public class TestSuite {
	public static Class[] suite() {

		final List<Class> testClassList = new ArrayList<Class>();

		try {
			// new File(URI) accepts only file: URIs, so this scan requires the classes to sit in a
			// directory on disk.
			final File parentDirecotry = new File(TestSuite.class.getResource("TestSuite.class").toURI()).getParentFile();
			File[] children = parentDirecotry.listFiles();
			final ArrayList<File> childDirs = new ArrayList<File>();
			final String currentPackage = TestSuite.class.getPackage().getName();
			// key is directory name and value is package
			final Map<String, String> packageMap = new HashMap<String, String>();

			for (final File child : children) {
				if (child.isDirectory()) {
					childDirs.add(child);
					// A directory named "connection" maps to the package
					// com.valmeto.cloud.api.adapter.test.connection.
					packageMap.put(child.getName(), (currentPackage + "." + child.getName()));
				}
			}

			for (String dirName : packageMap.keySet()) {
				File curDir = new File(parentDirecotry + File.separator + dirName);
				final File[] classFiles = curDir.listFiles();
				for (final File file : classFiles) {
					// Files directly in the parent directory and deeper subdirectories are not
					// scanned, so TestSuite itself is never picked up.
					if (file.getName().endsWith("Test.class")) {
						final String fullClassName = packageMap.get(dirName) + "." + file.getName();

						ClassLoader classLoader = ClassLoader.getSystemClassLoader();
						// Strips the suffix, for example "...connection.ConnectionTest.class"
						// becomes "...connection.ConnectionTest".
						Class c = classLoader.loadClass(fullClassName.substring(0, fullClassName.lastIndexOf(".class")));
						System.out.println(c);
						// base classes of the tests (abstract) do not run on their own
						if (!Modifier.isAbstract(c.getModifiers()))
							testClassList.add(c);
					}
				}
			}
		} catch (final ClassNotFoundException | URISyntaxException ex) {
			// Classes loaded before the failure are still returned.
			ex.printStackTrace();
		}
		return (testClassList.toArray(new Class[testClassList.size()]));
	}
}
