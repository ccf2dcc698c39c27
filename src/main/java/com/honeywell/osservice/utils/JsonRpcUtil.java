/*
 * Converts between JSON-RPC 2.0 text and Android Bundles in both directions. The two static parse
 * methods each build an instance: a request fills the id, module, method and params fields, and a
 * response fills the success flag plus either result or error. The three static format methods go
 * the other way and return a JSON string, or null when building fails. Both parse paths share
 * parseJsonObjectToBundle to flatten one nested JSON object into a Bundle. formatJsonRpcRequest
 * joins module and method with a dot and parseRequestJsonRPC splits on it, and on both sides an id
 * of -1 means no id.
 */
package com.honeywell.osservice.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonRpcUtil {
    private final static String TAG = JsonRpcUtil.class.getSimpleName();
    public static final String KEY_NAME_JSONRPC = "jsonrpc";
    public static final String KEY_NAME_ID = "id";
    public static final String KEY_NAME_METHOD = "method";
    public static final String KEY_NAME_PARAMS = "params";
    public static final String KEY_NAME_RESULT = "result";
    public static final String KEY_NAME_ERROR = "error";
    public static final String KEY_NAME_CODE = "code";
    public static final String KEY_NAME_MESSAGE = "message";

    private String module = null;
    /**
     * Stays -1 when the request has no id or a JSON null id; the format methods write -1 as a JSON
     * null id.
     */
    private int methodID = -1;
    private String method = null;
    private Bundle params = null;

    private Bundle result = null;
    private Bundle error = null;
    /**
     * Set to true only when a parsed response carries a non-null result member.
     */
    private boolean respSuccess = false;

    /* jsonrpc need to be verified */
    public static JsonRpcUtil parseRequestJsonRPC(final String jsonString) {
        JsonRpcUtil jsonReq = new JsonRpcUtil();
        try {
            // Only JSONException is caught below; when it is thrown, the instance is returned with
            // just the fields set before the failing step.
            JSONObject jsonObject = (JSONObject) new JSONTokener(jsonString).nextValue();

            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves methodID at -1.
            if(!jsonObject.isNull(KEY_NAME_ID)) {
                jsonReq.setMethodID(jsonObject.getInt(KEY_NAME_ID));
            }

            /* split by dot */
            if(!jsonObject.isNull(KEY_NAME_METHOD)) {
                String method = jsonObject.getString(KEY_NAME_METHOD);
                // The dot is escaped because split takes a regex. "nav.open" gives module "nav"
                // and method "open"; "a.b.c" keeps only "a" and "b"; a name with no dot leaves
                // both fields null.
                String[] parts = method.split("\\.");
                if(parts.length > 1) {
                    jsonReq.setModule(parts[0]);
                    jsonReq.setMethod(parts[1]);
                }
            }

            if(!jsonObject.isNull(KEY_NAME_PARAMS)) {
                // If params is not a JSON object, the helper catches the failure and returns null,
                // so params stays null.
                jsonReq.setParams(parseJsonObjectToBundle(jsonObject, KEY_NAME_PARAMS));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonReq;
    }

    public static JsonRpcUtil parseRespJsonRPC(final String jsonString) {
        JsonRpcUtil jsonResp = new JsonRpcUtil();

        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(jsonString).nextValue();

            // A non-null result decides success; otherwise error is parsed, and it is null when
            // the error member is also absent.
            if(!jsonObject.isNull(KEY_NAME_RESULT)) {
                jsonResp.setRespSuccess(true);
                jsonResp.setResult(parseJsonObjectToBundle(jsonObject, KEY_NAME_RESULT));
            } else {
                /* resp error */
                jsonResp.setRespSuccess(false);
                jsonResp.setError(parseJsonObjectToBundle(jsonObject, KEY_NAME_ERROR));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonResp;
    }

    public void setMethodID(int methodID) {
        this.methodID = methodID;
    }
    public int getMethodID() {
        return methodID;
    }

    public void setModule(String module) {
        this.module = module;
    }
    public String getModule() {
        return module;
    }

    public void setMethod(String method) {
        this.method = method;
    }
    public String getMethod() {
        return method;
    }

    public void setParams(Bundle params) {
        this.params = params;
    }
    public Bundle getParams() {
        return params;
    }

    public void setRespSuccess(boolean respSuccess) {
        this.respSuccess = respSuccess;
    }
    public boolean isRespSuccess() {
        return this.respSuccess;
    }

    public void setResult(Bundle result) {
        this.result = result;
    }
    public Bundle getResult() {
        return result;
    }

    public void setError(Bundle error) {
        this.error = error;
    }
    public Bundle getError() {
        return error;
    }

    /**
     * Returns null when the object is null or the key is missing or null. Otherwise it returns a
     * Bundle with one entry per top-level member whose value, or first array element, is an int,
     * long, double, string or boolean. Members of any other type are left out.
     */
    private static Bundle parseJsonObjectToBundle(JSONObject jsonObject, String paramsKey) {
        Bundle argument = null;
        JSONObject params = null;

        if(jsonObject != null) {
            try {
                /* params */
                if(!jsonObject.isNull(paramsKey)) {
                    params = jsonObject.getJSONObject(paramsKey);
                    argument = new Bundle();

                    /* TODO : Need to refine not support bundle, 2D array */
                    for (Iterator<String> iter = params.keys(); iter.hasNext(); ) {
                        String paramName = iter.next();
                        // opt returns the raw parsed value, so the instanceof checks below see the
                        // number type that the tokener chose.
                        Object value = params.opt(paramName);

                        // Only element 0 selects the array kind. An empty array makes get(0)
                        // throw, which ends the loop, and the Bundle is returned holding only the
                        // members handled so far.
                        Object test = (value instanceof JSONArray)? ((JSONArray)value).get(0) : value;

                        // The org.json tokener gives Integer for whole numbers that fit in an int,
                        // Long for larger ones and Double for decimals. So 7 becomes putInt, and
                        // [1, 2, 3] becomes int[]{1, 2, 3}.
                        if(test instanceof Integer) {
                            if(value instanceof Integer) {
                                argument.putInt(paramName, (Integer)value);
                            } else {
                                // Later elements are converted with optInt rather than checked, so
                                // a mixed array still yields an int array sized to the whole JSON
                                // array.
                                int[] intArray = new int[((JSONArray)value).length()];
                                for(int index=0; index<((JSONArray)value).length(); index++) {
                                    intArray[index] = ((JSONArray)value).optInt(index);
                                }
                                argument.putIntArray(paramName, intArray);
                            }

                        } else if(test instanceof Long) {
                            if(value instanceof Long) {
                                argument.putLong(paramName, (Long)value);
                            } else {
                                // Chosen only when the first element is too large for an int, for
                                // example [5000000000, 1].
                                long[] longArray = new long[((JSONArray)value).length()];
                                for(int index = 0; index<((JSONArray)value).length(); index++) {
                                    longArray[index] = ((JSONArray)value).optLong(index);
                                }
                                argument.putLongArray(paramName, longArray);
                            }


                        } else if(test instanceof Double) {
                            if(value instanceof Double) {
                                argument.putDouble(paramName, (Double)value);
                            } else {
                                // Reached for arrays such as [1.5, 2]; the whole number 2 is read
                                // back as 2.0 by optDouble.
                                double[] dArray = new double[((JSONArray)value).length()];
                                for(int index = 0; index<((JSONArray)value).length(); index++) {
                                    dArray[index] = ((JSONArray)value).optDouble(index);
                                }
                                argument.putDoubleArray(paramName, dArray);
                            }


                        } else if(test instanceof String) {
                            if(value instanceof String) {
                                argument.putString(paramName, (String)value);
                            } else {
                                String[] sArray = new String[((JSONArray)value).length()];
                                for(int index = 0; index<((JSONArray)value).length(); index++) {
                                    // Elements that are not strings are turned into text by
                                    // optString instead of being skipped.
                                    sArray[index] = ((JSONArray)value).optString(index);
                                }
                                argument.putStringArray(paramName, sArray);
                            }


                        } else if(test instanceof Boolean) {
                            if(value instanceof Boolean) {
                                argument.putBoolean(paramName, (Boolean)value);
                            } else {
                                boolean[] bArray = new boolean[((JSONArray)value).length()];
                                for(int index = 0; index<((JSONArray)value).length(); index++) {
                                    // Elements that optBoolean cannot read as a boolean fall back
                                    // to its default of false.
                                    bArray[index] = ((JSONArray)value).optBoolean(index);
                                }
                                argument.putBooleanArray(paramName, bArray);
                            }

                        }

                    } //for
                } //params

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } //jsonObject
        return argument;
    }

    /**
     * Builds a request whose method is module + "." + method, the form parseRequestJsonRPC splits
     * back apart. Each Bundle value passes through JSONObject.wrap, which turns a Java array such
     * as int[] into a JSONArray that the parser can read again.
     */
    public static String formatJsonRpcRequest(final String module, final String method, final Bundle param,
                                              final int methodID) {
        JSONObject jsonObject = new JSONObject();
        JSONObject paramObj = new JSONObject();

        String jsonString = null;


        try {
            jsonObject.put(KEY_NAME_JSONRPC, "2.0");
            jsonObject.put(KEY_NAME_METHOD, module + "." + method);

            Set<String> keys = (param != null) ? param.keySet() : null;

            if(keys != null && keys.size() > 0) {
                for(String key : keys) {
                    try {
                        paramObj.put(key, JSONObject.wrap(param.get(key)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // When no entry produced a member, params is written as JSON null instead of an
                // empty object.
                if(paramObj.length() > 0) {
                    jsonObject.put(KEY_NAME_PARAMS, paramObj);
                } else {
                    jsonObject.put(KEY_NAME_PARAMS, JSONObject.NULL);
                }

            } else {
                jsonObject.put(KEY_NAME_PARAMS, JSONObject.NULL);
            }


            // For example, methodID 5 writes "id":5, and -1 writes "id":null.
            if(methodID != -1) {
                jsonObject.put(KEY_NAME_ID, methodID);
            } else {
                jsonObject.put(KEY_NAME_ID, JSONObject.NULL);
            }

            jsonString = jsonObject.toString();
        } catch (JSONException e) {
            // The result stays null, so callers get null instead of a partial string.
            Log.d(TAG, e.getMessage());
        }


        return jsonString;
    }

    /**
     * Returns null unless result holds at least one non-empty key that becomes a member. The id is
     * only reached after a result object has been built.
     */
    public static String formatJsonRpcSuccessResponse(final Bundle result, final int methodID) {
        JSONObject jsonObject = new JSONObject();
        JSONObject resultObj = new JSONObject();

        String jsonString = null;

        try {
            jsonObject.put(KEY_NAME_JSONRPC, "2.0");

            Set<String> keys = (result != null) ? result.keySet() : null;

            if(keys != null && keys.size() > 0) {
                for(String key : keys) {
                    // A null or empty key aborts the whole response and returns null, even if
                    // other keys were already added.
                    if(TextUtils.isEmpty(key)){
                        return jsonString;
                    }

                    try {
                        resultObj.put(key, JSONObject.wrap(result.get(key)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if(resultObj.length() > 0) {
                    jsonObject.put(KEY_NAME_RESULT, resultObj);
                } else {
                    // When wrapping fails for every key, null is returned instead of a response
                    // with an empty result.
                    return jsonString;
                }

            } else {
                return jsonString;
            }


            if(methodID != -1) {
                jsonObject.put(KEY_NAME_ID, methodID);
            } else {
                jsonObject.put(KEY_NAME_ID, JSONObject.NULL);
            }


            jsonString = jsonObject.toString();

        } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
        }

        return jsonString;
    }

    /**
     * Unlike the success formatter, this always builds an error object from the given code and
     * message, so only a JSONException yields null.
     */
    public static String formatJsonRpcErrorResponse(final int code, final String message, final int methodID) {
        JSONObject jsonObject = new JSONObject();
        JSONObject errorObj = new JSONObject();
        String jsonString = null;

        try {
            jsonObject.put(KEY_NAME_JSONRPC, "2.0");

            errorObj.put(KEY_NAME_CODE, code);
            errorObj.put(KEY_NAME_MESSAGE, message);

            jsonObject.put(KEY_NAME_ERROR, errorObj);

            if(methodID != -1) {
                jsonObject.put(KEY_NAME_ID, methodID);
            } else {
                jsonObject.put(KEY_NAME_ID, JSONObject.NULL);
            }
            jsonString = jsonObject.toString();
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
        }
        return jsonString;
    }
}
