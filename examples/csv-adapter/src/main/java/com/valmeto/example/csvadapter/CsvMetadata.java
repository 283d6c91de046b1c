/*
 * Lists the folder's CSV files as records and derives their fields from each file's header line.
 * file() and lines() map a record to its path and contents, and the reader and writer reuse them.
 * Every method goes through plugin.folder, so connect must have run first. Read failures are
 * wrapped in the interface's checked exceptions.
 */
package com.valmeto.example.csvadapter;

import com.valmeto.cloud.api.adapter.metadata.DataPreviewException;
import com.valmeto.cloud.api.adapter.metadata.Field;
import com.valmeto.cloud.api.adapter.metadata.FieldInfo;
import com.valmeto.cloud.api.adapter.metadata.FilterInfo;
import com.valmeto.cloud.api.adapter.metadata.IMetadata;
import com.valmeto.cloud.api.adapter.metadata.MetadataReadException;
import com.valmeto.cloud.api.adapter.metadata.RecordInfo;
import com.valmeto.cloud.api.adapter.typesystem.DataType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Records are the <code>*.csv</code> files of the folder; fields and their types come from the header. */
public class CsvMetadata implements IMetadata {
	private final CsvPlugin plugin;

	CsvMetadata(CsvPlugin plugin) {
		this.plugin = plugin;
	}

	static File file(CsvPlugin plugin, RecordInfo record) {
		return new File(plugin.folder, record.getRecordName() + ".csv");
	}

	static List<String> lines(CsvPlugin plugin, RecordInfo record) throws IOException {
		// Copied into an ArrayList so that the writer can add, replace and remove lines in the
		// result.
		return new ArrayList<String>(Files.readAllLines(file(plugin, record).toPath(), StandardCharsets.UTF_8));
	}

	public List<RecordInfo> getAllRecords() throws MetadataReadException {
		return filterRecords(Pattern.compile(".*"));
	}

	public List<RecordInfo> filterRecords(Pattern recordNameRegex) throws MetadataReadException {
		// listFiles gives null when no folder is set or it cannot be listed, and that case is
		// reported as not connected.
		File[] files = plugin.folder == null ? null : plugin.folder.listFiles();
		if (files == null)
			throw new MetadataReadException("Not connected to a folder");
		List<RecordInfo> records = new ArrayList<RecordInfo>();
		for (File file : files) {
			String name = file.getName().replaceFirst("\\.csv$", "");
			// The regex must match the whole name without its extension: "orders.csv" yields
			// record "orders"; names not ending in ".csv" are skipped.
			if (file.getName().endsWith(".csv") && recordNameRegex.matcher(name).matches()) {
				RecordInfo record = new RecordInfo();
				record.setRecordName(name);
				records.add(record);
			}
		}
		return records;
	}

	public String[][] getDataPreview(RecordInfo record, int maxRows, List<FieldInfo> fields) throws DataPreviewException {
		try {
			List<String> lines = lines(plugin, record);
			// Fills the caller's list with the field infos as a second result.
			for (Field field : getFields(record, true))
				fields.add(field.getFieldInfo());
			String[][] rows = new String[Math.max(0, Math.min(maxRows, lines.size() - 1))][];
			for (int i = 0; i < rows.length; i++)
				rows[i] = lines.get(i + 1).split(",", -1);
			return rows;
		} catch (Exception e) {
			throw new DataPreviewException(e);
		}
	}

	public List<Field> getFields(RecordInfo record, boolean alwaysIncludeID) throws MetadataReadException {
		try {
			List<Field> fields = new ArrayList<Field>();
			// Header columns are "name:type"; a column without ":" fails on index 1 and surfaces
			// as a MetadataReadException.
			for (String column : lines(plugin, record).get(0).split(",")) {
				String[] nameAndType = column.split(":");
				Field field = new Field();
				field.setDisplayName(nameAndType[0]);
				field.setContainingRecord(record);
				// Only the first column becomes the key, which the writer and the KeyField default
				// rely on.
				field.setKey(fields.isEmpty());
				for (DataType type : plugin.getNativeDataTypes()) {
					// Matched by exact type name, so an unknown name leaves the field without a
					// datatype. The Java type is the first one in the mapping, e.g. Integer gives
					// JAVA_INTEGER, and Decimal gets precision 15 and scale 2.
					if (type.getName().equals(nameAndType[1])) {
						field.setDatatype(type);
						field.setJavaDatatype(plugin.getDatatypeMapping().get(type).get(0));
						field.setPrecision(type.getDefaultPrecision());
						field.setScale(type.getDefaultScale());
					}
				}
				fields.add(field);
			}
			return fields;
		} catch (Exception e) {
			throw new MetadataReadException(e);
		}
	}

	public String[] getRecordAttributeValue(String[] attributes, RecordInfo record) throws MetadataReadException {
		String[] values = new String[attributes.length];
		for (int i = 0; i < attributes.length; i++)
			if (CsvPlugin.FILE_NAME.equals(attributes[i]))
				values[i] = file(plugin, record).getName();
		return values;
	}

	public String serializeFilterCriteria(List<FilterInfo> filterConditions, RecordInfo record) {
		return "";
	}

	public String[] getReadOpDesigntimeAttribValues(String[] attributes, RecordInfo record) {
		return new String[attributes.length];
	}

	public String[] getWriteOpDesigntimeAttribValues(String[] attributes, RecordInfo record) throws MetadataReadException {
		String[] values = new String[attributes.length];
		for (int i = 0; i < attributes.length; i++)
			if (CsvPlugin.KEY_FIELD.equals(attributes[i]))
				values[i] = getFields(record, true).get(0).getDisplayName();
		return values;
	}
}
