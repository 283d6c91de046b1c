package com.valmeto.cloud.api.adapter.metadata;

import java.util.List;

/**
 * Interface that implements methods for reading and relations, attributes and fields for an enterprise application containing
 * multiple inter-related data objects. Here, the relationships are captured as part of relatedRecords objects in the same 
 * record. For example, a salesforce object, Account, contains two related records Contacts and Opportunities.
 * @deprecated
 */
@Deprecated
public interface IImplicitMultiObjectMetadata extends IMetadata {
	
	/**
	 * Gets all the related records corresponding to the corresponding source or target record.
	 * @param rec
	 * @return
	 */
	public List<RecordInfo> getRelatedRecords(RecordInfo rec) throws MetadataReadException;
	
	/**
	 * Gets all the inner records contained by a main record.
	 * @param rec
	 * @return
	 */
	public List<RecordInfo> getContainedRecords(RecordInfo rec) throws MetadataReadException;
	
	/**
	 * @see IMetadata#getDataPreview.
	 * Only change is the data preview is also reteived from inner records.
	 * 
	 * Note: main record fields are not allowed in the list of fieldInfos as per the current platform behaviour.
	 * 
	 * However some application specific correlation field may be required on source for mapping target. The requirement
	 * for this needs to be investigated further.
	 * @param mainRecord
	 * @param innerRecord
	 * @param maxRows
	 * @param fieldInfos
	 * 
	 */
	public String[][] getDataPreview(RecordInfo mainRecord, RecordInfo innerRecord, 
			int maxRows, List<FieldInfo> fieldInfos) throws DataPreviewException;
	
	/**
	 * Used to get fields related to the clicked field.
	 * 
	 * @param mainRecord: Main record object.
	 * @param relatedRecord: This is null if the user has selected the main record in the records tree.
	 * @param alwaysIncludeID: Certain application plugin requires to derive the referential fields starting from the 
	 * top parent record. so it's a flag which indicates that it's called for a main record.
	 */
	public List<Field> getFields(RecordInfo mainRecord, RecordInfo relatedRecord, boolean alwaysIncludeID)
	throws MetadataReadException;
	
	/**
	 * Overloads IMetadata.getRecordAttributeValue(String[], RecordInfo), which this interface
	 * inherits, so implementers must supply both. It adds the related record chosen under the main
	 * record, and the values map to the attribute names as in IMetadata. The whole interface is
	 * deprecated. IImplicitMultiObjectMetadataWithContext offers the same operation with
	 * Relationship objects and a context string.
	 */
	public String[] getRecordAttributeValue( String[] recordAttributes, RecordInfo mainRecord, RecordInfo relatedRecord) throws MetadataReadException;
	
	/**
	 * Interface to be implemented by reader plug-ins.
	 * @param attrNames
	 * @param mainRecord
	 * @param relatedRecords
	 * @return
	 * @throws MetadataReadException
	 */
	public String[] getReadOpDesigntimeAttribValues(String[] attrNames, RecordInfo mainRecord, 
			List<RecordInfo> relatedRecords) throws MetadataReadException;

	/**
	 * Interface to be implemented by writer plug-ins.
	 * @param attrNames
	 * @param mainRecord
	 * @param relatedRecords
	 * @return
	 * @throws MetadataReadException
	 */
	public String[] getWriteOpDesigntimeAttribValues(String[] attrNames, RecordInfo mainRecord, 
			List<RecordInfo> relatedRecords) throws MetadataReadException;

}
