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
    /** The body as sent (JSON, form or empty). */
    final String text;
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
        text = new String(bytes, StandardCharsets.UTF_8).trim();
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

    /** One part of a multipart/form-data body. */
    static final class Part {
        String fileName;
        String contentType;
        byte[] body;

        String text() {
            return new String(body, StandardCharsets.UTF_8).trim();
        }
    }

    /** The parts of a multipart/form-data body by name (empty when the body is none). */
    Map<String, Part> parts() {
        Map<String, Part> parts = new HashMap<>();
        String type = headers.getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return parts;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int headersStart = at + boundary.length() + 2;
            int bodyStart = text.indexOf("\r\n\r\n", headersStart);
            int next = text.indexOf("\r\n" + boundary, headersStart);
            if (bodyStart < 0 || next < 0 || bodyStart > next) break;
            Part part = new Part();
            String name = null;
            for (String line : text.substring(headersStart, bodyStart).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            part.body = text.substring(bodyStart + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (name != null) parts.put(name, part);
            at = next + 2;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(";\\s*" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }
}
