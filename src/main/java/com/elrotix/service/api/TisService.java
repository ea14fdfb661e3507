/*
 * Posts TIS actions as JSON to an HTTP API and returns the parsed reply. Each public method names
 * one action and delegates to call, which adds the access id and key to the params, sends them,
 * and throws ApiException with the reply when its Flag is not 100.
 */
package com.elrotix.service.api;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONObject;

public class TisService {

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private final String accessId;

    private final String accessKey;

    public TisService(String accessId, String accessKey) {
        this.accessId = accessId;
        this.accessKey = accessKey;
    }

    public JSONObject create(JSONObject params) throws Exception {
        return call("TIS.Create", params);
    }

    public JSONObject getList(JSONObject params) throws Exception {
        return call("TIS.GetList", params);
    }

    public JSONObject delete(JSONObject params) throws Exception {
        return call("TIS.Delete", params);
    }

    JSONObject call(String action, JSONObject params) throws Exception {
        // Writes into the caller's object, so the keys remain in params afterwards.
        params.put("access_id", accessId).put("access_key", accessKey);
        // Read per call, so setting aodian.api later still takes effect; the action is appended
        // directly to it.
        String base = System.getProperty("aodian.api", "http://openapi.aodianyun.com/v2/");
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + action))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(params.toString()))
                .build();
        JSONObject result = new JSONObject(CLIENT.send(request, HttpResponse.BodyHandlers.ofString()).body());
        if (result.optInt("Flag") != 100) {
            throw new ApiException(result);
        }
        return result;
    }
}
