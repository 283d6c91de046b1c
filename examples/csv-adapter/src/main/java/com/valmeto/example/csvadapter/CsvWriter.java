/*
 * Applies each buffered row to an in-memory copy of the record's file, writes the file back once
 * at the end and returns one result per row.
 */
package com.valmeto.example.csvadapter;

import com.valmeto.cloud.api.adapter.runtime.IWrite;
import com.valmeto.cloud.api.adapter.runtime.exception.WriteException;
import com.valmeto.cloud.api.adapter.runtime.utils.IInputDataBuffer;
import com.valmeto.cloud.api.adapter.runtime.utils.OperationResult;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Inserts, updates, upserts and deletes rows of the record, matching them on the <code>KeyField</code>. */
public class CsvWriter extends CsvOperation implements IWrite {
	CsvWriter(CsvPlugin plugin) {
		super(plugin);
	}

	public List<OperationResult> insert(IInputDataBuffer inputBuffer) throws WriteException {
		return write("insert", inputBuffer);
	}

	public List<OperationResult> update(IInputDataBuffer inputBuffer) throws WriteException {
		return write("update", inputBuffer);
	}

	public List<OperationResult> delete(IInputDataBuffer inputBuffer) throws WriteException {
		return write("delete", inputBuffer);
	}

	public List<OperationResult> upsert(IInputDataBuffer inputBuffer) throws WriteException {
		return write("upsert", inputBuffer);
	}

	private List<OperationResult> write(String operation, IInputDataBuffer inputBuffer) throws WriteException {
		List<OperationResult> results = new ArrayList<OperationResult>();
		if (inputBuffer == null)
			return results;
		int key = 0, written = 0;
		// The column named by KeyField becomes the match column; when no column has that name,
		// column 0 is used.
		for (int f = 0; f < fields.size(); f++)
			if (fields.get(f).getDisplayName().equals(operationAttributes.get(CsvPlugin.KEY_FIELD)))
				key = f;
		try {
			List<String> lines = CsvMetadata.lines(plugin, record);
			while (inputBuffer.hasMoreRows()) {
				Object[] data = inputBuffer.getData();
				StringBuilder row = new StringBuilder();
				for (int f = 0; f < data.length; f++)
					row.append(f > 0 ? "," : "").append(data[f] == null ? "" : data[f]);
				int at = -1;
				// Searches data lines only, starting at 1, and stops at the first line whose key
				// column equals the row's key as text.
				for (int i = 1; i < lines.size() && at < 0; i++)
					if (lines.get(i).split(",", -1)[key].equals(String.valueOf(data[key])))
						at = i;
				// If the row exists, update, upsert and delete succeed and insert fails; if it
				// does not, insert and upsert succeed and update and delete fail. Inserting key 7
				// twice in one buffer fails the second time, because lines already holds the
				// first.
				boolean done = at > 0 ? !operation.equals("insert") : operation.equals("insert") || operation.equals("upsert");
				if (done && operation.equals("delete"))
					lines.remove(at);
				else if (done && at > 0)
					lines.set(at, row.toString());
				else if (done)
					lines.add(row.toString());
				written += done ? 1 : 0;
				// A failed row carries a WriteException saying whether the row existed, and it
				// does not stop the batch.
				results.add(new OperationResult(done, done ? null : new WriteException(operation + " of key " + data[key] + (at > 0 ? ": the row exists" : ": no such row"))));
			}
			// Reached only when every row has been handled; any exception before this leaves the
			// file untouched and becomes a WriteException.
			Files.write(CsvMetadata.file(plugin, record).toPath(), lines, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new WriteException(e);
		}
		plugin.log("WRITE_ROWS", operation, written, results.size(), record.getRecordName());
		return results;
	}
}
