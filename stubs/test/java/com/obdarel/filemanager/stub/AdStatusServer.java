package com.obdarel.filemanager.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the ad-status server of FirstDeviceAdCheck (http://platform.adconfig.example
 * /api/v1/config/keys and /api/v1/adSwitch/getStatus), on 127.0.0.1 with an ephemeral port. The
 * config request gets the manufacturer CSV, the status request (MD5 sign checked) the ad status, both
 * as plain {msg:"success", data:...} JSON. It counts the requests of each kind. The constructor points
 * the app at it through the "net.core.host" system property; close() removes it.
 */
public class AdStatusServer extends LoopbackServer {
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    public volatile String manufacturers = "";
    public volatile boolean status;
    public final AtomicInteger configRequests = new AtomicInteger();
    public final AtomicInteger statusRequests = new AtomicInteger();

    public AdStatusServer() throws IOException {
        server.createContext("/api/v1/config/keys", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                configRequests.incrementAndGet();
                reply(exchange, "{\"msg\":\"success\",\"data\":{\"configuration\":[{\"key\":\"manufacturer\",\"value\":\""
                        + manufacturers + "\"}]}}");
            }
        });
        server.createContext("/api/v1/adSwitch/getStatus", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                statusRequests.incrementAndGet();
                Map<String, String> q = query(exchange);
                String sign = md5(TclCloudsServer.join(q.get("pkgName"), q.get("device"), q.get("module")) + SIGN_SALT);
                reply(exchange, sign.equals(q.get("sign"))
                        ? "{\"msg\":\"success\",\"data\":{\"status\":" + status + "}}" : "{\"msg\":\"sign error\"}");
            }
        });
        start();
    }
}
