/*
 * Keeps string keys as on/off flags in a static concurrent set: true adds the key and false
 * removes it.
 */
package common;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Flags kept in memory for the app's lifetime, safe to set and read from any thread.
 */
public class FlagStore {
    /**
     * The flag is the key's presence: an absent key reads as false, and setting a key that is
     * already set changes nothing.
     */
    private static final Set<String> flags = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static void set(String key, boolean value) {
        if (value) {
            flags.add(key);
        } else {
            flags.remove(key);
        }
    }

    public static boolean isSet(String key) {
        return flags.contains(key);
    }
}
