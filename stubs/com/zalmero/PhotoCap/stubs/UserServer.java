/*
 * Stand-in for PhotoCap's user server (PhotoCapActivity.HOST), a sign-in service that can't be had
 * here: an HTTP server on port 80 of this machine (stubs/hosts points server.example at it).
 * /entry registers a user_key, /login answers <result>ok</result> for a registered one.
 */
package com.zalmero.PhotoCap.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserServer {

    /** The registered users: user_key to the parameters of its /entry request. */
    public static final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress(80), 0);
        server.createContext("/api/app/users/", exchange -> {
            Map<String, String> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
            }
            String key = params.get("user_key");
            String path = exchange.getRequestURI().getPath();
            boolean ok = key != null && !key.isEmpty() && (path.endsWith("/entry")
                    ? users.putIfAbsent(key, params) == null
                    : path.endsWith("/login") && users.containsKey(key));
            byte[] body = ("<result>" + (ok ? "ok" : "error") + "</result>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }
}
