/*
 * Reads one top-level field from a JSON string, parsing the body again on each call. On an
 * unparsable body, a missing field or a value of the wrong type, each helper prints the stack
 * trace and returns a fallback: "" for strings, -1 for numbers and null for objects.
 */
package com.zenrero.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static String jsonToString(String body, String name){
        try {
            JSONObject jsonObject = new JSONObject(body);
            return jsonObject.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * -1 is also the failure value, so a field that really holds -1 looks the same as a missing
     * one.
     */
    public static int jsonToInt(String body, String name){
        try {
            JSONObject jsonObject = new JSONObject(body);
            return jsonObject.getInt(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static double jsonToDouble(String body, String name){
        try {
            JSONObject jsonObject = new JSONObject(body);
            return jsonObject.getDouble(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static JSONObject jsonToObject(String body, String name){
        try {
            JSONObject jsonObject = new JSONObject(body);
            return jsonObject.getJSONObject(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
