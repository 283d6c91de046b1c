package com.valmeto.cloud.api.adapter.metadata;

import java.util.List;

/**
 * Metadata operations interface.
 * A plug-in providing entire metadata including applications imports the metadata from application.
 * Otherwise destination plug-ins need to implement this interface which makes it possible to 
 * create the target object 
 */
public interface IDefineMetadata {
	/**
	 * This method creates a record with the specified <code>RecordInfo</code> 
	 * and <code>Field</code> objects for the specified <code>FieldInfo</code> object 
	 * @param recordToCreate		the record information object to be created in the application.
	 * @param fields	the list of properties of field information to be created in the application for the record specified
	 * @throws MetadataCreateException	
	 * @return a result of create record operation
	 */
	CreateRecordResult createRecord(RecordInfo recordToCreate, List<Field> fields) throws MetadataCreateException;
}
