// Stand-in for the app's API server, on 127.0.0.1: POST v1/token/refresh issues a token pair for
// a non-empty form field "token"; POST v1/learn_record/create keeps and prints a record sent with
// an X-Token that it issued and that has not expired. Run alone: java stubs/server/ApiServer.java [port]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {
    static final long TOKEN_SECONDS = 2 * 3600;
    static final long REFRESH_SECONDS = 30 * 24 * 3600;

    public final List<Map<String, String>> records = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        long now = System.currentTimeMillis() / 1000;
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer = "{\"code\":405,\"msg\":\"POST only\"}";
        } else if (path.equals("/v1/token/refresh")) {
            if (form.getOrDefault("token", "").isEmpty()) {
                answer = "{\"code\":401,\"msg\":\"no refresh token\"}";
            } else {
                String token = UUID.randomUUID().toString();
                tokens.put(token, now + TOKEN_SECONDS);
                answer = String.format("{\"code\":200,\"data\":{\"token\":\"%s\",\"expire_at\":%d,"
                                + "\"refresh_token\":\"%s\",\"refresh_expire_at\":%d}}",
                        token, now + TOKEN_SECONDS, UUID.randomUUID(), now + REFRESH_SECONDS);
            }
        } else if (path.equals("/v1/learn_record/create")) {
            Long expireAt = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Token")));
            if (expireAt == null || expireAt < now) {
                answer = "{\"code\":401,\"msg\":\"token not valid\"}";
            } else {
                records.add(form);
                System.out.println("learn record: " + form);
                answer = "{\"code\":200}";
            }
        } else {
            answer = "{\"code\":404,\"msg\":\"" + path + " not found\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ApiServer on 127.0.0.1:" + server.port());
    }
}
