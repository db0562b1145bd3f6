/*
 * Checks HttpUtils.post on two SDK levels against a throwaway JDK HTTP server, and checks
 * JsonUtils' readers and their fallbacks. post() sets Build.VERSION.SDK_INT by reflection to pick
 * HttpUtils' branch. It then records the path, X-Token, timestamp freshness, platform, UUID and
 * body of two calls, and restores the real SDK level. The test requires both SDK levels to yield
 * the same list.
 */
package com.zenrero.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** Posts with and without X-Token on the given SDK and returns what the server got. */
    private static List<Object> post(int sdk) throws Exception {
        List<Object> got = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Headers headers = exchange.getRequestHeaders();
            // X-Timestamp is in seconds, and the request must be under five seconds old.
            long age = System.currentTimeMillis() / 1000 - Long.parseLong(headers.getFirst("X-Timestamp"));
            // Appending "" turns a missing X-Token into "null", since List.of rejects null
            // elements.
            got.addAll(List.of(exchange.getRequestURI().getPath(), headers.getFirst("X-Token") + "", age < 5,
                    headers.getFirst("X-Platform"), headers.getFirst("X-UUID"),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            // Length 2 matches the "ok" body written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        int realSdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            HttpUtils.getInstance().init("http://", "127.0.0.1:" + server.getAddress().getPort() + "/");
            // The second argument decides whether X-Token carries "tok": the first call sends it
            // and the second sends none.
            assertEquals("ok", HttpUtils.getInstance().post("a/b", true, "tok", "uu", Map.of("k", "v")));
            assertEquals("ok", HttpUtils.getInstance().post("a/b", false, "tok", "uu", Map.of("k", "v")));
        } finally {
            // Restored in finally, so later tests see the real SDK level even when an assert
            // fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", realSdk);
            server.stop(0);
        }
        return got;
    }

    @Test
    public void okHttpAndApachePathsSendTheSameFormAndHeaders() throws Exception {
        List<Object> okHttp = post(Build.VERSION_CODES.M);
        // HttpUtils prefixes the path with v1/ and sends platform ANDROID, the given UUID and the
        // form url-encoded as k=v.
        assertEquals(List.of("/v1/a/b", "tok", true, "ANDROID", "uu", "k=v", "/v1/a/b", "null", true, "ANDROID", "uu", "k=v"), okHttp);
        assertEquals(okHttp, post(Build.VERSION_CODES.LOLLIPOP_MR1));
    }

    @Test
    public void jsonHelpersReadAndFallBack() {
        String body = "{\"s\":\"a\",\"i\":3,\"d\":1.5,\"o\":{\"x\":1}}";
        assertEquals("a", JsonUtils.jsonToString(body, "s"));
        assertEquals(3, JsonUtils.jsonToInt(body, "i"));
        assertEquals(1.5, JsonUtils.jsonToDouble(body, "d"), 0);
        assertEquals(1, JsonUtils.jsonToObject(body, "o").optInt("x"));
        // Malformed JSON yields an empty string, a missing or unreadable number yields -1, and a
        // missing object yields null.
        assertEquals("", JsonUtils.jsonToString("{bad", "s"));
        assertEquals(-1, JsonUtils.jsonToInt(body, "missing"));
        assertEquals(-1, JsonUtils.jsonToDouble("{bad", "d"), 0);
        assertNull(JsonUtils.jsonToObject(body, "missing"));
    }
}
