/*
 * Runs a shared set of checks against the metadata of one record. A subclass supplies the plugin,
 * connection, metadata object and capability flags in its own setup before each test. Each test
 * first skips itself through an assumption when a needed capability is absent, then calls one
 * metadata method and checks the shape of the result. Per-field and per-relationship checks go
 * through the error collector, so one bad item does not hide later ones. An exception from the
 * call under test passes only if it is the type that method must wrap failures in; assertion
 * failures are Errors, so those catch blocks do not catch them.
 */
package com.valmeto.cloud.api.adapter.test.metadata;

import com.valmeto.cloud.api.adapter.connection.IConnection;
import com.valmeto.cloud.api.adapter.metadata.DataPreviewException;
import com.valmeto.cloud.api.adapter.metadata.Field;
import com.valmeto.cloud.api.adapter.metadata.FieldInfo;
import com.valmeto.cloud.api.adapter.metadata.IExplicitMultiObjectMetadata;
import com.valmeto.cloud.api.adapter.metadata.IExtWrtMetadata;
import com.valmeto.cloud.api.adapter.metadata.IMetadata;
import com.valmeto.cloud.api.adapter.metadata.MetadataReadException;
import com.valmeto.cloud.api.adapter.metadata.RecordAttribute;
import com.valmeto.cloud.api.adapter.metadata.RecordAttributeScope;
import com.valmeto.cloud.api.adapter.metadata.RecordInfo;
import com.valmeto.cloud.api.adapter.metadata.Relationship;
import com.valmeto.cloud.api.adapter.plugin.IPlugin;
import com.valmeto.cloud.api.adapter.test.util.Utils;
import com.valmeto.cloud.api.adapter.typesystem.DataType;
import com.valmeto.cloud.api.adapter.typesystem.JavaDataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ErrorCollector;

/**
 * Contains common tests for all read and write operations metadata parameterized
 * tests
 */
public abstract class MetaDataParameterizedTest {
  /**
   * Assigned by the subclass setup; each test except the annotation check calls the method under
   * test on it.
   */
  protected IMetadata metadata;
  /**
   * Source of the registration info: the type mapping, record attributes and operation attributes
   * that results are compared against.
   */
  protected IPlugin plugin;
  /**
   * When false, the output-field and error-output-field tests are skipped; when true, metadata
   * must be castable to the extended-write interface.
   */
  protected boolean isExtendedWrt;
  /**
   * Opened by the subclass setup and kept here so the subclass can disconnect it after each test.
   */
  protected IConnection mConnection;
  /**
   * Gate for every test in this class except the annotation check; when false, those tests are
   * reported as skipped rather than passed.
   */
  protected boolean bRunTests;
  /**
   * The record under test, fixed for the life of the instance by the constructor.
   */
  private RecordInfo recordInfo;
  /**
   * Gate for both relationship tests; when true, metadata must be castable to the explicit
   * multi-object interface.
   */
  protected boolean isMultiObjectReadWithPredefinedRelationship;

  private static Logger log = Logger.getLogger(MetaDataParameterizedTest.class);

  /**
   * Collects failures from the per-field and per-relationship checks and reports them together
   * when the test ends, so the loops keep running after the first mismatch.
   */
  @Rule
  public ErrorCollector collector = new ErrorCollector();

  /**
   * Constructor for individual test
   *
   * @param recordInfo a recordInfo instance to be tested
   */
  public MetaDataParameterizedTest(RecordInfo recordInfo) {
    this.recordInfo = recordInfo;
  }

  @Before
  public void beforeTest() {
    log.info("Checking for Record:" + recordInfo.getRecordName());
  }

  /**
   * tests annotations defined on recordInfo
   */
  @Test
  public void testAnnotationsOnRecord() {
    // check all default rules for record info
    List<Throwable> errors = Utils.validateFields(recordInfo, true);
    // There is no run-tests assumption here, so the record's annotations are checked even when the
    // plugin lacks the read capability.
    for (Throwable throwable : errors) {
      collector.addError(throwable);
    }
  }

