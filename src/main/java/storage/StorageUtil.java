/*
 * Reports whether external storage is mounted for reading and writing.
 */
package storage;

import android.os.Environment;

public class StorageUtil {
    public static boolean isExternalAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
