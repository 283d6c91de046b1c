/*
 * Checks record listing on a metadata object that a subclass connects in its setup, with mRunTests
 * gating both tests. One test requires a non-null, non-empty record list, and the other compares
 * the size of a match-everything filter with the full list. An exception from either call passes
 * only if it is a MetadataReadException.
 */
package com.valmeto.cloud.api.adapter.test.metadata;

import com.valmeto.cloud.api.adapter.connection.IConnection;
import com.valmeto.cloud.api.adapter.metadata.IMetadata;
import com.valmeto.cloud.api.adapter.metadata.MetadataReadException;
import com.valmeto.cloud.api.adapter.metadata.RecordInfo;

import java.util.List;
import java.util.regex.Pattern;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.Test;

/**
 * Test Cases contained in this class should be only the ones which do not require parameterized
 * instantiation, i.e they have same implementation test cases for Read and Write ops
 */
public class MetaDataTest {
  protected IMetadata metadata;
  protected IConnection mConnection;
  /**
   * Set by the subclass setup; when false, both tests are reported as skipped.
   */
  protected boolean mRunTests;

  @Test
  public void testGetAllRecords() {
    Assume.assumeTrue(mRunTests);
    try {
      // getAllRecords is called twice, once for each assertion, so both calls must succeed and the
      // second must be non-empty.
      Assert.assertNotNull("GetAllRecords should return atleast one Record ", metadata.getAllRecords());
      MatcherAssert.assertThat("GetAllRecords should return atleast one Record ", metadata.getAllRecords(), Matchers.is(Matchers.not(Matchers.empty())));
    } catch (Exception e) {
      e.printStackTrace();
      Assert.assertTrue("Excetption shoube be of type MetadataReadException", e instanceof MetadataReadException);
    }
  }

  /**
   * With regex = ".*", this method will return same number of records as getAllRecords
   */
  @Test
  public void testFilterRecords() {
    Assume.assumeTrue(mRunTests);
    // ".*" matches any record name, including an empty one, so every record should pass the
    // filter.
    Pattern p = Pattern.compile(".*");
    List<RecordInfo> recordInfoList = null;
    try {
      recordInfoList = metadata.getAllRecords();
    } catch (Exception ex) {
      ex.printStackTrace();
      Assert.assertTrue("exception thrown should always be MetadataReadException", ex instanceof MetadataReadException);
    }
    List<RecordInfo> recordFilterList = null;
    try {
      // filterRecords declares MetadataReadException, so only that type is caught here; any other
      // exception fails the test directly.
      recordFilterList = metadata.filterRecords(p);
    } catch (MetadataReadException e) {
      e.printStackTrace();
      Assert.assertTrue("exception thrown should always be MetadataReadException", e instanceof MetadataReadException);
    }
    // Only counts are compared, not which records were returned.
    MatcherAssert.assertThat("With regex = '.*', filterRecords should return same number of records as getAllRecords ", recordFilterList.size(), Matchers.is(recordInfoList.size()));
  }
}