  /**
   * <p> Basic requirements for this method: </p>
   * <ol>
   * <li> method shall wrap any Exception in MetadataReadException and rethrow </li>
   * <li> method shall never return null </li>
   * </ol>
   */
  @Test
  public void testGetFields() {
    // The assumption sits outside the try block because a failed assumption throws an exception,
    // which the catch below would otherwise judge as the wrong type.
    Assume.assumeTrue(bRunTests);
    try {
      List<Field> fieldsOfRecord = metadata.getFields(recordInfo, true);
      MatcherAssert.assertThat("Field List returned from getFields should not return null", fieldsOfRecord, Matchers.notNullValue());
      // Unlike the output-field tests, an empty list is a failure here, not a warning.
      MatcherAssert.assertThat("Field List returned from getFields should not be empty", fieldsOfRecord, Matchers.not(Matchers.empty()));
      // true makes Utils also validate the record that contains each field; the output-field tests
      // pass false.
      testEachField(fieldsOfRecord, true);
    } catch (Exception ex) {
      // Any other exception type fails the test, while a thrown MetadataReadException on its own
      // counts as a pass.
      Assert.assertTrue("exception thrown should always be MetadataReadException", ex instanceof MetadataReadException);
    }
  }

  /**
   * <p> Basic requirements for this method: </p>
   * <ol>
   * <li> method shall wrap any Exception in MetadataReadException and rethrow </li>
   * <li> method shall never return null </li>
   * </ol>
   * <p/>
   * This method shall be tested only if the Extended Write is supported
   */
  @Test
  public void testGetOutputFields() {
    Assume.assumeTrue(bRunTests);
    Assume.assumeTrue(isExtendedWrt);
    try {
      // If metadata does not implement the extended-write interface, the cast throws
      // ClassCastException, which the catch below reports as a wrong exception type.
      IExtWrtMetadata extMetadata = (IExtWrtMetadata) metadata;
      List<Field> fieldsOfRecord = extMetadata.getOutputFields(recordInfo, null);
      MatcherAssert.assertThat("Field List returned from getOutputFields should not return null", fieldsOfRecord, Matchers.notNullValue());
      // An empty list is allowed and only logged; the per-field checks run only on a non-empty
      // list.
      if (fieldsOfRecord.isEmpty()) {
        log.warn("getOutputFields returned an empty list of fields");
      } else {
        // false: for output fields the containing record is not validated.
        testEachField(fieldsOfRecord, false);
      }
    } catch (Exception ex) {
      Assert.assertTrue("exception thrown should always be MetadataReadException", ex instanceof MetadataReadException);
    }
  }

  /**
   * <p> Basic requirements for this method: </p>
   * <ol>
   * <li> method shall wrap any Exception in MetadataReadException and rethrow </li>
   * <li> method shall never return null </li>
   * </ol>
   * <p/>
   * This method shall be tested only if the Extended Write is supported
   */
  @Test
  public void testGetErrorOutputFields() {
    Assume.assumeTrue(bRunTests);
    Assume.assumeTrue(isExtendedWrt);
    try {
      IExtWrtMetadata extMetadata = (IExtWrtMetadata) metadata;
      // Same pattern as the output-field test, applied to the error-output fields.
      List<Field> fieldsOfRecord = extMetadata.getErrorOutputFields(recordInfo, null);
      MatcherAssert.assertThat("Field List returned from getErrorOutputFields should not return null", fieldsOfRecord, Matchers.notNullValue());
      if (fieldsOfRecord.isEmpty()) {
        log.warn("getErrorOutputFields retruned an empty list of fields");
      } else {
        testEachField(fieldsOfRecord, false);
      }
    } catch (Exception ex) {
      Assert.assertTrue("exception thrown should always be MetadataReadException", ex instanceof MetadataReadException);
    }
  }

