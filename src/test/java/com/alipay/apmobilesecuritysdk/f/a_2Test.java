/*
 * Robolectric tests of a_2's two storage paths, both used with values sealed by Crypto. One path,
 * called with a context, goes through SharedPreferences. The other reads a JSON file under
 * .SystemConfig on external storage, and its three-argument writer removes that file.
 */
package com.alipay.apmobilesecuritysdk.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import crypto.Crypto;

@RunWith(RobolectricTestRunner.class)
public class a_2Test {
    @Test
    public void preferenceValueIsStoredEncryptedAndReadsBack() {
        Context context = RuntimeEnvironment.getApplication();
        a_2.a(context, "device", "token", "secret-42");
        assertEquals("secret-42", a_2.a(context, "device", "token"));
        String stored = context.getSharedPreferences("device", Context.MODE_PRIVATE).getString("token", "");
        // The stored preference must be non-empty and must not contain the plain text. An empty
        // name, an empty key and an absent key all read back as null.
        assertFalse(stored.isEmpty() || stored.contains("secret-42"));
        assertNull(a_2.a(context, "", "token"));
        assertNull(a_2.a(context, "device", ""));
        assertNull(a_2.a(context, "device", "absent"));
    }

    @Test
    public void fileValueReadsBackAndTheWriterRemovesTheFile() throws Exception {
        // Marks external storage as mounted so that its directory can be used under Robolectric.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig/device");
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            // The file is a JSON object that maps the key to Crypto ciphertext made under
            // Crypto.key().
            out.write(new JSONObject().put("token", Crypto.encrypt(Crypto.key(), "secret-42")).toString());
        }
        assertEquals("secret-42", a_2.a("device", "token"));
        assertNull(a_2.a("device", "absent"));

        // After this write the file no longer exists, so the token that was readable earlier now
        // reads as null.
        a_2.a("device", "other", "value");
        assertFalse(file.exists());
        assertNull(a_2.a("device", "token"));
    }
}
