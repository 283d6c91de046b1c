/*
 * Reads one-row CSV files through InputDataBufferImpl, whose field list carries only each column's
 * Java data type, and checks how values convert and how a missing file is reported.
 */
package com.valmeto.cloud.api.adapter.test.write;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valmeto.cloud.api.adapter.metadata.Field;
import com.valmeto.cloud.api.adapter.typesystem.JavaDataType;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InputDataBufferImplTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void quotedCommaStaysInItsValueAndBigIntegersAreExact() throws Exception {
		File csv = tmp.newFile("Account_Write.csv");
		// 16777217 is 2^24 + 1, the first integer a float cannot hold exactly, so any detour
		// through float would change it; the quoted comma checks that quotes keep a value
		// together.
		Files.write(csv.toPath(), Arrays.asList("Id,Name,City", "16777217,\"Borealis, AS\",Bergen"), StandardCharsets.UTF_8);
		InputDataBufferImpl buffer = new InputDataBufferImpl(csv.getPath(),
				Arrays.asList(field(JavaDataType.JAVA_BIGINTEGER), field(JavaDataType.JAVA_STRING), field(JavaDataType.JAVA_STRING)));
		assertArrayEquals(new Object[] { new BigInteger("16777217"), "Borealis, AS", "Bergen" }, buffer.getData());
	}

	@Test
	public void javaBytesComeBoxedAndByteArraysPrimitiveAsTheirTypesName() throws Exception {
		File csv = tmp.newFile("Blob_Write.csv");
		Files.write(csv.toPath(), Arrays.asList("Raw,Blob", "ab,cd"), StandardCharsets.UTF_8);
		Object[] row = new InputDataBufferImpl(csv.getPath(),
				Arrays.asList(field(JavaDataType.JAVA_BYTES), field(JavaDataType.JAVA_PRIMITIVE_BYTEARRAY))).getData();
		// JAVA_BYTES must come back as a boxed Byte[] and JAVA_PRIMITIVE_BYTEARRAY as byte[], each
		// matching the class name its enum constant reports.
		assertEquals(Byte[].class, row[0].getClass());
		assertEquals(JavaDataType.JAVA_BYTES.getFullClassName(), row[0].getClass().getName());
		assertEquals(JavaDataType.JAVA_PRIMITIVE_BYTEARRAY.getFullClassName(), row[1].getClass().getName());
	}

	@Test
	public void aMissingFileIsReportedWithItsCause() {
		try {
			// The constructor is expected to fail at once, wrapping the FileNotFoundException in a
			// RuntimeException; fail() is reached only if nothing is thrown.
			new InputDataBufferImpl(new File(tmp.getRoot(), "Nope_Write.csv").getPath(), Arrays.asList(field(JavaDataType.JAVA_STRING)));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof FileNotFoundException);
		}
	}

	/**
	 * Only the Java data type is set, because it is all the conversion here depends on.
	 */
	private static Field field(JavaDataType type) {
		Field field = new Field();
		field.setJavaDatatype(type);
		return field;
	}
}
