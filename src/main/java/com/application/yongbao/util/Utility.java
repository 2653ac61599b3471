/*
 * Holds static state shared across the app: the server list from the version answer, the lists of
 * tested domains, and the chosen API server, which is persisted in private SharedPreferences.
 * JsonParser fills serverList, testApiServer starts one test per entry, and MainActivity stores
 * the first tested URL.
 */
package com.application.yongbao.util;

import android.content.Context;

import com.application.yongbao.BuildConfig;
import com.application.yongbao.object.UrlInfo;

import java.util.ArrayList;
import java.util.List;

public class Utility {
    private static final String PREFS_NAME = "yongbao";
    private static final String API_SERVER = "api_server";

    /**
     * Package-private so that JsonParser, in the same package, writes it directly.
     */
    static final List<String> serverList = new ArrayList<>();
    private static final List<UrlInfo> urlInfoList = new ArrayList<>();
    private static final List<UrlInfo> failUrlList = new ArrayList<>();

    public static void addUrlList(UrlInfo urlInfo) {
        urlInfoList.add(urlInfo);
    }

    public static List<UrlInfo> getUrlInfoList() {
        return urlInfoList;
    }

    public static void addFailUrlList(UrlInfo urlInfo) {
        failUrlList.add(urlInfo);
    }

    public static void testApiServer(ApiManager apiManager, boolean isClear) {
        if (isClear) {
            urlInfoList.clear();
            failUrlList.clear();
        }
        // With domains [a, b] and ips [c], this makes three testDomain calls in that order. With
        // isClear false, new results append to the old ones.
        for (String server : serverList) {
            apiManager.testDomain(server);
        }
    }

    public static String getApiServer(Context context) {
        // Returns the build's API_SERVER_1 until setApiServer has stored a value.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(API_SERVER, BuildConfig.API_SERVER_1);
    }

    public static void setApiServer(Context context, String apiServer) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(API_SERVER, apiServer).apply();
    }
}
