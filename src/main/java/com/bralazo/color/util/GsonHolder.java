/*
 * Lazily creates one shared lenient Gson, which accepts loosely formatted JSON, on the first get
 * and returns that instance afterwards.
 */
package com.bralazo.color.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHolder {

    private static Gson gson;

    public static Gson get() {
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gson = gsonBuilder.setLenient().create();
        }
        return gson;
    }
}
