package com.valmeto.cloud.api.adapter.metadata;

/**
 * Information object defining the records/field as well as the sort order.
 * 
 */

public class OrderExpression {
	
	/**
	 * The record that owns the sorted field; it has no default and may stay null.
	 */
	private RecordInfo record;
	
	/**
	 * The field to be used in the order expression.
	 */
	private FieldInfo  field;
	
	/**
	 * The sort order for the field. Ascending is chosen by default. 
	 * Call the setter for setting sort order.
	 */
	private OrderType sortOrder = OrderType.ASCENDING; 
	
	/** Returns the field expression.
	 * @return The FieldInfo object.
	 */
	public FieldInfo getField() {
		return field;
	}
	/** Sets the the field expression.
	 * @param field The FieldInfo object.
	 */
	public void setField(FieldInfo field) {
		this.field = field;
	}
	/** Gets the Sort order for the field in OrderExpression.
	 * @return The OrderType object.
	 */
	public OrderType getSortOrder() {
		return this.sortOrder;
	}
	/**  Sets the Sort order for the field in OrderExpression
	 * @param sortOrder The OrderType object.
	 */
	public void setSortOrder(OrderType sortOrder) {
		// Accepts null, which replaces the ASCENDING default.
		this.sortOrder = sortOrder;
	}

	public RecordInfo getRecord() {
		return record;
	}
	public void setRecord(RecordInfo record) {
		this.record = record;
	}
	
	/**
	 * Direction of the sort for one OrderExpression.
	 */
	public static enum OrderType {
		ASCENDING,
		DESCENDING 
	};
}
