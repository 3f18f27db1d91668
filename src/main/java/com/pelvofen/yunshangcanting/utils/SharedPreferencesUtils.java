package com.pelvofen.yunshangcanting.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Typed access to the app's SharedPreferences file. A String, Integer, Boolean, Float or Long is
 * stored as that type; any other value, such as the default-address map, is stored as JSON and read
 * back as a HashMap when get is called with a null default.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object)
            throws IllegalAccessException, InvocationTargetException {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (object instanceof String) {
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
            editor.putString(key, new Gson().toJson(object));
        }
        editor.commit();
    }

    /**
     * Reads key as the type of defaultObject, or defaultObject when the key is missing. With a null
     * default the stored JSON is read back as a HashMap, or null when the key is missing.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = preferences(context);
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
        String json = sp.getString(key, null);
        return json == null ? null : new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>() {
        }.getType());
    }

    public static void remove(Context context, String key)
            throws IllegalAccessException, InvocationTargetException {
        preferences(context).edit().remove(key).commit();
    }
}
