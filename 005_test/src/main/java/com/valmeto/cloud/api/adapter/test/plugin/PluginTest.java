/*
 * Checks the loaded plugin's basic contract: that it exists, reports version and registration
 * info, and hands out a connection, metadata, a reader and a writer. Class setup records whether
 * EXTENDED_WRITE is declared and, if so, requires the plugin to implement IExtWrtPlugin. The
 * metadata and writer tests branch on that flag. Only the metadata test connects and disconnects;
 * the others use a fresh connection without calling connect().
 */
package com.valmeto.cloud.api.adapter.test.plugin;

import com.valmeto.cloud.api.adapter.connection.ConnectionFailedException;
import com.valmeto.cloud.api.adapter.connection.IConnection;
import com.valmeto.cloud.api.adapter.connection.InsufficientConnectInfoException;
import com.valmeto.cloud.api.adapter.metadata.Capability;
import com.valmeto.cloud.api.adapter.metadata.IExtWrtMetadata;
import com.valmeto.cloud.api.adapter.metadata.IMetadata;
import com.valmeto.cloud.api.adapter.plugin.IExtWrtPlugin;
import com.valmeto.cloud.api.adapter.plugin.IPlugin;
import com.valmeto.cloud.api.adapter.runtime.IRead;
import com.valmeto.cloud.api.adapter.runtime.IWrite;
import com.valmeto.cloud.api.adapter.runtime.IWrite2;
import com.valmeto.cloud.api.adapter.runtime.exception.InitializationException;
import com.valmeto.cloud.api.adapter.test.util.Utils;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class PluginTest {
	private static IPlugin mPlugin;
	/**
	 * Set once in setup; true only when the capability list contains EXTENDED_WRITE.
	 */
	private static boolean isExtendedWrt;

	@BeforeClass
	public static void setUp() throws Exception {
		mPlugin = Utils.loadIPluginImpl(IPlugin.class);
		isExtendedWrt = mPlugin.getCapabilities().contains(Capability.EXTENDED_WRITE);
		if(isExtendedWrt){
			// A failure here stops the whole class, which lets the writer test cast without its
			// own check.
			Assert.assertTrue("IExtWrtPlugin should be implemented when the Adapter has an Extended Write Capability", mPlugin instanceof IExtWrtPlugin);
		}
	}

	@Test
	public void testIPluginForNull() {
		Assert.assertNotNull("Unable to find IPlugin.", mPlugin);
	}

	@Test
	public void testIPluginForVersionInfo() {
		Assert.assertNotNull("Unable to get version.", mPlugin.getVersion());
	}

	@Test
	public void testIPluginForRegistrationInfo() {
		Assert.assertNotNull("Unable to get RegistrationInfo",
				mPlugin.getRegistrationInfo());
	}

	@Test
	public void testIPluginForConnection() {
		IConnection connection = null;
		try {
			connection = mPlugin.getConnection();
		} catch (InitializationException e) {
			// The exception is only printed, leaving connection null so the assertion below
			// reports the failure.
			e.printStackTrace();
		}
		Assert.assertNotNull("Unable to get Connection", connection);
	}

	@Test
	public void testIPluginForMetadata() throws InsufficientConnectInfoException, ConnectionFailedException {
		IConnection connection = null;
		try {
			connection = mPlugin.getConnection();
			boolean isConnected = Utils.callConnectOnConectionImpl(connection, Utils.getINIFile(mPlugin.getRegistrationInfo()));
			MatcherAssert.assertThat("Connect call on IConnection failed ", isConnected, Matchers.is(true));
			IMetadata metadata = mPlugin.getMetadata(connection);
			Assert.assertNotNull("Unable to get Metadata", metadata);
			if(isExtendedWrt){
				Assert.assertTrue("IExtWrtMetadata should be implemented when the Adapter has an Extended Write Capability", metadata instanceof IExtWrtMetadata);
			}
		} catch (InitializationException e) {
			e.printStackTrace();
			// Wrapped so the test fails with the cause while the method keeps its declared
			// exception list.
			throw new RuntimeException(e);
		} finally {
			// Runs on success and failure; connection is null when getConnection() threw.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Test
	public void testIPluginForReader() throws InitializationException {
		IConnection connection = mPlugin.getConnection();
		IRead read = mPlugin.getReader(connection);
		Assert.assertNotNull("Unable to get Reader", read);
	}

	@Test
	public void testIPluginForWriter() throws InitializationException {
		IConnection connection = mPlugin.getConnection();
		// With extended write declared, only the extended writer is requested and getWriter() is
		// not called.
		if (isExtendedWrt) {
			IExtWrtPlugin extPlugin = (IExtWrtPlugin) mPlugin;
			IWrite2 extWriter = extPlugin.getExtendedWriter(connection);
			Assert.assertNotNull("Unable to get Extended Writer", extWriter);
		} else {
			IWrite write = mPlugin.getWriter(connection);
			Assert.assertNotNull("Unable to get Writer", write);
		}
	}
}
