/*
 * Checks the values a plugin's registration info reports: the plugin UUID, short name, type
 * system, connection attributes and the three attribute lists. The plugin and its registration
 * info are loaded once in setUp and held in static fields. Every test reads that same shared
 * instance, and none changes it.
 */
package com.valmeto.cloud.api.adapter.test.metadata;

import com.valmeto.cloud.api.adapter.connection.ConnectionAttribute;
import com.valmeto.cloud.api.adapter.metadata.IRegistrationInfo;
import com.valmeto.cloud.api.adapter.metadata.MetadataReadException;
import com.valmeto.cloud.api.adapter.metadata.RecordAttribute;
import com.valmeto.cloud.api.adapter.plugin.IPlugin;
import com.valmeto.cloud.api.adapter.test.util.Utils;
import com.valmeto.cloud.api.adapter.typesystem.ITypeSystem;

import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class RegistrationInfoTest {

	private static IPlugin mPlugin;
	private static IRegistrationInfo mRegistrationInfo;

	/**
	 * Caught exceptions are logged at info level before their type is checked, so the actual
	 * exception shows in the log even when the test passes.
	 */
	private static Logger log = Logger.getLogger(RegistrationInfoTest.class);

	@BeforeClass
	public static void setUp() throws Exception {
		// Runs once before any test; setUp declares throws Exception, so a failure here propagates
		// and fails the whole class.
		mPlugin = Utils.loadIPluginImpl(IPlugin.class);
		mRegistrationInfo = mPlugin.getRegistrationInfo();
	}

	@Test
	public void testGetPluginUUIDForNull() {

		UUID firstCall = mRegistrationInfo.getPluginUUID();
		Assert.assertNotNull("UUID should not be null", firstCall);
	}

	@Test
	public void testGetPluginUUIDForSecondCall() {

		UUID firstCall = mRegistrationInfo.getPluginUUID();

		Assert.assertNotNull("UUID should not be null", firstCall);

		UUID secondCall = mRegistrationInfo.getPluginUUID();

		// The two UUIDs are compared with equals, not identity, so they must be equal in value but
		// need not be the same object.
		Assert.assertTrue("Same UUID should always be returned as a part of the getPluginUUID call.", firstCall.equals(secondCall));

	}

	@Test
	public void testGetPluginUUIDForSampleAdapterUUID() {

		UUID firstCall = mRegistrationInfo.getPluginUUID();

		Assert.assertNotNull("UUID should not be null", firstCall);

		// The UUID is compared against one fixed literal; any other value passes.
		Assert.assertFalse("Do not use the UUID used by sample adapter", firstCall.equals(UUID.fromString("798f88a7-91ad-4730-8dca-05505182cbe0")));
	}

	@Test
	public void testGetPluginShortNameForNull() {

		String pluginShortName = mRegistrationInfo.getPluginShortName();

		Assert.assertNotNull("Plugin short name should not be null", pluginShortName);

	}

	@Test
	public void testGetPluginShortNameForWhiteSpace() {

		String pluginShortName = mRegistrationInfo.getPluginShortName();

		Assert.assertFalse("Short name should not contain spaces", Utils.containsSpaces(pluginShortName));

	}

	@Test
	public void testGetPluginShortNameForSplChars() {

		String pluginShortName = mRegistrationInfo.getPluginShortName();

		Assert.assertFalse("Short name should not contain special characters", Utils.containsSpecialCharacters(pluginShortName));

	}

	@Test
	public void testGetTypeSystem() {
		ITypeSystem typeSystem = mRegistrationInfo.getTypeSystem();
		
		Assert.assertNotNull("TypeSystem for the Adapter must be defined", typeSystem);
	}

	@Test
	public void testGetConnectionAttrsForNull() {
		List<ConnectionAttribute> connAttribs = mRegistrationInfo.getConnectionAttributes();

		Assert.assertNotNull("Connection Attributes List cannot be null", connAttribs);

	}

	@Test
	public void testGetConnectionAttrsForEmptiness() {

		List<ConnectionAttribute> connAttribs = mRegistrationInfo.getConnectionAttributes();

		// isEmpty() is called directly, so this test reports emptiness only; nullness is checked
		// separately by testGetConnectionAttrsForNull.
		Assert.assertFalse("Connection Attributes List cannot be empty", connAttribs.isEmpty());

	}

	@Test
	public void testGetWriteOperationAttributes() {

		// Either outcome passes: a non-null list, or a thrown MetadataReadException; any other
		// Exception fails. A failed assertNotNull raises an AssertionError, which is not an
		// Exception, so this catch does not swallow it.
		try {
			List<RecordAttribute> writeOpAttributes = mRegistrationInfo.getWriteOperationAttributes();

			Assert.assertNotNull("WriteOperationAttribute list cannot be null", writeOpAttributes);
		} catch (Exception ex) {

			log.info("Got Exception : " + ex);
			Assert.assertTrue("Exception thrown must be of the type MetadataReadException.", ex instanceof MetadataReadException);

		}

	}

	@Test
	public void testGetReadOperationAttributes() {
		try {
			// Same rule as the write-operation test: a non-null list, or a thrown
			// MetadataReadException.
			List<RecordAttribute> readOpAttributes = mRegistrationInfo.getReadOperationAttributes();

			Assert.assertNotNull("readOperationAttribute list cannot be null", readOpAttributes);
		} catch (Exception ex) {

			log.info("Got Exception : " + ex);
			Assert.assertTrue("Exception thrown must be of the type MetadataReadException.", ex instanceof MetadataReadException);

		}

	}

	@Test
	public void testGetRecordAttributes() {
		try {
			// Same rule for record attributes: a non-null list, or a thrown MetadataReadException.
			List<RecordAttribute> recordAttributes = mRegistrationInfo.getRecordAttributes();

			Assert.assertNotNull("readOperationAttribute list cannot be null", recordAttributes);
		} catch (Exception ex) {

			log.info("Got Exception : " + ex);
			Assert.assertTrue("Exception thrown must be of the type MetadataReadException.", ex instanceof MetadataReadException);

		}

	}

}
