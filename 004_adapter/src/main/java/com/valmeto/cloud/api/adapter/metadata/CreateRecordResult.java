package com.valmeto.cloud.api.adapter.metadata;

import java.util.List;

/**
 * The result of {@link IDefineMetadata#createRecord}: the record created in the application and its fields.
 */
public class CreateRecordResult {
	private RecordInfo record;

	private List<Field> fields;

	public CreateRecordResult(RecordInfo record, List<Field> fields) {
		this.record = record;
		this.fields = fields;
	}

	public RecordInfo getRecord() {
		return record;
	}

	public List<Field> getFields() {
		return fields;
	}
}
