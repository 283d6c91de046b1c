package com.valmeto.cloud.api.adapter.metadata;

import java.util.List;

/**
 * Implements methods for validating the fields, respective relationship and 
 * filter condition set for a record before executing the corresponding read operation.
 */
public interface IValidateRead {
	
	/**
	 * Interface is implemented by plug-ins to validate fields used in the relationship before reading. 
	 * Plug-in validates the relationships for the record and record's fields before executing read operation
	 * in the case that validate read capability is set for the plug-in in 
	 * {@link PluginRegistrationInfo}. Note that IS IQ engine will call these methods only if 
	 * the SUPPORTS_VALIDATE_READ Capability is shown during registration of the plugins. 
	 * IS IQ will give a runtime  EXCEPTION if these methods are not implemented by plugin.
	 * @param record    the record which will be used to get the output fields
	 * @param relationship the relationships that the user
	 * defined while designing the task in IS IQ.
	 * @throws ValidationException 
	 * @return  true if relationships and their fields are valid, else false.
	 */
	public boolean validateRelationships(RecordInfo record, 
			List<Relationship> relationship) throws ValidationException;

	/**
	 * Interface is implemented by plug-ins to validate fields used in the filter conditions before reading.
	 * Plug-in validates the the record fields used in filter conditions defined as part of read operation in the case 
	 * that validate read capability is set for the plug-in in 
	 * {@link PluginRegistrationInfo}. Note that IS IQ engine will call these methods only 
	 * if the SUPPORTS_VALIDATE_READ Capability is shown during registration of the plug-ins. 
	 *  IS IQ will give a runtime  EXCEPTION if these methods are not implemented by plugin.
	 * @param record the record which will be used to get the output fields
	 * @param relationships the relationships of the record
	 * @param filterConditions the list of filter conditions that the user
	 * defined while designing the task in IS IQ.
	 * @return true if relationships and their fields are valid, else false.
	 * @throws ValidationException 
	 */
	public boolean validateFilterCriteria(RecordInfo record, 
			List<Relationship>  relationships, List<FilterInfo> filterConditions) throws ValidationException;

}
