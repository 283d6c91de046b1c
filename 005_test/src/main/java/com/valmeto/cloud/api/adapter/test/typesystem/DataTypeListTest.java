/*
 * Runs one test instance per native data type that the loaded plugin's type system reports. data()
 * loads the plugin, fills the static list and wraps each type in a single-element row, and JUnit
 * passes each row to the constructor. Each instance then checks that its type's name is present,
 * has no spaces or special characters, and that its id is positive.
 */
package com.valmeto.cloud.api.adapter.test.typesystem;

import com.valmeto.cloud.api.adapter.plugin.IPlugin;
import com.valmeto.cloud.api.adapter.test.util.Utils;
import com.valmeto.cloud.api.adapter.typesystem.DataType;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class DataTypeListTest {

    /**
     * Static because data() runs before any instance exists and must fill it itself.
     */
    static List<DataType> nativeDataTypeList;
    private DataType dataType = null;

    private static void setUpNativeDataTypeList() {
        IPlugin mPlugin = Utils.loadIPluginImpl(IPlugin.class);
        nativeDataTypeList = mPlugin.getRegistrationInfo().getTypeSystem().getNativeDataTypes();
    }

    public DataTypeListTest(final DataType dataType) {
        this.dataType = dataType;
    }

    @Parameterized.Parameters
    public static Collection<Object[]> data() {

        setUpNativeDataTypeList();
        // One column per row matches the one-argument constructor; an empty type list yields no
        // rows and so no test instances.
        Object[][] data = new Object[nativeDataTypeList.size()][1];

        for (int i = 0; i < data.length; i++) {
            data[i][0] = nativeDataTypeList.get(i);
        }
        return Arrays.asList(data);
    }

    @Test
    public void testGetNameForNull() {
        Assert.assertNotNull("Name of a native data type cannot be null ", dataType.getName());
    }

    @Test
    public void testGetNameForSpaces() {
        Assert.assertFalse("Name of a native data should not contain spaces: " + dataType.getName(), Utils
                .containsSpaces(dataType.getName()));
    }

    @Test
    public void testGetNameForSplChars() {
        Assert.assertFalse("Name of a native data should not special characters: " + dataType.getName(), Utils
                .containsSpecialCharacters(dataType.getName()));
    }

    /**
     * Strictly greater than zero, so an id of 0 fails as well as negatives.
     */
    @Test
    public void testGetIdForPositivity() {
        Assert.assertTrue("Id of a native data type should be greater than zero: " + dataType.getId(),
                dataType.getId() > 0);
    }

}
