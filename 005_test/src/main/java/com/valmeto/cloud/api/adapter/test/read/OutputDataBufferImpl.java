package com.valmeto.cloud.api.adapter.test.read;

import com.valmeto.cloud.api.adapter.metadata.Field;
import com.valmeto.cloud.api.adapter.runtime.exception.DataConversionException;
import com.valmeto.cloud.api.adapter.runtime.exception.FatalRuntimeException;
import com.valmeto.cloud.api.adapter.runtime.utils.IOutputDataBuffer;
import com.valmeto.cloud.api.adapter.test.util.Utils;
import com.valmeto.cloud.api.adapter.typesystem.JavaDataType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;

/**
 * A sample implementation of {@link IOutputDataBuffer}.
 *         This creates a CSV file containing the data for the request read operation. If the data passed is not as 
 *         expected in terms of {@link JavaDataType}, an assertion fails
 */

public class OutputDataBufferImpl implements IOutputDataBuffer {
	/**
	 * Rows collect in memory; nothing reaches the file until flush.
	 */
	private FileWriter writer;
	private StringBuffer finalString;
	private List<Field> fieldList;
	private static Logger log = Logger.getLogger(OutputDataBufferImpl.class);
	

	public OutputDataBufferImpl(String fileName, List<Field> fldList) {
		this.fieldList = fldList;
		String readerCSVDir = Utils.getCSVDirectoryForReader(); 
		Utils.createCSVDirectory(readerCSVDir);
		fileName = readerCSVDir+File.separator+ fileName;
		try {
			// FileWriter creates or truncates the file here, so an earlier CSV for the same record
			// is emptied even if flush never runs.
			writer = new FileWriter(fileName);
			finalString = new StringBuffer();
			
			if ( fldList != null ) {
				for ( int i=0; i< fldList.size(); i++ ) {
					finalString.append(fldList.get(i).getDisplayName());
					
					if ( i < fldList.size() - 1 ) finalString.append(",");
				}
				
				finalString.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			log.error(e.getLocalizedMessage());
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/* (non-Javadoc)
	 * @see com.valmeto.cloud.api.adapter.runtime.utils.IOutputDataBuffer#setData(java.lang.Object[])
	 */
	public void setData(Object[] data) throws DataConversionException,
			FatalRuntimeException {
		// A null row adds nothing, not even a blank line.
		if (data != null) {
			StringBuffer sb = new StringBuffer();

			// data[i] must line up with fieldList.get(i). A row longer than the field list throws
			// IndexOutOfBoundsException.
			for (int i = 0; i < data.length; i++) {
				if (data[i] != null) {
					// The names must match exactly, so an instance of a subclass of the field's
					// type fails.
					String fieldJDTClassName = fieldList.get(i).getJavaDatatype().getFullClassName();
					String dataClassName = data[i].getClass().getName();
					MatcherAssert
							.assertThat(
									"The data[" + i
											+ "] class and the field[" + i
											+ "] class should match",
											dataClassName, 
											Matchers.is(fieldJDTClassName));
					
					// The string's length must not exceed the field precision; "abcd" needs a
					// precision of at least 4.
					if(JavaDataType.JAVA_STRING.equals(fieldList.get(i).getJavaDatatype())){
						MatcherAssert
						.assertThat(
								"The precision of the field data type should be equal to or greater the string's ("+data[i].toString()+") length ",
										fieldList.get(i).getPrecision(), 
										(Matchers.greaterThanOrEqualTo(data[i].toString().length())));	    	    
					}
					
					// A value such as a"b,c is written as "a""b,c"; other values are written
					// unchanged.
					String value = data[i].toString();
					// quote a value that holds the separator, a quote or a line break, doubling its quotes
					if (value.matches("(?s).*[,\"\r\n].*"))
						value = "\"" + value.replace("\"", "\"\"") + "\"";
					sb.append(value);
				} else {
					// A null is written as a single space so the column count holds: {1, null,
					// "x"} gives "1, ,x".
					sb.append(" ");
				}
				if (i < data.length - 1)
					sb.append(",");
			}

			finalString.append(sb.toString());
			finalString.append("\n");
		}
	}

	/**
	 * Once all the data has been read using the read operation, the flush() method will be called to write the contents in the {@link StringBuffer}.
	 */
	public void flush() {
		try {
			// Writes the whole buffer and closes the writer. A second call writes to a closed
			// writer, and the IOException is only logged.
			writer.write(finalString.toString());
			writer.close();
		} catch (IOException e) {
			log.error(e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
}
