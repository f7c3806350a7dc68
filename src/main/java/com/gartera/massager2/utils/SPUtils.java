/*
 * Reads and writes single values in the private massager preferences file, choosing the typed
 * getter or setter from the runtime type of the value.
 */
package com.gartera.massager2.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores values in the app's SharedPreferences by their type; get returns the stored value, or the
 * default when nothing is stored, as the default's type.
 */
public class SPUtils {

    private static final String FILE_NAME = "massager";

    public static void set(Context context, String key, Object object) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            // Anything else, such as a Double or null, is stored as its String.valueOf text, so
            // null becomes the text null.
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk in the background, but a get right after it already sees the new
        // value in memory.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = preferences(context);
        // The default must match the type the key was written with; SharedPreferences throws
        // ClassCastException when, for example, an int was stored and a Long default is passed.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        // A String or null default ends here; with a null default, a missing key returns null.
        return sp.getString(key, (String) defaultObject);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
