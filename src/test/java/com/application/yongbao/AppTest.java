/*
 * Robolectric tests that drive MainActivity, ApiManager and the push receiver against StubServer,
 * which serves two domains plus an ip on a closed local port. Each test builds a fresh ApiManager
 * whose ApiCallback records each result as an "isSuccess apiName message" string. Requests finish
 * on worker threads and post to the main looper, so await polls and idles it.
 */
package com.application.yongbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.application.yongbao.util.ApiManager;
import com.application.yongbao.util.CustomCallBack;
import com.application.yongbao.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The app's jobs in Robolectric against the stand-in server; the first test is also the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String DOMAIN_A = "https://bvg-a.example";
    private static final String DOMAIN_B = "https://bvg-b.example";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private ApiManager apiManager;
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        // The ip's closed port stands for a server that does not answer.
        stub = new StubServer(List.of(DOMAIN_A, DOMAIN_B), List.of("http://127.0.0.1:1"));
        CustomCallBack customCallBack = new CustomCallBack();
        // An empty message still leaves a trailing space; a successful version call records "true
        // get_app_version ".
        customCallBack.setApiCallback((isSuccess, apiName, message) -> results.add(isSuccess + " " + apiName + " " + message));
        apiManager = new ApiManager(context, customCallBack);
        apiManager.setHandler(new Handler(Looper.getMainLooper()));
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    // Requests report on the main looper from their own threads.
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about 5 s, idling the main looper each round so posted
        // results run. The final assert fails the test on timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startShowsTheFirstDomainThatAnswers() throws Exception {
        // setup() runs onCreate, which starts the version request.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // Waits for both the loaded site and the toast for the ip, whose message is the code -1 of
        // a request with no answer.
        await(() -> shadowOf(webView).getLastLoadedUrl() != null && ShadowToast.getTextOfLatestToast() != null);
        String first = Utility.getUrlInfoList().get(0).getUrl();
        assertEquals(first, shadowOf(webView).getLastLoadedUrl());
        assertEquals(first, Utility.getApiServer(activity));
        assertEquals("test_domain failed: -1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startWithAPushedUrlShowsIt() throws Exception {
        Intent intent = new Intent(context, MainActivity.class).putExtra("notificationUrl", DOMAIN_B + "/news");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The stored server leaving the build default shows that domain testing finished. After
        // that, the pushed URL must still be the one loaded.
        await(() -> !Utility.getApiServer(activity).equals(BuildConfig.API_SERVER_1));
        assertEquals(DOMAIN_B + "/news", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void versionStartsDomainTesting() throws Exception {
        apiManager.getVersion(true);
        // Expects three reports: the version call and the test results. Only one test_domain
        // success is expected although two domains answer, while the list below waits until both
        // are recorded.
        await(() -> results.size() == 3);
        JSONObject request = new JSONObject(stub.appVersionRequest);
        assertEquals("103 bvg 2", request.get("webSiteType") + " " + request.get("marketingGroup") + " " + request.get("deviceType"));
        // Sorting removes the order in which the threads happened to finish.
        Collections.sort(results);
        assertEquals(List.of("false test_domain -1", "true get_app_version ", "true test_domain "), results);
        await(() -> Utility.getUrlInfoList().size() == 2);
    }

    @Test
    public void versionFailureIsReportedOnceAfterItsRetry() throws Exception {
        // With the server stopped every connection is refused, so the report carries -1.
        stub.stop();
        apiManager.getVersion(true);
        await(() -> !results.isEmpty());
        // Sleeping and then idling once more catches any later duplicate report before the list is
        // checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("false get_app_version -1"), results);
    }

    @Test
    public void emptyUrlTestsTheStoredServer() throws Exception {
        Utility.setApiServer(context, DOMAIN_B);
        apiManager.testDomain("");
        await(() -> Utility.getUrlInfoList().stream().anyMatch(urlInfo -> urlInfo.getUrl().equals(DOMAIN_B)));
    }

    @Test
    public void keepSessionNeedsTheWebViewSession() throws Exception {
        Utility.setApiServer(context, DOMAIN_A);
        // The cookie goes into the WebView store that NetworkManager reads, so the first request
        // carries it and succeeds.
        CookieManager.getInstance().setCookie(DOMAIN_A, "session=1");
        apiManager.keepSession();
        await(() -> results.size() == 1);
        CookieManager.getInstance().removeAllCookies(null);
        apiManager.keepSession();
        await(() -> results.size() == 2);
        // After stopping, a keepSession with no answer is expected to add no third entry.
        stub.stop();
        apiManager.keepSession();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("true keep_session ", "false keep_session 401"), results);
    }

    @Test
    public void ipInfo() throws Exception {
        apiManager.getIpInfo();
        await(() -> results.equals(List.of("true get_ip_info ")));
    }

    private Notification push(Intent intent) {
        // Idling runs the broadcast receiver, which must post exactly one notification.
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> notifications = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notifications.size());
        return notifications.get(0);
    }

    @Test
    public void pushPostsANotificationThatOpensTheUrl() {
        Notification notification = push(new Intent("pushy.me").putExtra("title", "News")
                .putExtra("message", "Read it").putExtra("url", DOMAIN_A + "/news"));
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read it", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_launcher_bvg, notification.getSmallIcon().getResId());
        assertEquals("pushy", notification.getChannelId());
        // Masking checks only that the auto-cancel bit is set, whatever other flags exist.
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(DOMAIN_A + "/news", opened.getStringExtra("notificationUrl"));
        // Exact equality also proves no other flags were added to the opening intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opened.getFlags());
    }

    @Test
    public void pushWithoutExtrasUsesTheDefaults() {
        // With no extras, the title and text fall back to fixed defaults.
        Notification notification = push(new Intent("pushy.me"));
        assertEquals("bvg", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("No Message!", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
