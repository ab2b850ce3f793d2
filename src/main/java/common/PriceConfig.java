/*
 * Loads price.properties from the classpath, next to this class, on first use and then answers
 * typed lookups from it. get is synchronized, so the first load runs only once across threads, and
 * it trims every value. getIntArray parses comma-separated lists, and getFlag accepts only true or
 * false, in any case.
 */
package common;

import java.io.InputStream;
import java.util.Properties;

/**
 * Prices and payment switches from price.properties beside this class. A key that is absent or
 * cannot be read gives the caller's default.
 */
public class PriceConfig {
    private static Properties properties;

    private static synchronized String get(String key) {
        if (properties == null) {
            properties = new Properties();
            // If the resource is absent, getResourceAsStream gives null and load throws. The catch
            // logs this and leaves the properties empty, so every lookup falls back to its
            // default. properties is assigned before the load, so a failed load is never retried.
            try (InputStream in = PriceConfig.class.getResourceAsStream("price.properties")) {
                properties.load(in);
            } catch (Exception e) {
                AppLogger.log(AppLogger.logTag, "price.properties: " + e.getMessage());
            }
        }
        String value = properties.getProperty(key);
        return value == null ? null : value.trim();
    }

    /**
     * Comma-separated prices in fen, in a new array on each call.
     */
    public static int[] getIntArray(String key, int[] defaultValue) {
        String value = get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // " 100, 250 " gives [100, 250]. A single bad part, as in "1,,2" where the empty
            // middle part fails parseInt, makes the whole result the default.
            String[] parts = value.split(",");
            int[] result = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                result[i] = Integer.parseInt(parts[i].trim());
            }
            return result;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getFlag(String key, boolean defaultValue) {
        String value = get(key);
        // Any other text, such as "yes" or "1", and a missing key (null) give defaultValue.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }
}
