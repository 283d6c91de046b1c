/*
 * Reads the data lines of the record's file, turns each into an Object array typed by the field
 * list and hands it to the output buffer, bounded by MaxRows. Needs setPrimaryRecord, setFieldList
 * and a successful connect first.
 */
package com.valmeto.example.csvadapter;

import com.valmeto.cloud.api.adapter.metadata.AdvancedFilterInfo;
import com.valmeto.cloud.api.adapter.metadata.FilterInfo;
import com.valmeto.cloud.api.adapter.metadata.RecordInfo;
import com.valmeto.cloud.api.adapter.runtime.IRead;
import com.valmeto.cloud.api.adapter.runtime.exception.DataConversionException;
import com.valmeto.cloud.api.adapter.runtime.exception.FatalRuntimeException;
import com.valmeto.cloud.api.adapter.runtime.exception.ReadException;
import com.valmeto.cloud.api.adapter.runtime.utils.IOutputDataBuffer;

import java.io.IOException;
import java.util.List;

/** Hands the rows of the record to the output buffer, at most <code>MaxRows</code> of them when it is above 0. */
public class CsvReader extends CsvOperation implements IRead {
	CsvReader(CsvPlugin plugin) {
		super(plugin);
	}

	public boolean read(IOutputDataBuffer outputBuffer) throws ReadException, DataConversionException, FatalRuntimeException {
		if (outputBuffer == null)
			throw new ReadException("No output buffer");
		List<String> lines;
		try {
			lines = CsvMetadata.lines(plugin, record);
		} catch (IOException e) {
			throw new ReadException(e);
		}
		String maxRows = operationAttributes.get(CsvPlugin.MAX_ROWS);
		// The header is excluded, so a file of 11 lines has 10 rows; MaxRows "3" lowers that to 3,
		// while "0" or an empty value keeps 10.
		int rows = lines.size() - 1;
		if (maxRows != null && !maxRows.isEmpty() && Integer.parseInt(maxRows) > 0)
			rows = Math.min(rows, Integer.parseInt(maxRows));
		for (int i = 1; i <= rows; i++) {
			String[] values = lines.get(i).split(",", -1);
			// Sized by the field list, so missing trailing values stay null and extra values are
			// dropped.
			Object[] data = new Object[fields.size()];
			for (int f = 0; f < data.length && f < values.length; f++)
				data[f] = convert(values[f], f);
			outputBuffer.setData(data);
		}
		plugin.log("READ_ROWS", rows, record.getRecordName());
		return true;
	}

	private Object convert(String value, int field) throws DataConversionException {
		try {
			// An empty value is null for every type. Only JAVA_INTEGER and JAVA_DOUBLE are parsed,
			// all other types pass through as the raw string, and a bad number becomes a
			// DataConversionException.
			if (value.isEmpty())
				return null;
			switch (fields.get(field).getJavaDatatype()) {
			case JAVA_INTEGER:
				return Integer.valueOf(value);
			case JAVA_DOUBLE:
				return Double.valueOf(value);
			default:
				return value;
			}
		} catch (NumberFormatException e) {
			throw new DataConversionException(e);
		}
	}

	public void setRelatedRecords(List<RecordInfo> relatedRecords) {
	}

	public void setFilters(List<FilterInfo> colFilters) {
	}

	public void setAdvancedFilters(AdvancedFilterInfo advFilter) {
	}
}
