package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the TokTv service's upload server (chat pictures and voice messages): jeeves asks
 * it for a ticket for a user (POST /toktv/attachments/tickets {"user"}, answering the ticket and
 * the upload URL), the app posts the file with the ticket as multipart/form-data (fields "user"
 * and "token", part "file") and gets {"url"} back, only when the ticket was given to that user and
 * not used yet; the files are served back under that URL.
 */
final class AttachmentApi {
    private static final String BASE = "https://" + ClubData.CLUB_HOST + "/toktv/attachments";

    /** Tickets not used yet, with the user each was given to. */
    private final Map<String, String> tickets = new HashMap<>();
    private final Map<String, Reply> files = new HashMap<>();

    void register(Router router) {
        String host = ClubData.CLUB_HOST;
        router.post(host, "/toktv/attachments/tickets", r -> {
            String user = r.bodyString("user");
            if (user == null || user.isEmpty()) return Reply.error(400, "no user");
            String token = UUID.randomUUID().toString().replace("-", "");
            tickets.put(token, user);
            JsonObject o = new JsonObject();
            o.addProperty("token", token);
            o.addProperty("serverURL", BASE + "/upload");
            return o;
        });
        router.post(host, "/toktv/attachments/upload", r -> {
            Map<String, Part> parts = parts(r);
            Part user = parts.get("user");
            Part token = parts.get("token");
            Part file = parts.get("file");
            if (user == null || token == null || !user.text().equals(tickets.get(token.text()))) {
                return Reply.error(403, "invalid ticket");
            }
            if (file == null || file.body.length == 0) return Reply.error(400, "no file");
            tickets.remove(token.text());
            String extension = file.fileName != null && file.fileName.contains(".")
                    ? file.fileName.substring(file.fileName.lastIndexOf('.')) : "";
            String name = UUID.randomUUID() + extension.replaceAll("[^.\\w]", "");
            files.put(name, new Reply(200, file.contentType != null ? file.contentType : "application/octet-stream", file.body));
            JsonObject o = new JsonObject();
            o.addProperty("url", BASE + "/files/" + name);
            return o;
        });
        router.get(host, "/toktv/attachments/files/{name}", r -> files.get(r.param("name")));
    }

    /** One part of a multipart/form-data body. */
    private static final class Part {
        String fileName;
        String contentType;
        byte[] body;

        String text() {
            return new String(body, StandardCharsets.UTF_8).trim();
        }
    }

    /** The parts of a multipart/form-data body by name (empty when the body is none). */
    private static Map<String, Part> parts(Request r) throws IOException {
        Map<String, Part> parts = new HashMap<>();
        String type = r.headers.getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return parts;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        String text = new String(r.raw, StandardCharsets.ISO_8859_1);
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
