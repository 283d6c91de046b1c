package com.valmeto.cloud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

import com.google.gson.GsonBuilder;

/**
 * Posts the key/value pairs given on the command line, together with default
 * profile values, to the marketplace provisioning endpoint and prints the
 * outcome as a JSON status message.
 */
public class InfaMPCloudClient {
	/**
	 * Accepted inputs are the mandatory ones plus the optional connector list.
	 */
	private static final List<String> acceptedInputs = new ArrayList<String>();
	private static final List<String> mandatoryInputs = new ArrayList<String>();

	private static final String USERNAME = "cloudUsername";
	private static final String PASSWORD = "cloudPassword";
	private static final String EMAIL = "cloudEmail";
	private static final String FIRSTNAME = "firstName";
	private static final String LASTNAME = "lastName";
	private static final String TITLE = "title";
	private static final String PHONE = "phone";
	private static final String ORG_NAME = "orgName";
	private static final String ORG_ADDRESS = "orgAddress";
	private static final String ORG_CITY = "orgCity";
	private static final String ORG_COUNTRY = "orgCountry";
	private static final String ORG_STATE = "orgState";
	private static final String ORG_ZIPCODE = "orgZipcode";
	private static final String ORG_EMPLOYEES = "orgEmployees";
	private static final String CONNECTOR_UUIDS = "connectorUUIDs";
	private static final String IDENTIFIER = "identifier";
	private static final String SOURCE = "source";
	private static final String ERROR = "error";
	private static final String SUCCESS = "success";
	private static final String MS_AZURE = "msazure";
	private static final String MP_USERNAME = "mpUsername";
	private static final String MP_PASSWORD = "mpPassword";
	private static final String FIRSTNAME_DEF = "AzureMPFirstName";
	private static final String LASTNAME_DEF = "AzureMPLastName";
	private static final String PHONE_DEF = "0000000000";
	private static final String ORG_NAME_DEF = "Microsoft Azure Marketplace";
	private static final String ORG_ADDRESS_DEF = "AzureMPAddress";
	private static final String ORG_CITY_DEF = "AzureMPCity";
	private static final String ORG_COUNTRY_DEF = "US";
	private static final String ORG_STATE_DEF = "CA";
	private static final String ORG_ZIPCODE_DEF = "00000";
	private static final String ORG_EMPLOYEES_DEF = "0_10";
	/**
	 * The first placeholder gets the status inside quotes; the second gets an already JSON-encoded
	 * string, so it has no quotes of its own.
	 */
	private static String response = "{\"response\":{\"status\":\"%s\",\"msg\":%s}}";

	private static String responseStatus;
	private static String responseMsg;
	private static CloseableHttpResponse httpResponse;

	static {
		acceptedInputs.add(EMAIL);
		acceptedInputs.add(PASSWORD);
		acceptedInputs.add(CONNECTOR_UUIDS);
		acceptedInputs.add(IDENTIFIER);

		mandatoryInputs.add(EMAIL);
		mandatoryInputs.add(PASSWORD);
		mandatoryInputs.add(IDENTIFIER);
	}

