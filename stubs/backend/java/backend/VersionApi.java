package backend;

import com.google.gson.JsonObject;

/**
 * Stand-in for the club's backend server: the app version check (POST /users/validateversion,
 * body {version}). The "app" section of data.json names the latest version and the oldest one
 * still allowed; the reply says whether the sent version is the latest and whether it is too old
 * (a forced update), as text "true"/"false" like the app's VersionEntity reads them.
 */
final class VersionApi {
    private final ClubData data;

    VersionApi(ClubData data) {
        this.data = data;
    }

    void register(Router router) {
        router.post(ClubData.CLUB_HOST, "/users/validateversion", r -> {
            String version = r.bodyString("version");
            if (version == null || version.trim().isEmpty()) return ClubData.envelope(1, "缺少版本号", null);
            JsonObject app = data.object("app");
            String latest = ClubData.string(app, "version");
            String oldest = ClubData.string(app, "minVersion");
            JsonObject tag = new JsonObject();
            tag.addProperty("version", latest);
            tag.addProperty("isLatest", String.valueOf(compare(version, latest) >= 0));
            tag.addProperty("isTooOld", String.valueOf(oldest != null && compare(version, oldest) < 0));
            tag.addProperty("latestVersionInfo", ClubData.string(app, "latestVersionInfo"));
            tag.addProperty("forceUpdateTip", ClubData.string(app, "forceUpdateTip"));
            tag.addProperty("url", ClubData.string(app, "url"));
            tag.addProperty("size", ClubData.string(app, "size"));
            return ClubData.ok(tag);
        });
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing part is 0. */
    static int compare(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        if (i >= parts.length) return 0;
        String digits = parts[i].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
