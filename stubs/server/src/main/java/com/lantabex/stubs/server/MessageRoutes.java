// Part of the stand-in backend: the student's messages (school, approval, task notices and
// questionnaires, each with a read state per user), questionnaire answers, mail conversations and
// replies, the comments and likes on the user's essays, and contacts (organisation, task, search,
// block), each answered from the Store for the signed-in user; and the profiles the IM service
// (the IM stand-in in the app's process) holds for the users, as the school's backend gave them.
package com.lantabex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MessageRoutes {
    /** Plugin keys of the essay kinds, by the type number the app sends (1-4). */
    private static final String[] KINDS = {"JOURNAL", "SUMMARY", "WEEKLY", "MONTHLYSUMMARY"};

    private final Store store;
    /** When each user last checked adding each other user as a friend (ms), against repeats. */
    private final Map<String, Long> friendChecks = new HashMap<>();

    private MessageRoutes(Store store) {
        this.store = store;
    }

    static void register(StubServer server) {
        MessageRoutes m = new MessageRoutes(server.store);
        server.route("listMessage", m::listMessage);
        server.route("read", m::read);
        server.route("surveyDetail", m::surveyDetail);
        server.route("submitSurvey", m::submitSurvey);
        server.route("listChatItems", m::listChatItems);
        server.route("replyMail", m::replyMail);
        server.route("thumbUpAndCommentList", m::thumbUpAndCommentList);
        server.route("userReadRecentListThumbup", r -> m.readAll(r, "essayLikes"));
        server.route("userReadRecentListComment", r -> m.readAll(r, "essayComments"));
        server.route("selectionDetail", m::selectionDetail);
        server.route("getStudentOrganizationContacts", m::organizationContacts);
        server.route("getTaskContacts", m::taskContacts);
        server.route("searchContact", m::searchContact);
        server.route("blockUser", m::blockUser);
        server.route("checkRelation", m::checkRelation);
        server.route("addFriendCheck", m::addFriendCheck);
        server.route("imProfile", m::imProfile);
    }

    /** The IM service's profile of a user (no token: the IM service asks for itself); empty when unknown. */
    private Object imProfile(StubServer.Request r) throws StubServer.ApiError {
        JsonObject u = store.find("users", "id", r.required("identifier"));
        JsonObject profile = new JsonObject();
        if (u == null) return profile;
        profile.addProperty("nickName", MainRoutes.string(u, "name"));
        profile.addProperty("faceUrl", MainRoutes.string(u, "icon"));
        JsonObject custom = new JsonObject();
        // The node: a student's class, a teacher's department.
        String[][] fields = {{"mobile", "Mobile"}, {"className", "NodeName"}, {"nodeTitle", "NodeName"}, {"sex", "Sex"},
                {"studentNo", "Sid"}, {"userType", "UserType"}};
        for (String[] f : fields) {
            String key = "Tag_Profile_Custom_" + f[1];
            if (MainRoutes.string(u, f[0]) != null && !custom.has(key)) custom.addProperty(key, MainRoutes.string(u, f[0]));
        }
        profile.add("customInfo", custom);
        return profile;
    }

    /** The user's messages of one type (1 school, 2 mail, 3 approval, 4 task, 5 questionnaire), newest first. */
    private Object listMessage(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String type = r.required("type");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject msg : store.rows("messages")) {
            if (type.equals(MainRoutes.string(msg, "type")) && has(msg, "receiverIds", id(user))) rows.add(view(msg, user));
        }
        rows.sort(Comparator.comparingLong((JsonObject m) -> m.get("createTime").getAsLong()).reversed());
        return MainRoutes.page(rows, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    /** A message as the user sees it: without its receiver lists, with the user's read state. */
    private JsonObject view(JsonObject msg, JsonObject user) {
        JsonObject copy = msg.deepCopy();
        copy.remove("receiverIds");
        copy.remove("readBy");
        copy.addProperty("readStatus", has(msg, "readBy", id(user)) ? 1 : 0);
        copy.add("receiveTime", msg.get("createTime"));
        copy.addProperty("status", 1);
        return copy;
    }

    /** Marks one of the user's messages read by them. */
    private Object read(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject msg = store.find("messages", "id", r.required("id"));
        if (msg == null || !has(msg, "receiverIds", id(user))) throw new StubServer.ApiError(404, "消息不存在");
        synchronized (store) {
            if (!has(msg, "readBy", id(user))) msg.getAsJsonArray("readBy").add(Long.parseLong(id(user)));
        }
        return null;
    }

    /** A questionnaire sent to the user, with the answers they gave if they have answered it. */
    private Object surveyDetail(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject survey = surveyOf(user, r.required("id"));
        JsonObject copy = survey.deepCopy();
        copy.remove("receiverIds");
        JsonObject answer = answerOf(user, survey);
        for (JsonElement q : copy.getAsJsonArray("surveyItems")) {
            JsonObject question = q.getAsJsonObject();
            String given = answer == null ? null : answer.getAsJsonObject("answers").has(MainRoutes.string(question, "id"))
                    ? answer.getAsJsonObject("answers").get(MainRoutes.string(question, "id")).getAsString() : null;
            if (question.get("type").getAsInt() == 5) {
                question.addProperty("comment", given);
                continue;
            }
            Set<String> chosen = given == null ? new LinkedHashSet<>() : new LinkedHashSet<>(List.of(given.split(",")));
            for (JsonElement item : question.getAsJsonArray("surveyAnswerList")) {
                item.getAsJsonObject().addProperty("checked", chosen.contains(MainRoutes.string(item.getAsJsonObject(), "id")));
            }
        }
        return copy;
    }

    /**
     * Stores the user's answers to a questionnaire (again replacing earlier ones): each required
     * question must be answered, and each chosen item be one of its question's items.
     */
    private Object submitSurvey(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject survey = surveyOf(user, r.required("id"));
        JsonArray items = JsonParser.parseString(r.required("surveyItems")).getAsJsonArray();
        Map<String, String> given = new HashMap<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String answer = MainRoutes.string(item, "answerContent");
            if (answer != null && !answer.trim().isEmpty() && !"null".equals(answer)) given.put(MainRoutes.string(item, "id"), answer);
        }
        JsonObject answers = new JsonObject();
        for (JsonElement q : survey.getAsJsonArray("surveyItems")) {
            JsonObject question = q.getAsJsonObject();
            String qid = MainRoutes.string(question, "id");
            String answer = given.get(qid);
            if (answer == null) {
                if (question.get("requireAnswer").getAsInt() == 1) throw new StubServer.ApiError(400, "请回答:" + MainRoutes.string(question, "name"));
                continue;
            }
            if (question.get("type").getAsInt() != 5) {
                for (String choice : answer.split(",")) {
                    boolean known = false;
                    for (JsonElement item : question.getAsJsonArray("surveyAnswerList")) {
                        known |= choice.equals(MainRoutes.string(item.getAsJsonObject(), "id"));
                    }
                    if (!known) throw new StubServer.ApiError(400, "选项不存在: " + choice);
                }
            }
            answers.addProperty(qid, answer);
        }
        synchronized (store) {
            JsonObject old = answerOf(user, survey);
            if (old != null) store.table("surveyAnswers").remove(old);
            JsonObject row = new JsonObject();
            row.add("surveyId", survey.get("id"));
            row.addProperty("userId", Long.parseLong(id(user)));
            row.addProperty("submitTime", System.currentTimeMillis());
            row.add("answers", answers);
            store.insert("surveyAnswers", row);
        }
        return null;
    }

    private JsonObject surveyOf(JsonObject user, String id) throws StubServer.ApiError {
        JsonObject survey = store.find("surveys", "id", id);
        if (survey == null || !has(survey, "receiverIds", id(user))) throw new StubServer.ApiError(404, "问卷不存在");
        return survey;
    }

    private JsonObject answerOf(JsonObject user, JsonObject survey) {
        for (JsonObject a : store.rows("surveyAnswers")) {
            if (id(user).equals(MainRoutes.string(a, "userId")) && MainRoutes.string(survey, "id").equals(MainRoutes.string(a, "surveyId"))) return a;
        }
        return null;
    }

    /** A mail and the replies to it, newest first, as the conversation of one of its parties. */
    private Object listChatItems(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject mail = mailOf(user, r.required("msgId"));
        List<JsonObject> items = new ArrayList<>();
        items.add(chatItem(user, mail, MainRoutes.string(mail, "sender")));
        for (JsonObject reply : store.rows("mailReplies")) {
            if (MainRoutes.string(mail, "id").equals(MainRoutes.string(reply, "msgId"))) items.add(chatItem(user, reply, MainRoutes.string(reply, "sender")));
        }
        items.sort(Comparator.comparingLong((JsonObject m) -> m.get("receiveTime").getAsLong()).reversed());
        StubServer.Reply page = MainRoutes.page(items, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
        JsonArray list = new JsonArray();
        for (Object item : (List<?>) page.data) list.add((JsonObject) item);
        JsonObject data = new JsonObject();
        data.add("messageContentVOS", list);
        StubServer.Reply reply = new StubServer.Reply(data);
        reply.extra.putAll(page.extra);
        return reply;
    }

    private JsonObject chatItem(JsonObject user, JsonObject row, String senderId) {
        JsonObject sender = store.find("users", "id", senderId);
        JsonObject item = new JsonObject();
        item.add("id", row.get("id"));
        item.add("content", row.get("content"));
        item.add("receiveTime", row.get("createTime"));
        item.add("createTime", row.get("createTime"));
        item.addProperty("me", id(user).equals(senderId));
        item.addProperty("avatar", MainRoutes.string(sender, "icon"));
        item.addProperty("senderName", MainRoutes.string(sender, "name"));
        return item;
    }

    /** Stores the user's reply to a mail they sent or received; answers the reply's id. */
    private Object replyMail(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject mail = mailOf(user, r.required("msgId"));
        JsonObject reply = new JsonObject();
        reply.add("msgId", mail.get("id"));
        reply.addProperty("sender", id(user));
        reply.addProperty("content", r.required("content"));
        reply.addProperty("createTime", System.currentTimeMillis());
        store.insert("mailReplies", reply);
        // The other party sees the conversation unread again.
        synchronized (store) {
            JsonArray readBy = new JsonArray();
            readBy.add(Long.parseLong(id(user)));
            mail.add("readBy", readBy);
        }
        return reply.get("id").getAsInt();
    }

    private JsonObject mailOf(JsonObject user, String id) throws StubServer.ApiError {
        JsonObject mail = store.find("messages", "id", id);
        if (mail == null || !"2".equals(MainRoutes.string(mail, "type"))
                || !(has(mail, "receiverIds", id(user)) || id(user).equals(MainRoutes.string(mail, "sender")))) {
            throw new StubServer.ApiError(404, "邮件不存在");
        }
        return mail;
    }

    /** The likes and comments others gave the user's essays, newest first. */
    private Object thumbUpAndCommentList(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        List<JsonObject> rows = new ArrayList<>();
        for (String table : new String[]{"essayComments", "essayLikes"}) {
            for (JsonObject row : store.rows(table)) {
                JsonObject essay = store.find("essays", "id", MainRoutes.string(row, "essayId"));
                if (essay == null || !id(user).equals(MainRoutes.string(essay, "studentId"))) continue;
                JsonObject from = store.find("users", "id", MainRoutes.string(row, "userId"));
                JsonObject item = new JsonObject();
                item.add("id", row.get("id"));
                if (table.equals("essayComments")) {
                    item.add("commentId", row.get("id"));
                    item.add("content", row.get("content"));
                    item.add("commentTime", row.get("createTime"));
                }
                item.add("createTime", row.get("createTime"));
                item.add("refId", essay.get("id"));
                item.addProperty("type", List.of(KINDS).indexOf(MainRoutes.string(essay, "pluginKey")) + 1);
                item.add("sTitle", essay.get("title"));
                item.add("sPicUrls", essay.get("picUrls"));
                item.addProperty("realName", MainRoutes.string(from, "name"));
                item.addProperty("nickName", MainRoutes.string(from, "nickName"));
                item.addProperty("icon", MainRoutes.string(from, "icon"));
                rows.add(item);
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject m) -> m.get("createTime").getAsLong()).reversed());
        return MainRoutes.page(rows, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    /** Marks the likes (or comments) on the user's essays read. */
    private Object readAll(StubServer.Request r, String table) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        synchronized (store) {
            for (JsonObject row : store.rows(table)) {
                JsonObject essay = store.find("essays", "id", MainRoutes.string(row, "essayId"));
                if (essay != null && id(user).equals(MainRoutes.string(essay, "studentId"))) row.addProperty("read", true);
            }
        }
        return null;
    }

    /** An essay of the user's school by its id (refId, or id), with its writer's name. */
    private Object selectionDetail(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String id = r.param("refId") != null ? r.param("refId") : r.required("id");
        JsonObject essay = store.find("essays", "id", id);
        if (essay == null || !MainRoutes.string(user, "schoolId").equals(MainRoutes.string(essay, "schoolId"))) {
            throw new StubServer.ApiError(404, "作业不存在");
        }
        JsonObject copy = essay.deepCopy();
        copy.remove("schoolId");
        JsonObject student = store.find("users", "id", MainRoutes.string(essay, "studentId"));
        copy.add("studentName", student == null ? null : student.get("name"));
        copy.add("realName", student == null ? null : student.get("name"));
        return copy;
    }

    /**
     * The organisation tree of the user's school, a level at a time: the school; under it its
     * teachers and classes; under a class its "学生" level; under that the class's students.
     */
    private Object organizationContacts(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String node = r.param("nodeId");
        List<JsonObject> out = new ArrayList<>();
        if (node == null || node.isEmpty()) {
            JsonObject school = store.find("schools", "id", MainRoutes.string(user, "schoolId"));
            out.add(level("school", MainRoutes.string(school, "name"), "node"));
        } else if (node.equals("school")) {
            Set<String> classes = new LinkedHashSet<>();
            for (JsonObject u : schoolUsers(user)) {
                if (u.get("userType").getAsInt() == MainRoutes.TEACHER) out.add(contact(user, u));
                else if (MainRoutes.string(u, "className") != null) classes.add(MainRoutes.string(u, "className"));
            }
            for (String c : classes) out.add(level("class:" + c, c, "node"));
        } else if (node.startsWith("class:")) {
            out.add(level("students:" + node.substring(6), "学生", "node"));
        } else if (node.startsWith("students:")) {
            for (JsonObject u : schoolUsers(user)) {
                if (u.get("userType").getAsInt() == MainRoutes.STUDENT && node.substring(9).equals(MainRoutes.string(u, "className"))) {
                    out.add(contact(user, u));
                }
            }
        }
        return out;
    }

    /** The user's tasks, a level at a time: each task; under it its teachers and a "学生" level; under that its students. */
    private Object taskContacts(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String node = r.param("nodeId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : store.rows("tasks")) {
            boolean mine = MainRoutes.string(user, "schoolId").equals(MainRoutes.string(t, "schoolId"))
                    && (has(t, "studentIds", id(user)) || has(t, "teacherIds", id(user)));
            if (!mine) continue;
            if (node == null || node.isEmpty()) {
                out.add(level("task:" + MainRoutes.string(t, "id"), MainRoutes.string(t, "title"), "task"));
            } else if (node.equals("task:" + MainRoutes.string(t, "id"))) {
                for (JsonElement id : t.getAsJsonArray("teacherIds")) add(out, user, id.getAsString());
                out.add(level("taskStudents:" + MainRoutes.string(t, "id"), "学生", "node"));
            } else if (node.equals("taskStudents:" + MainRoutes.string(t, "id"))) {
                for (JsonElement id : t.getAsJsonArray("studentIds")) add(out, user, id.getAsString());
            }
        }
        return out;
    }

    private void add(List<JsonObject> out, JsonObject user, String id) {
        JsonObject u = store.find("users", "id", id);
        if (u != null && !id.equals(id(user))) out.add(contact(user, u));
    }

    /** The users of the user's school (not the user) whose name or number holds the keyword. */
    private Object searchContact(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String keyword = r.required("keyword").trim();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : schoolUsers(user)) {
            if (MainRoutes.string(u, "name").contains(keyword) || keyword.equals(MainRoutes.string(u, "studentNo"))) out.add(contact(user, u));
        }
        return out;
    }

    /** Blocks (block 1) or unblocks (0) the users of the comma-separated ids for the user. */
    private Object blockUser(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        int block = r.intParam("block", -1);
        if (block != 0 && block != 1) throw new StubServer.ApiError(400, "参数 block 不正确");
        String ids = r.param("ids");
        List<JsonObject> targets = new ArrayList<>();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            JsonObject u = store.find("users", "id", id.trim());
            if (u == null || !MainRoutes.string(user, "schoolId").equals(MainRoutes.string(u, "schoolId")) || id(u).equals(id(user))) {
                throw new StubServer.ApiError(404, "用户不存在: " + id);
            }
            targets.add(u);
        }
        synchronized (store) {
            for (JsonObject u : targets) {
                JsonObject row = blockRow(id(user), id(u));
                if (block == 1 && row == null) {
                    row = new JsonObject();
                    row.addProperty("userId", Long.parseLong(id(user)));
                    row.addProperty("blockedId", Long.parseLong(id(u)));
                    store.insert("blocks", row);
                } else if (block == 0 && row != null) {
                    store.table("blocks").remove(row);
                }
            }
        }
        return null;
    }

    /** The user of the identifier as a contact, with the relation to the signed-in user; empty when unknown. */
    private Object checkRelation(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject u = store.find("users", "id", r.required("identifier"));
        List<JsonObject> out = new ArrayList<>();
        if (u != null && MainRoutes.string(user, "schoolId").equals(MainRoutes.string(u, "schoolId"))) out.add(contact(user, u));
        return out;
    }

    /** Whether the user may send a friend request to the id now: not again within a minute, nor to one who blocked them. */
    private Object addFriendCheck(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject u = store.find("users", "id", r.required("id"));
        if (u == null) throw new StubServer.ApiError(404, "用户不存在");
        long now = System.currentTimeMillis();
        synchronized (friendChecks) {
            Long last = friendChecks.put(id(user) + ">" + id(u), now);
            return (last == null || now - last > 60_000) && blockRow(id(u), id(user)) == null;
        }
    }

    private List<JsonObject> schoolUsers(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : store.rows("users")) {
            if (!id(u).equals(id(user)) && MainRoutes.string(user, "schoolId").equals(MainRoutes.string(u, "schoolId"))) out.add(u);
        }
        return out;
    }

    private static JsonObject level(String id, String name, String type) {
        JsonObject node = new JsonObject();
        node.addProperty("id", id);
        node.addProperty("name", name);
        node.addProperty("type", type);
        return node;
    }

    /**
     * A user as a contact of the viewer; relation.block: 1 the viewer blocked them, 2 they blocked
     * the viewer, 0 neither.
     */
    private JsonObject contact(JsonObject viewer, JsonObject u) {
        JsonObject node = level(id(u), MainRoutes.string(u, "name"),
                u.get("userType").getAsInt() == MainRoutes.TEACHER ? "teacher" : "student");
        node.addProperty("icon", MainRoutes.string(u, "icon"));
        JsonObject relation = new JsonObject();
        relation.addProperty("block", blockRow(id(viewer), id(u)) != null ? 1 : blockRow(id(u), id(viewer)) != null ? 2 : 0);
        node.add("relation", relation);
        return node;
    }

    private JsonObject blockRow(String userId, String blockedId) {
        for (JsonObject row : store.rows("blocks")) {
            if (userId.equals(MainRoutes.string(row, "userId")) && blockedId.equals(MainRoutes.string(row, "blockedId"))) return row;
        }
        return null;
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
