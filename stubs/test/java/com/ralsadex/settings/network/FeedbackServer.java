package com.ralsadex.settings.network;

import com.net.core.service.connect.ServiceConnectInstance;
import com.net.core.unit.AESUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the launcher API server the feedback form talks to
 * (https://launcher-api.example/launcher-api/api/timestamp and .../api/feedback), on 127.0.0.1
 * with an ephemeral port. It answers the timestamp request with the AES-encrypted current time,
 * checks the MD5 sign of each feedback post against its own fields and the shared salt, and keeps
 * every accepted post (received()). start() points ServiceConnectInstance at it through
 * the "net.core.host" system property; close() removes the property again.
 */
public class FeedbackServer implements AutoCloseable {
    /** The setting before this server took it over; close() puts it back. */
    private String previousHost;

    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    private final List<Map<String, String>> received = new ArrayList<>();
    private int rejected;
    /** When not 0, the feedback request is answered with this HTTP code and an empty body. */
    public volatile int failWith;

    private final HttpServer server;
    private long lastTimestamp = -1;

    public FeedbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/launcher-api/api/timestamp", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                synchronized (FeedbackServer.this) {
                    lastTimestamp = System.currentTimeMillis() / 1000;
                }
                reply(exchange, 200, "{\"status\":\"0\",\"data\":\"" + encrypt("{\"timestamp\":" + lastTimestamp + "}") + "\"}");
            }
        });
        server.createContext("/launcher-api/api/feedback", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                if (failWith != 0) {
                    reply(exchange, failWith, "");
                    return;
                }
                synchronized (FeedbackServer.this) {
                    if (!"POST".equals(exchange.getRequestMethod()) || !signOf(form).equals(form.get("sign"))
                            || !String.valueOf(lastTimestamp).equals(form.get("timestamp"))) {
                        rejected++;
                        reply(exchange, 200, "{\"status\":\"1\",\"msg\":\"sign error\"}");
                        return;
                    }
                    received.add(form);
                    reply(exchange, 200, "{\"status\":0,\"data\":\"" + encrypt("{\"id\":" + received.size() + "}") + "\",\"msg\":\"ok\"}");
                }
            }
        });
        server.start();
        previousHost = System.getProperty(ServiceConnectInstance.HOST_PROPERTY);
        System.setProperty(ServiceConnectInstance.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Accepted feedback posts, in arrival order. */
    public synchronized List<Map<String, String>> received() {
        return new ArrayList<>(received);
    }

    /** Number of posts refused for a wrong sign or timestamp. */
    public synchronized int rejected() {
        return rejected;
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

    /** md5(description&[contact&][country&]timestamp&package&salt), as the client signs. */
    private static String signOf(Map<String, String> form) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(form.get("description")).append('&');
        for (String key : new String[] {"contact", "country"}) {
            String value = form.get(key);
            if (value != null && !value.isEmpty()) {
                sb.append(value).append('&');
            }
        }
        sb.append(form.get("timestamp")).append('&').append(form.get("inner_package_name")).append('&').append(SIGN_SALT);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** AES/ECB without padding over the text filled with spaces to whole blocks, then Base64. */
    private static String encrypt(String json) throws IOException {
        StringBuilder padded = new StringBuilder(json);
        while (padded.length() % 16 != 0) {
            padded.append(' ');
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AESUtil.AES_DECRYPT_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(padded.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        String text = new String(body.toByteArray(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
