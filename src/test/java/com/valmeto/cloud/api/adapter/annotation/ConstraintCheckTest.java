/*
 * Checks Utils.validateFields against the constraint annotations of RecordInfo and Field: a valid
 * object yields an empty list, and each broken rule yields exactly one error whose message ends
 * with the name of the failed check. The second argument decides whether a field must name its
 * containing record.
 */
package com.valmeto.cloud.api.adapter.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valmeto.cloud.api.adapter.metadata.Field;
import com.valmeto.cloud.api.adapter.metadata.RecordInfo;
import com.valmeto.cloud.api.adapter.test.util.Utils;
import com.valmeto.cloud.api.adapter.typesystem.DataType;
import com.valmeto.cloud.api.adapter.typesystem.JavaDataType;

import java.util.List;

import org.junit.Test;

public class ConstraintCheckTest {

	private static RecordInfo record(String name) {
		RecordInfo record = new RecordInfo();
		record.setRecordName(name);
		return record;
	}

	/**
	 * Builds a field that passes every check, so each test breaks exactly one property and the
	 * single reported error can be traced to it.
	 */
	private static Field field(String name, int precision, RecordInfo record) {
		Field field = new Field();
		field.setDisplayName(name);
		field.setPrecision(precision);
		field.setContainingRecord(record);
		field.setDatatype(new DataType("string", 1, 0, 0, false));
		field.setJavaDatatype(JavaDataType.JAVA_STRING);
		return field;
	}

	/**
	 * The error list is the assertion message, so a failure shows what was reported instead of
	 * just a count.
	 */
	private static void assertReported(List<Throwable> errors, String check) {
		assertEquals(errors.toString(), 1, errors.size());
		assertTrue(errors.get(0).getMessage(), errors.get(0).getMessage().endsWith("failed the " + check + " check"));
	}

	@Test
	public void validFieldAndRecordPass() {
		assertTrue(Utils.validateFields(record("Account"), true).isEmpty());
		assertTrue(Utils.validateFields(field("Name", 10, record("Account")), true).isEmpty());
		// a reader's field may leave its record out
		assertTrue(Utils.validateFields(field("Name", 10, null), false).isEmpty());
	}

	@Test
	public void violationsAreReported() {
		assertReported(Utils.validateFields(record(""), true), "NotEmpty");
		// The hyphen trips NoSpecialChar, precision -1 trips NotNegative, and a field without a
		// record trips NotNull only when the record is required (true), unlike the passing case
		// with false.
		assertReported(Utils.validateFields(field("Na-me", 10, record("Account")), true), "NoSpecialChar");
		assertReported(Utils.validateFields(field("Name", -1, record("Account")), true), "NotNegative");
		assertReported(Utils.validateFields(field("Name", 10, null), true), "NotNull");
	}
}
