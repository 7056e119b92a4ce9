/*
 * Stand-in for the lingee console's sign-in API, a service that can't be had here. It turns the
 * one-time codes of stubs/lingee-users.json into fresh tokens, each code once, and answers the
 * profile for a token it issued.
 */
package host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LingeeConsole {

    private final Map<String, JSONObject> profilesByCode = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> profilesByToken = new ConcurrentHashMap<>();

    private LingeeConsole() throws IOException {
        JSONObject users = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs", "lingee-users.json")),
            StandardCharsets.UTF_8));
        users.forEach((code, profile) -> profilesByCode.put(code, (JSONObject)profile));
    }

    /** Starts the console on the port, 0 for a free one. */
    public static HttpServer start(int port) throws IOException {
        LingeeConsole console = new LingeeConsole();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/console/api/open/auth/token/exchange", console::exchange);
        server.createContext("/console/api/open/auth/token/userinfo", console::userInfo);
        server.start();
        return server;
    }

    private void exchange(HttpExchange http) throws IOException {
        JSONObject body = JSON.parseObject(new String(readAll(http), StandardCharsets.UTF_8));
        JSONObject profile = body == null ? null : profilesByCode.remove(String.valueOf(body.get("code")));
        if (profile == null) {
            reply(http, 200, envelope(40001, "code is unknown or spent", null));
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        profilesByToken.put(accessToken, profile);
        JSONObject data = new JSONObject();
        data.put("accessToken", accessToken);
        data.put("refreshToken", UUID.randomUUID().toString());
        data.put("expiresAt", System.currentTimeMillis() + 7_200_000L);
        data.put("sysUserId", profile.get("sysUserId"));
        data.put("tenantId", profile.get("tenantId"));
        data.put("userId", profile.get("userId"));
        reply(http, 200, envelope(0, "success", data));
    }

    private void userInfo(HttpExchange http) throws IOException {
        String auth = http.getRequestHeaders().getFirst("Authorization");
        JSONObject profile = auth == null || !auth.startsWith("Bearer ") ? null
            : profilesByToken.get(auth.substring("Bearer ".length()));
        if (profile == null) {
            reply(http, 401, envelope(401, "access token is invalid", null));
        } else {
            reply(http, 200, envelope(0, "success", profile));
        }
    }

    private static JSONObject envelope(int code, String message, JSONObject data) {
        JSONObject root = new JSONObject();
        root.put("code", code);
        root.put("message", message);
        root.put("data", data);
        return root;
    }

    private static byte[] readAll(HttpExchange http) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int n;
        while ((n = http.getRequestBody().read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    private static void reply(HttpExchange http, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        http.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(bytes);
        }
    }
}
