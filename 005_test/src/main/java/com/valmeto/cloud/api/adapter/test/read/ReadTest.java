/*
 * Reads each record named for reading in the plugin's ini file and writes its rows to a CSV file
 * through OutputDataBufferImpl. The Parameterized runner calls data() first, which loads the
 * plugin, the ini file and the record names into static fields. JUnit then builds one instance per
 * record and per test method. Before each test a connected reader is created from the stored ini
 * settings; after it, any buffer is flushed and the connection disconnected. The record and read
 * operation attributes come from Utils and are set on the reader before read() runs.
 */
package com.valmeto.cloud.api.adapter.test.read;

import com.valmeto.cloud.api.adapter.common.INIFile;
import com.valmeto.cloud.api.adapter.connection.ConnectionFailedException;
import com.valmeto.cloud.api.adapter.connection.IConnection;
import com.valmeto.cloud.api.adapter.connection.InsufficientConnectInfoException;
import com.valmeto.cloud.api.adapter.metadata.Field;
import com.valmeto.cloud.api.adapter.metadata.IRegistrationInfo;
import com.valmeto.cloud.api.adapter.metadata.MetadataReadException;
import com.valmeto.cloud.api.adapter.metadata.RecordInfo;
import com.valmeto.cloud.api.adapter.plugin.IPlugin;
import com.valmeto.cloud.api.adapter.runtime.IRead;
import com.valmeto.cloud.api.adapter.runtime.exception.DataConversionException;
import com.valmeto.cloud.api.adapter.runtime.exception.FatalRuntimeException;
import com.valmeto.cloud.api.adapter.runtime.exception.InitializationException;
import com.valmeto.cloud.api.adapter.runtime.exception.ReadException;
import com.valmeto.cloud.api.adapter.test.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * Runs the read tests once for each record named for reading in the ini file.
 * The data read for a record is written to a CSV file.
 */
@RunWith(value = Parameterized.class)
public class ReadTest {

	private RecordInfo recordInfo;
	private OutputDataBufferImpl outputBuf;;
	/**
	 * Filled by data(); its order gives the order of the test rows.
	 */
	private static List<String> recordNames;
	private static Logger log = Logger.getLogger(ReadTest.class);
	private IRead readImpl;
	private IConnection mConnection;
	private static IPlugin mPlugin;
	/**
	 * Set only in data() and read by setUp(), so data() must run before any instance is set up,
	 * which the Parameterized runner ensures.
	 */
	private static INIFile iniFile;

	private static void setUpReadParameters() throws InsufficientConnectInfoException, ConnectionFailedException, InitializationException {
		
		mPlugin = Utils.loadIPluginImpl(IPlugin.class);
		IRegistrationInfo regInfo = mPlugin.getRegistrationInfo();
		iniFile = Utils.getINIFile(regInfo);
		recordNames = Utils.getRecordNamesForReadFromINIFile(iniFile);
	}
	
	/**
	 * Receives the single element of one row built in data().
	 */
	public ReadTest(RecordInfo recordInfo) {
		super();
		this.recordInfo = recordInfo;
	}

	
	@Parameterized.Parameters
	public static Collection<Object[]> data() throws InsufficientConnectInfoException, ConnectionFailedException, InitializationException {
		setUpReadParameters();
		
		// With no record names an empty collection is returned and the runner creates no test
		// instances, so nothing is read. For example, names A and B give two rows, each a
		// RecordInfo holding only its name.
		if (recordNames.size() > 0) {
			Object[][] data = new Object[recordNames.size()][1];
			for (int i = 0; i < data.length; i++) {
				RecordInfo recordInfo = new RecordInfo();
				recordInfo.setRecordName(recordNames.get(i));				
				data[i][0] = recordInfo;
			}
			return Arrays.asList(data);
		} else {
			return new ArrayList<Object[]>();
		}
	}

	@Before
	public void setUp() throws MetadataReadException, InsufficientConnectInfoException, ConnectionFailedException, InitializationException {
		// The plugin is loaded again for each test, replacing the static instance set by data().
		mPlugin = Utils.loadIPluginImpl(IPlugin.class);
		log.info("Testing for record : " + this.recordInfo.getRecordName());
		mConnection = mPlugin.getConnection();
		// Reuses the ini file loaded in data() rather than reading it again.
		boolean connected = Utils.callConnectOnConectionImpl(mConnection, ReadTest.iniFile);
		MatcherAssert.assertThat("Connection call should be successful on the Connection implementation", connected, Matchers.is(true));
		readImpl = mPlugin.getReader(mConnection);
	}

