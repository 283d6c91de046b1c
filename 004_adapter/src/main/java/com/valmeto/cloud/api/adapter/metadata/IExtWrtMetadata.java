package com.valmeto.cloud.api.adapter.metadata;

import java.util.List;

/**
 * Interface which has to be implemented by writer plug-ins supporting extended write capability 
 * When extended write capability is set for application plug-in in 
 * {@link PluginRegistrationInfo}, {@link ITargetOperator.BaseFields} will not be available in {@link PluginFieldRegistrationInfo} 
 * for outgoing fields during {@link ITargetOperator#getOutputFields} of {@link ITargetOperator}. The application plug-in will have to 
 * rely on {@link ITargetOperator#getErrorOutputFields(PluginRecordRegistrationInfo) getErrorOuputFields} for retrieving columns for writing 
 * back their run statistics information e.g. number of rows inserted etc. into the Incoming Unrecognized Fields
 * field of the hierarchy. 
 * {@link com.valmeto.cloud.api.adapter.operations.ITargetOperator#getErrorOutputFields(PluginRecordRegistrationInfo) getErrorOutputFields} is invoked by the platform 
 * in IS IQ only when extended write capability is set. 
 */
public interface IExtWrtMetadata {

	/**
	 * Interface to be implemented by writer plug-ins supporting extended write capability.
	 * {@link IExtWrtMetadata#getOutputFields getOutputFields} will return only the error output
	 * field to the UI which is  
	 * the <code> Incoming Unrecognized Fields </code> field of a hierarchical type, 
	 * thereby implying that  {@link ITargetOperator.BaseFields} 
	 * will not be available in {@link PluginFieldRegistrationInfo} for outgoing fields during 
	 * {@link IExtWrtMetadata#getOutputFields} of {@link ITargetOperator}. The plug-in will 
	 * have to rely on {@link ITargetOperator#getErrorOutputFields} for retrieving columns 
	 * for writing  back their run statistics information e.g. number of rows inserted etc.
	 * @param record	the record which will be used to get the output fields
	 * @param relationships	the relationships of the record
	 * @return the list of fields of the corresponding record
	 * @throws MetadataReadException
	 */
	public List<Field> getOutputFields(RecordInfo record, List<Relationship> relationships) 
	throws MetadataReadException;
	
	/**
	 * Interface to be implemented by writer plug-ins supporting extended write capability.
	 * {@link IExtWrtMetadata#getErrorOutputFields getErrorOutputFields} will 
	 * return only the error output field to the UI 
	 * which is the  <code> Incoming Unrecognized Fields </code> field of a hierarchical type, 
	 * thereby implying that  {@link ITargetOperator.BaseFields} 
	 * will not be available in {@link PluginFieldRegistrationInfo} for outgoing fields during 
	 * {@link IExtWrtMetadata#getOutputFields} of {@link ITargetOperator}. The plug-in will 
	 * have to rely on {@link ITargetOperator#getErrorOutputFields} for retrieving columns 
	 * for writing  back their run statistics information e.g. number of rows inserted etc.
	 * @param record the record which will be used to get the error output fields
	 * @param relationships	the relationships of the record
	 * @return the list of error output fields of the corresponding record
	 * @throws MetadataReadException
	 */
	public List<Field> getErrorOutputFields(RecordInfo record, List<Relationship> relationships) 
	throws MetadataReadException;
	
}
