package com.valmeto.cloud.api.adapter.runtime;

import com.valmeto.cloud.api.adapter.metadata.Field;
import com.valmeto.cloud.api.adapter.metadata.OrderExpression;
import com.valmeto.cloud.api.adapter.metadata.Relationship;
import com.valmeto.cloud.api.adapter.runtime.exception.InitializationException;

import java.util.List;

/**
 * <p/>
 * The IMultiObjectRead interface has more methods than IRead and should be used 
 * for reading related objects. In addition to IRead it receives the relationships
 * between the objects, grouping and ordering information and a custom query.
 * <p/>
 */
public interface IMultiObjectRead extends IRead {
	
	/**
	 * Sets the list of relationships between the objects on which the read operation is performed.
	 * @param relationships A list of relationships.
	 * @throws InitializationException when the operation fails to set the relationship data for the plugin
	 *         implementor to process.
	 */
	public void setRelationships(List<Relationship> relationships) throws InitializationException;

	/**
	 * Sets the list of fields by which the data is grouped.
	 * @param groupBys A list containing fields to be grouped.
	 */
	public void setGroupingInfo(List<Field> groupBys);

	/**
	 * Sets the list of Order expressions, which contain a field and it's sort order.
	 * @param orderBys A list of order expressions.
	 */
	public void setOrderingInfo(List<OrderExpression> orderBys);

	
	/**
	 * This interface defines no syntax or validation for the query text. Each implementation
	 * decides how to interpret it.
	 */
	public void setCustomQuery(String customQuery);
}
