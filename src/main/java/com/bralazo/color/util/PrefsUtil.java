/*
 * Reads and writes single values in one private SharedPreferences file named after the package
 * plus _prefs. The typed getter or putter is chosen from the value's runtime type.
 */
package com.bralazo.color.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */

public class PrefsUtil {

    public static Object get(Context context,String key,Object defaultValue){
        SharedPreferences preferences = context.getSharedPreferences(prefsName(context), Context.MODE_PRIVATE);
        // The default's type decides which getter runs, so get(ctx, "k", 0) reads an int and a
        // default of 0L reads a long. A null or other-typed default returns null.
        if(defaultValue instanceof String){
            return preferences.getString(key,(String)defaultValue);
        }else if(defaultValue instanceof Integer){
            return preferences.getInt(key,(Integer)defaultValue);
        }else if(defaultValue instanceof Boolean){
            return preferences.getBoolean(key,(Boolean)defaultValue);
        }else if(defaultValue instanceof Float){
            return preferences.getFloat(key,(Float)defaultValue);
        }else if(defaultValue instanceof Long){
            return preferences.getLong(key,(Long)defaultValue);
        }
        return null;
    }

    private static String prefsName(Context context){
        return context.getPackageName()+"_prefs";
    }

    public static void put(Context context,String key,Object value){
        SharedPreferences preferences = context.getSharedPreferences(prefsName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if(value instanceof String){
            editor.putString(key,(String)value);
        }else if(value instanceof Integer){
            editor.putInt(key,(Integer)value);
        }else if(value instanceof Float){
            editor.putFloat(key,(Float)value);
        }else if(value instanceof Long){
            editor.putLong(key,(Long)value);

        }else if(value instanceof Boolean){
            editor.putBoolean(key,(Boolean)value);
        }else {
            // Any other non-null type is stored as its toString text, so reading it back needs a
            // String default.
            editor.putString(key,value.toString());
        }

        // apply updates the in-memory values at once and writes to disk in the background, without
        // reporting failure.
        editor.apply();
    }

}
