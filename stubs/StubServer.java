/*
 * Stand-in for the app's API server, its site's domains and the IP service, on loopback. A URL
 * stream handler, set once per JVM, sends every https address to it, the host kept as the path's
 * first part, so no run reaches a named host.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers by path: getAppVersion returns the given domains and ips only when webSiteType,
 * marketingGroup and deviceType are all sent, keepSession needs a non-empty cookie, the IP path
 * echoes the caller's address, other paths redirect to /home, and bad JSON gives an empty 400.
 * Each new instance repoints the handler by resetting the port property.
 */
public class StubServer {
    private static final String PORT = "stubs.port";

    private final HttpServer server;
    private final JSONArray domains;
    private final JSONArray ips;
    /** The body of the last getAppVersion request. */
    public volatile String appVersionRequest;

    public StubServer(List<String> domains, List<String> ips) throws IOException {
        this.domains = new JSONArray(domains);
        this.ips = new JSONArray(ips);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        if (System.getProperty(PORT) == null) {
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http://127.0.0.1:" + System.getProperty(PORT) + "/" + url.getHost() + url.getFile()).openConnection();
                }
            });
        }
        System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        JSONObject answer = new JSONObject();
        int code = 200;
        try {
            if (path.endsWith("/app/api/getAppVersion")) {
                appVersionRequest = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject request = new JSONObject(appVersionRequest);
                boolean given = request.has("webSiteType") && request.has("marketingGroup") && request.has("deviceType");
                answer.put("status", given ? "200" : "400");
                if (given) {
                    answer.put("domains", domains).put("ips", ips);
                }
            } else if (path.endsWith("/app/api/keepSession")) {
                answer.put("status", cookie != null && !cookie.isEmpty() ? "200" : "401");
            } else if (path.startsWith("/api.myip.com/")) {
                answer.put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
            } else {
                // A site's domain sends the visitor on.
                exchange.getResponseHeaders().set("Location", "/home");
                code = 302;
            }
        } catch (JSONException e) {
            code = 400;
        }
        byte[] out = code == 200 ? answer.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.sendResponseHeaders(code, out.length > 0 ? out.length : -1);
        exchange.getResponseBody().write(out);
        exchange.close();
    }
}
