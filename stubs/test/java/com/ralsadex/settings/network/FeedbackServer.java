package com.ralsadex.settings.network;

import com.net.core.unit.AESUtil;
import com.obdarel.filemanager.stub.LoopbackServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the launcher API server the feedback form talks to
 * (https://launcher-api.example/launcher-api/api/timestamp and .../api/feedback), on 127.0.0.1
 * with an ephemeral port. It answers the timestamp request with the AES-encrypted current time,
 * checks the MD5 sign of each feedback post against its own fields and the shared salt, and keeps
 * every accepted post (received()). start() (LoopbackServer) points ServiceConnectInstance at it
 * through the "net.core.host" system property; close() removes the property again.
 */
public class FeedbackServer extends LoopbackServer {
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    private final List<Map<String, String>> received = new ArrayList<>();
    private int rejected;
    /** When not 0, the feedback request is answered with this HTTP code and an empty body. */
    public volatile int failWith;

    private long lastTimestamp = -1;

    public FeedbackServer() throws IOException {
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
        start();
    }

    /** Accepted feedback posts, in arrival order. */
    public synchronized List<Map<String, String>> received() {
        return new ArrayList<>(received);
    }

    /** Number of posts refused for a wrong sign or timestamp. */
    public synchronized int rejected() {
        return rejected;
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
        return md5(sb.toString());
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
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return params(new String(body.toByteArray(), StandardCharsets.UTF_8));
    }
}
