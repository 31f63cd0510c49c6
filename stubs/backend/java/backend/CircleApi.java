package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the club's backend server: the fans' circle (forum) under /v1/group/gateway
 * (sections, topics, replies and their comments, praises, reports (listed per topic for the
 * moderators), moderation, the section admins, the follows lists, the at-me and comment-me messages
 * and their unread counts, the system notices under /users/message/system) and the image host's
 * upload (POST /filebase/upload on image-upload.example, multipart "file"; the file is kept in
 * memory and served back at /filebase/files/{name}). The "circle" section of data/circle.json seeds
 * sections, admins, users, follows, topics, replies and messages; what a call writes, later reads
 * return.
 * Answers use the group envelope the app's entities read: oper_code 1 is success, with "data".
 */
final class CircleApi {
    static final String G = "/v1/group/gateway";
    static final String UPLOAD_HOST = "image-upload.example";
    /** Topics and replies a page (the app sends X-Page-Row 10). */
    static final int PAGE = 10;

    private final JsonObject circle;
    private final ClubData data;
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1000;

    CircleApi(ClubData data) {
        this.data = data;
        circle = data.object("circle");
        for (String list : new String[]{"sections", "admins", "users", "follows", "topics", "replies", "praises", "reports", "messages", "notices"}) {
            if (!circle.has(list)) circle.add(list, new JsonArray());
        }
    }

