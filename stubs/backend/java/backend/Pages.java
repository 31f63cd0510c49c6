package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the club's backend server: static files. The images data.json names
 * (https://club-backend.example/images/NAME.png, from stubs/backend/images) and the H5 pages the
 * app opens by URL (https://club-backend.example/h5/PAGE, from the "pages" section of data.json:
 * a title and paragraphs). Registered last, since /h5/{page+} takes any page path.
 */
final class Pages {
    private final ClubData data;
    private final Path images;

    Pages(ClubData data, Path images) {
        this.data = data;
        this.images = images;
    }

    void register(Router router) {
        String host = ClubData.CLUB_HOST;
        router.get(host, "/images/{file}", r -> {
            Path file = images.resolve(r.param("file")).normalize();
            if (!file.startsWith(images) || !Files.isRegularFile(file)) return null;
            return Reply.file(file, file.toString().endsWith(".png") ? "image/png" : "application/octet-stream");
        });
        router.get(host, "/h5/{page+}", r -> {
            JsonObject page = data.object("pages").getAsJsonObject(r.param("page"));
            if (page == null) return null;
            List<String> paragraphs = new ArrayList<>();
            if (page.has("body")) {
                for (JsonElement p : page.getAsJsonArray("body")) paragraphs.add(p.getAsString());
            }
            return Reply.html(page(ClubData.string(page, "title"), paragraphs.toArray(new String[0])));
        });
    }

    /** A small mobile HTML page: the title as heading, then one paragraph per text. */
    static String page(String title, String... paragraphs) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>")
                .append(escape(title)).append("</title></head>\n<body><h1>").append(escape(title)).append("</h1>\n");
        for (String p : paragraphs) html.append("<p>").append(escape(p)).append("</p>\n");
        return html.append("</body></html>\n").toString();
    }

    private static String escape(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
