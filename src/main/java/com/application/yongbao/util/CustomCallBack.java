/*
 * Mutable holder shared by the activity and the managers. Each getter returns whatever was last
 * set, or null before any set, so a listener must be in place before a result is delivered.
 * MainActivity sets itself as ApiCallback before creating ApiManager.
 */
package com.application.yongbao.util;

import com.application.yongbao.object.ApiResult;

/**
 * Holds the callbacks: NetworkManager reports to the NetworkCallback, ApiManager to the ApiCallback.
 */
public class CustomCallBack {
    public interface NetworkCallback {
        void onNetworkResult(ApiResult apiResult);
    }

    public interface ApiCallback {
        void onApiResult(boolean isSuccess, String apiName, String message);
    }

    private NetworkCallback mNetworkCallback;
    private ApiCallback mApiCallback;

    public void setNetworkCallback(NetworkCallback networkCallback) {
        this.mNetworkCallback = networkCallback;
    }

    public NetworkCallback getNetworkCallback() {
        return mNetworkCallback;
    }

    public void setApiCallback(ApiCallback apiCallback) {
        this.mApiCallback = apiCallback;
    }

    public ApiCallback getApiCallback() {
        return mApiCallback;
    }
}