	@Test
	public void testRead() throws ConnectionFailedException,
			com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException, ReadException,
			DataConversionException, FatalRuntimeException,
			MetadataReadException, InitializationException, InsufficientConnectInfoException {
		Map<String, String> attrNameValMap;
		
		log.info("Obtaining Record Attributes");
		attrNameValMap = Utils.getDesignTimeAttributeValues(mPlugin, recordInfo);
		
		log.info("Obtaining Read Operation Attributes");
		Map<String, String> readOpMap = Utils.getReadOperationAttributeValues(mPlugin, recordInfo);
		//Setting primary record for runtime
    	List<Field> fldList = mPlugin.getMetadata(mPlugin.getConnection()).getFields(recordInfo, false);
    	// The primary record, field list and both attribute maps are all set before read() is
    	// called.
    	this.readImpl.setPrimaryRecord(recordInfo);
    	this.readImpl.setFieldList(fldList);
		this.readImpl.setRecordAttributes(recordInfo, attrNameValMap);
		this.readImpl.setOperationAttributes(readOpMap);
		//Get the field list for storage in CSV file
		
		String fileName = this.recordInfo.getRecordName() + ".csv";
		String[] fieldNames = new String[fldList.size()];
		String fields = "";
		// Builds a header only for the log; with fields A and B it reads "A,B," including the
		// trailing comma. The CSV header itself is written by the buffer's constructor from the
		// same field list.
		for ( int i=0; i < fieldNames.length; i++ ) {
			fieldNames[i] = fldList.get(i).getDisplayName();	
			fields = fields + fieldNames[i] + ",";
		}
		
		log.info("Header in the CSV file will be:"+fields);
		
		
		log.info("Creating CSV File :"+fileName);
		// Kept in a field so tearDown() can flush it after read() returns or throws.
		outputBuf = new OutputDataBufferImpl(fileName, fldList);
		log.info("Successfully created CSV File :"+fileName);
		
		log.info("Calling IRead.read() ......");
		this.readImpl.read(outputBuf);
	}

	
	@Test
	public void testReadWithNullOutputBuffer() {
		try {
			// This also keeps tearDown() from flushing, since the buffer stays null.
			this.outputBuf = null;
			log.info("Calling IRead.read() with null Outbut Buffer");
			this.readImpl.read(this.outputBuf);
		} catch (Exception ex) {
			boolean isValidException;
			// The test passes if read() returns normally or throws one of these types; any other
			// exception fails the assertion.
			isValidException = ex instanceof ConnectionFailedException
					|| ex instanceof com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException
					|| ex instanceof ReadException
					|| ex instanceof DataConversionException
					|| ex instanceof FatalRuntimeException;
			MatcherAssert.assertThat("Exception should be one of the type ConnectionFailedException, ReflectiveOperationException, ReadException, DataConversionException, FatalRuntimeException bug got: "+ex, isValidException, Matchers.is(true));
		}
	}
	@Test
   public void testReadInEquality(){
    	try{
    		IRead read1 = mPlugin.getReader(mConnection);
    		IRead read2 = mPlugin.getReader(mConnection);
    		// Compares references, so two distinct readers pass even if they are equal by
    		// equals().
    		Assert.assertTrue("Two consequetive calls to getReader() should return different objects", read1 != read2);
    	}catch(Exception exp){
    		// An exception thrown by getReader() passes only if it is an InitializationException;
    		// an assertion failure is an Error and is not caught here.
    		Assert.assertTrue("Exception should be InitializationException", exp instanceof InitializationException);
    	}
    	
    }
	
	@After
	public void tearDown() {
		log.info("Finished IRead.read() ..........");
		// Only testRead sets the buffer; JUnit builds a new instance per test method, so the other
		// tests leave it null and nothing is written. The flush writes the collected header and
		// rows to the CSV file and closes it.
		if (outputBuf != null) {
			log.info("Flushing outputbuffer..................");
			outputBuf.flush();
		}
		if (mConnection != null) {
			mConnection.disconnect();
		}
	}
}
