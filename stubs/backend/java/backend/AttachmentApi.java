package backend;

import com.google.gson.JsonObject;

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
            Map<String, Request.Part> parts = r.parts();
            Request.Part user = parts.get("user");
            Request.Part token = parts.get("token");
            Request.Part file = parts.get("file");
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
}
