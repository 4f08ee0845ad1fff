/*
 * Gives static typed getters over org.json objects; each two-argument form passes a null default
 * to its three-argument form, which checks has first and only then reads with opt and an
 * instanceof test, so a missing key and a value of the wrong type are told apart.
 */
package com.netease.ntunisdk.ccmomentsdk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Typed reads from a JSON object that never throw. An absent key gives the default (null when
 * there is none); a value of another type (JSON null included) gives null. Double and Float
 * accept any number; Long accepts Integer and Long; the others only their own type.
 */
public class ClassChecker {

    public static String checkStringType(JSONObject object, String field) {
        return checkStringType(object, field, null);
    }

    public static String checkStringType(JSONObject object, String field, String valueIfNull) {
        // has is true for a key holding JSONObject.NULL, so that value reaches the instanceof test
        // below and gives null rather than valueIfNull.
        if (!object.has(field)) {
            return valueIfNull;
        }
        Object value = object.opt(field);
        return value instanceof String ? (String) value : null;
    }

    public static Integer checkIntegerType(JSONObject object, String field) {
        return checkIntegerType(object, field, null);
    }

    public static Integer checkIntegerType(JSONObject object, String field, Integer valueIfNull) {
        if (!object.has(field)) {
            return valueIfNull;
        }
        Object value = object.opt(field);
        // A number that org.json stored as a Long or Double fails this test, so it gives null
        // instead of being truncated to an int.
        return value instanceof Integer ? (Integer) value : null;
    }

    public static Long checkLongType(JSONObject object, String field) {
        return checkLongType(object, field, null);
    }

    public static Long checkLongType(JSONObject object, String field, Long valueIfNull) {
        if (!object.has(field)) {
            return valueIfNull;
        }
        Object value = object.opt(field);
        // A Double such as 2.5 is refused rather than truncated, while an Integer widens, so 7
        // gives 7L.
        if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        return null;
    }

    public static Double checkDoubleType(JSONObject object, String field) {
        return checkDoubleType(object, field, null);
    }

    public static Double checkDoubleType(JSONObject object, String field, Double valueIfNull) {
        if (!object.has(field)) {
            return valueIfNull;
        }
        Object value = object.opt(field);
        // Any Number widens here, so an Integer 3 gives 3.0 and a Long keeps its value rounded to
        // the nearest double.
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    public static Float checkFloatType(JSONObject object, String field) {
        return checkFloatType(object, field, null);
    }

    public static Float checkFloatType(JSONObject object, String field, Float valueIfNull) {
        if (!object.has(field)) {
            return valueIfNull;
        }
        Object value = object.opt(field);
        // Narrowing to float can round: a Double 0.1 becomes the nearest float, and a value beyond
        // float range becomes infinity.
        return value instanceof Number ? ((Number) value).floatValue() : null;
    }

    public static Boolean checkBooleanType(JSONObject object, String field) {
        return checkBooleanType(object, field, null);
    }

    public static Boolean checkBooleanType(JSONObject object, String field, Boolean valueIfNull) {
        if (!object.has(field)) {
            return valueIfNull;
        }
        Object value = object.opt(field);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public static JSONObject checkJSONObjectType(JSONObject object, String field) {
        return checkJSONObjectType(object, field, null);
    }

    public static JSONObject checkJSONObjectType(JSONObject object, String field, JSONObject valueIfNull) {
        if (!object.has(field)) {
            return valueIfNull;
        }
        Object value = object.opt(field);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    /**
     * Unlike the other getters there is no default overload; opt returns null for an absent key,
     * so a missing key and a non-array value both give null.
     */
    public static JSONArray checkJSONArrayType(JSONObject object, String field) {
        Object value = object.opt(field);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }
}
