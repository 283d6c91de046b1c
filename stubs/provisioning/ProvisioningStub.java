/*
 * Stand-in for the marketplace provisioning endpoint (cloud-external-provision.jspa),
 * for local runs and tests only. It keeps the accounts it creates in memory.
 * Run: java stubs/provisioning/ProvisioningStub.java [port]   (default 8089)
 */
package provisioning;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ProvisioningStub {
	/** Provisioned accounts by identifier, each with the form it was created from. */
	public static final Map<String, Map<String, String>> ACCOUNTS = new ConcurrentHashMap<String, Map<String, String>>();

	private static final String[] MANDATORY = { "cloudUsername", "cloudPassword", "cloudEmail", "identifier", "title",
			"firstName", "lastName", "phone", "orgName", "orgAddress", "orgCity", "orgCountry", "orgState", "orgZipcode",
			"orgEmployees" };

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Provisioning stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ProvisioningStub::provision);
		server.start();
		return server;
	}

	private static synchronized void provision(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
		for (String pair : (body.hasNext() ? body.next() : "").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		int status = 400;
		String answer = null;
		if (!"msazure".equals(form.get("source"))) {
			answer = "unknown source " + form.get("source");
		} else if (!"msazureuser".equals(form.get("mpUsername")) || !"m$@zureu$er!".equals(form.get("mpPassword"))) {
			status = 401;
			answer = "invalid marketplace credentials";
		}
		for (String field : MANDATORY) {
			String value = form.get(field);
			if (answer == null && (value == null || value.trim().isEmpty())) {
				answer = "missing field " + field;
			}
		}
		if (answer == null) {
			String email = form.get("cloudEmail");
			int at = email.indexOf('@');
			if (at < 1 || !form.get("cloudUsername").startsWith(email.substring(0, at + 1))
					|| !form.get("cloudUsername").endsWith("." + email.substring(at + 1))) {
				answer = "cloudUsername " + form.get("cloudUsername") + " does not belong to " + email;
			} else if (ACCOUNTS.containsKey(form.get("identifier"))) {
				status = 409;
				answer = "identifier " + form.get("identifier") + " is already provisioned";
			} else {
				for (Map<String, String> account : ACCOUNTS.values()) {
					if (email.equalsIgnoreCase(account.get("cloudEmail"))) {
						status = 409;
						answer = "email " + email + " is already provisioned";
					}
				}
			}
		}
		if (answer == null) {
			ACCOUNTS.put(form.get("identifier"), form);
			status = 200;
			answer = "success";
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
