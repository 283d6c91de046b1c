/*
 * Looks up a message for an enum constant in a bundle named after the enum's simple class name
 * plus Bundle, and formats it with MessageFormat. When the key is absent, the constant's name is
 * returned instead.
 */
package com.valmeto.cloud.localization.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalizationUtil {

    public final static String BUNDLE_SUFFIX = "Bundle";

    private static final Logger logger = LoggerFactory.getLogger(LocalizationUtil.class);

    public static String getLocalizedMessage(Locale locale, Enum messageEnum, Object... args) {
        Class<?> enumClass = messageEnum.getClass();
        // For example, an enum ErrorCode resolves to the bundle ErrorCodeBundle.
        String bundleClassName = enumClass.getSimpleName() + BUNDLE_SUFFIX;
        // A bundle missing entirely throws here, outside the try, so the caller gets that
        // exception rather than the fallback.
        ResourceBundle bundle = ResourceBundle.getBundle(bundleClassName, locale, LocalizationUtil.class.getClassLoader());

        try {
            String template = bundle.getString(messageEnum.name());
            return formatTemplate(template, args);
        } catch (MissingResourceException missingResourceException) {
            logger.error("Error message not added for key - {} in bundle file for locale - {}", messageEnum.name(), locale
                    .toString());
            return messageEnum.name();
        }
    }

    private static String formatTemplate(String template, Object... args) {
        // Placeholders such as {0} take args by position.
        return MessageFormat.format(template, args);
    }
}
