/*
 * Base of CsvReader and CsvWriter, keeping the state the toolkit sets before a run: the primary
 * record, the field list and the operation attributes. Record attributes, child records and the
 * metadata version are accepted and dropped.
 */
package com.valmeto.example.csvadapter;

import com.valmeto.cloud.api.adapter.metadata.Field;
import com.valmeto.cloud.api.adapter.metadata.RecordInfo;
import com.valmeto.cloud.api.adapter.plugin.PluginVersion;
import com.valmeto.cloud.api.adapter.runtime.IDataOperation;
import com.valmeto.cloud.api.adapter.runtime.exception.InitializationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the reader and the writer share: the record, its fields and the operation attributes. */
public abstract class CsvOperation implements IDataOperation {
	protected final CsvPlugin plugin;
	protected RecordInfo record;
	protected List<Field> fields;
	/**
	 * Starts empty so that lookups give null until setOperationAttributes replaces the map.
	 */
	protected Map<String, String> operationAttributes = new HashMap<String, String>();

	CsvOperation(CsvPlugin plugin) {
		this.plugin = plugin;
	}

	/**
	 * Requires setPrimaryRecord and setFieldList to have been called first; the fields are later
	 * used by index against the file's columns.
	 */
	public void initializeAndValidate() throws InitializationException {
		if (record == null || fields == null)
			throw new InitializationException("Primary record and fields must be set");
	}

	public void setMetadataVersion(PluginVersion version) {
	}

	public void setRecordAttributes(RecordInfo recordInfo, Map<String, String> attributes) {
	}

	public void setOperationAttributes(Map<String, String> customAttributes) {
		operationAttributes = customAttributes;
	}

	public void setPrimaryRecord(RecordInfo primaryRecord) {
		record = primaryRecord;
	}

	public void setChildRecords(List<RecordInfo> relatedRecords) {
	}

	public void setFieldList(List<Field> fields) {
		this.fields = fields;
	}
}
