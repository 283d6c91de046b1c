/*
 * Entry point of the CSV example adapter, and also its registration info and type system. Each
 * request for a connection, metadata, reader or writer creates a new object that holds this
 * plugin. The folder set by CsvConnection.connect and the logger from setLogger are kept here and
 * shared by those objects. The static type table fixes the native types, their order and the Java
 * types each one maps to.
 */
package com.valmeto.example.csvadapter;

import com.valmeto.cloud.api.adapter.common.ELogMsgLevel;
import com.valmeto.cloud.api.adapter.common.ILogger;
import com.valmeto.cloud.api.adapter.common.OperationContext;
import com.valmeto.cloud.api.adapter.connection.ConnectionAttribute;
import com.valmeto.cloud.api.adapter.connection.ConnectionAttributeType;
import com.valmeto.cloud.api.adapter.connection.IConnection;
import com.valmeto.cloud.api.adapter.logging.LoggerMessageHandler;
import com.valmeto.cloud.api.adapter.metadata.Capability;
import com.valmeto.cloud.api.adapter.metadata.FieldAttribute;
import com.valmeto.cloud.api.adapter.metadata.IMetadata;
import com.valmeto.cloud.api.adapter.metadata.IRegistrationInfo;
import com.valmeto.cloud.api.adapter.metadata.RecordAttribute;
import com.valmeto.cloud.api.adapter.metadata.RecordAttributeScope;
import com.valmeto.cloud.api.adapter.metadata.TransformationInfo;
import com.valmeto.cloud.api.adapter.plugin.IPlugin;
import com.valmeto.cloud.api.adapter.plugin.PluginVersion;
import com.valmeto.cloud.api.adapter.runtime.IRead;
import com.valmeto.cloud.api.adapter.runtime.IWrite;
import com.valmeto.cloud.api.adapter.typesystem.DataType;
import com.valmeto.cloud.api.adapter.typesystem.ITypeSystem;
import com.valmeto.cloud.api.adapter.typesystem.JavaDataType;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Map;
import java.util.UUID;

/**
 * Example adapter: each record is a CSV file <code>&lt;Record&gt;.csv</code> in the folder named by the
 * connection attribute <code>Folder</code>. The header names the fields and their native types
 * (<code>Id:Integer,Name:String</code>); the first field is the key the writer matches rows on.
 * The plugin is its own registration info and type system.
 */
public class CsvPlugin implements IPlugin, IRegistrationInfo, ITypeSystem {
	/**
	 * The arguments are the name, id, default precision, default scale and whether a scale
	 * applies.
	 */
	static final DataType STRING = new DataType("String", 1, 255, 0, false);
	static final DataType INTEGER = new DataType("Integer", 2, 10, 0, false);
	static final DataType DECIMAL = new DataType("Decimal", 3, 15, 2, true);
	static final DataType TIMESTAMP = new DataType("Timestamp", 4, 29, 0, false);
	static final DataType BINARY = new DataType("Binary", 5, 255, 0, false);
	/**
	 * Insertion order sets the order of getNativeDataTypes, and the first Java type in each list
	 * is the one CsvMetadata gives to fields. Keys match by identity, so lookups must use these
	 * instances.
	 */
	private static final Map<DataType, List<JavaDataType>> MAPPING = new LinkedHashMap<DataType, List<JavaDataType>>();
	static {
		MAPPING.put(STRING, Arrays.asList(JavaDataType.JAVA_STRING));
		MAPPING.put(INTEGER, Arrays.asList(JavaDataType.JAVA_INTEGER, JavaDataType.JAVA_SHORT, JavaDataType.JAVA_BIGINTEGER));
		MAPPING.put(DECIMAL, Arrays.asList(JavaDataType.JAVA_DOUBLE, JavaDataType.JAVA_FLOAT));
		MAPPING.put(TIMESTAMP, Arrays.asList(JavaDataType.JAVA_TIMESTAMP));
		MAPPING.put(BINARY, Arrays.asList(JavaDataType.JAVA_PRIMITIVE_BYTEARRAY));
	}
	/**
	 * Attribute names shared with the connection, metadata, reader and writer.
	 */
	static final String FOLDER = "Folder", FILE_NAME = "FileName", MAX_ROWS = "MaxRows", KEY_FIELD = "KeyField";

	/** Folder of the last connection of this plugin that connected: the toolkit reads metadata through fresh connections. */
	File folder;
	/**
	 * Null until setLogger runs; until then log() skips messages.
	 */
	LoggerMessageHandler log;

