package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics services the TokTv SDK reports to, which cannot be had here: the
 * Google Analytics measurement protocol (POST www.google-analytics.com/collect) and the "PW"
 * tracker (POST pw.toktv.example/piwik.php, Piwik's tracking API). Each hit taken is one line of
 * target/backend/analytics.txt, "ga BODY" or "pw BODY" (the form as sent), where a run or a test
 * reads it. Like Piwik, the PW tracker refuses (400) a hit without idsite and rec=1 or whose
 * visitor id (_id) is not 16 hex digits; the measurement protocol answers 200 to any hit and
 * keeps only the valid ones (v, tid, cid, t).
 */
final class AnalyticsApi {
    static final Path HITS = Paths.get("target/backend/analytics.txt");

    void register(Router router) throws IOException {
        // each run of the server starts with no hits
        Files.deleteIfExists(HITS);
        router.post("www.google-analytics.com", "/collect", r -> {
            Map<String, String> hit = form(r.text);
            if ("1".equals(hit.get("v")) && hit.containsKey("tid") && hit.containsKey("cid") && hit.containsKey("t")) {
                keep("ga", r.text);
            }
            return new Reply(200, "image/gif", new byte[0]);
        });
        router.post("pw.toktv.example", "/piwik.php", r -> {
            Map<String, String> hit = form(r.text);
            String visitor = hit.get("_id");
            if (hit.get("idsite") == null || !"1".equals(hit.get("rec"))
                    || visitor == null || !visitor.matches("[0-9a-fA-F]{16}")) {
                return Reply.error(400, "invalid tracking request");
            }
            keep("pw", r.text);
            return new Reply(200, "image/gif", new byte[0]);
        });
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(Request.decode(pair.substring(0, eq)), Request.decode(pair.substring(eq + 1)));
        }
        return fields;
    }

    private static void keep(String service, String body) throws IOException {
        Files.createDirectories(HITS.getParent());
        Files.write(HITS, (service + " " + body + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
