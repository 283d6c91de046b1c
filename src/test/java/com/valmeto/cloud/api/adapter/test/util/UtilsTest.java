/*
 * Tests helpers of Utils: choosing the records to test from the INI file's Metadata Test section,
 * picking a @Deinit method, reading runtime record names, and turning a check that cannot run into
 * a validation error. The nested types are fixtures built only for these cases.
 */
package com.valmeto.cloud.api.adapter.test.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valmeto.cloud.api.adapter.annotation.AbstractAnnotationCheck;
import com.valmeto.cloud.api.adapter.annotation.Constraint;
import com.valmeto.cloud.api.adapter.annotation.Deinit;
import com.valmeto.cloud.api.adapter.annotation.NotNegative;
import com.valmeto.cloud.api.adapter.common.INIFile;
import com.valmeto.cloud.api.adapter.metadata.RecordInfo;
import com.valmeto.cloud.api.adapter.plugin.PluginVersion;
import com.valmeto.cloud.api.adapter.runtime.IDataOperation;
import com.valmeto.cloud.api.adapter.runtime.SessionStats;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit creates a new instance per test method, so each test gets its own list of three
	 * records.
	 */
	private final List<RecordInfo> records = new ArrayList<RecordInfo>(Arrays.asList(record("Account"), record("Contact"), record("Lead")));

	@Test
	public void sampleSizeZeroChoosesTheKnownRecordsNamedInTheINIFile() throws Exception {
		// Size 0 means the listed names are used: "Nope" matches no record and is dropped, the
		// spaces around names are ignored, and the result follows the record list's order
		// (Account, then Lead) rather than the INI file's.
		List<RecordInfo> chosen = Utils.chooseRecordsToBeTested(records, ini("0", "Lead, Nope,Account"));
		assertEquals(Arrays.asList(records.get(0), records.get(2)), chosen);
	}

	@Test
	public void positiveSampleSizeChoosesThatManyOfTheRecords() throws Exception {
		// Size 2 of 3 records picks at random, so the test checks only the count, that both are
		// known records, and that they are distinct.
		List<RecordInfo> chosen = Utils.chooseRecordsToBeTested(records, ini("2", ""));
		assertEquals(2, chosen.size());
		assertTrue(records.containsAll(chosen) && chosen.get(0) != chosen.get(1));
	}

	@Test
	public void deinitReturningStatsWinsOverVoidDeinit() {
		// StatsDeinit has both close, inherited, and stats; the one returning SessionStats is
		// expected to win, and a class without @Deinit gives null.
		assertEquals("stats", Utils.findDeinitMethod(new StatsDeinit()).getName());
		assertEquals("close", Utils.findDeinitMethod(new VoidDeinit()).getName());
		assertNull(Utils.findDeinitMethod(new Operation()));
	}

	@Test
	public void runtimeRecordNamesAreTrimmedLikeTheMetadataOnes() throws Exception {
		File file = tmp.newFile();
		// The name after the comma carries a leading space that must not survive.
		Files.write(file.toPath(), Arrays.asList("[Runtime Test]", "RecordsToRead = Opportunity, Contact"), StandardCharsets.UTF_8);
		assertEquals(Arrays.asList("Opportunity", "Contact"), Utils.getRecordNamesForReadFromINIFile(INIFile.getInstance(file.getPath())));
	}

	@Test
	public void aFieldThatCannotBeCheckedIsAValidationError() {
		// One error per field is expected: the size getter throws, and NoCheck has only a private
		// constructor.
		assertEquals(2, Utils.validateFields(new Unreadable(), true).size());
	}

	/**
	 * Writes a file holding only the Metadata Test section with the given sample size and record
	 * list.
	 */
	private INIFile ini(String sampleSize, String records) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), Arrays.asList("[Metadata Test]", "RandomSampleSize=" + sampleSize, "RecordsToBeTested = " + records),
				StandardCharsets.UTF_8);
		return INIFile.getInstance(file.getPath());
	}

	private static RecordInfo record(String name) {
		RecordInfo record = new RecordInfo();
		record.setRecordName(name);
		return record;
	}

	/**
	 * RUNTIME retention keeps the annotation visible to reflection, so the validation sees the
	 * field.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Constraint(checkWith = NoCheck.class)
	public @interface Unchecked {}

	public static class NoCheck extends AbstractAnnotationCheck<Unchecked> {
		private NoCheck() {}

		public boolean isSatisfied(Object arg) {
			return true;
		}
	}

	public static class Unreadable {
		@NotNegative
		private Integer size;
		@Unchecked
		private String name;

		public Integer getSize() {
			throw new IllegalStateException("no size");
		}
	}

	public static class Operation implements IDataOperation {
		public void initializeAndValidate() {}
		public void setMetadataVersion(PluginVersion version) {}
		public void setRecordAttributes(RecordInfo recordInfo, Map<String, String> attributes) {}
		public void setOperationAttributes(Map<String, String> customAttributes) {}
		public void setPrimaryRecord(RecordInfo primaryRecord) {}
		public void setChildRecords(List<RecordInfo> relatedRecords) {}
	}

	public static class VoidDeinit extends Operation {
		@Deinit
		public void close() {}
	}

	public static class StatsDeinit extends VoidDeinit {
		@Deinit
		public SessionStats stats() {
			return null;
		}
	}
}
