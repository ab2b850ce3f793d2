/*
 * Reads a named file from the hidden .SystemConfig folder at the root of external storage and
 * returns it as UTF-8 text.
 */
package storage;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files under .SystemConfig in external storage.
 */
public class FileStore {
    /**
     * The file's text, or null when there is no such file or it cannot be read.
     */
    public static String read(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + name);
        // A directory with this name counts as absent too.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoding only after every byte is collected keeps a multi-byte UTF-8 character
            // intact even when it spans two 4096-byte chunks.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // To the caller, a read error looks the same as a missing file.
            return null;
        }
    }
}