	public static void main(String[] args) {

		try {
			// The endpoint can be overridden with the provisioning.url system property.
			String uri = System.getProperty("provisioning.url", "https://provisioning.example/cloud-external-provision.jspa");

			// Array size should be double to pair arguments with values
			if (args != null && isValidInput(args)) {
				CloseableHttpClient httpClient = HttpClients.createDefault();
				HttpPost httpPost = new HttpPost(new URI(uri));
				List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
				
				// Every request is tagged with this source, whatever arguments are given.
				urlParameters.add(new BasicNameValuePair(SOURCE, MS_AZURE));
				
				// Arguments come as key/value pairs
				for(int i = 0; i < args.length - 1; i += 2) {
					if(args[i].equals(EMAIL)) {
						urlParameters.add(new BasicNameValuePair(EMAIL, args[i + 1]));
						//Generate username using email id of the user
						urlParameters.add(new BasicNameValuePair(USERNAME, getUsernameFromEmail(args[i + 1])));
					} else if(args[i].equals(PASSWORD)) {
						urlParameters.add(new BasicNameValuePair(PASSWORD, args[i + 1]));
					} else if(args[i].equals(CONNECTOR_UUIDS)) {
						urlParameters.add(new BasicNameValuePair(CONNECTOR_UUIDS, args[i + 1]));
					} else if(args[i].equals(IDENTIFIER)) {
						String id = args[i + 1];
						urlParameters.add(new BasicNameValuePair(IDENTIFIER, id));
						// The identifier is also sent as the title.
						urlParameters.add(new BasicNameValuePair(TITLE, id));
					}
				}
				
				// Default values for the remaining profile fields
				urlParameters.add(new BasicNameValuePair(FIRSTNAME, FIRSTNAME_DEF));
				urlParameters.add(new BasicNameValuePair(LASTNAME, LASTNAME_DEF));
				urlParameters.add(new BasicNameValuePair(PHONE, PHONE_DEF));
				urlParameters.add(new BasicNameValuePair(ORG_NAME, ORG_NAME_DEF));
				urlParameters.add(new BasicNameValuePair(ORG_ADDRESS, ORG_ADDRESS_DEF));
				urlParameters.add(new BasicNameValuePair(ORG_CITY, ORG_CITY_DEF));
				urlParameters.add(new BasicNameValuePair(ORG_COUNTRY, ORG_COUNTRY_DEF));
				urlParameters.add(new BasicNameValuePair(ORG_STATE, ORG_STATE_DEF));
				urlParameters.add(new BasicNameValuePair(ORG_ZIPCODE, ORG_ZIPCODE_DEF));
				urlParameters.add(new BasicNameValuePair(ORG_EMPLOYEES, ORG_EMPLOYEES_DEF));
				urlParameters.add(new BasicNameValuePair(MP_USERNAME, decode("bXNhenVyZXVzZXI=")));
				urlParameters.add(new BasicNameValuePair(MP_PASSWORD, decode("bSRAenVyZXUkZXIh")));
				
				httpPost.setEntity(new UrlEncodedFormEntity(urlParameters));
				httpResponse = httpClient.execute(httpPost);
				int httpStatusCode = httpResponse.getStatusLine().getStatusCode();
				if (httpStatusCode == HttpStatus.SC_OK) {
					responseStatus =  SUCCESS;
				} else {
					responseStatus =  ERROR;
				}
				// Any body other than "success" counts as an error
				responseMsg = getStringFromInputStream(httpResponse.getEntity().getContent());
				if (!SUCCESS.equals(responseMsg)) {
					responseStatus =  ERROR;
				}
			} else {
				responseStatus =  ERROR;
				responseMsg = "Input Error - expected following inputs, found less:\n"
						.concat(EMAIL +" "+"<Cloud user email (mandatory)>"+" ")
						.concat(PASSWORD +" "+"<Cloud user Password (mandatory)>"+" ")
						.concat(CONNECTOR_UUIDS +" "+"<Pipe (|) separated list of Connector UUIDs that need to be activated (optional)>"+" ")
						.concat(IDENTIFIER +" "+"<Unique identifier for source (e.g. VM ID) (mandatory)>"+" ");
			}
		} catch (UnsupportedEncodingException e) {
			responseStatus =  ERROR;
			responseMsg = "Error while calling Marketplace: " + e.getMessage();
		} catch (ClientProtocolException e) {
			responseStatus =  ERROR;
			responseMsg = "Error while calling Marketplace: " + e.getMessage();
		} catch (UnsupportedOperationException e) {
			responseStatus =  ERROR;
			responseMsg = "Error while calling Marketplace: " + e.getMessage();
		} catch (URISyntaxException e) {
			responseStatus =  ERROR;
			responseMsg = "Error while calling Marketplace: " + e.getMessage();
		} catch (IOException e) {
			responseStatus = ERROR;
			responseMsg = "Error while calling Marketplace: " + e.getMessage();
		} finally {
			try {
				// The response is null when validation fails or the request throws before a
				// response arrives.
				if(httpResponse != null) {
					httpResponse.close();
				}
			} catch (IOException e) {
				// do nothing
			}
		}
		// Gson quotes and escapes the message so it forms a valid JSON string; HTML escaping is
		// off so characters such as '<' and '=' stay literal. The status is inserted
		// unquoted-escaped and is always "success" or "error".
		System.out.println(String.format(response, responseStatus, new GsonBuilder().disableHtmlEscaping().create().toJson(responseMsg)));
	}

	private static String getUsernameFromEmail(String email) {
		/* Actual : someone@example.com
		 * Modified:someone@azure.example.com
		 */
		return new StringBuilder(email.substring(0, email.indexOf("@")+1)).append("azure.").append(email.substring(email.indexOf("@")+1)).toString();
	}

	private static String decode(String string) {
		return new String(Base64.decodeBase64(string));
	}
	
	private static boolean isValidInput(String[] args) {
		List<String> userInput = Arrays.asList(args);
		// Names are matched anywhere in the array, not only at key positions, and the length must
		// be exactly 6 (three mandatory pairs) or exactly 8 (all four accepted pairs); any other
		// count is rejected.
		if( (userInput.size() == mandatoryInputs.size() * 2 && userInput.containsAll(mandatoryInputs))
				||
			(userInput.size() == acceptedInputs.size() * 2 && userInput.containsAll(acceptedInputs)) ) {
			return true;
		}
		return false;
	}

	private static String getStringFromInputStream(InputStream is) {
		StringBuilder sb = new StringBuilder();
		
		
		// A null stream yields an empty string, which main treats as an error.
		if(is != null) {
			BufferedReader br = null;
			String line;
			try {
				// Decodes with the platform default charset.
				br = new BufferedReader(new InputStreamReader(is));
				// Line terminators are dropped, so a body of "success" followed by a newline still
				// matches "success".
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException e) {
				responseStatus =  ERROR;
				responseMsg = "Error while calling Marketplace: " + e.getMessage();
				// Returns the error text as the body, which never equals "success", so main
				// reports an error.
				return responseMsg;
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						responseStatus =  ERROR;
						responseMsg = "Error while calling Marketplace: " + e.getMessage();
					}
				}
			}
		} 
		return sb.toString();
	}
}
