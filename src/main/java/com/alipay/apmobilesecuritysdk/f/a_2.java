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
    public static String a(Context context, String str, String str2) {
        try {
            if (context == null || TextUtil.isEmpty(str) || TextUtil.isEmpty(str2)) {
                return null;
            }
            String value = PrefStore.getValue(context, str, str2, "");
            if (TextUtil.isEmpty(value)) {
                return null;
            }
            return Crypto.decrypt(Crypto.key(), value);
        } catch (Throwable th) {
            return null;
        }
    }

    public static String a(String str, String str2) {
        synchronized (a_2.class) {
            try {
                if (!TextUtil.isEmpty(str)) {
                    if (!TextUtil.isEmpty(str2)) {
                        String read = FileStore.read(str);
                        if (TextUtil.isEmpty(read)) {
                            return null;
                        }
                        String string = new JSONObject(read).getString(str2);
                        if (TextUtil.isEmpty(string)) {
                            return null;
                        }
                        return Crypto.decrypt(Crypto.key(), string);
                    }
                }
                return null;
            } catch (Throwable th) {
                return null;
            }
        }
    }

    public static void a(Context context, String str, String str2, String str3) {
        if (!TextUtil.isEmpty(str)) {
            if (!TextUtil.isEmpty(str2)) {
                if (context != null) {
                    try {
                        String encrypt = Crypto.encrypt(Crypto.key(), str3);
                        Map<String, String> hashMap = new HashMap<>();
                        hashMap.put(str2, encrypt);
                        PrefStore.putValues(context, str, hashMap);
                    } catch (Throwable th) {
                    }
                }
            }
        }
    }

    public static void a(String str, String str2, String str3) {
        synchronized (a_2.class) {
            if (!TextUtil.isEmpty(str)) {
                if (!TextUtil.isEmpty(str2)) {
                    try {
                        String read = FileStore.read(str);
                        JSONObject jSONObject = new JSONObject();
                        if (TextUtil.isNotEmpty(read)) {
                            try {
                                jSONObject = new JSONObject(read);
                            } catch (Exception e) {
                                jSONObject = new JSONObject();
                            }
                        }
                        jSONObject.put(str2, Crypto.encrypt(Crypto.key(), str3));
                        jSONObject.toString();
                        try {
                            System.clearProperty(str);
                        } catch (Throwable th) {
                        }
                        if (StorageUtil.isExternalAvailable()) {
                            String str4 = ".SystemConfig" + File.separator + str;
                            try {
                                if (StorageUtil.isExternalAvailable()) {
                                    File file = new File(Environment.getExternalStorageDirectory(), str4);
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
