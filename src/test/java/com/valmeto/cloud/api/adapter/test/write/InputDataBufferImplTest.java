package com.valmeto.cloud.api.adapter.test.write;

import static org.junit.Assert.assertArrayEquals;

import com.valmeto.cloud.api.adapter.metadata.Field;
import com.valmeto.cloud.api.adapter.typesystem.JavaDataType;

import java.io.File;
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
		Files.write(csv.toPath(), Arrays.asList("Id,Name,City", "16777217,\"Borealis, AS\",Bergen"), StandardCharsets.UTF_8);
		InputDataBufferImpl buffer = new InputDataBufferImpl(csv.getPath(),
				Arrays.asList(field(JavaDataType.JAVA_BIGINTEGER), field(JavaDataType.JAVA_STRING), field(JavaDataType.JAVA_STRING)));
		assertArrayEquals(new Object[] { new BigInteger("16777217"), "Borealis, AS", "Bergen" }, buffer.getData());
	}

	private static Field field(JavaDataType type) {
		Field field = new Field();
		field.setJavaDatatype(type);
		return field;
	}
}
