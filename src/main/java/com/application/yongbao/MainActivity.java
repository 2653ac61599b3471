/*
 * Shows the site in a WebView. A URL handed over in the launch intent opens at once. Creation also
 * starts a version request through ApiManager, and domain testing follows from it. When a
 * test_domain success comes back, the first tested domain is stored as the API server and is
 * loaded only if no URL was handed over. The message handler shows the progress bar and the
 * success hides it. Any failed API only raises a toast naming it.
 */
package com.application.yongbao;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.application.yongbao.util.ApiManager;
import com.application.yongbao.util.CustomCallBack;
import com.application.yongbao.util.Utility;

public class MainActivity extends Activity implements CustomCallBack.ApiCallback {
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String mNotificationUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mWebView = findViewById(R.id.webView);
        mProgressBar = findViewById(R.id.progressBar);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());

        mNotificationUrl = getIntent().getStringExtra("notificationUrl");
        if (mNotificationUrl != null && !mNotificationUrl.isEmpty()) {
            mWebView.loadUrl(mNotificationUrl);
        }

        CustomCallBack customCallBack = new CustomCallBack();
        customCallBack.setApiCallback(this);
        // The holder must carry this activity before ApiManager reports. The handler is set before
        // getVersion starts any request.
        ApiManager apiManager = new ApiManager(this, customCallBack);
        apiManager.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 2: domain testing has started
                if (msg.what == 2) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        apiManager.getVersion(true);
    }

    @Override
    public void onApiResult(boolean isSuccess, String apiName, String message) {
        if (!isSuccess) {
            Toast.makeText(this, getString(R.string.api_failed, apiName, message), Toast.LENGTH_LONG).show();
        } else if (apiName.equals("test_domain")) {
            mProgressBar.setVisibility(View.GONE);
            // Takes the first entry of the tested-domain list. Persisting it makes later
            // getApiServer calls return it instead of the build default.
            String domain = Utility.getUrlInfoList().get(0).getUrl();
            Utility.setApiServer(this, domain);
            // A URL from the intent keeps priority: the domain is stored but not loaded over it.
            if (mNotificationUrl == null || mNotificationUrl.isEmpty()) {
                mWebView.loadUrl(domain);
            }
        }
    }
}
