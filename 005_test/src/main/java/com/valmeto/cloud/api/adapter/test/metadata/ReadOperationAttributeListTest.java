/*
 * Runs one field-validation check for each read-operation attribute that the loaded plugin's
 * registration info reports. The Parameterized runner calls data() first, which fills the static
 * list through setupReadOpAttributeList. It then builds one instance per one-element row.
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
public class ReadOperationAttributeListTest {
	
	static List<RecordAttribute> readOpAttributeList = null;
	
	private RecordAttribute readOpAttribute = null;
	
	@Rule
	public ErrorCollector collector = new ErrorCollector();
	
	/**
	 * The checked MetadataReadException is printed and rethrown unchecked, so data() needs no
	 * throws clause; the runner then fails while building the parameters.
	 */
	private static void setupReadOpAttributeList(){
		IPlugin plugin = Utils.loadIPluginImpl(IPlugin.class);
		try {
			readOpAttributeList = plugin.getRegistrationInfo().getReadOperationAttributes();
		} catch (MetadataReadException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	@Parameterized.Parameters
	public static Collection<Object[]> data() {
		setupReadOpAttributeList();
		Object[][] data = null;
		// A null list yields zero rows and the class runs no tests; three attributes yield rows
		// {a0}, {a1}, {a2} and three runs.
		if (readOpAttributeList != null){
			data = new Object[readOpAttributeList.size()][1];
			for (int i = 0; i < data.length; i++) {
				data[i][0] = readOpAttributeList.get(i);
			}
		} else {
			data = new Object[0][0];
		}
		return Arrays.asList(data);
	}
	
	public ReadOperationAttributeListTest(RecordAttribute attribute){
		readOpAttribute = attribute;
	}
	
	@Test
	public void testRecordAttributeFieldsAnnotationCheck() {
		// Each returned Throwable goes to the ErrorCollector, so every problem on the attribute is
		// reported in one run instead of stopping at the first; an empty list passes.
		List<Throwable> errorList = Utils.validateFields(readOpAttribute, true);
		for (Throwable t : errorList) {
			collector.addError(t);
		}
	}
}
