/*
 * Runs the record-listing checks in read context. Before each test it loads the plugin, reads the
 * SINGLE_OBJECT_READ capability into mRunTests, connects with the INI file settings and builds the
 * metadata object; after each test it disconnects.
 */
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

public class ReadMetadataTest extends MetaDataTest {

  @Before
  public void setUpBeforeInstance() throws Exception {
    IPlugin mPlugin = Utils.loadIPluginImpl(IPlugin.class);
    mPlugin.setContext(OperationContext.READ);
    // The connect assertion below runs even when this flag is false and the tests will be skipped.
    mRunTests = mPlugin.getCapabilities().contains(Capability.SINGLE_OBJECT_READ);
    mConnection = mPlugin.getConnection();
    INIFile inifile = Utils.getINIFile(mPlugin.getRegistrationInfo());
    MatcherAssert.assertThat("Calling connect() on Connection instance falied", Utils.callConnectOnConectionImpl(mConnection, inifile), Matchers.is(true));
    metadata = mPlugin.getMetadata(mConnection);
  }

  @After
  public void cleanUpAfterInstance() throws Exception {
    // The null check covers a setup that failed before the connection was assigned.
    if (mConnection != null) {
      mConnection.disconnect();
    }
  }
}
