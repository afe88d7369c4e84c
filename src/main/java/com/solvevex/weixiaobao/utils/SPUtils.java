// SPUtils: the app's key/value store - a thin wrapper over one private SharedPreferences file.
// Values keep their type: put() stores String/Integer/Boolean/Float/Long as such (anything else as its
// toString()), get() returns the stored value in the type of the default passed in.
package com.solvevex.weixiaobao.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    /** Name of the preferences file that holds all the app's saved values. */
    public static final String FILE_NAME = "share_data";

    private SPUtils() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Saves a value; the type of {@code object} decides how it is stored. */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object == null) {
            editor.remove(key);
        } else if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    /**
     * Reads a value; the default's type says which getter is used, and the default is returned when the
     * key is absent (or was stored with another type).
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        try {
            if (defaultObject instanceof String) {
                return sp.getString(key, (String) defaultObject);
            } else if (defaultObject instanceof Integer) {
                return sp.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Float) {
                return sp.getFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                return sp.getLong(key, (Long) defaultObject);
            }
        } catch (ClassCastException e) {
            return defaultObject;
        }
        Object value = sp.getAll().get(key);
        return value == null ? defaultObject : value;
    }

    /** Removes one key. */
    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    /** Whether a value is saved under this key. */
    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }
}
