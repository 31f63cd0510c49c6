package backend;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the club's backend server: routes a call by Host header, method and path pattern.
 * In a pattern "{name}" matches one path segment (or part of one, as in "{id}.html") and
 * "{name+}" the rest of the path. The first route registered that matches wins. A handler
 * answers a Reply, or a JsonElement (sent as 200 JSON), or null for 404.
 */
final class Router implements HttpHandler {

    interface Handler {
        Object handle(Request request) throws IOException;
    }

    private static final class Route {
        final String method;
        final String host;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(String method, String host, Pattern pattern, List<String> names, Handler handler) {
            this.method = method;
            this.host = host;
            this.pattern = pattern;
            this.names = names;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    void get(String host, String pattern, Handler handler) {
        add("GET", host, pattern, handler);
    }

    void post(String host, String pattern, Handler handler) {
        add("POST", host, pattern, handler);
    }

    void put(String host, String pattern, Handler handler) {
        add("PUT", host, pattern, handler);
    }

    void delete(String host, String pattern, Handler handler) {
        add("DELETE", host, pattern, handler);
    }

    void add(String method, String host, String pattern, Handler handler) {
        StringBuilder regex = new StringBuilder();
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)(\\+?)}").matcher(pattern);
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(pattern.substring(last, m.start())));
            regex.append(m.group(2).isEmpty() ? "([^/]+?)" : "(.+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(pattern.substring(last)));
        routes.add(new Route(method, host, Pattern.compile(regex.toString()), names, handler));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(new Request(exchange));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(reply.body);
        }
    }

    private Reply dispatch(Request request) throws IOException {
        String method = "HEAD".equals(request.method) ? "GET" : request.method;
        boolean pathKnown = false;
        for (Route route : routes) {
            if (!route.host.equals(request.host)) continue;
            Matcher m = route.pattern.matcher(request.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(method)) continue;
            for (int i = 0; i < route.names.size(); i++) {
                request.params.put(route.names.get(i), Request.decode(m.group(i + 1)));
            }
            Object answer = route.handler.handle(request);
            if (answer instanceof Reply) return (Reply) answer;
            if (answer instanceof JsonElement) return Reply.json((JsonElement) answer);
            return Reply.error(404, "not found: " + request.path);
        }
        return pathKnown ? Reply.error(405, "method not allowed: " + request.method + " " + request.path)
                : Reply.error(404, "not found: " + request.host + request.path);
    }
}
