/*
 * Checks every record attribute from the loaded plugin's registration info, with one Parameterized
 * instance per attribute. data() loads the static list once through setupRecordAttributeList and
 * turns it into one-element rows. Each instance then runs three checks on its attribute: field
 * validation through Utils, a DESIGNTIME scope, and a datatype of STRING, NUMBER or BOOLEAN.
 */
package com.valmeto.cloud.api.adapter.test.metadata;

import com.valmeto.cloud.api.adapter.metadata.MetadataReadException;
import com.valmeto.cloud.api.adapter.metadata.RecordAttribute;
import com.valmeto.cloud.api.adapter.metadata.RecordAttributeScope;
import com.valmeto.cloud.api.adapter.plugin.IPlugin;
import com.valmeto.cloud.api.adapter.test.util.Utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ErrorCollector;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class RecordAttributeListTest {
	
	static List<RecordAttribute> recordAttributeList = null;
	
	private RecordAttribute recordAttribute = null;
	
	@Rule
	public ErrorCollector collector = new ErrorCollector();
	
	/**
	 * A MetadataReadException is printed and rethrown unchecked, which aborts building the
	 * parameters for the whole class.
	 */
	private static void setupRecordAttributeList(){
		IPlugin plugin = Utils.loadIPluginImpl(IPlugin.class);
		try {
			recordAttributeList = plugin.getRegistrationInfo().getRecordAttributes();
		} catch (MetadataReadException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	@Parameterized.Parameters
	public static Collection<Object[]> data() {
		setupRecordAttributeList();
		Object[][] data = null;
		// A null list gives zero rows and nothing runs; n attributes give n rows of one element
		// each.
		if (recordAttributeList != null){
			data = new Object[recordAttributeList.size()][1];
			for (int i = 0; i < data.length; i++) {
				data[i][0] = recordAttributeList.get(i);
			}
		} else {
			data = new Object[0][0];
		}
		return Arrays.asList(data);
	}
	
	public RecordAttributeListTest(RecordAttribute attribute){
		recordAttribute = attribute;
	}
	
	@Test
	public void testRecordAttributeFieldsAnnotationCheck() {
		// Every returned Throwable is added to the collector, so all field problems of one
		// attribute appear in one run; an empty list passes.
		List<Throwable> errorList = Utils.validateFields(recordAttribute, true);
		for (Throwable t : errorList) {
			collector.addError(t);
		}
	}
	
	@Test
	public void testGetScopeForDesignTime() {
		RecordAttributeScope recordAttributeScope = recordAttribute.getScope();
		Assert.assertEquals("Scope for Record Attributes must be DesgnTime olny: " + recordAttribute.getName() ,RecordAttributeScope.DESIGNTIME, recordAttributeScope);
	}
	
	@Test
	public void testDataTypeValidity() {
		String datatype = recordAttribute.getDatatype();
		// isOneOf compares by equals, so the match is case-sensitive and a null datatype fails.
		Assert.assertThat("DataType for record Attribute can be \"STRING\" or \"NUMBER\" or \"BOOLEAN\"",datatype, Matchers.isOneOf("STRING" , "NUMBER", "BOOLEAN"));
	}
	
}
