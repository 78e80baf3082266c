/*
 * Reads typed values from a JSONObject with fallbacks instead of exceptions: a missing key or a
 * value that cannot be converted yields 0, 0.0 or an empty string, and conversion failures are
 * only printed.
 */
package com.valtavo.limevpn.api;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils
{
    public static double getDoubleValue(final JSONObject jsonObj, final String key) {
        double value = 0.0;
        if (jsonObj.has(key)) {
            try {
                value = jsonObj.getDouble(key);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static int getIntValue(final JSONObject jsonObj, final String key) {
        int value = 0;
        if (jsonObj.has(key)) {
            try {
                value = jsonObj.getInt(key);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Trims the string value, so "  us " becomes "us"; each call also prints the key and value to
     * standard output.
     */
    public static String getStringValue(final JSONObject jsonObj, final String key) {
        String value = "";
        if (jsonObj.has(key)) {
            try {
                value = jsonObj.getString(key).toString().trim();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        System.out.println(key + "=====" + value);
        return value;
    }
}
