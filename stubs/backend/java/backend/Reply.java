package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the club's backend server: what a handler answers (status, content type, bytes).
 */
final class Reply {
    /** Nulls are written, so a "tag": null reaches the app as null rather than as a missing key. */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final int status;
    final String contentType;
    final byte[] body;

    Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static Reply json(JsonElement json) {
        return json(200, json);
    }

    static Reply json(int status, JsonElement json) {
        return new Reply(status, "application/json; charset=UTF-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(String html) {
        return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static Reply file(Path file, String contentType) throws IOException {
        return new Reply(200, contentType, Files.readAllBytes(file));
    }

    static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errCode", status);
        o.addProperty("message", message);
        o.addProperty("success", false);
        return json(status, o);
    }
}
