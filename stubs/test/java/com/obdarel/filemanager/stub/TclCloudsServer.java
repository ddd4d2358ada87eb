package com.obdarel.filemanager.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the config server of TclCloudsUrlBuilder (http://launcher-api.cloud-service.example
 * .../api/kvp and .../advertising/weather, http://platform.cloud-service.example/api/v1/adSwitch/getStatus),
 * on 127.0.0.1 with an ephemeral port. kvp answers the requested keys it has a value for, the ad list
 * answers ads; both come in the envelope {status:0, data} with data GZIP-compressed, AES-encrypted
 * and Base64-coded as EncryptCompressUtils undoes. The ad switch checks the MD5 sign and answers
 * {msg, data:{status}} as plain JSON. The constructor points the app at the server through the
 * "net.core.host" system property; close() removes it.
 */
public class TclCloudsServer extends LoopbackServer {
    private static final String DATA_KEY = "DECRYPT_KEY_PLACEHOLDER";
    private static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

    /** Config values by key. */
    public final Map<String, Object> prefs = new LinkedHashMap<>();
    /** Ads as {icon url, target url}. */
    public final List<String[]> ads = new ArrayList<>();
    public volatile boolean adSwitch;

    public TclCloudsServer() throws IOException {
        server.createContext("/launcher-api/api/kvp", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject values = new JSONObject();
                String keys = query(exchange).get("keys");
                for (String key : keys == null ? new String[0] : keys.split(",")) {
                    if (prefs.containsKey(key)) {
                        put(values, key, prefs.get(key));
                    }
                }
                reply(exchange, "{\"status\":0,\"data\":\"" + encode(values.toString()) + "\"}");
            }
        });
        server.createContext("/launcher-api/advertising/weather", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONArray list = new JSONArray();
                for (String[] ad : ads) {
                    JSONObject item = new JSONObject();
                    put(item, "icon", ad[0]);
                    put(item, "url", ad[1]);
                    list.put(item);
                }
                JSONObject body = new JSONObject();
                put(body, "list", list);
                reply(exchange, "{\"status\":0,\"data\":\"" + encode(body.toString()) + "\"}");
            }
        });
        server.createContext("/api/v1/adSwitch/getStatus", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> q = query(exchange);
                String sign = md5(join(q.get("pkgName"), q.get("device"), q.get("module")) + SIGN_KEY);
                reply(exchange, sign.equals(q.get("sign"))
                        ? "{\"msg\":\"success\",\"data\":{\"status\":" + adSwitch + "}}" : "{\"msg\":\"sign error\"}");
            }
        });
        start();
    }

    /** GZIP, zero bytes to whole 16-byte blocks, AES/ECB with the key cut or filled to 16 bytes, Base64. */
    static String encode(String text) throws IOException {
        try {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            byte[] plain = Arrays.copyOf(zipped.toByteArray(), (zipped.size() + 15) / 16 * 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(DATA_KEY.getBytes(StandardCharsets.UTF_8), 16), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Non-empty values, each followed by "&". */
    static String join(String... values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                sb.append(value).append('&');
            }
        }
        return sb.toString();
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
