/*
 * Wraps the app's backend calls (version lookup, domain probing, session keep-alive and IP lookup)
 * by building a URL and an optional JSON body and handing them to NetworkManager under a string
 * tag. The constructor registers this object as the CustomCallBack's network callback, so finished
 * requests come back through onNetworkResult. That method branches on the HTTP code and the tag,
 * then forwards a success flag, the tag and a status text to the ApiCallback held by the same
 * CustomCallBack. The fields isCreate and isLoginAgain persist between a request and its result,
 * and setHandler must be called before testDomain.
 */
package com.application.yongbao.util;

import android.content.Context;
import android.os.Handler;

import com.application.yongbao.BuildConfig;
import com.application.yongbao.object.ApiResult;
import com.application.yongbao.object.UrlInfo;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager implements CustomCallBack.NetworkCallback {
    private final String TAG = getClass().getSimpleName();

    private Context mContext;
    private NetworkManager mNetworkManager;
    private CustomCallBack mCustomCallBack;
    private Handler mHandler;

    private final String API_URL_PATH = "/app/api";
    private final String GET_APP_VERSION = "/getAppVersion";
    private final String KEEP_SESSION = "/keepSession";
    private final String IP_URL = "https://api.myip.com/";

    /**
     * Marks that a version request is already a retry; it is set when a failed version result
     * calls getVersion again and cleared on the next version result, so a failure is retried once
     * before being reported.
     */
    private boolean isLoginAgain = false;
    /**
     * Remembered from getVersion so onNetworkResult knows whether to start Utility.testApiServer
     * after a successful version reply.
     */
    private boolean isCreate = false;

    public ApiManager(Context context, CustomCallBack customCallBack) {
        this.mContext = context;
        this.mCustomCallBack = customCallBack;

        // Registering this object routes NetworkManager results back into onNetworkResult.
        mCustomCallBack.setNetworkCallback(this);
        mNetworkManager = new NetworkManager(mCustomCallBack);
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void getVersion(boolean isCreate) {
        this.isCreate = isCreate;

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("webSiteType", BuildConfig.WEBSITE_TYPE);

            // marketingGroup follows the build flavor; with FLAVOR "bvg" the else branch sends
            // "bvg".
            if (BuildConfig.FLAVOR.equals("agila")) {
                jsonObj.put("marketingGroup", "ab");
            } else if (BuildConfig.FLAVOR.equals("cambo7")) {
                jsonObj.put("marketingGroup", "c7");
            } else {
                jsonObj.put("marketingGroup", "bvg");
            }

            jsonObj.put("deviceType", "2");

            // Always targets API_SERVER_1, unlike keepSession, which uses the server currently
            // held by Utility.getApiServer.
            URL url = new URL(BuildConfig.API_SERVER_1 + API_URL_PATH + GET_APP_VERSION);
            mNetworkManager.postRestfulWithDataHeader("get_app_version", url, true, jsonObj.toString(), mContext);
        } catch(MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void testDomain(String url) {
        // Notify the handler that domain testing has started
        mHandler.sendEmptyMessage(2);

        try {
            // An empty url falls back to the API server currently held by Utility.
            if (url.equals("")) {
                url = Utility.getApiServer(mContext);
            }

            URL requestUrl = new URL(url);
            // For the "test_domain" tag, a 301/302 reply or a 200 reply with no JSON body counts
            // as reachable.
            mNetworkManager.getRestful("test_domain", requestUrl);
        } catch(MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void keepSession() {
        try {
            // Failures of this call are deliberately not reported to the ApiCallback.
            String urlPath = Utility.getApiServer(mContext) + API_URL_PATH + KEEP_SESSION;
            URL requestUrl = new URL(urlPath);
            mNetworkManager.postRestfulWithHeader("keep_session", requestUrl, mContext);
        } catch(MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void getIpInfo() {
        try {
            URL requestUrl = new URL(IP_URL);
            // A fixed external address is used, and the result is forwarded under the tag
            // "get_ip_info".
            mNetworkManager.getRestful("get_ip_info", requestUrl);
        } catch(MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkResult(ApiResult apiResult) {
        // Results are dropped entirely when no ApiCallback is registered.
        CustomCallBack.ApiCallback apiCallback = mCustomCallBack.getApiCallback();
        if(apiCallback != null) {
            int responseCode = apiResult.getResponseCode();
            String apiName = apiResult.getApiName();
            String domain = apiResult.getDomain();
            String time = apiResult.getResponseTime();
            JSONObject jsonObj = apiResult.getJsonObj();

            try {
                // For test_domain, a 301 or 302 records the domain and response time in Utility's
                // URL list. Only the reply that makes the list size 1 reports success; later
                // domains are recorded silently. Redirects for other tags produce no callback.
                if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    if(apiName.equals("test_domain")) {
                        if(isLoginAgain) {
                            isLoginAgain = false;
                        }

                        Utility.addUrlList(new UrlInfo(domain, time));
                        if (Utility.getUrlInfoList().size() == 1) {
                            apiCallback.onApiResult(true, apiName, "");
                            return;
                        }
                    }
                } else if(responseCode == HttpURLConnection.HTTP_OK) {
                    if (jsonObj != null) {
                        if(jsonObj.has("status")) {
                            String status = jsonObj.getString("status");

                            // This is the application status inside the JSON, separate from the
                            // HTTP code; only "200" counts as success.
                            if (status.equals("200")) {
                                if (apiName.equals("get_app_version")) {
                                    JSONArray domainArray = jsonObj.getJSONArray("domains");
                                    JSONArray serverArray = jsonObj.getJSONArray("ips");

                                    // Version data is parsed into JsonParser before optional
                                    // server testing starts.
                                    JsonParser.setVersionData(jsonObj, domainArray, serverArray);

                                    if(isCreate) {
                                        // Runs only when getVersion was called with true; the
                                        // automatic retry always passes true.
                                        Utility.testApiServer(this, true);
                                    }

                                    if(isLoginAgain) {
                                        isLoginAgain = false;
                                    }
                                }
                                apiCallback.onApiResult(true, apiName, "");
                            } else {
                                // A non-"200" version status is retried once. For example, status
                                // "500" twice gives one getVersion(true) retry, then
                                // onApiResult(false, "get_app_version", "500").
                                if(apiName.equals("get_app_version")) {
                                    if(isLoginAgain) {
                                        isLoginAgain = false;
                                        apiCallback.onApiResult(false, apiName, status);
                                    } else {
                                        isLoginAgain = true;
                                        getVersion(true);
                                    }
                                } else {
                                    apiCallback.onApiResult(false, apiName, status);
                                }
                            }
                        } else {
                            // A 200 JSON reply without "status" is treated as success for every
                            // tag, keep_session included.
                            if(apiName.equals("keep_session")) {
                                // Do nothing
                            }
                            apiCallback.onApiResult(true, apiName, "");
                        }
                    } else {
                        // A 200 reply with no JSON body follows the same recording rule as the
                        // redirect branch above.
                        if(apiName.equals("test_domain")) {
                            if(isLoginAgain) {
                                isLoginAgain = false;
                            }

                            Utility.addUrlList(new UrlInfo(domain, time));
                            if (Utility.getUrlInfoList().size() == 1) {
                                apiCallback.onApiResult(true, apiName, "");
                                return;
                            }
                        }
                    }
                } else {
                    // For other HTTP codes, get_app_version retries once and then reports the code
                    // (for example "404"). keep_session stays silent, and test_domain adds the
                    // domain to the fail list before reporting the code.
                    if(apiName.equals("get_app_version")) {
                        if(isLoginAgain) {
                            isLoginAgain = false;
                            apiCallback.onApiResult(false, apiName, String.valueOf(responseCode));
                        } else {
                            isLoginAgain = true;
                            getVersion(true);
                        }
                    } else if(apiName.equals("keep_session")) {
                        //Do nothing
                    } else if(apiName.equals("test_domain")) {
                        Utility.addFailUrlList(new UrlInfo(domain, ""));
                        apiCallback.onApiResult(false, apiName, String.valueOf(responseCode));
                    } else {
                        apiCallback.onApiResult(false, apiName, String.valueOf(responseCode));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
