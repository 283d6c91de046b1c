package com.valmeto.cloud.api.adapter.metadata;

import java.util.List;
import java.util.regex.Pattern;

/**
 * @summary  Metadata implementation interface.
 * Interface that implements methods for reading object related information.
 * A record is a single unit of data  and can have multiple columns.
 * This interface also provides Field level information corresponding to each 
 * record.
 
 */
public interface IMetadata {
	
	/**
	 * Fetches all the records present for a user.
	 * @return the list of the records.
	 * @throws MetadataReadException
	 */
	List<RecordInfo> getAllRecords() throws MetadataReadException;
	
	/**
	 * Gets all the records whose names match with the regex provided.
	 * @param recordNameRegex
	 * @return
	 * @throws MetadataReadException
	 */
	List<RecordInfo> filterRecords(Pattern recordNameRegex) throws MetadataReadException;

	/**
	 * Does a preview of up to <code>maxRows</code> rows. The external system should return the actual preview data. 
	 * Additionally, it should send the String representation of the data.
	 * @param record	the record object whose data is previewed 
	 * @param maxRows	the maximum number of rows needs to be displayed
	 * @param fields	the column names which will be displayed
	 * @return data preview in the form of two dimensional string array
	 * @throws DataPreviewException
	 */
	String[][] getDataPreview(RecordInfo record, int maxRows, List<FieldInfo> fields) 
	throws DataPreviewException;
	
	/**
	 * Gets all significant fields present for an object.
	 * @param record	the record for which the field information should be retrieved
	 * @param alwaysIncludeID	the flag whether object ID field information will be included in primary field list
	 * @return the fields of the specified record
	 * @throws MetadataReadException
	 */
	List<Field> getFields(RecordInfo record, boolean alwaysIncludeID) throws MetadataReadException;

	/**
	 * Returns an array of attribute values for all <code>attributes</code> with respect to the <code>object</code> passed as input argument.
	 * @param attributes 	the array of attribute names which will be used to map with attribute values
	 * @param object 	the object for which attribute values are to be returned
	 * @return an array of attribute values for all <code>attributes</code> with respect to the <code>object</code> passed as input argument
	 * @throws MetadataReadException
	 */
	public String[] getRecordAttributeValue( String[] attributes, RecordInfo object)
	throws MetadataReadException;
	
	/**
	 * Parses the filter and serializes filters into application specific form so that read operation can be 
	 * performed using the filter clause. <br/>
	 * 
	 * @param filterConditions	the list of FilterInfo objects.
	 * @param object	the object to which the filter should be applied.
	 * @return the application specific filter clause
	 * @throws FilterSerializationException
	 */
	public String serializeFilterCriteria(List<FilterInfo> filterConditions, RecordInfo object)
		throws FilterSerializationException;
	

	/**
	 * This method returns an array of attribute values for all <code>attributes</code> with respect to the <code>object</code> 
	 * passed as the input argument.	 
	 * This is a plug-in metadata information accessor method for use with read operation 
	 * @param attributes	the array of attribute names which will be used to map with attribute values
	 * @param object		the object for which attribute values are to be returned
	 * @return an array of attribute values for all <code>attributes</code> with respect to the <code>object</code> 
	 * passed as input argument
	 * @throws MetadataReadException
	 */
	public String[] getReadOpDesigntimeAttribValues(String[] attributes, RecordInfo object) 
	throws MetadataReadException;
	
	/**
	 * Returns an array of attribute values for all <code>attributes</code> with respect to the <code>object</code> 
	 * passed as input argument.
	 * This is a plug-in metadata information accessor method for use with write operation
	 * @param attributes 	the array of attribute names which will be used to map with attribute values 
	 * @param object 		the object for which attribute values are to be returned
	 * @return an array of attribute values for all <code>attributes</code> with respect to the <code>object</code> 
	 * passed as input argument
	 * @throws MetadataReadException
	 */
	String[] getWriteOpDesigntimeAttribValues(String[] attributes, RecordInfo object)
	throws MetadataReadException;
}
