package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the club's backend server: the wallpapers (/wallpaperinfo/picture-mark...), on the
 * club host and on the wallpaper host the list is read from (api.example). data/activities.json
 * holds them ("wallpapers": id, year, month, small and big picture, mark, downloadCount). The list
 * is grouped by month, newest first, one {"year-month": [wallpapers]} object a month, page-row
 * months a page; a download adds one to the wallpaper's count (kept in memory).
 */
final class WallpaperApi {
    static final String WALLPAPER_HOST = "api.example";

    private final ClubData data;

    WallpaperApi(ClubData data) {
        this.data = data;
    }

    void register(Router router) {
        for (String host : new String[]{ClubData.CLUB_HOST, WALLPAPER_HOST}) {
            router.get(host, "/wallpaperinfo/picture-mark", r -> {
                List<JsonObject> all = new ArrayList<>();
                for (JsonElement w : data.array("wallpapers")) all.add(w.getAsJsonObject());
                all.sort(Comparator.comparingInt((JsonObject w) -> ClubData.integer(w, "year", 0) * 100 + ClubData.integer(w, "month", 0))
                        .reversed().thenComparingInt(w -> ClubData.integer(w, "id", 0)));
                Map<String, JsonArray> months = new LinkedHashMap<>();
                for (JsonObject w : all) {
                    String key = ClubData.integer(w, "year", 0) + "-" + ClubData.integer(w, "month", 0);
                    months.computeIfAbsent(key, k -> new JsonArray()).add(w);
                }
                List<Map.Entry<String, JsonArray>> rows = new ArrayList<>(months.entrySet());
                int page = Math.max(1, r.queryInt("page-num", 1));
                int size = Math.max(1, r.queryInt("page-row", 10));
                JsonArray dateList = new JsonArray();
                for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
                    JsonObject month = new JsonObject();
                    month.add(rows.get(i).getKey(), rows.get(i).getValue());
                    dateList.add(month);
                }
                JsonObject tag = new JsonObject();
                tag.add("dateList", dateList);
                return ClubData.ok(tag);
            });
            router.get(host, "/wallpaperinfo/picture-mark/{id}", r -> {
                JsonObject w = wallpaper(r.param("id"));
                return w == null ? ClubData.envelope(4, "壁纸不存在", null) : ClubData.ok(w);
            });
            router.get(host, "/wallpaperinfo/picture-mark/downCount/{id}", r -> {
                JsonObject w = wallpaper(r.param("id"));
                if (w == null) return ClubData.envelope(4, "壁纸不存在", null);
                w.addProperty("downloadCount", ClubData.integer(w, "downloadCount", 0) + 1);
                return ClubData.envelope(0, "成功", null);
            });
        }
    }

    private JsonObject wallpaper(String id) {
        for (JsonElement w : data.array("wallpapers")) {
            if (String.valueOf(ClubData.integer(w.getAsJsonObject(), "id", 0)).equals(id)) return w.getAsJsonObject();
        }
        return null;
    }
}
