/*
 * Immutable value held in Utility's lists; MainActivity reads its url to pick the site to load.
 */
package com.application.yongbao.object;

/**
 * A tested domain and its response time in milliseconds.
 */
public class UrlInfo {
    private final String url;
    private final String time;

    public UrlInfo(String url, String time) {
        this.url = url;
        this.time = time;
    }

    public String getUrl() {
        return url;
    }
}