  /**
   * utility method to test a field
   *
   * @param fieldsOfRecord           list of fields to be tested
   * @param validateContainingRecord whether the record containing each field is validated too
   */
  private void testEachField(List<Field> fieldsOfRecord, boolean validateContainingRecord) {
    // Each field gets annotation validation, a type-mapping check, a precision check and a scale
    // check, all through the collector, so every field in the list is checked even after one
    // fails.
    for (Field field : fieldsOfRecord) {
      log.info("Testing field : '" + field.getDisplayName() + "' with DataType: '" + field.getDatatype() + "' and Java Data Type: '" + field.getJavaDatatype() + "'");
      List<Throwable> errorList = Utils.validateFields(field, validateContainingRecord);
      for (Throwable throwable : errorList) {
        collector.addError(throwable);
      }
      DataType fieldDT = field.getDatatype();
      JavaDataType fieldJDT = field.getJavaDatatype();
      int fieldPrecision = field.getPrecision();

      //datatype mapping check
      Map<DataType, List<JavaDataType>> nativeToJDTMap = plugin.getRegistrationInfo().getTypeSystem().getDatatypeMapping();
      // The plugin's type system maps each native data type to the Java types it may be read as;
      // the field's Java type must be among those listed for its native type.
      List<JavaDataType> jdtList = nativeToJDTMap.get(fieldDT);
      collector.checkThat("Record:" + recordInfo.getRecordName() + ". The datatype assigned to the field " + field.getDisplayName() + " should be mapped to the JavaDataType defined in the dataTypeMapping", fieldJDT, Matchers.isIn(jdtList));

      //precision check
      collector.checkThat("Record:" + recordInfo.getRecordName() + ". The precision for field '" + field.getDisplayName() + "' of data type " + fieldDT + " should be positive!", fieldPrecision, Matchers.greaterThan(0));

      //scale check
      int fieldScale = field.getScale();
      // Scale has three cases: a type without scale needs a field scale of 0; a type whose default
      // scale is above zero needs exactly that scale (default 2 makes a field scale of 3 fail);
      // otherwise any scale of 0 or more passes.
      if (!fieldDT.isHasScale()) {
        //scale should be zero
        collector.checkThat("Record:" + recordInfo.getRecordName() + ". The scale for field '" + field.getDisplayName() + "' of data type " + fieldDT +
          " should be zero!", fieldScale, Matchers.equalTo(0));
      } else if (fieldDT.getDefaultScale() > 0) {
        collector.checkThat("Record:" + recordInfo.getRecordName() + ". The scale for field '" + field.getDisplayName() + "' of data type " + fieldDT +
          " should be same as that of data-type!", fieldScale, Matchers.equalTo(fieldDT.getDefaultScale()));
      }
      //the scale may depend on the field value, so it only has to be non-negative
      else {
        // Only a negative scale fails in this branch.
        collector.checkThat("Record:" + recordInfo.getRecordName() + ". The scale for field '" + field.getDisplayName() + "' of data type " + fieldDT +
          " should be same as that of data-type!", fieldScale, Matchers.greaterThanOrEqualTo(0));
      }

      //if data-type has a default precision defined, then precision should be same as that
      int dtPrecision = fieldDT.getDefaultPrecision();
      // When the type's default precision is 0 or less, this check is skipped and only the
      // positive-precision check above applies; with a default of 10, a field precision of 12
      // fails.
      if (dtPrecision > 0) {
        collector.checkThat("Record:" + recordInfo.getRecordName() + ". The precision assigned to the field: " + fieldPrecision +
          " should be same as the precision of the data type: " + dtPrecision, fieldPrecision, Matchers.equalTo(dtPrecision));
      }
      //TODO: implement more checks for datatype like mincapacity, maxcapacity etc
    }
  }

