// Part of the stand-in backend: the teacher's school mail (sending to users of the school with an
// uploaded attachment, drafts, the inbox and the sent box; a sent mail is a type 2 message of its
// receivers, so their message list, conversation and read state show it), the organisation tree
// and its students that the receiver picker walks, the comment notifications with their essays'
// titles, and the search of the stored IM chat history.
package com.lantabex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MailRoutes {
    /** Mail states: kept as a draft, or sent. */
    static final int DRAFT = 0;
    static final int SENT = 1;
    /** Plugin keys of the essay kinds, by the type number the app reads (1-4). */
    private static final List<String> KINDS = List.of("JOURNAL", "SUMMARY", "WEEKLY", "MONTHLYSUMMARY");

    private final Store store;

    private MailRoutes(Store store) {
        this.store = store;
    }

    static void register(StubServer server) {
        MailRoutes m = new MailRoutes(server.store);
        server.route("sendMail", r -> m.keep(r, SENT));
        server.route("saveMail", r -> m.keep(r, DRAFT));
        server.route("listInbox", m::listInbox);
        server.route("listSendBox", r -> m.listOwn(r, SENT));
        server.route("listDraftBox", r -> m.listOwn(r, DRAFT));
        server.route("listNotify", m::listNotify);
        server.route("listTitles", m::listTitles);
        server.route("searchMessage", m::searchMessage);
    }

    /**
     * Sends (a mail to users of the sender's school, each a receiver of it from now on) or saves
     * as a draft; a draft of the user's that is named by id becomes this mail. Answers its id.
     */
    private Object keep(StubServer.Request r, int state) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonArray receivers = new JsonArray();
        JsonArray receiverIds = new JsonArray();
        String given = r.param("receivers");
        for (JsonElement e : given == null ? new JsonArray() : JsonParser.parseString(given).getAsJsonArray()) {
            JsonObject u = store.find("users", "id", MainRoutes.string(e.getAsJsonObject(), "userId"));
            if (u == null || !MainRoutes.string(user, "schoolId").equals(MainRoutes.string(u, "schoolId"))) {
                throw new StubServer.ApiError(404, "收件人不存在: " + MainRoutes.string(e.getAsJsonObject(), "realName"));
            }
            receivers.add(receiver(u));
            receiverIds.add(u.get("id"));
        }
        if (state == SENT) {
            if (r.param("title") == null || r.param("title").trim().isEmpty()) throw new StubServer.ApiError(400, "请填写主题!");
            if (receiverIds.size() == 0) throw new StubServer.ApiError(400, "请添加收件人!");
        }
        JsonObject file = null;
        String resId = r.param("resId");
        if (resId != null && !resId.isEmpty()) {
            file = store.find("uploads", "id", resId);
            if (file == null || !id(user).equals(MainRoutes.string(file, "userId"))) throw new StubServer.ApiError(404, "附件不存在");
        }
        synchronized (store) {
            JsonObject mail = r.param("id") == null ? null : store.find("messages", "id", r.param("id"));
            if (mail != null && (!id(user).equals(MainRoutes.string(mail, "sender")) || mail.get("state").getAsInt() != DRAFT)) {
                throw new StubServer.ApiError(404, "草稿不存在");
            }
            if (mail == null) mail = store.insert("messages", new JsonObject());
            mail.addProperty("type", 2);
            mail.addProperty("state", state);
            mail.addProperty("sender", id(user));
            mail.addProperty("senderName", MainRoutes.string(user, "name"));
            mail.addProperty("title", r.param("title"));
            mail.addProperty("content", r.param("content"));
            mail.addProperty("groupId", r.param("groupId"));
            mail.addProperty("resId", file == null ? null : MainRoutes.string(file, "id"));
            mail.addProperty("msgStatus", 1);
            mail.addProperty("createTime", System.currentTimeMillis());
            mail.add("receivers", receivers);
            // Only a sent mail reaches its receivers.
            if (state == SENT) mail.add("receiverIds", receiverIds);
            mail.add("readBy", new JsonArray());
            return mail.get("id").getAsInt();
        }
    }

    private static JsonObject receiver(JsonObject u) {
        JsonObject receiver = new JsonObject();
        receiver.addProperty("userId", MainRoutes.string(u, "id"));
        receiver.addProperty("realName", MainRoutes.string(u, "name"));
        receiver.addProperty("studentId", MainRoutes.string(u, "id"));
        receiver.addProperty("sid", MainRoutes.string(u, "studentNo"));
        receiver.addProperty("nodePaths", MainRoutes.string(u, "className"));
        return receiver;
    }

    /** The mails sent to the user, newest first, with the user's read state. */
    private Object listInbox(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject msg : store.rows("messages")) {
            if ("2".equals(MainRoutes.string(msg, "type")) && has(msg, "receiverIds", id(user))) {
                JsonObject mail = mail(msg);
                mail.remove("receivers");
                mail.addProperty("readStatus", has(msg, "readBy", id(user)) ? 1 : 0);
                rows.add(mail);
            }
        }
        return MainRoutes.page(newestFirst(rows), r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    /** The user's own sent mails or drafts, newest first, with their receivers. */
    private Object listOwn(StubServer.Request r, int state) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject msg : store.rows("messages")) {
            if (id(user).equals(MainRoutes.string(msg, "sender")) && msg.has("state") && msg.get("state").getAsInt() == state) {
                rows.add(mail(msg));
            }
        }
        return MainRoutes.page(newestFirst(rows), r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    /** A stored mail as the app's Mail: its attachment's name and the path it is served at. */
    private JsonObject mail(JsonObject msg) {
        JsonObject mail = msg.deepCopy();
        mail.remove("receiverIds");
        mail.remove("readBy");
        JsonObject file = store.find("uploads", "id", MainRoutes.string(msg, "resId"));
        if (file != null) {
            mail.add("resName", file.get("resName"));
            mail.addProperty("resPath", "/" + MainRoutes.string(file, "resPath"));
        }
        return mail;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparingLong((JsonObject m) -> m.get("createTime").getAsLong()).reversed());
        return rows;
    }

    /**
     * The comments others made on the essays the user commented on (replies to the user's
     * comments name the user), newest first.
     */
    private Object listNotify(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        Set<String> essays = commentedEssays(user);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : store.rows("essayComments")) {
            if (id(user).equals(MainRoutes.string(c, "userId")) || !essays.contains(MainRoutes.string(c, "essayId"))) continue;
            JsonObject essay = store.find("essays", "id", MainRoutes.string(c, "essayId"));
            JsonObject from = store.find("users", "id", MainRoutes.string(c, "userId"));
            JsonObject item = new JsonObject();
            item.add("id", c.get("id"));
            item.add("commentId", c.get("id"));
            item.add("refId", essay.get("id"));
            item.addProperty("type", KINDS.indexOf(MainRoutes.string(essay, "pluginKey")) + 1);
            item.add("content", c.get("content"));
            item.add("createTime", c.get("createTime"));
            item.add("commentTime", c.get("createTime"));
            item.addProperty("realName", MainRoutes.string(from, "name"));
            item.addProperty("nickName", MainRoutes.string(from, "nickName"));
            item.addProperty("icon", MainRoutes.string(from, "icon"));
            if (id(user).equals(MainRoutes.string(c, "linkCommentUserId"))) item.addProperty("linkCommentUserName", MainRoutes.string(user, "name"));
            rows.add(item);
        }
        StubServer.Reply page = MainRoutes.page(newestFirst(rows), r.intParam("pageNo", 1), r.intParam("pageSize", 20));
        JsonArray list = new JsonArray();
        for (Object item : (List<?>) page.data) list.add((JsonObject) item);
        JsonObject data = new JsonObject();
        data.add("commentVOS", list);
        StubServer.Reply reply = new StubServer.Reply(data);
        reply.extra.putAll(page.extra);
        return reply;
    }

    private Set<String> commentedEssays(JsonObject user) {
        Set<String> essays = new LinkedHashSet<>();
        for (JsonObject c : store.rows("essayComments")) {
            if (id(user).equals(MainRoutes.string(c, "userId"))) essays.add(MainRoutes.string(c, "essayId"));
        }
        return essays;
    }

    /** The titles of the essays named by id (those the user's comment notifications are about). */
    private Object listTitles(StubServer.Request r) throws StubServer.ApiError {
        store.userOf(r.token);
        Set<String> ids = new LinkedHashSet<>();
        String given = r.param("ids");
        for (JsonElement e : given == null ? new JsonArray() : JsonParser.parseString(given).getAsJsonArray()) ids.add(e.getAsString());
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            JsonObject essay = store.find("essays", "id", id);
            if (essay == null) continue;
            JsonObject title = new JsonObject();
            title.add("id", essay.get("id"));
            title.add("title", essay.get("title"));
            title.add("pluginKey", essay.get("pluginKey"));
            out.add(title);
        }
        return out;
    }

    /**
     * The user's stored IM messages that hold the keyword: per chat partner the latest match and
     * the number of matches, or, with withUserId, each match with that partner, newest first.
     */
    private Object searchMessage(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String keyword = r.required("keyword").trim();
        String with = r.param("withUserId");
        Map<String, List<JsonObject>> byPartner = new LinkedHashMap<>();
        List<JsonObject> messages = store.rows("imMessages");
        messages.sort(Comparator.comparingLong((JsonObject m) -> m.get("msgTime").getAsLong()).reversed());
        for (JsonObject m : messages) {
            String from = MainRoutes.string(m, "fromId");
            String to = MainRoutes.string(m, "toId");
            String partner = id(user).equals(from) ? to : id(user).equals(to) ? from : null;
            if (partner == null || !MainRoutes.string(m, "content").contains(keyword)) continue;
            if (with != null && !with.equals(partner)) continue;
            byPartner.computeIfAbsent(partner, k -> new ArrayList<>()).add(m);
        }
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> e : byPartner.entrySet()) {
            for (JsonObject m : with == null ? e.getValue().subList(0, 1) : e.getValue()) {
                JsonObject partner = store.find("users", "id", e.getKey());
                JsonObject from = store.find("users", "id", MainRoutes.string(m, "fromId"));
                JsonObject item = new JsonObject();
                item.addProperty("withUsername", MainRoutes.string(partner, "name"));
                item.addProperty("withUserIcon", MainRoutes.string(partner, "icon"));
                item.addProperty("withUserId", e.getKey());
                item.addProperty("fromUsername", MainRoutes.string(from, "name"));
                item.addProperty("fromUserIcon", MainRoutes.string(from, "icon"));
                item.addProperty("count", with == null ? e.getValue().size() : 1);
                JsonObject msg = new JsonObject();
                msg.add("content", m.get("content"));
                msg.add("msgTime", m.get("msgTime"));
                item.add("msg", msg);
                out.add(item);
            }
        }
        if (r.param("pageNo") == null) return out;
        return MainRoutes.page(out, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    private static boolean has(JsonObject row, String list, String id) {
        JsonArray ids = row.getAsJsonArray(list);
        if (ids == null) return false;
        for (JsonElement e : ids) {
            if (e.getAsString().equals(id)) return true;
        }
        return false;
    }

    private static String id(JsonObject user) {
        return MainRoutes.string(user, "id");
    }
}
