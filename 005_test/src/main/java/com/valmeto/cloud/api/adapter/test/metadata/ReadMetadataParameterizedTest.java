/*
 * Runs the shared metadata checks once for each record, in read context, under JUnit's
 * Parameterized runner. The record list is built once in data(), using its own plugin and
 * connection that are closed before the tests start. Each test then gets a plugin, connection and
 * metadata object from setUpBeforeTest, and afterTest disconnects. Capability flags read from the
 * plugin decide which inherited tests run.
 */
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

@RunWith(value = Parameterized.class)
public class ReadMetadataParameterizedTest extends MetaDataParameterizedTest {


  /**
   * Connects with settings from the plugin's INI file, reads every record, disconnects, and lets
   * Utils pick the subset to test using the same INI file.
   */
  private static List<RecordInfo> setUpRecordInfoList() throws InitializationException, MetadataReadException, InsufficientConnectInfoException, ConnectionFailedException {
    IPlugin plugin = Utils.loadIPluginImpl(IPlugin.class);
    // The context is set before getConnection and getMetadata are called.
    plugin.setContext(OperationContext.READ);
    IConnection connection = plugin.getConnection();
    INIFile inifile = Utils.getINIFile(plugin.getRegistrationInfo());
    MatcherAssert.assertThat("INIFile could not be loaded", inifile, Matchers.notNullValue());
    MatcherAssert.assertThat("Calling connect() on Connection instance falied", Utils.callConnectOnConectionImpl(connection, inifile), Matchers.is(true));
    IMetadata metadata = plugin.getMetadata(connection);
    List<RecordInfo> allRecords = metadata.getAllRecords();
    // The connection is closed before chooseRecordsToBeTested runs, so the selection works only on
    // records already read.
    connection.disconnect();
    return Utils.chooseRecordsToBeTested(allRecords, inifile);
  }

  @Parameterized.Parameters
  public static Collection<Object[]> data() throws InitializationException, MetadataReadException, InsufficientConnectInfoException, ConnectionFailedException {
    List<RecordInfo> recordInfoList =  setUpRecordInfoList();
    // One row per record with a single column, matching the one-argument constructor; three
    // records give a 3x1 array and three runs of every test, and an empty list gives no test
    // instances.
    Object[][] data = new Object[recordInfoList.size()][1];
    for(int i=0; i<data.length; i++)
    {
      data[i][0] = recordInfoList.get(i);
    }
    return Arrays.asList(data);
  }

  @Before
  public void setUpBeforeTest() throws InitializationException, MetadataReadException, InsufficientConnectInfoException, ConnectionFailedException {
    // Runs before every test for every record, so each test works with the plugin, connection and
    // metadata set up here.
    plugin = Utils.loadIPluginImpl(IPlugin.class);
    plugin.setContext(OperationContext.READ);
    // SINGLE_OBJECT_READ gates every inherited test except the annotation check; the other two
    // flags also gate the extended-write and relationship tests.
    bRunTests = plugin.getCapabilities().contains(Capability.SINGLE_OBJECT_READ);
    isExtendedWrt = plugin.getCapabilities().contains(Capability.EXTENDED_WRITE);
    isMultiObjectReadWithPredefinedRelationship = plugin.getCapabilities().contains(Capability.MULTI_OBJECT_READ_WITH_PREDEFINED_RELATIONSHIP);
    mConnection = plugin.getConnection();
    INIFile inifile = Utils.getINIFile(plugin.getRegistrationInfo());
    MatcherAssert.assertThat("INIFile could not be loaded", inifile, Matchers.notNullValue());
    MatcherAssert.assertThat("Calling connect() on Connection instance falied", Utils.callConnectOnConectionImpl(mConnection, inifile), Matchers.is(true));
    metadata = plugin.getMetadata(mConnection);
  }

  @After
  public void afterTest() {
    // The null check covers a setup that failed before the connection was obtained.
    if (mConnection != null) {
      mConnection.disconnect();
    }
  }

  public ReadMetadataParameterizedTest(RecordInfo recInfo) {
    super(recInfo);
  }
}