    void register(Router router) {
        String host = ClubData.CLUB_HOST;
        // Before G/sections/{sid}, whose pattern would take "admin-users" as a section id.
        router.get(host, G + "/sections/admin-users", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject admin : list("admins")) {
                if (String.valueOf(ClubData.integer(admin, "sectionId", 0)).equals(r.query("section_id"))) {
                    JsonObject row = ClubData.copy(admin);
                    row.add("section", section(r.query("section_id")));
                    out.add(row);
                }
            }
            return out;
        });
        router.get(host, G + "/sections/{sid}", r -> {
            JsonObject section = section(r.param("sid"));
            if (section == null) return group(-1, "版块不存在", null);
            JsonObject data = new JsonObject();
            data.add("section", section);
            JsonArray top = new JsonArray();
            for (JsonObject t : topicsOf(r.param("sid"))) {
                if (ClubData.integer(t, "isTop", 0) == 1) top.add(topicView(t));
            }
            data.add("topTopics", wrap(top));
            data.add("topics", wrap(page(topicsOf(r.param("sid")), null)));
            return group(1, "成功", data);
        });
        router.get(host, G + "/sections/{sid}/topics", r -> group(1, "成功",
                wrap(page(topicsOf(r.param("sid")), r.query("timestamp")))));
        router.post(host, G + "/sections/{sid}/topics", r -> {
            if (section(r.param("sid")) == null) return group(-1, "版块不存在", null);
            String author = r.bodyString("authorId");
            if (empty(author) || empty(r.bodyString("title"))) return group(-1, "标题不能为空", null);
            JsonObject topic = new JsonObject();
            topic.addProperty("topicId", id());
            topic.addProperty("sectionId", Integer.parseInt(r.param("sid")));
            topic.addProperty("authorId", author);
            topic.addProperty("title", r.bodyString("title"));
            topic.addProperty("content", r.bodyString("content"));
            topic.addProperty("userAtTag", r.bodyString("userAtTag"));
            topic.addProperty("timestamp", System.currentTimeMillis());
            topic.addProperty("isTop", 0);
            topic.addProperty("isBest", 0);
            topic.addProperty("isLock", 0);
            topic.addProperty("isDeleted", 0);
            JsonElement images = r.body.getAsJsonObject().get("imageList");
            topic.add("imageList", images != null && images.isJsonArray() ? images : new JsonArray());
            circle.getAsJsonArray("topics").add(topic);
            atUsers(topic.get("userAtTag"), "AT_ME_TOPIC", author, topic, null, r.bodyString("content"));
            return group(1, "发帖成功", topicView(topic));
        });
        router.get(host, G + "/sections/{sid}/topics/{tid}", r -> {
            JsonObject topic = topic(r.param("tid"));
            if (topic == null) return group(-1, "帖子不存在", null);
            List<JsonObject> replies = new ArrayList<>();
            for (JsonObject reply : list("replies")) {
                if (!r.param("tid").equals(ClubData.string(reply, "topicId")) || ClubData.integer(reply, "isDeleted", 0) == 1) continue;
                // The author-only filter: only the floors of the given user.
                if (r.query("user_id") != null && !r.query("user_id").equals(ClubData.string(reply, "authorId"))) continue;
                replies.add(reply);
            }
            if ("desc".equals(r.query("orderType"))) replies.sort(Comparator.comparingInt((JsonObject o) -> ClubData.integer(o, "floor", 0)).reversed());
            int page = 1;
            try {
                String header = r.headers.getFirst("X-Page-Num");
                if (header != null) page = Integer.parseInt(header.trim());
            } catch (NumberFormatException e) {
                page = 1;
            }
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * PAGE; i < Math.min(replies.size(), page * PAGE); i++) rows.add(replyView(replies.get(i)));
            JsonObject data = new JsonObject();
            data.add("topic", topicView(topic));
            JsonArray praised = new JsonArray();
            for (JsonObject p : list("praises")) {
                if (r.param("tid").equals(ClubData.string(p, "topicId"))) praised.add(user(ClubData.string(p, "authorId")));
            }
            data.add("praisedUsers", praised);
            data.add("replies", wrap(rows));
            return group(1, "成功", data);
        });
        router.get(host, G + "/topics", r -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject t : topicsOf(null)) {
                if (t.get("authorId").getAsString().equals(r.query("user_id"))) mine.add(t);
            }
            return group(1, "成功", wrap(page(mine, r.query("timestamp"))));
        });
        router.put(host, G + "/topics/{tid}", r -> {
            JsonObject topic = topic(r.param("tid"));
            if (topic == null) return group(-1, "帖子不存在", null);
            for (String flag : new String[]{"isBest", "isTop", "isLock"}) {
                if (r.bodyString(flag) != null) topic.addProperty(flag, Integer.parseInt(r.bodyString(flag)));
            }
            return group(1, "操作成功", null);
        });
        router.post(host, G + "/topics/{tid}/delete", r -> {
            JsonObject topic = topic(r.param("tid"));
            if (topic == null) return group(-1, "帖子不存在", null);
            topic.addProperty("isDeleted", 1);
            topic.addProperty("deleteReason", r.bodyString("deleteReason"));
            return group(1, "删除成功", null);
        });
        router.get(host, G + "/topics/{tid}/praises", r -> {
            JsonObject praise = praise(r.param("tid"), r.query("authorId"));
            return group(1, "成功", praise == null ? null : praise);
        });
        router.post(host, G + "/topics/{tid}/praises", r -> {
            if (topic(r.param("tid")) == null) return group(-1, "帖子不存在", null);
            String author = r.bodyString("authorId");
            JsonObject praise = praise(r.param("tid"), author);
            if (praise == null) {
                praise = new JsonObject();
                praise.addProperty("praiseId", id());
                praise.addProperty("topicId", r.param("tid"));
                praise.addProperty("authorId", author);
                circle.getAsJsonArray("praises").add(praise);
            }
            return group(1, "点赞成功", praise);
        });
        router.delete(host, G + "/topics/{tid}/praises/{pid}", r -> {
            JsonArray praises = circle.getAsJsonArray("praises");
            for (int i = 0; i < praises.size(); i++) {
                JsonObject p = praises.get(i).getAsJsonObject();
                if (r.param("pid").equals(ClubData.string(p, "praiseId"))) {
                    praises.remove(i);
                    return group(1, "已取消点赞", null);
                }
            }
            return group(-1, "未点赞", null);
        });
        router.post(host, G + "/topics/{tid}/reports", r -> {
            if (topic(r.param("tid")) == null) return group(-1, "帖子不存在", null);
            JsonObject report = ClubData.copy(r.body.getAsJsonObject());
            report.addProperty("topicId", r.param("tid"));
            circle.getAsJsonArray("reports").add(report);
            return group(1, "举报成功", null);
        });
        // The reports on a topic, as the moderators read them.
        router.get(host, G + "/topics/{tid}/reports", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject report : list("reports")) {
                if (r.param("tid").equals(ClubData.string(report, "topicId"))) out.add(report);
            }
            return group(1, "成功", out);
        });
        router.post(host, G + "/topics/{tid}/replys", r -> {
            JsonObject topic = topic(r.param("tid"));
            if (topic == null || ClubData.integer(topic, "isDeleted", 0) == 1) return group(-1, "帖子不存在", null);
            if (ClubData.integer(topic, "isLock", 0) == 1) return group(-1, "帖子已锁定", null);
            String author = r.bodyString("authorId");
            if (empty(author) || empty(r.bodyString("content"))) return group(-1, "回复内容不能为空", null);
            int floor = 1;
            for (JsonObject reply : list("replies")) {
                if (r.param("tid").equals(ClubData.string(reply, "topicId"))) floor++;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("replyId", id());
            reply.addProperty("topicId", r.param("tid"));
            reply.addProperty("sectionId", String.valueOf(ClubData.integer(topic, "sectionId", 0)));
            reply.addProperty("authorId", author);
            reply.addProperty("content", r.bodyString("content"));
            reply.addProperty("userAtTag", r.bodyString("userAtTag"));
            reply.addProperty("floor", floor);
            reply.addProperty("timestamp", System.currentTimeMillis());
            reply.addProperty("isDeleted", 0);
            JsonElement images = r.body.getAsJsonObject().get("imageList");
            reply.add("imageList", images != null && images.isJsonArray() ? images : new JsonArray());
            reply.add("comments", new JsonArray());
            circle.getAsJsonArray("replies").add(reply);
            message(ClubData.string(topic, "authorId"), "comment-me", "COMMENT_ME_TOPIC", author, topic, reply, r.bodyString("content"));
            atUsers(reply.get("userAtTag"), "AT_ME_REPLAY", author, topic, reply, r.bodyString("content"));
            return group(1, "回复成功", replyView(reply));
        });
        router.post(host, G + "/topics/{tid}/replys/{rid}/comments", r -> {
            JsonObject topic = topic(r.param("tid"));
            JsonObject reply = reply(r.param("rid"));
            if (topic == null || reply == null) return group(-1, "回复不存在", null);
            if (ClubData.integer(topic, "isLock", 0) == 1) return group(-1, "帖子已锁定", null);
            String author = r.bodyString("authorId");
            if (empty(author) || empty(r.bodyString("comment"))) return group(-1, "回复内容不能为空", null);
            JsonObject comment = ClubData.copy(r.body.getAsJsonObject());
            comment.addProperty("commentId", id());
            comment.addProperty("replyId", r.param("rid"));
            comment.addProperty("topicId", r.param("tid"));
            comment.addProperty("timestamp", System.currentTimeMillis());
            comment.addProperty("isDeleted", 0);
            reply.getAsJsonArray("comments").add(comment);
            // The one answered: the named user of userAnswerTag (an answer to his comment), else the
            // floor's author (a comment on his reply).
            String to = ClubData.string(reply, "authorId");
            String type = "COMMENT_ME_REPLY";
            JsonElement answer = comment.get("userAnswerTag");
            if (answer != null && answer.isJsonObject() && ClubData.string(answer.getAsJsonObject(), "authorId") != null) {
                to = ClubData.string(answer.getAsJsonObject(), "authorId");
                type = "COMMENT_ME_COMMENT";
            }
            message(to, "comment-me", type, author, topic, reply, r.bodyString("comment"));
            atUsers(comment.get("userAtTag"), "AT_ME_COMMENT", author, topic, reply, r.bodyString("comment"));
            return group(1, "回复成功", null);
        });
        router.post(host, G + "/topics/{tid}/replys/{rid}/delete", r -> {
            JsonObject reply = reply(r.param("rid"));
            if (reply == null) return group(-1, "回复不存在", null);
            reply.addProperty("isDeleted", 1);
            reply.addProperty("deleteReason", r.bodyString("deleteReason"));
            return group(1, "删除成功", null);
        });
        router.get(host, G + "/topics/{tid}/replies/{rid}", r -> {
            JsonObject topic = topic(r.param("tid"));
            JsonObject reply = reply(r.param("rid"));
            if (topic == null || reply == null) return group(-1, "回复不存在", null);
            // The floor: the reply, and its comments a page at a time (X-Page-Num, 1 when absent).
            int page = 1;
            try {
                String header = r.headers.getFirst("X-Page-Num");
                if (header != null) page = Integer.parseInt(header.trim());
            } catch (NumberFormatException e) {
                page = 1;
            }
            JsonArray comments = reply.getAsJsonArray("comments");
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * PAGE; i < Math.min(comments.size(), page * PAGE); i++) {
                JsonObject comment = ClubData.copy(comments.get(i).getAsJsonObject());
                if (comment.has("timestamp")) comment.addProperty("createdAt", createdAt(comment.get("timestamp").getAsLong()));
                rows.add(comment);
            }
            JsonObject data = new JsonObject();
            data.add("reply", replyView(reply));
            data.add("comments", wrap(rows));
            return group(1, "成功", data);
        });
        router.get(host, G + "/user-follows/{uid}", r -> follows(r.param("uid"), true));
        router.get(host, G + "/user-follow-bys/{uid}", r -> follows(r.param("uid"), false));
        router.get(host, G + "/message/at-me/{uid}", r -> messages(r.param("uid"), "at-me", r.queryInt("page-num", 1)));
        router.get(host, G + "/message/comment-me/{uid}", r -> messages(r.param("uid"), "comment-me", r.queryInt("page-num", 1)));
        router.post(host, G + "/message/set-at-me-all-read/{uid}", r -> markRead(r.param("uid"), "at-me"));
        router.post(host, G + "/message/set-comment-me-all-read/{uid}", r -> markRead(r.param("uid"), "comment-me"));
        router.get(host, G + "/message/unread-count/{uid}", r -> {
            int atMe = 0;
            int commentMe = 0;
            for (JsonObject m : list("messages")) {
                if (!r.param("uid").equals(ClubData.string(m, "userId")) || ClubData.integer(m, "isRead", 0) == 1) continue;
                if ("at-me".equals(ClubData.string(m, "box"))) atMe++;
                else commentMe++;
            }
            JsonObject data = new JsonObject();
            // The names the app's UnreadNotice reads: At (at-me) and reply (comment-me).
            data.addProperty("At", atMe);
            data.addProperty("reply", commentMe);
            data.addProperty("count", atMe + commentMe);
            return group(1, "成功", data);
        });
        // The system notices of a user, newest first: "init" from the newest, "history" those before timestamp.
        router.get(host, "/users/message/system/{uid}", r -> {
            List<JsonObject> mine = new ArrayList<>();
            long before = "history".equals(r.query("method")) && r.query("timestamp") != null ? Long.parseLong(r.query("timestamp")) : Long.MAX_VALUE;
            for (JsonObject n : list("notices")) {
                if (r.param("uid").equals(ClubData.string(n, "userId")) && n.get("createdAt").getAsLong() < before) mine.add(n);
            }
            mine.sort(Comparator.comparingLong((JsonObject n) -> n.get("createdAt").getAsLong()).reversed());
            JsonArray rows = new JsonArray();
            for (int i = 0; i < Math.min(mine.size(), PAGE); i++) rows.add(mine.get(i));
            JsonObject tag = new JsonObject();
            tag.add("list", rows);
            JsonObject o = group(1, "成功", null);
            o.add("tag", tag);
            return o;
        });
        router.put(host, "/users/message/system/{uid}", r -> {
            for (JsonObject n : list("notices")) {
                if (r.param("uid").equals(ClubData.string(n, "userId"))) n.addProperty("isRead", 1);
            }
            return group(1, "已读", null);
        });
        router.post(UPLOAD_HOST, "/filebase/upload", r -> {
            byte[] file = filePart(r);
            if (file == null || file.length == 0) return Reply.error(400, "no file");
            String name = id() + ".jpg";
            files.put(name, file);
            JsonObject o = new JsonObject();
            o.addProperty("oper_code", "1");
            o.addProperty("key", "http://" + UPLOAD_HOST + ":31860/filebase/files/" + name);
            o.addProperty("avatarUrl", "http://" + UPLOAD_HOST + ":31860/filebase/files/" + name);
            return Reply.json(o);
        });
        router.get(UPLOAD_HOST, "/filebase/files/{name}", r -> {
            byte[] file = files.get(r.param("name"));
            return file == null ? null : new Reply(200, "image/jpeg", file);
        });
    }

    /** The group envelope: oper_code 1 is success. */
    static JsonObject group(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("oper_code", code);
        o.addProperty("message", message);
        o.addProperty("desc", message);
        // No data is no member at all: the app tells "not liked" by a missing "data".
        if (data != null) o.add("data", data);
        return o;
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : circle.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject wrap(JsonArray rows) {
        JsonObject o = new JsonObject();
        o.add("data", rows);
        return o;
    }

    private JsonObject section(String sid) {
        for (JsonObject s : list("sections")) {
            if (String.valueOf(ClubData.integer(s, "sectionId", 0)).equals(sid)) {
                JsonObject row = ClubData.copy(s);
                row.addProperty("topicCount", topicsOf(sid).size());
                return row;
            }
        }
        return null;
    }

    private JsonObject topic(String tid) {
        for (JsonObject t : list("topics")) {
            if (t.get("topicId").getAsString().equals(tid)) return t;
        }
        return null;
    }

    private JsonObject reply(String rid) {
        for (JsonObject t : list("replies")) {
            if (t.get("replyId").getAsString().equals(rid)) return t;
        }
        return null;
    }

    private JsonObject praise(String tid, String authorId) {
        for (JsonObject p : list("praises")) {
            if (tid.equals(ClubData.string(p, "topicId")) && authorId != null && authorId.equals(ClubData.string(p, "authorId"))) return p;
        }
        return null;
    }

    /** The topics still shown of a section (all sections for null), newest first. */
    private List<JsonObject> topicsOf(String sid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : list("topics")) {
            if (ClubData.integer(t, "isDeleted", 0) == 1) continue;
            if (sid != null && !String.valueOf(ClubData.integer(t, "sectionId", 0)).equals(sid)) continue;
            out.add(t);
        }
        out.sort(Comparator.comparingLong((JsonObject t) -> t.get("timestamp").getAsLong()).reversed());
        return out;
    }

    /** One page of topics: those older than the timestamp (all for none), as shown rows. */
    private JsonArray page(List<JsonObject> topics, String before) {
        JsonArray rows = new JsonArray();
        long limit = Long.MAX_VALUE;
        try {
            if (before != null) limit = Long.parseLong(before);
        } catch (NumberFormatException e) {
            limit = Long.MAX_VALUE;
        }
        for (JsonObject t : topics) {
            if (rows.size() == PAGE) break;
            if (t.get("timestamp").getAsLong() < limit) rows.add(topicView(t));
        }
        return rows;
    }

    /**
     * A user as the circle shows one: the circle's row, else the club's account of that id (nickname,
     * portrait, sex, signature), with the account's level and title and the follow counts.
     */
    private JsonObject user(String userId) {
        JsonObject row = null;
        for (JsonObject u : list("users")) {
            if (u.get("userId").getAsString().equals(userId)) row = ClubData.copy(u);
        }
        JsonObject account = null;
        for (JsonElement e : data.array("users")) {
            if (userId.equals(ClubData.string(e.getAsJsonObject(), "unionuserid"))) account = e.getAsJsonObject();
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("userId", userId);
            row.addProperty("nickName", account == null ? userId : ClubData.string(account, "nickName"));
            if (account != null) {
                row.addProperty("avatar", ClubData.string(account, "portrait"));
                row.addProperty("sex", ClubData.string(account, "sex"));
            }
        }
        if (account != null) {
            if (!row.has("signature")) row.addProperty("signature", ClubData.string(account, "signature"));
            for (JsonElement l : data.array("userLevels")) {
                if (ClubData.integer(account, "experience", 0) >= ClubData.integer(l.getAsJsonObject(), "experience", 0)) {
                    row.addProperty("level", ClubData.integer(l.getAsJsonObject(), "id", 1));
                    row.addProperty("lvName", ClubData.string(l.getAsJsonObject(), "title"));
                }
            }
        }
        int attention = 0;
        int fans = 0;
        for (JsonObject f : list("follows")) {
            if (userId.equals(ClubData.string(f, "fansId"))) attention++;
            if (userId.equals(ClubData.string(f, "userId"))) fans++;
        }
        row.addProperty("attentionCount", attention);
        row.addProperty("fansCount", fans);
        row.add("tagList", new JsonArray());
        return row;
    }

    private JsonObject topicView(JsonObject t) {
        JsonObject row = ClubData.copy(t);
        String tid = t.get("topicId").getAsString();
        int replies = 0;
        for (JsonObject r : list("replies")) {
            if (tid.equals(ClubData.string(r, "topicId")) && ClubData.integer(r, "isDeleted", 0) == 0) replies++;
        }
        int praises = 0;
        for (JsonObject p : list("praises")) {
            if (tid.equals(ClubData.string(p, "topicId"))) praises++;
        }
        row.addProperty("replyCount", replies);
        row.addProperty("praiseCount", praises);
        row.addProperty("timestmp", t.get("timestamp").getAsLong());
        row.addProperty("postedAt", createdAt(t.get("timestamp").getAsLong()));
        row.addProperty("createdAt", createdAt(t.get("timestamp").getAsLong()));
        row.addProperty("updatedAt", createdAt(t.get("timestamp").getAsLong()));
        row.add("user", user(ClubData.string(t, "authorId")));
        return row;
    }

    /** A time as the app's entities read createdAt, in the app's zone. */
    private static String createdAt(long millis) {
        return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(java.time.Instant.ofEpochMilli(millis).atZone(ClubData.ZONE));
    }

    private JsonObject replyView(JsonObject reply) {
        JsonObject row = ClubData.copy(reply);
        row.add("user", user(ClubData.string(reply, "authorId")));
        row.addProperty("commentCount", reply.getAsJsonArray("comments").size());
        row.addProperty("postedAt", createdAt(reply.get("timestamp").getAsLong()));
        return row;
    }

    /** A message in someone's at-me or comment-me box; none to oneself. */
    private void message(String to, String box, String type, String from, JsonObject topic, JsonObject reply, String content) {
        if (to == null || to.equals(from)) return;
        JsonObject m = new JsonObject();
        m.addProperty("messageId", id());
        m.addProperty("userId", to);
        m.addProperty("box", box);
        m.addProperty("type", type);
        m.addProperty("content", content);
        m.addProperty("isRead", 0);
        m.addProperty("timestamp", System.currentTimeMillis());
        m.addProperty("fromUserId", from);
        m.addProperty("targetId", reply != null ? reply.get("replyId").getAsString() : topic.get("topicId").getAsString());
        m.add("from", user(from));
        JsonObject target = new JsonObject();
        target.addProperty("topicId", topic.get("topicId").getAsString());
        target.addProperty("sectionId", String.valueOf(ClubData.integer(topic, "sectionId", 0)));
        target.addProperty("title", ClubData.string(topic, "title"));
        target.addProperty("authorId", ClubData.string(reply != null ? reply : topic, "authorId"));
        if (reply != null) {
            target.addProperty("replyId", reply.get("replyId").getAsString());
            target.addProperty("content", ClubData.string(reply, "content"));
        }
        // A comment on a floor: the comment itself (where the app reads it for each type).
        if ("COMMENT_ME_COMMENT".equals(type) || "AT_ME_COMMENT".equals(type)) target.addProperty("comment", content);
        if ("COMMENT_ME_REPLY".equals(type)) target.addProperty("content", content);
        m.add("target", target);
        circle.getAsJsonArray("messages").add(m);
    }

    /** The @-mentions of a post: userAtTag holds the user ids, comma separated. */
    private void atUsers(JsonElement tag, String type, String from, JsonObject topic, JsonObject reply, String content) {
        if (tag == null || tag.isJsonNull()) return;
        for (String id : tag.getAsString().split(",")) {
            if (!id.trim().isEmpty()) message(id.trim(), "at-me", type, from, topic, reply, content);
        }
    }

    private JsonObject messages(String uid, String box, int page) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject m : list("messages")) {
            if (uid.equals(ClubData.string(m, "userId")) && box.equals(ClubData.string(m, "box"))) mine.add(m);
        }
        mine.sort(Comparator.comparingLong((JsonObject m) -> m.get("timestamp").getAsLong()).reversed());
        JsonArray rows = new JsonArray();
        for (int i = (Math.max(page, 1) - 1) * PAGE; i < Math.min(mine.size(), Math.max(page, 1) * PAGE); i++) {
            JsonObject row = ClubData.copy(mine.get(i));
            row.addProperty("sectionId", ClubData.string(row.getAsJsonObject("target"), "sectionId"));
            row.addProperty("createdAt", createdAt(row.get("timestamp").getAsLong()));
            if ("comment-me".equals(box) && !row.has("superObject")) {
                // What of the user's was answered: their topic, or their floor.
                JsonObject target = row.getAsJsonObject("target");
                JsonObject floor = target.has("replyId") ? reply(ClubData.string(target, "replyId")) : null;
                JsonObject mineAnswered = new JsonObject();
                mineAnswered.addProperty("content", "COMMENT_ME_TOPIC".equals(ClubData.string(row, "type")) || floor == null
                        ? ClubData.string(topic(ClubData.string(target, "topicId")), "title") : ClubData.string(floor, "content"));
                row.add("superObject", mineAnswered);
            }
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("data", rows);
        return group(1, "成功", data);
    }

    private JsonObject markRead(String uid, String box) {
        for (JsonObject m : list("messages")) {
            if (uid.equals(ClubData.string(m, "userId")) && box.equals(ClubData.string(m, "box"))) m.addProperty("isRead", 1);
        }
        return group(1, "已读", null);
    }

    /** Whom a user follows (mine) or who follows the user, each row with both users. */
    private JsonObject follows(String uid, boolean mine) {
        JsonArray rows = new JsonArray();
        for (JsonObject f : list("follows")) {
            if (!uid.equals(ClubData.string(f, mine ? "fansId" : "userId"))) continue;
            JsonObject row = ClubData.copy(f);
            row.add("user", user(ClubData.string(f, "userId")));
            row.add("fans", user(ClubData.string(f, "fansId")));
            rows.add(row);
        }
        JsonObject o = group(1, "成功", rows);
        return o;
    }

    /** The bytes of the multipart body's first part (the "file" part the app sends). */
    private static byte[] filePart(Request r) {
        byte[] body = r.raw;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        if (start < 0) return null;
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int end = text.indexOf("\r\n" + boundary, start + 4);
        if (end < 0) return null;
        byte[] file = new byte[end - start - 4];
        System.arraycopy(body, start + 4, file, 0, file.length);
        return file;
    }
}