  /**
   * Basic checks:
   * <ol>
   * <li> the preview of up to 10 rows shall not be null </li>
   * <li> any exception thrown shall be a DataPreviewException </li>
   * </ol>
   */
  @Test
  public void testGetDataPreview() throws MetadataReadException {
    // Kept outside the try so a skipped assumption is not caught as a wrong exception type.
    Assume.assumeTrue(bRunTests);
    // Passed to getDataPreview as an empty list; the test does not read it afterwards.
    List<FieldInfo> fieldInfoList = new ArrayList<FieldInfo>();
    try {
      String[][] data = metadata.getDataPreview(recordInfo, 10, fieldInfoList);
      MatcherAssert.assertThat("getDataPreview should not return null", data, Matchers.notNullValue());
      // Each row's own length bounds the inner loop, so rows of different lengths are handled.
      for (int row = 0; row < data.length; row++) {
        // Every value, the first included, is preceded by a comma, so a row {"a","b"} is logged as
        // ",a,b" and an empty row as an empty string.
        String currentRowData = "";
        for (int col = 0; col < data[row].length; col++) {
          currentRowData = currentRowData + "," + data[row][col];
        }
        log.info("Current Row Data: " + currentRowData);
      }
    } catch (Exception ex) {
      // Unlike the other tests, the required exception type here is DataPreviewException, not
      // MetadataReadException.
      Assert.assertTrue("Exception thrown should be DataPreviewException", ex instanceof DataPreviewException);
    }
  }

  /**
   * Asks for the value of every record attribute the plugin registers, in registration order, and
   * expects exactly one value per name.
   */
  @Test
  public void testGetRecordAttributeValue() throws MetadataReadException {
    Assume.assumeTrue(bRunTests);
    List<RecordAttribute> recordAttributeList = plugin.getRegistrationInfo().getRecordAttributes();
    // With no registered attributes, the method is called with an empty array and must return an
    // empty one.
    String[] attributeNames = new String[recordAttributeList.size()];

    for (int i = 0; i < attributeNames.length; i++) {
      attributeNames[i] = recordAttributeList.get(i).getName();
    }
    try {
      String[] attributeValues = metadata.getRecordAttributeValue(attributeNames, recordInfo);
      // Only the lengths are compared; unlike the design-time attribute tests, single values are
      // not checked for null.
      MatcherAssert.assertThat("The attribute length and returned attribute values' length should be the same",
        attributeNames.length, Matchers.is(attributeValues.length));
      log.info("#########################################");
      log.info("Attribute Name --> Attribute Value");
      // Value i is logged against name i, so the returned order must match the request.
      for (int i = 0; i < attributeValues.length; i++) {
        log.info(attributeNames[i] + " --> " + attributeValues[i]);
      }
      log.info("#########################################");
    } catch (Exception ex) {
      // The stack trace is printed before the assertion, so it appears even when the exception
      // type is wrong.
      ex.printStackTrace();
      Assert.assertTrue("exception thrown should always be MetadataReadException", ex instanceof MetadataReadException);
    }
  }

