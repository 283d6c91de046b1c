/*
 * Runs one field-validation check for each write-operation attribute that the loaded plugin's
 * registration info reports. The Parameterized runner calls data() first, which loads the static
 * list and turns each attribute into a one-element row. It then builds one instance per row and
 * runs the check on it.
 */
package com.valmeto.cloud.api.adapter.test.metadata;

import com.valmeto.cloud.api.adapter.metadata.MetadataReadException;
import com.valmeto.cloud.api.adapter.metadata.RecordAttribute;
import com.valmeto.cloud.api.adapter.plugin.IPlugin;
import com.valmeto.cloud.api.adapter.test.util.Utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ErrorCollector;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class WriteOperationAttributeListTest {
	
	static List<RecordAttribute> writeOpAttributeList = null;
	
	private RecordAttribute writeOpAttribute = null;
	
	@Rule
	public ErrorCollector collector = new ErrorCollector();
	
	/**
	 * The checked MetadataReadException is printed and rethrown unchecked because data() declares
	 * no checked exceptions.
	 */
	private static void setupWriteOpAttributeList(){
		IPlugin plugin = Utils.loadIPluginImpl(IPlugin.class);
		try {
			writeOpAttributeList = plugin.getRegistrationInfo().getWriteOperationAttributes();
		} catch (MetadataReadException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	@Parameterized.Parameters
	public static Collection<Object[]> data() {
		setupWriteOpAttributeList();
		Object[][] data = null;
		// A null list yields zero rows and no test runs; two attributes yield two rows and two
		// runs.
		if (writeOpAttributeList != null){
			data = new Object[writeOpAttributeList.size()][1];
			for (int i = 0; i < data.length; i++) {
				data[i][0] = writeOpAttributeList.get(i);
			}
		} else {
			data = new Object[0][0];
		}
		return Arrays.asList(data);
	}
	
	public WriteOperationAttributeListTest(RecordAttribute attribute){
		writeOpAttribute = attribute;
	}
	
	@Test
	public void testRecordAttributeFieldsAnnotationCheck() {
		List<Throwable> errorList = Utils.validateFields(writeOpAttribute, true);
		for (Throwable t : errorList) {
			collector.addError(t);
		}
	}
}
