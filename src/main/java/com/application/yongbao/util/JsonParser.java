/*
 * Copies the domain array and then the ip array, in that order, into Utility.serverList, replacing
 * what it held before.
 */
package com.application.yongbao.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    /** Keeps every domain and ip as the servers that domain testing tries. */
    public static void setVersionData(JSONObject jsonObj, JSONArray domainArray, JSONArray serverArray) throws JSONException {
        // Cleared first, so a JSONException partway leaves only the entries read so far.
        Utility.serverList.clear();
        for (JSONArray array : new JSONArray[] {domainArray, serverArray}) {
            for (int i = 0; i < array.length(); i++) {
                Utility.serverList.add(array.getString(i));
            }
        }
    }
}
