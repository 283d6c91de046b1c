package com.valmeto.cloud.api.adapter.metadata;

import java.util.List;

/**
 * Interface to be implemented by plug-in interface that reads relationships as independent object, thereby making the finding 
 * related records context independent. For example, in databases, the existence of foreign key relationship can be determined by
 * row of a relationship table that joins the two objects.
 */

public interface IExplicitMultiObjectMetadata extends IMetadata {
	
	/**
	 * Gets relationship between the records.
	 * @param record	the object which  will be used to look for the related records
	 * @return the list of relationships related to record
	 * @throws MetadataReadException
	 */
	public List<Relationship> getRelationships(RecordInfo record) throws MetadataReadException;

	/**
	 * This method returns an array of attribute values for all <code>attributes</code> with respect to the <code>object</code>
	 * and the list of <code>relationships</code> passed as input arguments.
	 * @param attributes 	the array of attribute names which will be used to map with attribute values
	 * @param object   	the object for which the attribute values are to be returned
	 * @param relationships	the list of relationships to which this object is a part of
	 * @return an array of attribute values for all <code>attributes</code> with respect to the <code>object</code> and the list 
	 * of <code>relationships</code> passed as input arguments
	 * @throws MetadataReadException
	 */
	String[] getReadOpDesigntimeAttribValues(String[] attributes, RecordInfo object, 
			List<Relationship> relationships) throws MetadataReadException;
}
