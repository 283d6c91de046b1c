package com.valmeto.cloud.api.adapter.metadata;

import com.valmeto.cloud.api.adapter.annotation.NotNull;

import java.util.List;

/**
 * An object that represents a filter condition on the fields of the source object.
 * 
 * It holds the record, the field, the operator, the values and the condition which joins it with the next filter. 
 * The condition can take two values - And & Or
 */
public class FilterInfo {

	/**
	 * The related record on which filter condition will be applied.
	 */
	@NotNull
	private RecordInfo record;
	
	/**
	 * The field part of the filter expression. Eg. contractNumber or Order.id. Only the <displayName> to 
	 * be used.
	 * @deprecated
	 */
	@Deprecated
	@NotNull
	private FieldInfo fieldInfo;
	
	/**
	 * The field part of the filter expression. Eg. contractNumber or Order.id.
	 */
	@NotNull
	private Field field;
	
	
	
	/**
	 * Required; its meaning decides how values are read.
	 */
	@NotNull
	private FilterOperation operator;
	
	private List<String> values;
	
	/**
	 * Joins this filter with the next one in the list.
	 */
	private FilterCondition condition;

	/**
	 * @return The RecordInfo object related to the subexpression.
	 */
	public RecordInfo getRecord() {
		return record;
	}

	/**
	 * @param record The related record on which the filter condition is applied.
	 */
	public void setRecord(RecordInfo record) {
		this.record = record;
	}

	/**
	 * @return the field expression.
	 */
	public FieldInfo getField() {
		// Returns the FieldInfo, not the Field; use getFilterField for the full Field.
		return fieldInfo;
	}

	/**
	 * @param field Filter field expression
	 */
	public void setField(FieldInfo field) {
		// Sets only fieldInfo; the Field from getFilterField is left as it was.
		this.fieldInfo = field;
	}

	/**
	 * @return the operation expression.
	 */
	public FilterOperation getOperator() {
		return operator;
	}

	/**
	 * @param operator The FilterOperation object.
	 */
	public void setOperator(FilterOperation operator) {
		this.operator = operator;
	}

	/**
	 * @return The values of the expression.
	 */
	public List<String> getValues() {
		return values;
	}

	/**
	 * @param values The values of the expression.
	 */
	public void setValues(List<String> values) {
		this.values = values;
	}

	/**
	 * @return The FilterCondition object. 
	 */
	public FilterCondition getCondition() {
		return condition;
	}

	/**
	 * @param condition The FilterCondition object.
	 */
	public void setCondition(FilterCondition condition) {
		this.condition = condition;
	}

	/** Returns the expression that can be used in filter to act on the field.  
	 * .
	 * @return The expression for the field.
	 */
	public Field getFilterField() {
		// Stays null when only setField(FieldInfo) was used.
		return field;
	}

	/**
	 * @param field The Field object that can take part in a filter condition expression.
	 */
	public void setFilterField(Field field) {
		this.field = field;
		// Keeps fieldInfo in step with field through a fresh snapshot. A null field throws
		// NullPointerException here.
		this.fieldInfo=field.getFieldInfo();
	}

}
