package com.valmeto.cloud.api.adapter.metadata;

import java.util.List;

/**
 * Interface to be implemented by reader plug-ins supporting the custom source capability and by writer plug-ins fetching
 * fields of the custom source defined in the parent reader plug-in. This interface is meant for plugins allwing user to run /
 * define query as their metadata. However this interface is also implemented for writers which want to get the metadata of 
 * the custom source query defined by reader plug-in. 
 * 
 * The methods in this interface would be called by IS UI components like edit task and custom source dialog wherever the fields 
 * of custom source are required.  
 */
public interface IFetchCustomSourceMetadata {
	/**
	 * Interface to be implemented by reader and (optionally by) writer plug-ins. The Custom source related methods in this interface 
	 * can be optionally implemented by application plug-ins to allow users to run query as the source or target.
	 * @param query: The query that needs to be run on source or target
	 * @return the list of fields found for the specified query
	 * @throws MetadataReadException
	 */
	public List<Field> getFieldsForCustomSource(String query) throws MetadataReadException;
	
	/**
	 * Interface to be implemented by only reader plug-ins.
	 * Any custom source related methods implemented by writer plug-ins are
	 * ignored. Validates the user defined query before returning the field metadata of 
	 * that query.
	 * @param query: The query that needs to be run on source
	 * @return true if query is valid, else false.
	 */
	public boolean validateQuery(String query);

	/**
	 * Interface to be implemented by only reader plug-ins.
	 * Any custom source related methods implemented by writer plug-ins are
	 * ignored. Returns n rows for all the fields of a query ,
	 * which is returned as a two dimentional string array. 
	 * @param query The query that needs to be run on source
	 * @param maxRows The max number of rows to be returned for a custom source query.
	 * @param fields 	The list of fields for which data is to be returned.
	 * @return The two dimensional array with data values. 
	 * @throws DataPreviewException;	 
	 */
	public String[][] getDataPreviewForQuery(String query, int maxRows, List<FieldInfo> fields)
			throws DataPreviewException;
}
