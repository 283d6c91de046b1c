/*
 * Runs the plugin's writer against each record named in the plugin's INI file, once for each write
 * operation, with CSV files as input. data() loads a plugin and reads its INI file and record
 * names into static fields, then yields one RecordInfo per name. JUnit builds one test instance
 * per RecordInfo. Before each test a fresh plugin instance connects with the INI settings and
 * wraps either its extended or its standard writer. After each test the connection is closed. Each
 * operation test fetches field metadata and attributes, configures the wrapper in a fixed order
 * and loads <record>_<Operation>.csv from the writer CSV directory. For extended writers it also
 * sets success and error output buffers before writing.
 */
package com.valmeto.cloud.api.adapter.test.write;

import com.valmeto.cloud.api.adapter.common.INIFile;
import com.valmeto.cloud.api.adapter.connection.ConnectionFailedException;
import com.valmeto.cloud.api.adapter.connection.IConnection;
import com.valmeto.cloud.api.adapter.connection.InsufficientConnectInfoException;
import com.valmeto.cloud.api.adapter.metadata.Capability;
import com.valmeto.cloud.api.adapter.metadata.Field;
import com.valmeto.cloud.api.adapter.metadata.IExtWrtMetadata;
import com.valmeto.cloud.api.adapter.metadata.IMetadata;
import com.valmeto.cloud.api.adapter.metadata.IRegistrationInfo;
import com.valmeto.cloud.api.adapter.metadata.MetadataReadException;
import com.valmeto.cloud.api.adapter.metadata.RecordInfo;
import com.valmeto.cloud.api.adapter.plugin.IExtWrtPlugin;
import com.valmeto.cloud.api.adapter.plugin.IPlugin;
import com.valmeto.cloud.api.adapter.runtime.exception.DataConversionException;
import com.valmeto.cloud.api.adapter.runtime.exception.FatalRuntimeException;
import com.valmeto.cloud.api.adapter.runtime.exception.InitializationException;
import com.valmeto.cloud.api.adapter.runtime.exception.ReadException;
import com.valmeto.cloud.api.adapter.runtime.exception.ReflectiveOperationException;
import com.valmeto.cloud.api.adapter.runtime.exception.WriteException;
import com.valmeto.cloud.api.adapter.runtime.utils.OperationResult;
import com.valmeto.cloud.api.adapter.test.read.OutputDataBufferImpl;
import com.valmeto.cloud.api.adapter.test.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(value = Parameterized.class)
public class WriteTest {

	private RecordInfo recordInfo;
	
	/**
	 * Filled inside data(), so it is set before any instance exists.
	 */
	private static List<String> recordNames;
	
	public WriteTest(
			RecordInfo recordInfo){
		this.recordInfo = recordInfo;
	}
	
	private static Logger log = Logger.getLogger(WriteTest.class);
	
	/**
	 * Rebuilt in setUp for each test around the writer that isExtendedWrt selects.
	 */
	private WriterWrapper<?> writerWrapper;
	
	/**
	 * Opened in setUp and closed in tearDown; the writer built in setUp is bound to it.
	 */
	private IConnection mConnection;

	/**
	 * Loaded once in data(); only testWriteInEquality uses it, and the other tests use
	 * instancePlugin.
	 */
	private static IPlugin mPlugin;
	
	/**
	 * Loaded anew before each test, so tests share no plugin state through it.
	 */
	private IPlugin instancePlugin;
	
	/**
	 * Set in data() and read by setUp to connect, which works because the runner calls data()
	 * before any setUp.
	 */
	private static INIFile iniFile;
	
	/**
	 * Set in setUp from the plugin's capabilities; it picks the writer kind, decides whether
	 * output buffers are set up and whether results are logged.
	 */
	private boolean isExtendedWrt = false;
	
