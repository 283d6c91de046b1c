/*
 * Checks the type system of the loaded plugin for basic consistency. setUpBeforeClass loads the
 * plugin once and keeps its type system in a static field that every test reads. The tests check
 * that the native type list and the native-to-Java type map are non-null and non-empty, that the
 * required Java types are all covered by the map, and that every native type has a map entry. The
 * checks that can find many problems record each one in the ErrorCollector, so a single run
 * reports all of them instead of stopping at the first.
 */
package com.valmeto.cloud.api.adapter.test.typesystem;

import com.valmeto.cloud.api.adapter.plugin.IPlugin;
import com.valmeto.cloud.api.adapter.test.util.Utils;
import com.valmeto.cloud.api.adapter.typesystem.DataType;
import com.valmeto.cloud.api.adapter.typesystem.ITypeSystem;
import com.valmeto.cloud.api.adapter.typesystem.JavaDataType;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ErrorCollector;

public class TypeSystemTest {

    /**
     * Assigned in setUpBeforeClass, which must run before any test reads it.
     */
    static ITypeSystem typeSystem;

    /**
     * Holds failures added during a test and reports them all when that test ends; a failed check
     * does not stop the test.
     */
    @Rule
    public ErrorCollector errorCollector = new ErrorCollector();

    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
        IPlugin plugin = Utils.loadIPluginImpl(IPlugin.class);
        typeSystem = plugin.getRegistrationInfo().getTypeSystem();
    }

    @Test
    public void testGetNativeDataTypesForBeingNull() {
        List<DataType> nativeDataTypes = typeSystem.getNativeDataTypes();
        Assert.assertNotNull("Native data types cannot be null", nativeDataTypes);
    }

    @Test
    public void testGetNativeDataTypesForBeingEmpty() {
        List<DataType> nativeDataTypes = typeSystem.getNativeDataTypes();
        Assert.assertFalse("Native Data Types cannot be empty ", nativeDataTypes.isEmpty());
    }

    @Test
    public void testGetDatatypeMappingForBeingNull() {
        Map<DataType, List<JavaDataType>> dataTypeMapping = typeSystem.getDatatypeMapping();
        Assert.assertNotNull("Native types to java type map cannot be null", dataTypeMapping);
    }

    @Test
    public void testGetDatatypeMappingForBeingEmpty() {
        Map<DataType, List<JavaDataType>> dataTypeMapping = typeSystem.getDatatypeMapping();
        Assert.assertFalse("Data Type Mapping cannot be empty", dataTypeMapping.isEmpty());
    }

    @Test
    public void testGetDatatypeMappingForMissingJavaDTypes() {
        Map<DataType, List<JavaDataType>> dataTypeMapping = typeSystem.getDatatypeMapping();
        // Starts with every Java type that must be mapped. The loop below removes each one that
        // appears in any native type's list, so whatever is left afterwards is unmapped.
        Set<JavaDataType> javaDataTypeSet = new HashSet<JavaDataType>();

        javaDataTypeSet.add(JavaDataType.JAVA_BIGINTEGER);
        javaDataTypeSet.add(JavaDataType.JAVA_STRING);
        javaDataTypeSet.add(JavaDataType.JAVA_TIMESTAMP);
        javaDataTypeSet.add(JavaDataType.JAVA_DOUBLE);
        javaDataTypeSet.add(JavaDataType.JAVA_FLOAT);
        javaDataTypeSet.add(JavaDataType.JAVA_INTEGER);
        javaDataTypeSet.add(JavaDataType.JAVA_SHORT);
        javaDataTypeSet.add(JavaDataType.JAVA_PRIMITIVE_BYTEARRAY);
        javaDataTypeSet.add(JavaDataType.JAVA_BYTES);

        // For example, if the map covers all of them except JAVA_FLOAT and JAVA_BYTES, the set
        // ends as {JAVA_FLOAT, JAVA_BYTES}. The byte check passes because JAVA_PRIMITIVE_BYTEARRAY
        // was removed, and only JAVA_FLOAT is reported.
        for (DataType dt : dataTypeMapping.keySet()) {
            List<JavaDataType> javaDataTypes = dataTypeMapping.get(dt);
            for (JavaDataType javaDataType : javaDataTypes) {
                if (javaDataTypeSet.contains(javaDataType)) {
                    javaDataTypeSet.remove(javaDataType);
                }
            }
        }

        // Atleast One Native Data Type must be mapped to either JAVA_BYTES or
        // JAVA_PRIMITIVE_BYTEARRAY
        if (javaDataTypeSet.contains(JavaDataType.JAVA_BYTES)
                && javaDataTypeSet.contains(JavaDataType.JAVA_PRIMITIVE_BYTEARRAY)) {
            try {
                // fail throws an AssertionError, which is caught and passed to the collector so
                // the per-type checks below still run.
                junit.framework.Assert.fail("Atleast one native data type should be mapped to either "
                        + JavaDataType.JAVA_BYTES + " or " + JavaDataType.JAVA_PRIMITIVE_BYTEARRAY);
            } catch (Throwable error) {
                errorCollector.addError(error);
            }
        }

        // The two byte types count as one alternative that was already judged above, so they are
        // dropped here to keep them from being reported separately.
        javaDataTypeSet.remove(JavaDataType.JAVA_BYTES);
        javaDataTypeSet.remove(JavaDataType.JAVA_PRIMITIVE_BYTEARRAY);
        for (JavaDataType javaDataType : javaDataTypeSet) {
            try {
                junit.framework.Assert.fail(javaDataType + " must be mapped to atleast one native data type");
            } catch (Throwable error) {
                errorCollector.addError(error);
            }
        }

    }

    @Test
    public void testGetNativeDataTypesNotHavingJavaDT() {
        List<DataType> nativeDataTypes = typeSystem.getNativeDataTypes();
        Map<DataType, List<JavaDataType>> dataTypeMapping = typeSystem.getDatatypeMapping();
        // Records one failure for each native type that has no map entry, and keeps checking the
        // rest. An entry mapped to an empty list still passes, because only null is checked.
        for (DataType dataType : nativeDataTypes) {
            errorCollector.checkThat(dataType + " does not have any Java data Type matched ",
                    dataTypeMapping.get(dataType), Matchers.notNullValue());
        }
    }

    // Not annotated with @Test, so the runner does not execute it
    public void testGetNativeDataTypesForPrecision() {
        List<DataType> nativeDataTypes = typeSystem.getNativeDataTypes();
        Map<DataType, List<JavaDataType>> dataTypeMapping = typeSystem.getDatatypeMapping();

        // These Java types require a native type mapped to them to declare a default precision
        // above zero.
        Set<JavaDataType> positivePrecisionJavaDataTypeSet = new HashSet<JavaDataType>();
        positivePrecisionJavaDataTypeSet.add(JavaDataType.JAVA_SHORT);
        positivePrecisionJavaDataTypeSet.add(JavaDataType.JAVA_INTEGER);
        positivePrecisionJavaDataTypeSet.add(JavaDataType.JAVA_BIGINTEGER);
        positivePrecisionJavaDataTypeSet.add(JavaDataType.JAVA_TIMESTAMP);

        for (DataType dt : nativeDataTypes) {
            int precision = dt.getDefaultPrecision();
            // This assumes every native type has a map entry, which
            // testGetNativeDataTypesNotHavingJavaDT checks. A missing entry would throw here
            // instead of being collected as an error.
            List<JavaDataType> jdtList = dataTypeMapping.get(dt);
            for (JavaDataType jdt : jdtList) {
                if (positivePrecisionJavaDataTypeSet.contains(jdt)) {
                    // A type mapped to several Java types in the set is checked once for each of
                    // them, so a single bad precision can add several errors.
                    errorCollector.checkThat("Data Type:" + dt + " with JavaDataType:" + jdt
                            + " should have a POSITIVE precision!", precision, Matchers.greaterThan(0));
                }
            }

        }

    }

}
