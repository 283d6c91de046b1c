package com.valmeto.cloud.service.security;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extracts service names from the envoy x-forwarded-client-cert (xfcc) header, which captures
 * information about the downstream services.
 */
public class EnvoyServiceHeaderExtractor {
	private static final String UNKNOWN_SERVICE_NAME = "<<unknown>>";
	private static final String ERROR_SERVICE_NAME = "<<error>>";
	private static final Logger logger = LoggerFactory.getLogger(EnvoyServiceHeaderExtractor.class);

	/**
	 * Extracts a list of downstream services that the current service will talk to during serving this request
	 * If identifying service names is not possible, the missing entries will be replaced with a reason code:
	 * - <<error>> - there was an error in parsing the xfcc header
	 * - <<unknown>> - identifying service name in the xfcc header was unsuccessful (unexpected format)
	 * @param xfcc header
	 * @return list of service names, or null if no xfcc header was given or no service names were found
	 */
	public List<String> extractDownstreamServiceNames(String xfcc) {
		// A missing header gives null, not an empty list.
		if (xfcc == null) {
			return null;
		}
		
		// the xfcc has a list of these elements: By (URI), Hash, Subject, URI, DNS
		List<Map<String, String>> pathComponents = new ArrayList<>();
		Map<String, String> component = new HashMap<>();

		int lastProcessedIndex = 0;
		String partName = null;
		// Runs one step past the end with a virtual ',' so the last value and component get
		// stored, e.g. "By=a;URI=b" gives one component {By=a, URI=b}.
		for (int i = 0; i <= xfcc.length(); i++) {
			char c = i == xfcc.length() ? ',' : xfcc.charAt(i);
			
			// the comma or semicolon designates the end of the value
			if (c == ';' || c == ',') {
				// make sure we encountered an '=' before
				if (c == ';' && partName == null) {
					// A ';' with no '=' since the last separator throws an unchecked exception,
					// which also escapes extractServiceName.
					throw new RuntimeException("Unexpected character " + c + " in position " + i
								+ ", expected to see '=' after position" + lastProcessedIndex);
				}
				String value = xfcc.substring(lastProcessedIndex, i);
				lastProcessedIndex = i + 1;
				// Strips only one pair of surrounding quotes; backslash escapes inside the value
				// stay as written.
				if(value.length() > 1 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
					//strip quotes if this looks like quoted value
					value = value.substring(1, value.length() - 1);
				}
				// store the value
				component.put(partName, value);
				// Resetting the name means a later bare value before ',' is stored under the null
				// key.
				partName = null;
			}

			// the comma denotes the end of the path component
			if (c == ',') {
				pathComponents.add(component);
				component = new HashMap<>();
				// note that the lastProcessedIndex was already incremented by one if there was ';'
				lastProcessedIndex = i + 1;
			} else if (c == '=') {
				// we are dealing with a named value, so let's try to extract the name
				partName = xfcc.substring(lastProcessedIndex, i);
				lastProcessedIndex = i + 1;
			} else if (c == '"') {
				// let's fast forward to the end of the quoted value
				// as the value can contain a comma (or semi-colon)
				// we ignore the starting quote and skip the first char
				if (i == 0 || xfcc.charAt(i - 1) != '\\') {
					// we are entering quoted string, so fast forward to first non-escaped quote
					// we are doing minimum amount of escaping necessary to avoid ambiguity
					// which the xfcc data format is in, but this is an open-ended problem
					// we are not implementing here a generic solver for this ambiguity
					i++;
					// Stops on the first quote not preceded by a backslash; the outer loop's i++
					// then steps past that closing quote.
					while(i < xfcc.length() && !(xfcc.charAt(i) == '"' && xfcc.charAt(i -1) != '\\')) {
						i++;
					}
				}
			}
		}

		List<String> serviceNames = new ArrayList<>();
		for(Map<String, String> comp : pathComponents) {
			String subject = comp.get("Subject");
			String serviceName = null;
			if(subject != null) {
				// Subject is split on plain commas and fields are not trimmed, so "O=x,CN=svc"
				// gives "svc" but "O=x, CN=svc" does not match CN.
				String[] fields = subject.split(",");
				for(String field : fields) {
					String[] fieldParts = field.split("=", 2);
					if(fieldParts.length == 2 && "CN".equalsIgnoreCase(fieldParts[0]) && !fieldParts[1].isEmpty()) {
						serviceName = fieldParts[1];
						break;
					}
				}
				
				if(serviceName != null) {
					serviceNames.add(serviceName);
					continue;
				}
			}

			// The fallback uses the last non-empty path segment, e.g. path "/ns/a/sa/b/" gives
			// "b"; path "/" splits to nothing and gives <<error>>.
			String uri = comp.get("URI");
			if(uri != null) {
				try {
					URI uriObj = new URI(uri);
					String[] parts = uriObj.getPath().split("/");
					if(parts.length == 0) {
						serviceNames.add(ERROR_SERVICE_NAME);
					} else {
						serviceNames.add(parts[parts.length - 1]);
					}
				} catch (URISyntaxException e) {
					logger.warn("There was error parsing service name from URI:" + uri, e);
					serviceNames.add(ERROR_SERVICE_NAME);
				}
				
				continue;
			}
			logger.warn("Cannot identify service name in the path component {}", comp);
			serviceNames.add(UNKNOWN_SERVICE_NAME);
		}

		// An empty result is reported as null, the same as a missing header.
		if (serviceNames.isEmpty()) {
			return null;
		} else {
			return serviceNames;
		}
	}

	/**
	 * Attempts to extract a service name from a XFCC header.
	 * Returns null if there was error detecting the service (return value of <<error>> or <<unknown>>)
	 */
	public String extractServiceName(String xfcc) {
		List<String> commonNames = extractDownstreamServiceNames(xfcc);
		if (commonNames == null || commonNames.isEmpty()) {
			return null;
		}

		// only the first entry is considered
		for(String svcName : commonNames){
			if (!UNKNOWN_SERVICE_NAME.equals(svcName) && !ERROR_SERVICE_NAME.equals(svcName)) {
				return svcName;
			}
			break;
		}
		return null;
	}
}
