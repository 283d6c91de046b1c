/*
 * Converts dates to and from JSON strings in UTC with millisecond precision and a literal Z
 * suffix, sharing one formatter across serialize and deserialize.
 */
package com.valmeto.cloud.service.security.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GsonISODateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * Z is quoted, so it is printed and expected as plain text rather than read as an offset.
     */
    private final static String formatPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private final DateFormat dateFormat;

    public GsonISODateTypeAdapter() {
        dateFormat = new SimpleDateFormat(formatPattern);
        // Without UTC the formatter would use the JVM default zone, and the fixed Z would then
        // label local time.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        // SimpleDateFormat holds mutable state, so calls on the shared instance are serialized.
        synchronized (dateFormat) {
            String dateFormatAsString = dateFormat.format(date);
            return new JsonPrimitive(dateFormatAsString);
        }
    }

    @Override
    public synchronized Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        try {
            synchronized (dateFormat) {
                return dateFormat.parse(jsonElement.getAsString());
            }
        } catch (ParseException e) {
            // Text the pattern cannot parse, such as a value without its time part, is reported as
            // a Gson syntax error carrying the raw string.
            throw new JsonSyntaxException(jsonElement.getAsString(), e);
        }
    }
}
