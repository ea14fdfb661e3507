/*
 * Exception holding the JSON reply of a failed API call, with its text as message.
 */
package com.elrotix.service.api;

import org.json.JSONObject;

public class ApiException extends Exception {

    private final JSONObject data;

    public ApiException(JSONObject data) {
        super(data.toString());
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }
}
