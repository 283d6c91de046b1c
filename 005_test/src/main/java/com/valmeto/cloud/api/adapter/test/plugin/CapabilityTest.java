/*
 * Checks that each capability the loaded plugin reports is backed by the matching reader, writer
 * or metadata interface. Class setup loads the plugin once and requires a non-empty capability
 * list. It then connects one connection with settings from the plugin's ini file and fetches
 * metadata over it. All tests share these static fields, and the class teardown disconnects that
 * connection. Each test does nothing when its capability is absent, and any Exception it raises
 * passes only if it is a MetadataReadException.
 */
package com.valmeto.cloud.api.adapter.test.plugin;

import com.valmeto.cloud.api.adapter.common.INIFile;
import com.valmeto.cloud.api.adapter.connection.IConnection;
import com.valmeto.cloud.api.adapter.metadata.Capability;
import com.valmeto.cloud.api.adapter.metadata.IDefineMetadata;
import com.valmeto.cloud.api.adapter.metadata.IExtWrtMetadata;
import com.valmeto.cloud.api.adapter.metadata.IMetadata;
import com.valmeto.cloud.api.adapter.metadata.MetadataReadException;
import com.valmeto.cloud.api.adapter.plugin.IExtWrtPlugin;
import com.valmeto.cloud.api.adapter.plugin.IPlugin;
import com.valmeto.cloud.api.adapter.runtime.IRead;
import com.valmeto.cloud.api.adapter.runtime.IWrite;
import com.valmeto.cloud.api.adapter.runtime.IWrite2;
import com.valmeto.cloud.api.adapter.test.util.Utils;

import java.util.List;

import org.apache.log4j.Logger;
import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CapabilityTest {
	private static IMetadata metadata;
	private static IPlugin mPlugin;
	private static List<Capability> mCapabilities;
	private static IConnection connection;	
	private static Logger log = Logger.getLogger(CapabilityTest.class);

	
	/**
	 * Gets the IPlugin implementation, calls connect() and gets the metadata
	 * connection.
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		mPlugin = Utils.loadIPluginImpl(IPlugin.class);

		// The list is kept for every test's contains() check; an empty or null list fails the
		// whole class here, since a failure in @BeforeClass stops all tests.
		mCapabilities = mPlugin.getCapabilities();
		Assert.assertNotNull("Capabilities cannot be null", mCapabilities);
		Assert.assertTrue("Capabilities cannot be empty", !mCapabilities.isEmpty());
		
		connection = mPlugin.getConnection();
		
		INIFile inifile = Utils.getINIFile(mPlugin.getRegistrationInfo());
		
		// Metadata is requested only after connect() succeeds, so the tests that inspect metadata
		// see a connected plugin.
		MatcherAssert.assertThat("Calling connect() on Connection instance falied", Utils.callConnectOnConectionImpl(connection, inifile), Matchers.is(true));
		metadata = mPlugin.getMetadata(connection);
	}

	/**
	 * Disconnects the connection that the class setup connected.
	 */
	@AfterClass
	public static void tearDownAfterClass() {
		// Null when setup failed before getConnection() returned, so the guard avoids a
		// NullPointerException in teardown.
		if (connection != null) {
			connection.disconnect();
		}
	}

	/**
	 * Tests the getReader() method if the IPlugin contains the capability
	 * SINGLE_OBJECT_READ
	 */

	@Test
	public void testSingleObjectRead() {
		try {
			if (mCapabilities.contains(Capability.SINGLE_OBJECT_READ)){
				IRead mRead = mPlugin.getReader(connection);
				Assert.assertNotNull("Capability SINGLE_OBJECT_READ must return an object Implementing IRead interface", mRead);
			}
		} catch (Exception e) {
			// Assertion failures are Errors, not Exceptions, so they escape this catch; only
			// exceptions thrown by the plugin calls reach this check.
			e.printStackTrace();
			Assert.assertTrue("Excetption shoube be of type MetadataReadException",
					e instanceof MetadataReadException);
		}
	}

	/**
	 * Tests the getWriter() method if the IPlugin contains the capability
	 * SINGLE_OBJECT_WRITE
	 */

	@Test
	public void testSingleObjectWrite() {
		try {
			if (mCapabilities.contains(Capability.SINGLE_OBJECT_WRITE)){
				IWrite mWrite = mPlugin.getWriter(connection);
				Assert.assertNotNull("Capability SINGLE_OBJECT_WRITE must return an object Implementing IWrite interface", mWrite);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Assert.assertTrue("Excetption shoube be of type MetadataReadException",
					e instanceof MetadataReadException);
		}
	}

	/**
	 * Tests the getExtendedWriter() method if the IPlugin contains the capability
	 * EXTENDED_WRITE
	 */

	@Test
	public void testExtendedWrite() {
		try {
			if (mCapabilities.contains(Capability.EXTENDED_WRITE)){
				// Checked before the cast on the next line so a plugin lacking the interface fails
				// with this message rather than a ClassCastException.
				Assert.assertTrue("IPlugin must implement IExtWrtPlugin to support EXTENDED_WRITE capability", mPlugin instanceof IExtWrtPlugin);
				IExtWrtPlugin extWrtPlg = (IExtWrtPlugin)mPlugin;
				IWrite2 mWrite = extWrtPlg.getExtendedWriter(connection);
				Assert.assertNotNull("Capability EXTENDED_WRITE must return an object Implementing IWrite2 interface", mWrite);
				// The capability also needs the metadata side: the metadata fetched in setup must
				// implement the extended write metadata interface.
				Assert.assertTrue("IMetadata must implement IExtWrtMetadata to support EXTENDED_WRITE capability", metadata instanceof IExtWrtMetadata);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Assert.assertTrue("Excetption shoube be of type MetadataReadException",
					e instanceof MetadataReadException);
		}
	}

	/**
	 * Checks that the metadata implements IDefineMetadata if the IPlugin
	 * contains the capability SUPPORTS_CREATE_RECORD
	 */

	@Test
	public void testCreateRecord() {
		try {
			if (mCapabilities.contains(Capability.SUPPORTS_CREATE_RECORD)){
				// Only the metadata type is checked; no record is created.
				boolean testCreateRec = metadata instanceof IDefineMetadata;
				Assert.assertTrue("Metadata must implement IDefineMetadata to support SUPPORTS_CREATE_RECORD capability", testCreateRec);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Assert.assertTrue("Excetption shoube be of type MetadataReadException",
					e instanceof MetadataReadException);
		}
	}

}
