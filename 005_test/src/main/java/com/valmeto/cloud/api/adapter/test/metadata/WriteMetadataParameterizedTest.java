package com.valmeto.cloud.api.adapter.test.metadata;

import com.valmeto.cloud.api.adapter.common.INIFile;
import com.valmeto.cloud.api.adapter.common.OperationContext;
import com.valmeto.cloud.api.adapter.connection.ConnectionFailedException;
import com.valmeto.cloud.api.adapter.connection.IConnection;
import com.valmeto.cloud.api.adapter.connection.InsufficientConnectInfoException;
import com.valmeto.cloud.api.adapter.metadata.Capability;
import com.valmeto.cloud.api.adapter.metadata.IMetadata;
import com.valmeto.cloud.api.adapter.metadata.MetadataReadException;
import com.valmeto.cloud.api.adapter.metadata.RecordInfo;
import com.valmeto.cloud.api.adapter.plugin.IPlugin;
import com.valmeto.cloud.api.adapter.runtime.exception.InitializationException;
import com.valmeto.cloud.api.adapter.test.util.Utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class WriteMetadataParameterizedTest extends MetaDataParameterizedTest {

	@Parameterized.Parameters
	public static Collection<Object[]> data() throws InitializationException, MetadataReadException, InsufficientConnectInfoException, ConnectionFailedException {

		List<RecordInfo> recordInfoList = setUpRecordInfoList();

		Object[][] data = new Object[recordInfoList.size()][1];

		for (int i = 0; i < data.length; i++) {
			data[i][0] = recordInfoList.get(i);
		}

		return Arrays.asList(data);
	}

	/**
	 * Sets up self. Inspect inifile to know which records are required to be
	 * validated. Return the same.
	 * 
	 * @throws MetadataReadException
	 * @throws InitializationException
	 * 
	 * @returns List of {@link RecordInfo} instances that has to be validated
	 */
	private static List<RecordInfo> setUpRecordInfoList() throws InitializationException, MetadataReadException, InsufficientConnectInfoException,
			ConnectionFailedException {
		List<RecordInfo> allRecords = null;
		IPlugin plugin = Utils.loadIPluginImpl(IPlugin.class);
		plugin.setContext(OperationContext.WRITE);

		IConnection connection = plugin.getConnection();
		INIFile inifile = Utils.getINIFile(plugin.getRegistrationInfo());
		
		MatcherAssert.assertThat("INIFile could not be loaded",inifile, Matchers.notNullValue());
		
		MatcherAssert.assertThat("Calling connect() on Connection instance falied", Utils.callConnectOnConectionImpl(connection, inifile), Matchers.is(true));

		IMetadata metadata = plugin.getMetadata(connection);

		allRecords = metadata.getAllRecords();
		connection.disconnect();

		return Utils.chooseRecordsToBeTested(allRecords, inifile);
	}

	/**
	 * Loads the plugin in WRITE context, records whether it supports
	 * SINGLE_OBJECT_WRITE or EXTENDED_WRITE, connects using the {@link INIFile}
	 * and loads the metadata. Fails if the {@link INIFile} could not be loaded
	 * or the {@link IConnection} cannot be connected.
	 * 
	 * @throws MetadataReadException
	 * @throws InsufficientConnectInfoException
	 * @throws ConnectionFailedException
	 * @throws InitializationException
	 * 
	 */

	@Before
	public void setUpBeforeTest() throws InitializationException, MetadataReadException, InsufficientConnectInfoException, ConnectionFailedException {

		plugin = Utils.loadIPluginImpl(IPlugin.class);
		
		plugin.setContext(OperationContext.WRITE);

		bRunTests = plugin.getCapabilities().contains(Capability.SINGLE_OBJECT_WRITE) || plugin.getCapabilities().contains(Capability.EXTENDED_WRITE);

		isExtendedWrt = (plugin.getCapabilities().contains(Capability.EXTENDED_WRITE));

		mConnection = plugin.getConnection();

		INIFile inifile = Utils.getINIFile(plugin.getRegistrationInfo());
		
		MatcherAssert.assertThat("INIFile could not be loaded",inifile, Matchers.notNullValue());
		
		MatcherAssert.assertThat("Calling connect() on Connection instance falied", Utils.callConnectOnConectionImpl(mConnection, inifile), Matchers.is(true));

		metadata = plugin.getMetadata(mConnection);

	}

	/**
	 * Disconnects {@link IConnection} object if not null.
	 */
	@After
	public void afterTest() {
		if (mConnection != null) {
			mConnection.disconnect();
		}
	}

	public WriteMetadataParameterizedTest(RecordInfo recInfo) {
		super(recInfo);
	}

}
