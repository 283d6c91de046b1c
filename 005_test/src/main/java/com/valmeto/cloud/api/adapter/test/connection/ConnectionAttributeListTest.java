/*
 * Parameterized JUnit test that runs every check once per connection attribute registered by the
 * loaded plugin. data() fills the static attribute list and wraps each attribute in a one-element
 * row, and JUnit builds one instance per row through the constructor. The name checks apply to all
 * attributes, while the field and type checks skip the standard username, password and connection
 * URL attributes. Some checks go through an ErrorCollector so that several failures for one
 * attribute are reported together.
 */
package com.valmeto.cloud.api.adapter.test.connection;

import com.valmeto.cloud.api.adapter.connection.ConnectionAttribute;
import com.valmeto.cloud.api.adapter.connection.ConnectionAttributeType;
import com.valmeto.cloud.api.adapter.connection.StandardAttributes;
import com.valmeto.cloud.api.adapter.plugin.IPlugin;
import com.valmeto.cloud.api.adapter.test.util.Utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ErrorCollector;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class ConnectionAttributeListTest {
	private ConnectionAttribute connectionAttribute;
	/**
	 * Filled by data(), which JUnit calls before it constructs any instance.
	 */
	private static List<ConnectionAttribute> conAttrList = null;

	@Rule
	public ErrorCollector collector = new ErrorCollector();

	public static void setUpConAttrList() {
		IPlugin mPlugin = Utils.loadIPluginImpl(IPlugin.class);
		conAttrList = mPlugin.getRegistrationInfo().getConnectionAttributes();
	}

	public ConnectionAttributeListTest(ConnectionAttribute connectionAttribute) {
		this.connectionAttribute = connectionAttribute;
	}

	@Parameterized.Parameters
	public static Collection<Object[]> data() {
		setUpConAttrList();
		// One row per attribute: with 3 attributes this is a 3 by 1 array, and each test method
		// runs 3 times.
		Object[][] data = new Object[conAttrList.size()][1];

		for (int i = 0; i < data.length; i++) {
			data[i][0] = conAttrList.get(i);
		}
		return Arrays.asList(data);
	}

	// Connection Attribute name cannot be null
	@Test
	public void testConnectionAttributeNameForNull() {
		Assert.assertNotNull("ConnectionAttribute name should not be null", connectionAttribute.getName());
	}

	// Connection Attribute name cannot contain '.' character
	@Test
	public void testConnectionAttributeNameForDotChar() {
		MatcherAssert.assertThat("ConnectionAttribute name should not have a '.' character", connectionAttribute.getName(),
				Matchers.not(Matchers.containsString(".")));
	}

	// Validates the fields of non-standard connection attributes
	@Test
	public void testConnectionAttributeFieldAnnotationCheck() {
		// The three standard attributes are excluded from these field checks.
		if (!connectionAttribute.getName().equals(StandardAttributes.username)
				&& !connectionAttribute.getName().equals(StandardAttributes.password)
				&& !connectionAttribute.getName().equals(StandardAttributes.connectionUrl)) {

			// Each Throwable returned by Utils.validateFields is recorded rather than thrown, so
			// all field problems appear in one run.
			List<Throwable> errorList = Utils.validateFields(connectionAttribute, true);
			for (Throwable t : errorList) {
				collector.addError(t);
			}
		}
	}

	// Type must be greater than 0
	@Test
	public void testConnectionAttributeForTypeField() {
		if (!connectionAttribute.getName().equals(StandardAttributes.username)
				&& !connectionAttribute.getName().equals(StandardAttributes.password)
				&& !connectionAttribute.getName().equals(StandardAttributes.connectionUrl)) {
			int type = connectionAttribute.getType();
			String errMsg = "Connection Attribute: " + connectionAttribute.getName() + " should have type greater than zero";
			Assert.assertTrue(errMsg, (type > 0));
		}
	}

	// List type (8) must stand alone and come with non-empty listValues
	@Test
	public void testConnectionAttributeForTypeFieldBeingList() {
		if (!connectionAttribute.getName().equals(StandardAttributes.username)
				&& !connectionAttribute.getName().equals(StandardAttributes.password)
				&& !connectionAttribute.getName().equals(StandardAttributes.connectionUrl)) {
			int type = connectionAttribute.getType();
			// A bitmask test: with LIST_TYPE at 8, a type of 9 (8|1) has the bit set but then
			// fails the equality check on the next line.
			boolean listType = (type & ConnectionAttributeType.LIST_TYPE) == ConnectionAttributeType.LIST_TYPE;
			if (listType) {
				String errMsg = "Connection Attribute: " + connectionAttribute.getName() + ". List type cannot be combined with other types";
				// checkThat does not stop the test, so the null and empty checks on listValues
				// still run after a combined-type failure.
				collector.checkThat(errMsg, type, Matchers.equalTo(ConnectionAttributeType.LIST_TYPE));

				collector.checkThat("Connection Attribute: " + connectionAttribute.getName() + ". listValues for List type cannot be null.",
						connectionAttribute.getListValues(), Matchers.notNullValue());
				collector.checkThat("Connection Attribute: " + connectionAttribute.getName() + ". listValues for List type cannot be empty.",
						connectionAttribute.getListValues(), Matchers.is(Matchers.not(Matchers.empty())));
			}
		}
	}

	// Boolean type (16) must stand alone
	@Test
	public void testConnectionAttributeForTypeFieldBeingBoolean() {
		if (!connectionAttribute.getName().equals(StandardAttributes.username)
				&& !connectionAttribute.getName().equals(StandardAttributes.password)
				&& !connectionAttribute.getName().equals(StandardAttributes.connectionUrl)) {
			int type = connectionAttribute.getType();
			// With BOOLEAN at 16, a type of 18 (16|2) sets the bit and fails the assertion, which
			// stops the test at once.
			boolean boolType = (type & ConnectionAttributeType.BOOLEAN) == ConnectionAttributeType.BOOLEAN;
			if (boolType) {
				String errMsg = "Connection Attribute: " + connectionAttribute.getName() + ". Boolean type cannot be combined with other types";
				Assert.assertTrue(errMsg, (type == ConnectionAttributeType.BOOLEAN));
			}
		}
	}
}
