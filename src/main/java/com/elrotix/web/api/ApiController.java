/*
 * Exposes service objects over HTTP by method name. execute turns the request parameters into a
 * JSONObject, looks up a public method on the target by name that takes apiParamType, calls it,
 * and returns the result's toString. Failures in parsing, lookup or invocation are sent back as a
 * JSON body with a code under errorField and text under msgField. An exception thrown inside the
 * called method is unwrapped and rethrown, so the handlers below turn it into the response.
 */
package com.elrotix.web.api;

import com.elrotix.service.api.ApiException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api")
public class ApiController {

    /**
     * Key used for the numeric error code in error bodies.
     */
    protected String errorField = "Flag";

    protected String msgField = "FlagString";

    /**
     * Lookup needs an exact match with the declared parameter type, because getMethod does not
     * match by subtype.
     */
    protected Class<?> apiParamType = JSONObject.class;

    protected ApiController() {

    }

    protected ApiController(String errorField, String msgField, Class<?> apiParamType) {
        this.errorField = errorField;
        this.msgField = msgField;
        this.apiParamType = apiParamType;
    }

    /**
     * A JSONException from put is printed and swallowed, so the object may come back missing a
     * field.
     */
    protected JSONObject getErrorResponse(String errorField, Object errorCode, String msgField, String msg) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(errorField, errorCode);
            obj.put(msgField, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @ResponseBody
    @ExceptionHandler(Exception.class)
    public String handleException(HttpServletRequest request, Exception e) {
        // Spring picks the closest matching handler, so this catches whatever handleApiException
        // does not.
        return getErrorResponse(errorField, 104, msgField, e.getMessage()).toString();
    }

    @ResponseBody
    @ExceptionHandler(ApiException.class)
    public String handleApiException(HttpServletRequest request, ApiException e) {
        // Sends the exception's data as the whole body, or an empty body when it has none.
        if (e.getData() != null) {
            return e.getData().toString();
        }
        return "";
    }

    protected Object getParamsObject(HttpServletRequest request) throws JSONException {
        Map<String, String[]> params = request.getParameterMap();
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String[]> item : params.entrySet()) {
            String[] values = item.getValue();
            if (values != null && values.length > 0) {
                // Keys ending in "[]" keep the brackets and always become arrays: "ids[]=5" gives
                // {"ids[]":["5"]}, while "a=x" gives {"a":"x"}.
                if(item.getKey().endsWith("[]") || values.length > 1) {
                    JSONArray array = new JSONArray();
                    for (String value : values) {
                        array.put(value);
                    }
                    jsonObject.put(item.getKey(), array);
                } else {
                    jsonObject.put(item.getKey(), values[0]);
                }
            }
        }
        return jsonObject;
    }

    public String execute(Object api, String method, HttpServletRequest request) throws Exception {
        Object params;
        try {
            params = getParamsObject(request);
        } catch (JSONException e) {
            return getErrorResponse(errorField, 103, msgField, "param format error")
                    .toString();
        }
        Method m;
        try {
            m = api.getClass().getMethod(method, apiParamType);
        } catch (Exception e) {
            return getErrorResponse(errorField, 104, msgField, "method " + method + " error")
                    .toString();
        }
        Object result;
        try {
            // params is always the JSONObject from getParamsObject, so a subclass with a different
            // apiParamType gets an IllegalArgumentException here.
            result = m.invoke(api, params);
        } catch (IllegalArgumentException e) {
            return getErrorResponse(errorField, 104, msgField, "method " + method + " IllegalArgumentException").toString();
        } catch (IllegalAccessException e) {
            return getErrorResponse(errorField, 104, msgField, "method " + method + " IllegalAccessException").toString();
        } catch (InvocationTargetException e) {
            // Unwrapping lets the exception handlers see the original exception type.
            throw (Exception)e.getCause();
        }
        return result.toString();
    }
}
