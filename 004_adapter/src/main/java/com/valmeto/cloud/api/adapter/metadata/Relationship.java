package com.valmeto.cloud.api.adapter.metadata;

import com.valmeto.cloud.api.adapter.annotation.NotEmpty;
import com.valmeto.cloud.api.adapter.annotation.NotNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Class representation of the element <i>Relationship</i>.
 * <br/><br/>
 * <i>Elements of this class:</i>
 *
 * <table border="3">
 *   <tr>
 *     <td align="center">Name</td>
 *     <td align="center">Data Type</td>
 *   </tr>
 *   <tr>
 *     <td>LeftRecord</td>
 *     <td>RecordInfo</td>
 *   </tr>
 *   <tr>
 *     <td>LeftField</td>
 *     <td>FieldInfo</td>
 *   </tr>
 *   <tr>
 *     <td>RightRecord</td>
 *     <td>RecordInfo</td>
 *   </tr>
 *   <tr>
 *     <td>RightField</td>
 *     <td>FieldInfo</td>
 *   </tr>
 *   <tr>
 *     <td>Operator</td>
 *     <td>JoinOperator</td>
 *   </tr>
 *   <tr>
 *     <td>RelationshipName</td>
 *     <td>String</td>
 *   </tr>
 *   <tr>
 *     <td>JoinType</td>
 *     <td>JoinType</td>
 *   </tr>
 *   <tr>
 *     <td>RelationshipType</td>
 *     <td>RelationshipType</td>
 *   </tr>
 *   <tr>
 *     <td>Cardinality</td>
 *     <td>Cardinality</td>
 *   </tr>
 *   <tr>
 *     <td>CustomAttributes</td>
 *     <td>String-String Map</td>
 *   </tr>
 * </table>
 */
public class Relationship {
	/**
	 * Only the two records and the name are annotated as required. Fields, operator, join type,
	 * relationship type and cardinality stay null until set.
	 */
	@NotNull
	@NotEmpty
	// left record in relationship
	private RecordInfo leftRecord;
	
	private FieldInfo leftField;
	
	@NotNull
	@NotEmpty
	// right record in relationship
	private RecordInfo rightRecord;
	
	private FieldInfo rightField;
	
	private JoinOperator operator;
		
	@NotNull
	@NotEmpty
	// identifier of the relationship
	private String relationshipName;
	
	private JoinType joinType;

	private RelationshipType relationshipType;
	
	private Cardinality cardinality;
	
	/**
	 * Starts as an empty HashMap, so callers can add entries through getCustomAttributes without
	 * calling the setter first.
	 */
	private Map<String, String> customAttributes
	= new HashMap<String, String>();

	
	public RecordInfo getLeftRecord() {
		return leftRecord;
	}

	/**
	 * The setters do not check the annotations, so a null record can be stored.
	 */
	public void setLeftRecord(RecordInfo leftRecord)  {
		this.leftRecord = leftRecord;
	}

	public FieldInfo getLeftField() {
		return leftField;
	}

	public void setLeftField(FieldInfo leftField) {
		this.leftField = leftField;
	}

	public RecordInfo getRightRecord() {
		return rightRecord;
	}

	public void setRightRecord(RecordInfo rightRecord)  {
		this.rightRecord = rightRecord;
	}

	public FieldInfo getRightField() {
		return rightField;
	}

	public void setRightField(FieldInfo rightField) {
		this.rightField = rightField;
	}

	public JoinOperator getOperator() {
		return operator;
	}

	public void setOperator(JoinOperator operator) {
		this.operator = operator;
	}

	public String getRelationshipName() {
		return relationshipName;
	}

	public void setRelationshipName(String relationshipName) {
		this.relationshipName = relationshipName;
	}

	public JoinType getJoinType() {
		return joinType;
	}

	public void setJoinType(JoinType joinType) {
		this.joinType = joinType;
	}

	public RelationshipType getRelationshipType() {
		return relationshipType;
	}

	public void setRelationshipType(RelationshipType relationshipType) {
		this.relationshipType = relationshipType;
	}

	public Cardinality getCardinality() {
		return cardinality;
	}

	public void setCardinality(Cardinality cardinality) {
		this.cardinality = cardinality;
	}

	/**
	 * Returns the live map, not a copy. Entries put into it change this relationship.
	 */
	public Map<String, String> getCustomAttributes() {
		return customAttributes;
	}
	
	/**
	 * Sets the list of custom Relationship attributes as a key-value
	 * pair map, with Key being the Attribute Name and Value 
	 * being the Attribute Value.
	 * @param customAttributes Custom Relationship Attributes
	 */
	public void setCustomAttributes(Map<String, String> customAttributes) {
		// Replaces the map with the caller's reference. Passing null makes getCustomAttributes
		// return null.
		this.customAttributes = customAttributes;
	}
	
}