  /**
   * Only read-operation attributes scoped DESIGNTIME are sent; attributes of any other scope are
   * left out.
   */
  @Test
  public void testGetReadOpDesigntimeAttribValues() throws MetadataReadException {
    Assume.assumeTrue(bRunTests);
    List<RecordAttribute> readOpAttrList = plugin.getRegistrationInfo().getReadOperationAttributes();
    List<RecordAttribute> desTimeAttrList = new ArrayList<RecordAttribute>();
    for (RecordAttribute attr : readOpAttrList) {
      if (attr.getScope() == RecordAttributeScope.DESIGNTIME) {
        desTimeAttrList.add(attr);
      }
    }
    // Returning early makes the test pass, not skip, when no attribute qualifies.
    if (desTimeAttrList.size() == 0) {
      //there are no design time read op attributes. cannot test getReadOpDesigntimeAttribValues
      log.info("There are no design time attributes in the 'ReadOperationAttributes', so not testing getReadOpDesigntimeAttribValues()");
      return;
    }
    String[] readOpAttrNames = new String[desTimeAttrList.size()];
    for (int i = 0; i < readOpAttrNames.length; i++) {
      readOpAttrNames[i] = desTimeAttrList.get(i).getName();
    }
    try {
      String[] attributeValues = metadata.getReadOpDesigntimeAttribValues(readOpAttrNames, recordInfo);
      // Checked before the length comparison below dereferences the array.
      Assert.assertNotNull("Read opeartion designtime attribute values(array) should not be null", attributeValues);
      MatcherAssert.assertThat("The Read Op Attribute length and returned Read Op Attribute values' length should be the same",
        readOpAttrNames.length, Matchers.is(attributeValues.length));
      log.info("#########################################");
      log.info("Read-Op-Attribute Name --> Read-Op-Attribute Value");
      for (int i = 0; i < attributeValues.length; i++) {
        // Each value must be non-null, a stricter rule than the record-attribute test applies.
        Assert.assertNotNull("Read operation designtime attribute value should not be null", attributeValues[i]);
        log.info(readOpAttrNames[i] + " --> " + attributeValues[i]);
      }
      log.info("#########################################");
    } catch (Exception ex) {
      ex.printStackTrace();
      Assert.assertTrue("exception thrown should always be MetadataReadException", ex instanceof MetadataReadException);
    }
  }

  /**
   * Lists the record's relationships through the multi-object metadata and validates each through
   * Utils; an empty list is logged, not failed.
   */
  @Test
  public void testGetRelationship() throws MetadataReadException {
    Assume.assumeTrue(bRunTests);
    Assume.assumeTrue(isMultiObjectReadWithPredefinedRelationship);
    try {
      // A metadata object without the multi-object interface makes this cast throw
      // ClassCastException, which the catch reports as a wrong exception type.
      IExplicitMultiObjectMetadata multiObjectMetadata = (IExplicitMultiObjectMetadata) metadata;
      log.info("Getting relationship for object --- " + recordInfo.getRecordName());
      List<Relationship> relationships = multiObjectMetadata.getRelationships(recordInfo);
      MatcherAssert.assertThat("Relationship list returned from getRelationships should not return null",
        relationships, Matchers.notNullValue());
      if (relationships.isEmpty()) {
        log.warn("getRelationships returned an empty list of relationships");
      } else {
        // true: the record containing each relationship is validated too.
        testEachRelationship(relationships, true);
      }
    } catch (Exception ex) {
      Assert.assertTrue("exception thrown should always be MetadataReadException", ex instanceof MetadataReadException);
    }
  }

  /**
   * Counterpart of testEachField for relationships: only the Utils annotation validation is
   * applied, with its errors collected instead of thrown.
   */
  private void testEachRelationship(List<Relationship> relationships, boolean validateContainingRecord) {
    for (Relationship aRelationship : relationships) {
      log.info("Testing relationship : '" + aRelationship.getRelationshipName() + "' with Cardinality: '" + aRelationship.getCardinality());
      List<Throwable> errorList = Utils.validateFields(aRelationship, validateContainingRecord);
      for (Throwable throwable : errorList) {
        collector.addError(throwable);
      }
    }
  }

