/*
 * Stores string values encrypted with Crypto.key() and reads them back decrypted, either from a
 * named preference store or from one key of a JSON object held in a named file. The preference
 * reader and writer are a matched pair: the writer puts ciphertext under the key, and the reader
 * decrypts whatever is found there. Both file methods hold the same class-wide lock, so they never
 * overlap. The file writer merges the new encrypted value into the parsed JSON, then clears the
 * system property with the file's name and deletes a file of that name under `.SystemConfig` on
 * external storage. All methods swallow every error, and the readers return null on any failure.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import crypto.Crypto;
import storage.FileStore;
import storage.PrefStore;
import storage.StorageUtil;
import util.TextUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class a_2 {
    /**
     * Returns null for a null context, an empty name or key, a missing or empty stored entry, or
     * any throwable (including a failed decrypt); otherwise returns the decrypted plaintext.
     */
    public static String a(Context context, String name, String key) {
        try {
            if (context == null || TextUtil.isEmpty(name) || TextUtil.isEmpty(key)) {
                return null;
            }
            // The empty default makes a missing entry fall into the empty check below rather than
            // reaching decrypt.
            String value = PrefStore.getValue(context, name, key, "");
            if (TextUtil.isEmpty(value)) {
                return null;
            }
            return Crypto.decrypt(Crypto.key(), value);
        } catch (Throwable th) {
            return null;
        }
    }

    public static String a(String fileName, String key) {
        // Uses the same class lock as the file writer below, so a read never sees that method half
        // done.
        synchronized (a_2.class) {
            try {
                if (!TextUtil.isEmpty(fileName)) {
                    if (!TextUtil.isEmpty(key)) {
                        String content = FileStore.read(fileName);
                        if (TextUtil.isEmpty(content)) {
                            return null;
                        }
                        // getString throws when the key is absent; the catch below turns that into
                        // null.
                        String encrypted = new JSONObject(content).getString(key);
                        if (TextUtil.isEmpty(encrypted)) {
                            return null;
                        }
                        return Crypto.decrypt(Crypto.key(), encrypted);
                    }
                }
                return null;
            } catch (Throwable th) {
                return null;
            }
        }
    }

    /**
     * Does nothing when the name or key is empty, the context is null, or encryption or storage
     * throws; the stored value is ciphertext that the two-argument reader above can decrypt.
     */
    public static void a(Context context, String name, String key, String value) {
        if (!TextUtil.isEmpty(name)) {
            if (!TextUtil.isEmpty(key)) {
                if (context != null) {
                    try {
                        String encrypted = Crypto.encrypt(Crypto.key(), value);
                        Map<String, String> values = new HashMap<>();
                        // A one-entry map, so only this key is handed to putValues.
                        values.put(key, encrypted);
                        PrefStore.putValues(context, name, values);
                    } catch (Throwable th) {
                    }
                }
            }
        }
    }

    public static void a(String fileName, String key, String value) {
        synchronized (a_2.class) {
            if (!TextUtil.isEmpty(fileName)) {
                if (!TextUtil.isEmpty(key)) {
                    try {
                        String content = FileStore.read(fileName);
                        JSONObject json = new JSONObject();
                        // Content that is present but does not parse is replaced by an empty
                        // object, so a corrupt file cannot stop the write; valid content keeps its
                        // other keys.
                        if (TextUtil.isNotEmpty(content)) {
                            try {
                                json = new JSONObject(content);
                            } catch (Exception e) {
                                json = new JSONObject();
                            }
                        }
                        // Replaces any earlier value stored under the same key.
                        json.put(key, Crypto.encrypt(Crypto.key(), value));
                        json.toString();
                        try {
                            System.clearProperty(fileName);
                        } catch (Throwable th) {
                        }
                        if (StorageUtil.isExternalAvailable()) {
                            String path = ".SystemConfig" + File.separator + fileName;
                            try {
                                if (StorageUtil.isExternalAvailable()) {
                                    File file = new File(Environment.getExternalStorageDirectory(), path);
                                    // Only a regular file is deleted; a directory with that name
                                    // is left alone.
                                    if (file.exists() && file.isFile()) {
                                        file.delete();
                                    }
                                }
                            } catch (Exception e2) {
                            }
                        }
                    } catch (Throwable th2) {
                    }
                }
            }
        }
    }
}
