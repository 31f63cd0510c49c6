package backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the servers behind the social overlay of the SDK: the group-photo upload and the ad
 * details. jeeves (stubs/prosody/mod_toktv_photo.lua) hands the SDK these URLs. The upload
 * (POST /toktv/groupphoto, multipart: id, user, version, upload and the JPEG as "file") keeps the
 * picture in memory and answers where it is served (groupPhotoURL) and a page showing it
 * (messageURL). The ad details (GET /toktv/ads?id=ID) come from data/overlay.json
 * ("overlayAds": type, media URL, destination, sound, timings by ad id).
 */
final class OverlayApi {
    private final ClubData data;
    private final Map<String, byte[]> photos = new HashMap<>();

    OverlayApi(ClubData data) {
        this.data = data;
    }

    void register(Router router) {
        String host = ClubData.CLUB_HOST;
        router.post(host, "/toktv/groupphoto", r -> {
            Map<String, Request.Part> parts = r.parts();
            byte[] jpeg = parts.containsKey("file") ? parts.get("file").body : null;
            String id = parts.containsKey("id") ? parts.get("id").text() : null;
            if (id == null || id.isEmpty() || jpeg == null || jpeg.length < 2 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
                return Reply.error(400, "a group photo needs its id and a JPEG picture");
            }
            String name = id + "-" + (photos.size() + 1);
            photos.put(name, jpeg);
            JsonObject o = new JsonObject();
            o.addProperty("groupPhotoURL", "https://" + host + "/toktv/groupphoto/" + name + ".jpg");
            o.addProperty("messageURL", "https://" + host + "/toktv/groupphoto/" + name + ".html");
            return o;
        });
        router.get(host, "/toktv/groupphoto/{name}.jpg", r -> photos.containsKey(r.param("name"))
                ? new Reply(200, "image/jpeg", photos.get(r.param("name"))) : null);
        router.get(host, "/toktv/groupphoto/{name}.html", r -> photos.containsKey(r.param("name"))
                ? Reply.html(Pages.page("Group photo").replace("</body>",
                        "<img src=\"" + r.param("name") + ".jpg\" width=\"100%\"></body>")) : null);
        router.get(host, "/toktv/ads", r -> {
            String id = r.query("id");
            return id != null && data.object("overlayAds").has(id) ? data.object("overlayAds").getAsJsonObject(id) : null;
        });
    }
}
