/*
 * Runs the client's main end to end against a local provisioning stub and compares what it prints
 * on standard output with the expected JSON response. The stub's address reaches the client only
 * through the provisioning.url system property, set once before all tests and cleared after them.
 * All tests share one stub and its ACCOUNTS map, so each test uses its own identifiers; reusing
 * one would make a later run report it as already provisioned.
 */
package com.valmeto.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import provisioning.ProvisioningStub;

public class InfaMPCloudClientTest {
	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port; the actual port is read back from the
		// server's address on the next line.
		server = ProvisioningStub.start(0);
		System.setProperty("provisioning.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/cloud-external-provision.jspa");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
		System.clearProperty("provisioning.url");
	}

	/**
	 * Swaps System.out for an in-memory stream while main runs and restores it in finally even if
	 * main throws, so later tests and JUnit's own output still reach the console; trimming drops
	 * the trailing newline of the printed response.
	 */
	private static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			InfaMPCloudClient.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString().trim();
	}

	@Test
	public void provisionsAccount() {
		assertEquals("{\"response\":{\"status\":\"success\",\"msg\":\"success\"}}",
				run("cloudEmail", "jane@example.com", "cloudPassword", "pw", "connectorUUIDs", "a|b", "identifier", "vm-1"));
		// The stub keeps the form it received under the identifier, so the test can check the
		// values the client derives, such as the user name moved onto another domain and the title
		// taken from the identifier.
		Map<String, String> form = ProvisioningStub.ACCOUNTS.get("vm-1");
		assertEquals("jane@azure.example.com", form.get("cloudUsername"));
		assertEquals("vm-1", form.get("title"));
		assertEquals("a|b", form.get("connectorUUIDs"));
		assertEquals("Microsoft Azure Marketplace", form.get("orgName"));
		assertEquals("0_10", form.get("orgEmployees"));
	}

	@Test
	public void refusesProvisionedIdentifier() {
		// The first run provisions the identifier and the second must be refused; the quoted
		// identifier checks that the quote is escaped as \" inside the JSON message.
		run("cloudEmail", "bob@example.com", "cloudPassword", "pw", "identifier", "vm-2");
		assertEquals("{\"response\":{\"status\":\"error\",\"msg\":\"identifier vm-2 is already provisioned\"}}",
				run("cloudEmail", "carl@example.com", "cloudPassword", "pw", "identifier", "vm-2"));
		run("cloudEmail", "eve@example.com", "cloudPassword", "pw", "identifier", "vm\"5");
		assertEquals("{\"response\":{\"status\":\"error\",\"msg\":\"identifier vm\\\"5 is already provisioned\"}}",
				run("cloudEmail", "fay@example.com", "cloudPassword", "pw", "identifier", "vm\"5"));
	}

	@Test
	public void reportsABodyCutShortAsItsReadError() {
		// The handler announces a 100-byte body but sends only 7 bytes before closing, so the
		// client's read ends early and its error text must show up in msg.
		server.createContext("/cut", exchange -> {
			exchange.sendResponseHeaders(200, 100);
			exchange.getResponseBody().write("success".getBytes());
			exchange.close();
		});
		String url = System.getProperty("provisioning.url");
		// Redirects the client to the cutting handler only for this test and restores the stub URL
		// in finally, so a failed assertion cannot break the other tests.
		System.setProperty("provisioning.url", url.replace("/cloud-external-provision.jspa", "/cut"));
		try {
			assertTrue(run("cloudEmail", "gus@example.com", "cloudPassword", "pw", "identifier", "vm-6")
					.startsWith("{\"response\":{\"status\":\"error\",\"msg\":\"Error while calling Marketplace: Premature end"));
		} finally {
			System.setProperty("provisioning.url", url);
		}
	}

	@Test
	public void rejectsWrongArgumentSet() {
		// cloudPassword is left out, so fewer inputs than expected arrive and the client must
		// answer with an input error.
		assertTrue(run("cloudEmail", "dan@example.com", "identifier", "vm-3")
				.startsWith("{\"response\":{\"status\":\"error\",\"msg\":\"Input Error - expected following inputs, found less:\\n"));
	}
}
