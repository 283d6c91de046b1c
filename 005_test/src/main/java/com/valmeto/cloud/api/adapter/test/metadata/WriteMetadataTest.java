package com.valmeto.cloud.api.adapter.test.metadata;

import com.valmeto.cloud.api.adapter.common.INIFile;
import com.valmeto.cloud.api.adapter.common.OperationContext;
import com.valmeto.cloud.api.adapter.metadata.Capability;
import com.valmeto.cloud.api.adapter.plugin.IPlugin;
import com.valmeto.cloud.api.adapter.test.util.Utils;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.After;
import org.junit.Before;

public class WriteMetadataTest extends MetaDataTest {

	/**
	 * Loads the plugin in WRITE context, records whether it supports
	 * SINGLE_OBJECT_WRITE or EXTENDED_WRITE, connects using the {@link INIFile}
	 * and loads the metadata. Fails if the connection cannot be established.
	 */

	@Before
	public void setUpBeforeInstance() throws Exception {

		IPlugin mPlugin = Utils.loadIPluginImpl(IPlugin.class);

		mPlugin.setContext(OperationContext.WRITE);
		
		mRunTests = mPlugin.getCapabilities().contains(Capability.SINGLE_OBJECT_WRITE) || mPlugin.getCapabilities().contains(Capability.EXTENDED_WRITE);

		mConnection = mPlugin.getConnection();

		INIFile inifile = Utils.getINIFile(mPlugin.getRegistrationInfo());
		
		MatcherAssert.assertThat("Calling connect() on Connection instance falied", Utils.callConnectOnConectionImpl(mConnection, inifile), Matchers.is(true));

		metadata = mPlugin.getMetadata(mConnection);
	}

	@After
	public void cleanUpAfterInstance() throws Exception {
		if (mConnection != null) {
			mConnection.disconnect();
		}
	}
}
