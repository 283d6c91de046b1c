package com.valmeto.cloud.api.adapter.metadata;

import com.valmeto.cloud.api.adapter.connection.ConnectionAttribute;
import com.valmeto.cloud.api.adapter.typesystem.ITypeSystem;

import java.util.List;
import java.util.UUID;

/**
 * A class that implements the IRegistrationInfo interface is an object that defines the object model data elements that is 
 * communicated to the IS Server at registration time. <br/>
 | <br/>
 * Typically plug-in developers will define the connection attributes, object, field, transformation and their attributes and 
 * other definition classes implementing the <code>IRegistrationInfo</code> interface. This class is the placeholder for 
 * registering all such definition objects with the plug-in. The <code>PluginRegistrarService</code> determines the definition 
 * objects associated and returned with the plug-in.<br/>
 | <br/>
 * The following are crucial for the defining the signature for the plug-in. If any one of them is absent then the plug-in is 
 * not supported by the IS Server. <br/>
 | <br/>
 * <ul>
 * <li>Getting the name/display name of the plug-in  in IS Server</li>
 * <li>Getting the list of missing attributes on the connection attributes list, if any.</li>
 * <li>Getting the list of missing attributes on the record attributes list, if any.</li>
 * <li>Getting the list of missing attributes on the record attributes list, if any.</li>
 * <li>Getting the list of missing  attributes on the field attributes list.</li>
 * <li>Getting the list of missing capabilities on the capabilities list.</li>
 * </ul>
 | <br/>
 * At least one of PluginOperation, Transformation and Operator MUST be implemented for the IS Server to support a plug-in.<br/>
 | <br/>
 * The extended capability can be added as an extra capability for any of the operations that the plug-in supports.For example,
 * a plug-in can support write capability along with an extended capability which states that it can have dynamic fields.<br/>
 | <br/>
 * All the Attribute classes implemented by the plug-in developer do not need to be vendor specific. For example the connection 
 * URL attribute remains same even  for different vendors/applications. One single connection URL <code>Attribute</code> object 
 * can be set for all available connection attributes for the vendor. The only crucial point being that the Java data type 
 * should be the same for the attribute in all operations. 
*/
public interface IRegistrationInfo {
	/**
	 * Returns a string that uniquely identifies the IS plug-in. The GUID string will be the permanent unique 
	 * 'name' for the plug-in.<br/>
	 * All other metadata objects like the transformations, types of field  etc. using this plug-in use this string to 
	 * relate the objects to this plug-in.
	 * 
	 * @return The alphanumeric string which represents the registration id of this plug-in.
	 */
	UUID getPluginUUID();
	
	/**
	 * Gets the short name of the plug-in. The Short name of the plug-in is the internal plug-in name used by the run time to 
	 * identify a particular plug-in. This will be tied to the list of Java classes for the plug-in. If these classes cannot be 
	 * used in run time then the plug-in cannot be used in a task regardless of whether the metadata is fetched from the IS 
	 * server.
	 * 
	 * @return The short name of the plug-in.
	 */
	String getPluginShortName();
	
	/**
	 * Gets the description of the plug-in.
	 * 
	 * @return The description of the plug-in.
	 */
	String getPluginDescription();
	
	/**
	 * Gets the name of the plug-in that is displayed in the IS Server repository.
	 * This is the display name of the plug-in.
	 *  
	 * @return The display name of the plug-in.
	 */
	String getName();
	
	/**
	 * Gets the list of all connection level ConnectionAttribute objects needed for connecting to the external 
	 * application. These are defined for the plug-in and are not dependent on any operation like read or writer. 
	 * These are the attributes which are captured in the IS admin console and are used to validate the connection 
	 * information entered by the user when creating a new component. 
	 * 
	 * @return The list containing all the connection attributes for the application. 
	 */
	List<ConnectionAttribute> getConnectionAttributes();
	
	/**
	 * Returns the type system for this particular plug-in. 
	 * The type system of the plug-in contains the ITypeSystem instance of the plug-in. This returns either the instance 
	 * of the standardized, application specific or custom data type object.
	 * 
	 * @return The type system for this plug-in.
	 */
	ITypeSystem getTypeSystem();
	
	/**
	 * Returns the list of attributes of all records. These are the record attributes which should be captured on the IS Server 
	 * UI when creating a record for the plug-in. These are compulsory parts of record creation and are used to 
	 * create records in IS IQ.
	 * 
	 * @return The list of record attributes to be  registered. 
	 * @throws MetadataReadException
	 */
	List<RecordAttribute> getRecordAttributes() throws MetadataReadException;
	
	/**
	 * Returns the list of attributes of all the fields in the plug-in. These are the field attributes and are properties of
	 * fields which should be captured on the IS Server when designing fields for a record in a plug-in. 
	 * 
	 * @return The list of field attributes to be registered.
	 * @throws MetadataReadException
	 */
	List<FieldAttribute> getFieldAttributes() throws MetadataReadException;
	
	/**
	 * Gets the list of attributes to be utilized for the read operations. The attributes are operation specific which 
	 * determine the behavior of the read operation and the information captured on the IS console using which the operation 
	 * objects can be fetched and also serve as additional information that accompanies the read operation at run time.
	 * 
	 * @return The list of record attributes to be registered.
	 * @throws MetadataReadException
	 */
	List<RecordAttribute> getReadOperationAttributes() throws MetadataReadException; 
	
	/**
	 * Gets the list of attributes of the write operation of the plug-in. The list of attributes along with their type 
	 * information defined by the plugin developer are used to determine the behavior of the write operations and is 
	 * captured on the IS UI/console.
	 * 
	 * @return The list of record attributes to be registered.
	 * @throws MetadataReadException
	 */
	List<RecordAttribute> getWriteOperationAttributes() throws MetadataReadException; 
	
	
	/**
	 * Defines the list of all data transformations allowed for the plug-in. These are the operation objects of this plug-in 
	 * operation. These are also part of a vendor specific  transformation patterns that can be used by the developer for 
	 * the data transformations. Only common patterns for data transformation must be defined here. 
	 * For all the user-defined data transformations are registered in the IS Server as TransformationDefinition objects. 
	 * These are associated with underlying DTM bean.
	 * 
	 * @return The list of transformations to be registered.
	 */
	List<TransformationInfo> getTransformationOperations(); 
	
	/**
	 * Gets the list of attribute lists needed for all the above transformation patterns. For each transformation pattern 
	 * there can be one or more attribute group. Only atleast one attribute list should be defined in order to use it as a 
	 * transformation pattern, but an empty list should not be returned.
 	 * 
	 * @param transInfo One of the entries from the list returned by the getTransformationOperations() method above.
	 * @return The list of TransformationPatternAttribute objects .
	 * @throws MetadataReadException 
	 */
	List<RecordAttribute> getTransformationAttributes(TransformationInfo transInfo) throws MetadataReadException;
}
