/*
 * Checks the plugin's connection lifecycle against the values a developer entered in the plugin's
 * INI file. Before each test, setUp loads the plugin, gets a new connection and opens
 * infa_junit/INIFile/<UUID>.ini, the same path INICreator writes. Two tests pass every property of
 * the connection section as attributes and expect connect, and then disconnect, to return true.
 * Other tests cover invalid attributes, disconnect without connect, and whether getConnection
 * returns distinct objects.
 */
package com.valmeto.cloud.api.adapter.test.connection;

import com.valmeto.cloud.api.adapter.common.INIFile;
import com.valmeto.cloud.api.adapter.connection.ConnectionFailedException;
import com.valmeto.cloud.api.adapter.connection.IConnection;
import com.valmeto.cloud.api.adapter.connection.InsufficientConnectInfoException;
import com.valmeto.cloud.api.adapter.plugin.IPlugin;
import com.valmeto.cloud.api.adapter.runtime.exception.InitializationException;
import com.valmeto.cloud.api.adapter.test.util.Utils;

import java.io.File;
import java.util.HashMap;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ConnectionTest {
	private INIFile iniFile;
	private IConnection connection;
	private IPlugin mPlugin = null;
	/**
	 * Section key for the INI lookups, made by passing the bracketed header through
	 * Utils.trimSqBraces.
	 */
	private static String conParamHeader = Utils.trimSqBraces("[Connection Parameters]");

	@Before
	public void setUp() {
		// load the plugin and its INI file
		mPlugin = Utils.loadIPluginImpl(IPlugin.class);
		try {
			// If this throws, connection stays null and the tests that use it fail with a
			// NullPointerException.
			connection = mPlugin.getConnection();
		} catch (InitializationException e) {
			e.printStackTrace();
		}
		final String nameOfINIFile = mPlugin.getRegistrationInfo().getPluginUUID().toString() + ".ini";

		this.iniFile = INIFile.getInstance("infa_junit/INIFile" + File.separator + nameOfINIFile);
		MatcherAssert.assertThat("Could not load the INIfile", this.iniFile, Matchers.notNullValue());
	}

	// Should call Connection.connect() without throwing any exception
	// if connection attributes are set as is set in the INIfile connection parameters.
	@Test
	public void testConnectWithConnectionAttributesFromINIFile() throws InsufficientConnectInfoException, ConnectionFailedException {
		// Every key in the connection section is copied with its string value into the attribute
		// map, including keys the developer left empty.
		String[] propertyNames = iniFile.getPropertyNames(conParamHeader);
		HashMap<String, String> connAttributes = new HashMap<String, String>();
		for (int i = 0; i < propertyNames.length; i++) {

			Object key = propertyNames[i];
			String value = iniFile.getStringProperty(conParamHeader, propertyNames[i]);
			connAttributes.put(key.toString(), value);
		}
		connection.setConnectionAttributes(connAttributes);
		MatcherAssert.assertThat("Connect call should return true when called after settting connection attributes from INIFile", connection.connect(), Matchers.is(true));
		// The disconnect result is not checked here; testDisconnectAfterValidConnect checks it.
		connection.disconnect();
	}

	// Should return false or throw ConnectionFailedException or InsufficientConnectInfoException
	// if connection attributes are set with invalid values(garbage in the example shown)
	@Test
	public void testConnectWithInvalidConnectionAttributes() {
		try {
			HashMap<String, String> connAttributes = new HashMap<String, String>();
			// A single unknown key stands in for an attribute set the plugin cannot use.
			connAttributes.put("invalid", "invalid");
			connection.setConnectionAttributes(connAttributes);
			// A false return or either of the two exceptions passes; if connect returns true, the
			// AssertionError is an Error, escapes the Exception catch and fails the test.
			MatcherAssert.assertThat("Connect call should return false with invalid connection attributes ", connection.connect(), Matchers.is(false));
		} catch (Exception ex) {
			Assert.assertTrue("Exceptions should be either InsufficientConnectInfoException or ConnectionFailedException, got: " + ex,
					ex instanceof ConnectionFailedException || ex instanceof InsufficientConnectInfoException);
		}
	}
	
	//Should call Connection.disconnect() sucessfully after a valid connect() call.
	@Test
	public void testDisconnectAfterValidConnect() throws InsufficientConnectInfoException, ConnectionFailedException {
		String[] propertyNames = iniFile.getPropertyNames(conParamHeader);
		HashMap<String, String> connAttributes = new HashMap<String, String>();
		for (int i = 0; i < propertyNames.length; i++) {
			Object key = propertyNames[i];
			String value = iniFile.getStringProperty(conParamHeader, propertyNames[i]);
			connAttributes.put(key.toString(), value);
		}
		connection.setConnectionAttributes(connAttributes);
		MatcherAssert.assertThat("Connect call should return true after setting connection attributes from INIFile", connection.connect(), Matchers.is(true));
		MatcherAssert.assertThat("Disconnect call should return true after a successful connect() ", connection.disconnect(), Matchers.is(true));
	}
	
	@Test
	public void testDisconnectWithoutInitialConnect() throws InsufficientConnectInfoException, ConnectionFailedException {
		// Relies on setUp giving each test a new connection on which connect was never called.
		MatcherAssert.assertThat("Disconnect call should return false when called without initial connect() ", connection.disconnect(), Matchers.is(false));
	}
	
	@Test
	public void testConnectionObjectInEquality() throws InsufficientConnectInfoException, ConnectionFailedException {
		try {
		IConnection conn1 = mPlugin.getConnection();
		IConnection conn2 = mPlugin.getConnection();
		// Compares references, so two distinct but equal objects still pass.
		Assert.assertTrue("Two calls to getConnection() should return two different objects", conn1 != conn2);
		} catch(Exception ex) {
			Assert.assertTrue("Exceptions should be either InsufficientConnectInfoException or ConnectionFailedException, got: " + ex,
			ex instanceof ConnectionFailedException || ex instanceof InsufficientConnectInfoException);
		}
	}
}
