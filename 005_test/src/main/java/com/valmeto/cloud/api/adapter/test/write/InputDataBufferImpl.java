/*
 * Reads a CSV file into memory when constructed and skips its first line. It then hands out one
 * row at a time as an array of typed values, matched by position to a list of fields. getData
 * advances a shared row cursor, splits the row at commas outside double quotes, trims quotes from
 * each cell and converts the cell by its field's Java data type. hasMoreRows compares that cursor
 * to the last row index, so callers check it before each getData.
 */
package com.valmeto.cloud.api.adapter.test.write;

import com.valmeto.cloud.api.adapter.metadata.Field;
import com.valmeto.cloud.api.adapter.runtime.utils.IInputDataBuffer;
import com.valmeto.cloud.api.adapter.typesystem.JavaDataType;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class InputDataBufferImpl implements IInputDataBuffer{
	private List<String> rowList;
	/**
	 * -1 means no row has been handed out yet; the first getData moves it to 0, the first data
	 * line.
	 */
	private int curRowIndex = -1;
	private List<Field>fieldList;;
	private static Logger log = Logger.getLogger(InputDataBufferImpl.class);
	public InputDataBufferImpl(String fileName, List<Field>fldList){
		rowList = new ArrayList<String>();
		this.fieldList = fldList;
		BufferedReader csvFile = null;;
		try {
			csvFile = new BufferedReader(new FileReader(fileName));
			// ignore header row
			String line = csvFile.readLine();
			// The readLine just before this loop consumes the header row, so only data lines are
			// stored; a file with only a header leaves rowList empty.
			while((line = csvFile.readLine()) != null){
				this.rowList.add(line);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			log.error(e.getLocalizedMessage());
			throw new RuntimeException(e.getMessage(), e);
		} catch (IOException e) {
			e.printStackTrace();
			log.error(e.getLocalizedMessage());
			throw new RuntimeException(e.getMessage(), e);
		}finally{ 
			try{
				csvFile.close();
			}
			catch(Exception exp){
				exp.printStackTrace();
			log.error(exp.getLocalizedMessage());
			}
		}
	}

	private Object getObjectFromString(String val, Field fld){
		JavaDataType jdt = fld.getJavaDatatype();
		log.info("Value - \""+val + "\"-Field - " + fld.getDisplayName());
		  // A null or empty cell yields null before any type check, so no parse is attempted; for
		  // the row ",5" the first field gets null.
		  if(val == null || val.isEmpty())
			  return null;
		if(jdt == JavaDataType.JAVA_BIGDECIMAL){
			return null;
		}
		else if(jdt == JavaDataType.JAVA_BIGINTEGER){
			// Parsing through BigDecimal accepts decimal text and drops the fraction, so "12.7"
			// becomes 12 instead of failing.
			return new BigDecimal(val).toBigInteger();
		}
		else if(jdt == JavaDataType.JAVA_BOOLEAN){
			return Boolean.valueOf(val);
		}
		else if(jdt == JavaDataType.JAVA_BYTES){
			// getBytes uses the platform default charset, so non-ASCII text can give different
			// bytes on different machines.
			byte[] bytes = val.getBytes();
			Byte[] boxed = new Byte[bytes.length];
			for (int i = 0; i < bytes.length; i++)
				boxed[i] = bytes[i];
			return boxed;
		}
		else if(jdt == JavaDataType.JAVA_PRIMITIVE_BYTEARRAY){
			return val.getBytes();
		}
		else if(jdt == JavaDataType.JAVA_DOUBLE){
			return Double.valueOf(val);
		}
		else if(jdt == JavaDataType.JAVA_FLOAT){
			return Float.valueOf(val);
		}
		else if(jdt == JavaDataType.JAVA_INTEGER){
			return Integer.valueOf(val);
		}
		else if(jdt == JavaDataType.JAVA_LONG){
			return Long.valueOf(val);
		}
		else if(jdt == JavaDataType.JAVA_SHORT){
			return Short.valueOf(val);
		}
		else if(jdt == JavaDataType.JAVA_STRING){
			return val;
		}
		else if(jdt == JavaDataType.JAVA_TIMESTAMP){
			return null;
		}
		return null;
	}
	@Override
	public Object[] getData() throws Exception {
		this.curRowIndex += 1;
		// No bounds check is made here; a call after the last row makes List.get throw
		// IndexOutOfBoundsException.
		String row = rowList.get( curRowIndex );
		// split at the commas outside quoted values
		String data[] = row.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
		Object[] obArr = new Object[fieldList.size()];
		// The loop runs over cells, not fields: a row with fewer cells leaves trailing slots null,
		// and one with more cells than fields makes fieldList.get throw.
		for (int i = 0; i< data.length; i++) {
			// replaceFirst drops the first quote wherever it is, and "\"$" drops one quote at the
			// end, so the cell "b,c" becomes b,c.
			obArr[i] = getObjectFromString(data[i].replaceFirst("\"", "").replaceAll("\"$", ""), fieldList.get(i));
		}
		return obArr;
	}

	@Override
	public int getRowCount() {
		if(rowList!= null)
			return this.rowList.size();
		return 0;
	}

	@Override
	public boolean hasMoreRows() {
		// With 3 rows this is true while curRowIndex is -1, 0 or 1, which allows exactly three
		// getData calls.
		return this.curRowIndex < (rowList.size() -1 );
	}

}
