/*
 * Keeps one shared SharedPreferences file, opened by init, and offers static typed reads and
 * writes on it. It can also store whole objects as Base64 text produced by Java serialization.
 * Every accessor first checks that init has run. Before that, writes do nothing and reads return
 * the caller's default, or null for objects. Primitive writes go through apply, while setObject
 * writes with commit.
 */
package com.ixdetro.adsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public final class JSPUtils {
    /**
     * Set by init and never cleared; every other method gates on it being non-null.
     */
    private static SharedPreferences sharedPreferences;

    public static void init(Context context) {
        // MODE_PRIVATE keeps the file private to this app, and calling init again reassigns the
        // handle to the same named file.
        sharedPreferences = context.getSharedPreferences("key_config", Context.MODE_PRIVATE);
    }

    public static boolean checkInit() {
        return sharedPreferences != null;
    }

    /**
     * Lazy variant that opens the file only on the first call, so contexts passed to later calls
     * are ignored.
     */
    public static void checkInit(Context context) {
        if (sharedPreferences == null) {
            init(context);
        }
    }

    /**
     * Serializes obj with ObjectOutputStream, Base64-encodes the bytes and stores the text under
     * key. If serialization fails, for example with NotSerializableException for an object that is
     * not Serializable, the exception is printed and the previous value stays.
     */
    public static void setObject(String key, Object obj) {
        if (checkInit()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(baos);
                oos.writeObject(obj);
                // Base64.DEFAULT wraps the output with line breaks, and the DEFAULT decode in
                // getObject accepts them.
                String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(key, objectVal);
                // commit writes synchronously on the calling thread, unlike the apply used by the
                // primitive setters.
                editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (baos != null) {
                        baos.close();
                    }
                    if (oos != null) {
                        oos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reverses setObject by reading the Base64 text, decoding it and deserializing it with
     * ObjectInputStream, then casting the result to T. Returns null when the store is not
     * initialized, the key is absent, or any read step throws.
     */
    public static <T> T getObject(String key, Class<T> clazz) {
        T t = null;
        // The contains check avoids decoding a missing value, because getString would then return
        // null.
        if (checkInit() && sharedPreferences.contains(key)) {
            String objectVal = sharedPreferences.getString(key, null);
            byte[] buffer = Base64.decode(objectVal, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                t = (T) ois.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bais != null) {
                        bais.close();
                    }
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return t;
        }
        return t;
    }

    public static void putString(final String key, final String data) {
        if (checkInit()) {
            sharedPreferences.edit().putString(key, data).apply();
        }
    }

    /**
     * Like the other getters, falls back to defaultData both before init and when the key is
     * absent.
     */
    public static String getString(final String key, final String defaultData) {
        return checkInit() ? sharedPreferences.getString(key, defaultData) : defaultData;
    }

    public static void putInt(final String key, final int data) {
        if (checkInit()) {
            sharedPreferences.edit().putInt(key, data).apply();
        }
    }

    public static int getInt(final String key, final int defaultData) {
        return checkInit() ? sharedPreferences.getInt(key, defaultData) : defaultData;
    }

    public static void putBoolean(final String key, final boolean data) {
        if (checkInit()) {
            sharedPreferences.edit().putBoolean(key, data).apply();
        }
    }

    public static boolean getBoolean(final String key, final boolean defaultData) {
        return checkInit() ? sharedPreferences.getBoolean(key, defaultData) : defaultData;
    }

    public static void putFloat(final String key, final float data) {
        if (checkInit()) {
            sharedPreferences.edit().putFloat(key, data).apply();
        }
    }

    public static float getFloat(final String key, final float defaultData) {
        return checkInit() ? sharedPreferences.getFloat(key, defaultData) : defaultData;
    }

    public static void putLong(final String key, final long data) {
        if (checkInit()) {
            sharedPreferences.edit().putLong(key, data).apply();
        }
    }

    public static long getLong(final String key, final long defaultData) {
        return checkInit() ? sharedPreferences.getLong(key, defaultData) : defaultData;
    }

    /**
     * Removes every key in the file, including objects stored by setObject.
     */
    public static void clear() {
        if (checkInit()) {
            sharedPreferences.edit().clear().apply();
        }
    }

    public static void remove(String key) {
        if (checkInit()) {
            sharedPreferences.edit().remove(key).apply();
        }
    }
}