	public PluginVersion getVersion() {
		return new PluginVersion(1, 0, 0);
	}

	public IRegistrationInfo getRegistrationInfo() {
		return this;
	}

	/**
	 * Each call returns a new object bound to this plugin, so all of them read plugin.folder.
	 */
	public IConnection getConnection() {
		return new CsvConnection(this);
	}

	public IMetadata getMetadata(IConnection connection) {
		return new CsvMetadata(this);
	}

	public void setLogger(ILogger logger) {
		// Each message code maps to a pattern that the arguments of the log calls fill in order:
		// the folder; the row count and record; the operation, written count, total and record.
		log = new LoggerMessageHandler(new ListResourceBundle() {
			protected Object[][] getContents() {
				return new Object[][] {{"CONNECT_FOLDER", "Connected to folder %s"}, {"READ_ROWS", "Read %d rows of %s"},
						{"WRITE_ROWS", "%s: %d of %d rows of %s written"}};
			}
		}, logger, "CSV");
	}

	public void setContext(OperationContext context) {
	}

	public IRead getReader(IConnection connection) {
		return new CsvReader(this);
	}

	public IWrite getWriter(IConnection connection) {
		return new CsvWriter(this);
	}

	public List<Capability> getCapabilities() {
		return Arrays.asList(Capability.SINGLE_OBJECT_READ, Capability.SINGLE_OBJECT_WRITE);
	}

	/**
	 * Logs at INFO level, and logs nothing before setLogger has run.
	 */
	void log(String code, Object... args) {
		if (log != null)
			log.logMsg(code, ELogMsgLevel.INFO, args);
	}

	public UUID getPluginUUID() {
		// A constant, so the plugin reports the same id on every call.
		return UUID.fromString("3f0c2a52-6a8e-4d1b-9c57-2b8e4f6d1a90");
	}

	public String getPluginShortName() {
		return "CsvAdapter";
	}

	public String getPluginDescription() {
		return "Reads and writes records kept as CSV files in a folder";
	}

	public String getName() {
		return "CSV Adapter";
	}

	public List<ConnectionAttribute> getConnectionAttributes() {
		// Folder is the only connection attribute; its type flags are ORed together so that
		// letters, digits and symbols are all accepted.
		return Arrays.asList(new ConnectionAttribute(FOLDER, ConnectionAttributeType.ALPHABET_TYPE | ConnectionAttributeType.NUMERIC_TYPE
				| ConnectionAttributeType.SYMBOLS_TYPE, null, null, true, 1));
	}

	public ITypeSystem getTypeSystem() {
		return this;
	}

	public List<RecordAttribute> getRecordAttributes() {
		// FileName is a design-time record attribute answered by
		// CsvMetadata.getRecordAttributeValue.
		return Arrays.asList(attribute(FILE_NAME, RecordAttributeScope.DESIGNTIME, "STRING", null));
	}

	public List<FieldAttribute> getFieldAttributes() {
		return Collections.emptyList();
	}

	public List<RecordAttribute> getReadOperationAttributes() {
		// MaxRows defaults to "0", which CsvReader treats as no limit.
		return Arrays.asList(attribute(MAX_ROWS, RecordAttributeScope.RUNTIME, "NUMBER", "0"));
	}

	public List<RecordAttribute> getWriteOperationAttributes() {
		// KeyField names the column CsvWriter matches rows on; CsvMetadata proposes the first
		// header column.
		return Arrays.asList(attribute(KEY_FIELD, RecordAttributeScope.DESIGNTIME, "STRING", null));
	}

	public List<TransformationInfo> getTransformationOperations() {
		return Collections.emptyList();
	}

	public List<RecordAttribute> getTransformationAttributes(TransformationInfo transInfo) {
		return Collections.emptyList();
	}

	private static RecordAttribute attribute(String name, RecordAttributeScope scope, String datatype, String defaultValue) {
		// setName is called separately because Attribute.setName returns void and cannot be
		// chained.
		RecordAttribute attribute = new RecordAttribute(scope).setDatatype(datatype).setDefaultValue(defaultValue);
		attribute.setName(name);
		return attribute;
	}

	public List<DataType> getNativeDataTypes() {
		// A new list in table order: String, Integer, Decimal, Timestamp, Binary.
		return Arrays.asList(MAPPING.keySet().toArray(new DataType[0]));
	}

	public Map<DataType, List<JavaDataType>> getDatatypeMapping() {
		// Returns the static table itself, so all callers see the same map.
		return MAPPING;
	}
}
