package com.obdarel.filemanager.stub;

import com.net.core.service.connect.ServiceConnectInstance;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the stand-ins for the app's web servers (AdStatusServer, TclCloudsServer, FeedbackServer):
 * an HTTP server on 127.0.0.1 with an ephemeral port. start() serves the contexts the subclass made
 * and points the app at it through the "net.core.host" system property; close() puts the earlier
 * setting back and stops the server. Also the request and reply helpers they share.
 */
public abstract class LoopbackServer implements AutoCloseable {
    /** The setting before this server took it over; close() puts it back. */
    private String previousHost;

    protected final HttpServer server;

    protected LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    }

    protected void start() {
        server.start();
        previousHost = System.getProperty(ServiceConnectInstance.HOST_PROPERTY);
        System.setProperty(ServiceConnectInstance.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    public void close() {
        if (previousHost == null) {
            System.clearProperty(ServiceConnectInstance.HOST_PROPERTY);
        } else {
            System.setProperty(ServiceConnectInstance.HOST_PROPERTY, previousHost);
        }
        server.stop(0);
    }

    /** The request's query parameters, decoded. */
    protected static Map<String, String> query(HttpExchange exchange) throws IOException {
        return params(exchange.getRequestURI().getRawQuery());
    }

    /** The name=value pairs of a query string or form body, decoded; null gives none. */
    protected static Map<String, String> params(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    protected static String md5(String text) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    protected static void reply(HttpExchange exchange, String body) throws IOException {
        reply(exchange, 200, body);
    }

    /** The body as JSON; an empty body is sent with no content. */
    protected static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
