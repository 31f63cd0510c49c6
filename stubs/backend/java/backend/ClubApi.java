package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the club's backend server: the club's own content (/club/config, start picture,
 * home, config map, adverts, news) and the news detail pages their links name
 * (/h5/news/{id}.html).
 */
final class ClubApi {
    private final ClubData data;
    private final MatchApi matches;

    ClubApi(ClubData data, MatchApi matches) {
        this.data = data;
        this.matches = matches;
    }

    void register(Router router) {
        String host = ClubData.CLUB_HOST;
        router.get(host, "/club/config", r -> data.array("config"));
        router.get(host, "/club/all-config-map", r -> data.array("configMap"));
        router.get(host, "/club/start-picture", r -> {
            JsonObject picture = data.object("startPicture");
            return picture.has("startPictureUrl") ? ClubData.ok(picture) : ClubData.envelope(1, "暂无启动图", null);
        });
        router.get(host, "/club/advert", r -> {
            List<JsonObject> adverts = new ArrayList<>();
            for (JsonElement e : data.array("adverts")) adverts.add(e.getAsJsonObject());
            adverts.sort(Comparator.comparingInt(a -> Integer.parseInt(ClubData.string(a, "sort"))));
            JsonArray out = new JsonArray();
            for (JsonObject a : adverts) {
                JsonObject advert = ClubData.copy(a);
                if (!advert.has("updateTime")) advert.addProperty("updateTime", ClubData.string(a, "createTime"));
                out.add(advert);
            }
            return out;
        });
        router.get(host, "/club/home", r -> {
            JsonObject home = data.object("home");
            JsonObject info = new JsonObject();
            info.add("rollimage", home.has("rollimage") ? home.get("rollimage") : new JsonArray());
            info.add("news", newsList(0, ClubData.integer(home, "newsCount", 5), 1, true));
            info.add("league", matches.current());
            info.addProperty("marquee", ClubData.string(home, "marquee"));
            return info;
        });
        router.get(host, "/club/news/{type}", r -> newsList(Integer.parseInt(r.param("type")),
                r.queryInt("pageSize", 10), r.queryInt("pageNo", 1), !"false".equals(r.query("canPage"))));
        router.get(host, "/h5/news/{id}.html", r -> {
            for (JsonObject n : news(0)) {
                if (String.valueOf(ClubData.integer(n, "id", 0)).equals(r.param("id"))) {
                    return Reply.html(Pages.page(ClubData.string(n, "title"),
                            ClubData.string(n, "createTime") + " " + ClubData.string(n, "sourceName"),
                            ClubData.string(n, "contents")));
                }
            }
            return null;
        });
    }

    /** The news of a type (0 = all types) as the app's News, newest first. */
    private List<JsonObject> news(int type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.array("news")) {
            JsonObject n = e.getAsJsonObject();
            int typeId = ClubData.integer(n, "newsTypeId", 0);
            if (type != 0 && typeId != type) continue;
            JsonObject item = ClubData.copy(n);
            int id = ClubData.integer(n, "id", 0);
            item.addProperty("newsTypeName", ClubData.string(data.object("newsTypes"), String.valueOf(typeId)));
            if (!item.has("links")) item.addProperty("links", "https://" + ClubData.CLUB_HOST + "/h5/news/" + id + ".html");
            if (!item.has("updateTime")) item.addProperty("updateTime", ClubData.string(n, "createTime"));
            list.add(item);
        }
        list.sort(Comparator.comparing((JsonObject n) -> ClubData.string(n, "createTime"))
                .thenComparingInt(n -> ClubData.integer(n, "id", 0)).reversed());
        return list;
    }

    /** One page of news as the app's NewsList (pageNo from 1); canPage false gives all of them. */
    private JsonObject newsList(int type, int pageSize, int pageNo, boolean canPage) {
        List<JsonObject> all = news(type);
        if (!canPage || pageSize <= 0) {
            pageSize = Math.max(all.size(), 1);
            pageNo = 1;
        }
        pageNo = Math.max(pageNo, 1);
        int pages = (all.size() + pageSize - 1) / pageSize;
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) list.add(all.get(i));
        boolean hasNext = pageNo < pages;
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("hasPrev", String.valueOf(pageNo > 1));
        o.addProperty("hasNext", hasNext);
        o.addProperty("next", hasNext ? pageNo + 1 : pageNo);
        o.addProperty("prev", String.valueOf(pageNo > 1 ? pageNo - 1 : pageNo));
        o.addProperty("pageSize", String.valueOf(pageSize));
        o.addProperty("pageNo", String.valueOf(pageNo));
        o.addProperty("totalItemNumber", String.valueOf(all.size()));
        o.addProperty("totalPageNumber", String.valueOf(pages));
        o.addProperty("needPage", String.valueOf(canPage));
        return o;
    }
}
