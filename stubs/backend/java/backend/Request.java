package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the club's backend server: one incoming call, with its path parameters (filled by
 * the Router), query parameters and JSON body.
 */
final class Request {
    final String method;
    final String host;
    final String path;
    final Headers headers;
    final Map<String, String> query = new HashMap<>();
    final Map<String, String> params = new HashMap<>();
    /** The parsed JSON body, or null when the call sent none (or no JSON). */
    final JsonElement body;
    /** The body as sent (a multipart upload's bytes). */
    final byte[] raw;

    Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        headers = exchange.getRequestHeaders();
        String hostHeader = headers.getFirst("Host");
        host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase();
        path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                query.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        byte[] bytes;
        try (InputStream in = exchange.getRequestBody()) {
            bytes = in.readAllBytes();
        }
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        JsonElement parsed = null;
        if (text.startsWith("{") || text.startsWith("[")) {
            try {
                parsed = new JsonParser().parse(text);
            } catch (RuntimeException notJson) {
                parsed = null;
            }
        }
        body = parsed;
        raw = bytes;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A path parameter ({name} in the route). */
    String param(String name) {
        return params.get(name);
    }

    /** A query parameter, or null when absent or empty. */
    String query(String name) {
        String v = query.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    /** A numeric query parameter, or the fallback when absent or not a number. */
    int queryInt(String name, int fallback) {
        try {
            String v = query(name);
            return v == null ? fallback : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A string member of the JSON body, or null. */
    String bodyString(String name) {
        if (body == null || !body.isJsonObject()) return null;
        JsonElement v = body.getAsJsonObject().get(name);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }
}
