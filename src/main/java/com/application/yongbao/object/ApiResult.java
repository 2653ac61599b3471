/*
 * Immutable record of one finished request, built once per request by NetworkManager. domain is
 * the full request URL, responseCode is -1 when no answer came, and jsonObj is null unless the
 * body parsed as a JSON object.
 */
package com.application.yongbao.object;

import org.json.JSONObject;

public class ApiResult {
    private final String apiName;
    private final int responseCode;
    private final String domain;
    /**
     * Elapsed milliseconds as a decimal string, for example "350".
     */
    private final String responseTime;
    private final JSONObject jsonObj;

    public ApiResult(String apiName, int responseCode, String domain, String responseTime, JSONObject jsonObj) {
        this.apiName = apiName;
        this.responseCode = responseCode;
        this.domain = domain;
        this.responseTime = responseTime;
        this.jsonObj = jsonObj;
    }

    public String getApiName() {
        return apiName;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDomain() {
        return domain;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public JSONObject getJsonObj() {
        return jsonObj;
    }
}
