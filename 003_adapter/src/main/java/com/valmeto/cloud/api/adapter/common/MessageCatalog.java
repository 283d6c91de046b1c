package com.valmeto.cloud.api.adapter.common;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Matches different keys (message codes) to a message format.
 * <p>
 * For e.g. you might have a key called "LEADCONSTRUCTION" with a message format
 * (i.e. the message needs to have ?,+,? in the correct order to be used with String.format) "Constructing the lead object with {%d +%d = %d)"
 * The message keys and the values can be kept in language specific resource bundles.
 * We support minimal features of the <code>java.util.ResourceBundle</code>, which is key and a String
 * value. In fact the values in the key value pairs could have placeholders specified as specified by {@link java.lang.String#format} </p>
 * <br>
 *
 */
public class MessageCatalog {

	private Properties formatMessages;
	private String prefix;

    /**
     * Retrieves resource bundle by name and matches keys to values
     * @param prefix Prefix to be associated with any messages
     * @deprecated Use {@link #MessageCatalog(String, ResourceBundle)}.
     */
    @Deprecated
	public MessageCatalog(String prefix, String bundleName) {
		this.prefix = prefix;
		// Uses the JVM default locale as it stands when this constructor runs.
		ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault());
        getMessagesFromResourceBundle(bundle);
	}

    public MessageCatalog(String prefix, ResourceBundle bundle) {
    	this.prefix = prefix;
        getMessagesFromResourceBundle(bundle);
    }

    private void getMessagesFromResourceBundle(ResourceBundle bundle) {
        formatMessages = new Properties();
        // getKeys also returns keys from parent bundles, so fallback-locale messages are copied
        // too. Later lookups read only this copy.
        for (Enumeration<String> iterator = bundle.getKeys(); iterator.hasMoreElements();) {
            String key = iterator.nextElement();
            // getString throws ClassCastException if a bundle value is not a String.
            String value = bundle.getString(key);
            formatMessages.put(key, value);
        }
    }

    public String getMessage(String key, Object... args) {
        String messageFormat = (String)formatMessages.get(key);

        // An unknown key returns null instead of throwing, so callers must check.
        if (messageFormat != null) {
            // For example, "%d + %d = %d" with 1, 2, 3 gives "1 + 2 = 3". Too few or mismatched
            // arguments make String.format throw.
            return String.format(messageFormat, args);
        }
        //TODO :Add a generic message saying that formatter was not found and log the args passed to this method
        return null;
    }
}