  /**
   * Fetches the record's relationships, then asks for read-operation attribute values in the
   * context of those relationships.
   */
  @Test
  public void testGetRelationship2() {
    Assume.assumeTrue(bRunTests);
    Assume.assumeTrue(isMultiObjectReadWithPredefinedRelationship);
    try {
      // Unlike testGetReadOpDesigntimeAttribValues, this sends all read-operation attributes
      // whatever their scope, and reads them inside the try, so an exception here must also be
      // MetadataReadException.
      List<RecordAttribute> readOpAttrList = plugin.getRegistrationInfo().getReadOperationAttributes();
      String[] readOpAttrNames = new String[readOpAttrList.size()];
      for (int i = 0; i < readOpAttrNames.length; i++) {
        readOpAttrNames[i] = readOpAttrList.get(i).getName();
      }
      IExplicitMultiObjectMetadata multiObjectMetadata = (IExplicitMultiObjectMetadata) metadata;
      List<Relationship> relationships = multiObjectMetadata.getRelationships(recordInfo);
      // The relationships from the call above are passed in unchanged, so a failure in either call
      // ends in the same catch.
      String[] attributeValues = multiObjectMetadata.getReadOpDesigntimeAttribValues(readOpAttrNames, recordInfo, relationships);

      MatcherAssert.assertThat("Attribute list returned from getReadOpDesigntimeAttribValues should not return null",
        attributeValues, Matchers.notNullValue());
      // Values may be null here; only the array and its length are checked.
      MatcherAssert.assertThat("The Read Op Attribute length and returned Read Op Attribute values' length should be the same",
        readOpAttrNames.length, Matchers.is(attributeValues.length));
      log.info("##################  Relationship-Case    #######################");
      log.info("Read-Op-Attribute Name --> Read-Op-Attribute Value");
      for (int i = 0; i < attributeValues.length; i++) {
        log.info(readOpAttrNames[i] + " --> " + attributeValues[i]);
      }
      log.info("#########################################");
    } catch (Exception ex) {
      Assert.assertTrue("exception thrown should always be MetadataReadException", ex instanceof MetadataReadException);
    }
  }

  /**
   * Write-side counterpart of the read-operation design-time test: the same DESIGNTIME filtering,
   * early return, array check and per-value null checks.
   */
  @Test
  public void testGetWriteOpDesigntimeAttribValues() throws MetadataReadException {
    Assume.assumeTrue(bRunTests);
    List<RecordAttribute> writeOpAttrList = plugin.getRegistrationInfo().getWriteOperationAttributes();
    List<RecordAttribute> designTimeWriteAttrList = new ArrayList<RecordAttribute>();
    for (RecordAttribute attr : writeOpAttrList) {
      if (attr.getScope().equals(RecordAttributeScope.DESIGNTIME)) {
        designTimeWriteAttrList.add(attr);
      }
    }
    // The test passes with no assertions when no write-operation attribute is design-time.
    if (designTimeWriteAttrList.size() == 0) {
      //there are no designtime attributes. no need to proceed with tests for getWriteOpDesigntimeAttribValues
      log.info("There are no design time attributes in the 'WriteOperationAttributes', so not testing getWriteOpDesigntimeAttribValues()");
      return;
    }
    String[] writeOpAttrNames = new String[designTimeWriteAttrList.size()];
    for (int i = 0; i < writeOpAttrNames.length; i++) {
      RecordAttribute designTimeAttr = designTimeWriteAttrList.get(i);
      writeOpAttrNames[i] = designTimeAttr.getName();
    }
    try {
      String[] attributeValues = metadata.getWriteOpDesigntimeAttribValues(writeOpAttrNames, recordInfo);
      Assert.assertNotNull("Write operation designtime values(array) should not be null", attributeValues);
      MatcherAssert.assertThat("The Write Op Attribute length and returned Write Op Attribute values' length should be the same",
        writeOpAttrNames.length, Matchers.is(attributeValues.length));
      log.info("###################################################################################################");
      log.info("Write-Op-Attribute Name --> Write-Op-Attribute Value");
      for (int i = 0; i < attributeValues.length; i++) {
        // Value i is logged against name i, so the returned order must match the request.
        Assert.assertNotNull("Write operation designtime attribute value should not be null", attributeValues[i]);
        log.info(writeOpAttrNames[i] + " --> " + attributeValues[i]);
      }
      log.info("###################################################################################################");
    } catch (Exception ex) {
      ex.printStackTrace();
      Assert.assertTrue("exception thrown should always be MetadataReadException", ex instanceof MetadataReadException);
    }
  }
}
