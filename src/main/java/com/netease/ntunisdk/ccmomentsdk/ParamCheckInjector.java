/*
 * Wraps the ClassChecker typed lookups so that a failed lookup is also reported. Each method calls
 * the matching ClassChecker method, with or without a caller-supplied default. When the result is
 * null, it records a parameter error for that field name on the given UniCallbackInfo and then
 * returns the null. Callers such as ParamChecker only need to test the returned value for null and
 * stop, because the error is already attached to the callback info. The class keeps no state:
 * every method is static, and each of the seven value types has one overload that takes a default
 * and one that does not.
 */
package com.netease.ntunisdk.ccmomentsdk;

import org.json.JSONObject;

/**
 * 参数类型检查防错和CallBack注入集合
 * 如果of.param参数类型异常确保异常信息被统一处理，如果类型与预期不同则认为参数无效
 */
public class ParamCheckInjector {

    /**
     * 检查Integer类型，如果类型不对返回null，不抛异常
     */
    public static Integer checkIntegerType(JSONObject object, String field, Integer valueIfNull, UniCallbackInfo uniCallbackInfo) {
        // The null test is the only failure signal here. Any non-null result, including the
        // default coming back from ClassChecker, passes through without an error being recorded.
        Integer value = ClassChecker.checkIntegerType(object, field, valueIfNull);
        if (value == null) {
            // The error carries the field key, for example "start", not the expected type. The
            // callback therefore tells which key failed but not what type was wanted.
            UniCallbackUtil.injectParamError(uniCallbackInfo, field);
        }
        // The null is still returned, so recording the error does not abort anything. The caller
        // must check the value and return on its own.
        return value;
    }

    /**
     * Without a default, whatever ClassChecker returns for an absent or mistyped key alone decides
     * whether the error is recorded.
     */
    public static Integer checkIntegerType(JSONObject object, String field, UniCallbackInfo uniCallbackInfo) {
        Integer value = ClassChecker.checkIntegerType(object, field);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, field);
        }
        return value;
    }

    public static Long checkLongType(JSONObject object, String field, Long valueIfNull, UniCallbackInfo uniCallbackInfo) {
        Long value = ClassChecker.checkLongType(object, field, valueIfNull);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, field);
        }
        return value;
    }

    public static Long checkLongType(JSONObject object, String field, UniCallbackInfo uniCallbackInfo) {
        Long value = ClassChecker.checkLongType(object, field);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, field);
        }
        return value;
    }

    public static Boolean checkBooleanType(JSONObject object, String field, Boolean valueIfNull, UniCallbackInfo uniCallbackInfo) {
        Boolean value = ClassChecker.checkBooleanType(object, field, valueIfNull);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, field);
        }
        return value;
    }

    public static Boolean checkBooleanType(JSONObject object, String field, UniCallbackInfo uniCallbackInfo) {
        Boolean value = ClassChecker.checkBooleanType(object, field);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, field);
        }
        return value;
    }

    /**
     * The error is recorded under objField, so a bad nested object such as "param" or
     * "transcode_by_reference_video" is reported under that outer key.
     */
    public static JSONObject checkJSONObjectType(JSONObject parent, String objField, UniCallbackInfo uniCallbackInfo) {
        JSONObject jsonParam = ClassChecker.checkJSONObjectType(parent, objField);
        if (jsonParam == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, objField);
        }
        return jsonParam;
    }

    public static JSONObject checkJSONObjectType(JSONObject parent, String field, JSONObject valueIfNull, UniCallbackInfo uniCallbackInfo) {
        JSONObject jsonValue = ClassChecker.checkJSONObjectType(parent, field, valueIfNull);
        if (jsonValue == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, field);
        }
        return jsonValue;
    }
    public static String checkStringType(JSONObject object, String field, String valueIfNull, UniCallbackInfo uniCallbackInfo) {
        String value = ClassChecker.checkStringType(object, field, valueIfNull);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, field);
        }
        return value;
    }

    public static String checkStringType(JSONObject object, String field, UniCallbackInfo uniCallbackInfo) {
        String value = ClassChecker.checkStringType(object, field);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, field);
        }
        return value;
    }

    public static Double checkDoubleType(JSONObject object, String field, Double valueIfNull, UniCallbackInfo uniCallbackInfo) {
        Double value = ClassChecker.checkDoubleType(object, field, valueIfNull);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, field);
        }
        return value;
    }

    public static Double checkDoubleType(JSONObject object, String field, UniCallbackInfo uniCallbackInfo) {
        Double value = ClassChecker.checkDoubleType(object, field);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, field);
        }
        return value;
    }

    public static Float checkFloatType(JSONObject object, String field, Float valueIfNull, UniCallbackInfo uniCallbackInfo) {
        // Same pattern as the other overloads. ParamChecker uses this form and the Integer form
        // without a default for "scale" and "mode" on the video-cover request.
        Float value = ClassChecker.checkFloatType(object ,field, valueIfNull);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, field);
        }
        return value;
    }

    public static Float checkFloatType(JSONObject object, String field, UniCallbackInfo uniCallbackInfo) {
        Float value = ClassChecker.checkFloatType(object, field);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, field);
        }
        return value;
    }

}