	/**
	 * The plugin's registration info locates its INI file, and the record names to write come from
	 * that file.
	 */
	private static void setUpWriteParameters() throws InsufficientConnectInfoException, ConnectionFailedException, InitializationException {
		mPlugin = Utils.loadIPluginImpl(IPlugin.class);
		IRegistrationInfo regInfo = mPlugin.getRegistrationInfo();
		iniFile = Utils.getINIFile(regInfo);
		recordNames = Utils.getRecordNamesForWriteFromINIFile(iniFile);
	}

	/**
	 * Each row holds one RecordInfo that carries only a record name; names [A, B] give two rows,
	 * so every test runs twice. An empty list means no instance is built and no test runs.
	 */
	@Parameterized.Parameters
	public static Collection<Object[]> data() throws InsufficientConnectInfoException, ConnectionFailedException, InitializationException {
		setUpWriteParameters();
		if (recordNames.size()>0) {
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
	
	@BeforeClass
	public static void setUpBeforeClass(){
		log.info("**********************************READ ME****************************: \nThis WriteTest does not test all writer features ... Use the test for testing whether any exceptions are thrown.\nAll the data MAY NOT get inserted into the SYSTEM ");
	}

	@Before
	public void setUp() throws MetadataReadException,
			InsufficientConnectInfoException, ConnectionFailedException, InitializationException {
			instancePlugin = Utils.loadIPluginImpl(IPlugin.class);
			log.info("Testing for record : " + recordInfo.getRecordName());
			
			// Capabilities are read from the per-test plugin instance, not from the static
			// mPlugin.
			isExtendedWrt = instancePlugin.getCapabilities().contains(Capability.EXTENDED_WRITE);
			
			// Get the IConnectionImpl class instance
			mConnection = instancePlugin.getConnection();

			// If the connect call fails, the assertion stops the test before a writer is built.
			boolean connected = Utils.callConnectOnConectionImpl(mConnection, iniFile);
			MatcherAssert
					.assertThat(
							"Connection call should be successful on the Connection implementation",
							connected, Matchers.is(true));
			
			if(isExtendedWrt) {
				// The raw WriterWrapper constructor takes either writer type; the cast to
				// IExtWrtPlugin is reached only when the plugin reports EXTENDED_WRITE.
				writerWrapper = new WriterWrapper(((IExtWrtPlugin)instancePlugin).getExtendedWriter(mConnection));
			} else {
				writerWrapper = new WriterWrapper(instancePlugin.getWriter(mConnection));
			}
	}

	@After
	public void tearDown() {
		// mConnection is null only if setUp failed before getConnection returned.
		if (mConnection != null) {
			mConnection.disconnect();
		}
	}

	@Test
	public void testInsert() throws ConnectionFailedException, ReflectiveOperationException, 
	ReadException, DataConversionException, FatalRuntimeException, MetadataReadException, InitializationException,
	WriteException {

			log.info("Obtaining Record Attributes");
			Map<String, String> attrNameValMap = Utils.getDesignTimeAttributeValues(instancePlugin, recordInfo);
			log.info("Obtaining Read Operation Attributes");
			// These are the write operation attributes for the record, passed to the wrapper
			// below.
			Map<String, String> writeOpMap = Utils.getWriteOperationAttributeValues(instancePlugin, recordInfo);
			
			// Metadata comes through the connection that a fresh getConnection call returns, not
			// through mConnection.
			IMetadata metadata = instancePlugin.getMetadata(instancePlugin.getConnection());
			// The same field list drives the wrapper's input fields and the CSV column mapping, so
			// the CSV columns must appear in this field order.
			List<Field> fldList = metadata.getFields(recordInfo, false);
			// All setters run before initializeAndValidate, so validation sees the full
			// configuration.
			writerWrapper.setPrimaryRecord(recordInfo);
			writerWrapper.setInputFields(fldList);
			writerWrapper.setRecordAttributes(recordInfo, attrNameValMap);
			writerWrapper.setOperationAttributes(writeOpMap);
			writerWrapper.initializeAndValidate();
			// For a record named Account this gives Account_Write.csv, resolved against the writer
			// CSV directory below.
			String fileName = recordInfo.getRecordName() + "_Write" + ".csv";
			String fieldNames[] = new String[fldList.size()];
			// The joined names are only logged, and they end with a trailing comma.
			String fields = "";
			for(int i = 0; i < fieldNames.length; i++){
				fieldNames[i] = fldList.get(i).getDisplayName();
				fields += fieldNames[i] + ",";
			}
			log.info("List of field Names in record : " + fields);
			fileName = Utils.getCSVDirectoryForWriter() + File.separator + fileName;
			// The constructor reads the whole file now; a missing file throws RuntimeException
			// here, which fails the test before any write.
			InputDataBufferImpl ibuf = new InputDataBufferImpl(fileName, fldList);
			log.info("Inserting data from CSV file: " + fileName);
			
			// Runs before insert so an extended writer has its output buffers; for a standard
			// writer it does nothing.
			this.setupExtendedWrite(metadata);
			
			List<OperationResult> operationResults = writerWrapper.insert(ibuf);
			// Results are logged only for standard writers; extended writers report through the
			// success and error buffers.
			if (!isExtendedWrt) {
				log.info("Showing Operation Results...............");
				// i is the zero-based position of each result in the returned list.
				for(int i=0; i< operationResults.size(); i++)
					log.info("Row Num: "+ i + "\tStatus:" + operationResults.get(i).getValue() +"\tException "+operationResults.get(i).getException());
			}
	}

	@Test
	public void testDelete() throws ConnectionFailedException, ReflectiveOperationException, 
	ReadException, DataConversionException, FatalRuntimeException, MetadataReadException, InitializationException,
	WriteException {

			log.info("Obtaining Record Attributes");
			Map<String, String> attrNameValMap = Utils.getDesignTimeAttributeValues(instancePlugin, recordInfo);
			log.info("Obtaining Read Operation Attributes");
			Map<String, String> writeOpMap = Utils.getWriteOperationAttributeValues(instancePlugin, recordInfo);
			
			IMetadata metadata = instancePlugin.getMetadata(instancePlugin.getConnection());
			List<Field> fldList = metadata.getFields(recordInfo, false);
			writerWrapper.setPrimaryRecord(recordInfo);
			writerWrapper.setInputFields(fldList);
			writerWrapper.setRecordAttributes(recordInfo, attrNameValMap);
			writerWrapper.setOperationAttributes(writeOpMap);
			writerWrapper.initializeAndValidate();
			// Delete reads its own file, e.g. Account_Delete.csv, with the same column layout as
			// the other operations.
			String fileName = recordInfo.getRecordName() + "_Delete" + ".csv";
			String fieldNames[] = new String[fldList.size()];
			String fields = "";
			for(int i = 0; i < fieldNames.length; i++){
				fieldNames[i] = fldList.get(i).getDisplayName();
				fields += fieldNames[i] + ",";
			}
			log.info("List of field Names in record : " + fields);
			fileName = Utils.getCSVDirectoryForWriter() + File.separator + fileName;
			InputDataBufferImpl ibuf = new InputDataBufferImpl(fileName, fldList);
			log.info("Inserting data from CSV file: " + fileName);
			
			this.setupExtendedWrite(metadata);
			
			// Extended output buffers were attached just above, as in testInsert.
			List<OperationResult> operationResults = writerWrapper.delete(ibuf);
			if (!isExtendedWrt) {
				log.info("Showing Operation Results...............");
				for(int i=0; i< operationResults.size(); i++)
					log.info("Row Num: "+ i + "\tStatus:" + operationResults.get(i).getValue() +"\tException "+operationResults.get(i).getException());
			}
	}

	@Test
	public void testUpsert() throws ConnectionFailedException, ReflectiveOperationException, 
	ReadException, DataConversionException, FatalRuntimeException, MetadataReadException, InitializationException,
	WriteException {

			log.info("Obtaining Record Attributes");
			Map<String, String> attrNameValMap = Utils.getDesignTimeAttributeValues(instancePlugin, recordInfo);
			log.info("Obtaining Read Operation Attributes");
			Map<String, String> writeOpMap = Utils.getWriteOperationAttributeValues(instancePlugin, recordInfo);
			
			IMetadata metadata = instancePlugin.getMetadata(instancePlugin.getConnection());
			List<Field> fldList = metadata.getFields(recordInfo, false);
			writerWrapper.setPrimaryRecord(recordInfo);
			writerWrapper.setInputFields(fldList);
			writerWrapper.setRecordAttributes(recordInfo, attrNameValMap);
			writerWrapper.setOperationAttributes(writeOpMap);
			writerWrapper.initializeAndValidate();
			// Upsert input comes from <record>_Upsert.csv in the writer CSV directory.
			String fileName = recordInfo.getRecordName() + "_Upsert" + ".csv";
			String fieldNames[] = new String[fldList.size()];
			String fields = "";
			for(int i = 0; i < fieldNames.length; i++){
				fieldNames[i] = fldList.get(i).getDisplayName();
				fields += fieldNames[i] + ",";
			}
			log.info("List of field Names in record : " + fields);
			fileName = Utils.getCSVDirectoryForWriter() + File.separator + fileName;
			InputDataBufferImpl ibuf = new InputDataBufferImpl(fileName, fldList);
			log.info("Inserting data from CSV file: " + fileName);
			
			this.setupExtendedWrite(metadata);
			
			// The results list is logged in the same way as for insert.
			List<OperationResult> operationResults = writerWrapper.upsert(ibuf);
			if (!isExtendedWrt) {
				log.info("Showing Operation Results...............");
				for(int i=0; i< operationResults.size(); i++)
					log.info("Row Num: "+ i + "\tStatus:" + operationResults.get(i).getValue() +"\tException "+operationResults.get(i).getException());
			}
	}

	@Test
	public void testUpdate() throws ConnectionFailedException, ReflectiveOperationException, 
	ReadException, DataConversionException, FatalRuntimeException, MetadataReadException, InitializationException,
	WriteException {

			log.info("Obtaining Record Attributes");
			Map<String, String> attrNameValMap = Utils.getDesignTimeAttributeValues(instancePlugin, recordInfo);
			log.info("Obtaining Read Operation Attributes");
			Map<String, String> writeOpMap = Utils.getWriteOperationAttributeValues(instancePlugin, recordInfo);
			
			IMetadata metadata = instancePlugin.getMetadata(instancePlugin.getConnection());
			List<Field> fldList = metadata.getFields(recordInfo, false);
			writerWrapper.setPrimaryRecord(recordInfo);
			writerWrapper.setInputFields(fldList);
			writerWrapper.setRecordAttributes(recordInfo, attrNameValMap);
			writerWrapper.setOperationAttributes(writeOpMap);
			writerWrapper.initializeAndValidate();
			// Update input comes from <record>_Update.csv in the writer CSV directory.
			String fileName = recordInfo.getRecordName() + "_Update" + ".csv";
			String fieldNames[] = new String[fldList.size()];
			String fields = "";
			for(int i = 0; i < fieldNames.length; i++){
				fieldNames[i] = fldList.get(i).getDisplayName();
				fields += fieldNames[i] + ",";
			}
			log.info("List of field Names in record : " + fields);
			fileName = Utils.getCSVDirectoryForWriter() + File.separator + fileName;
			InputDataBufferImpl ibuf = new InputDataBufferImpl(fileName, fldList);
			log.info("Inserting data from CSV file: " + fileName);
			
			this.setupExtendedWrite(metadata);
			
			// The results list is logged in the same way as for insert.
			List<OperationResult> operationResults = writerWrapper.update(ibuf);
			if (!isExtendedWrt) {
				log.info("Showing Operation Results...............");
				for(int i=0; i< operationResults.size(); i++)
					log.info("Row Num: "+ i + "\tStatus:" + operationResults.get(i).getValue() +"\tException "+operationResults.get(i).getException());
			}
	}

	@Test
	public void testWriteWithNullInputBuffer() throws ConnectionFailedException, ReflectiveOperationException, 
	WriteException, DataConversionException, FatalRuntimeException {

		// The writer is not configured here beyond setUp; the test passes only if insert with a
		// null buffer throws nothing, and for standard writers the returned list is also read.
		List<OperationResult> operationResults = writerWrapper.insert(null);
		if (!isExtendedWrt) {
			log.info("Showing Operation Results...............");
			for(int i=0; i< operationResults.size(); i++)
				log.info("Row Num: "+ i + "\tStatus:" + operationResults.get(i).getValue() +"\tException "+operationResults.get(i).getException());
		}
	}

	@Test
	public void testWriteInEquality() {
		try{
			if (isExtendedWrt){
				// The writers come from the static mPlugin, while mConnection came from
				// instancePlugin in setUp.
				com.valmeto.cloud.api.adapter.runtime.IWrite2 write1 = ((IExtWrtPlugin)mPlugin).getExtendedWriter(mConnection);
				com.valmeto.cloud.api.adapter.runtime.IWrite2 write2 = ((IExtWrtPlugin)mPlugin).getExtendedWriter(mConnection);
				// This compares references, so two distinct but equal writers pass.
				Assert.assertTrue("Two consequtive calls to getExtendedWriter() should return two different objects.", write1!=write2);
			}else {
				com.valmeto.cloud.api.adapter.runtime.IWrite write1 = mPlugin.getWriter(mConnection);
				com.valmeto.cloud.api.adapter.runtime.IWrite write2 = mPlugin.getWriter(mConnection);
				Assert.assertTrue("Two consequtive calls to getWriter() should return two different objects.", write1!=write2);
			}
		} 
		catch(Exception exp){
			// Throwing InitializationException counts as a pass; any other exception fails the
			// assertion.
			Assert.assertTrue("Exception should be InitializationException", exp instanceof InitializationException);
		}
	}

	private void setupExtendedWrite(IMetadata metadata) throws MetadataReadException {
		// Only extended writers get output buffers; for standard writers the method returns
		// without change.
		if (isExtendedWrt) {
			log.info("Setting up Extended Write.");
			
			// The metadata is cast to IExtWrtMetadata, so a non-extended metadata object would
			// throw ClassCastException here.
			List<Field> outFields = ((IExtWrtMetadata)metadata).getOutputFields(recordInfo, null);
			// Unlike the input path, this name gets no directory prefix, e.g. Account_Success.csv.
			String outFileName = recordInfo.getRecordName() + "_Success" + ".csv";
			OutputDataBufferImpl outputBuffer = new OutputDataBufferImpl(outFileName,outFields);
			String fields = "";
			for(Field aField:outFields){
				fields += aField.getDisplayName() + ",";
			}
			log.info("List of output field Names in record : " + fields);
			writerWrapper.setOutputFields(outFields);
			writerWrapper.setOutputBuffer(outputBuffer);
			
			// Error output uses its own field list and the file <record>_Error.csv, set on the
			// wrapper apart from the success output.
			List<Field> errorOutFields = ((IExtWrtMetadata)metadata).getErrorOutputFields(recordInfo, null);
			String errorOutFileName = recordInfo.getRecordName() + "_Error" + ".csv";
			OutputDataBufferImpl errorOutputBuffer = new OutputDataBufferImpl(errorOutFileName,errorOutFields);
			fields = "";
			for(Field aField:errorOutFields){
				fields += aField.getDisplayName() + ",";
			}
			log.info("List of error output field Names in record : " + fields);
			writerWrapper.setErrorOutputFields(errorOutFields);
			writerWrapper.setErrorOutputBuffer(errorOutputBuffer);
			
		}
	}
}
