// Part of the stand-in backend: the teacher's review of the students' entries (journals, weekly
// journals, summaries and other manuals; status 0 handed in, 1 reviewed): manual types, marking
// read, scoring and commenting, recommending as excellent, the
// reminders to students who have not handed in, and the students' scores per task and role.
package com.lantabex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class ReviewRoutes {
    static final int HANDED_IN = 0;
    static final int REVIEWED = 1;
    /** A reminder of one kind reaches a student once a day. */
    static final long REMIND_INTERVAL = 24 * 3600 * 1000L;
    /** The plugin keys of the numbered kinds (type 1..4). */
    static final String[] KINDS = {"JOURNAL", "SUMMARY", "WEEKLY", "MONTHLYSUMMARY"};

    private final Store store;

    private ReviewRoutes(Store store) {
        this.store = store;
    }

    static void register(StubServer server) {
        ReviewRoutes v = new ReviewRoutes(server.store);
        server.route("getManualTypeList", v::manualTypes);
        server.route("markReadAll", v::markReadAll);
        server.route("listTasksForManual", v::tasksForManual);
        server.route("listTeacherManual", v::teacherManuals);
        server.route("listUnSubmitLogStudents", v::unSubmitted);
        server.route("remindListLog", v::remindList);
        server.route("oneRemindLog", v::remindOne);
        String[][] marks = {{"journal", "JOURNAL"}, {"journalWeek", "WEEKLY"}, {"summary", "SUMMARY"},
                {"summaryMonth", "MONTHLYSUMMARY"}, {"manual", null}};
        String[] excellent = {"Log", "JournalWeek", "Summary", "SummaryMonth", "Manual"};
        for (int i = 0; i < marks.length; i++) {
            String key = marks[i][1];
            server.route(marks[i][0] + "Mark", r -> v.mark(r, key, true));
            server.route(marks[i][0] + "Read", r -> v.mark(r, key, false));
            server.route("pushExcellent" + excellent[i], r -> v.pushExcellent(r, key));
        }
        server.route("selectScoreTasks", r -> v.tasks(r, r.intParam("type", 3), "SCORE"));
        server.route("listScores", v::listScores);
        server.route("score", v::score);
        server.route("remind", v::remindScore);
        server.route("remindAllScore", v::remindAllScore);
    }

    // ---- tasks and entries ------------------------------------------------------------------

    /** The teacher's tasks by the selector's owner index: 3 guided, 1 created, 2 of the school. */
    private List<JsonObject> ownTasks(JsonObject teacher, int owner) {
        List<JsonObject> tasks = new ArrayList<>();
        long id = teacher.get("id").getAsLong();
        for (JsonObject task : store.rows("tasks")) {
            boolean mine;
            if (owner == 1) mine = task.has("creatorId") && task.get("creatorId").getAsLong() == id;
            else if (owner == 2) mine = String.valueOf(MainRoutes.string(task, "schoolId")).equals(MainRoutes.string(teacher, "schoolId"));
            else mine = contains(task.getAsJsonArray("teacherIds"), id);
            if (mine) tasks.add(task);
        }
        return tasks;
    }

    /** The tasks of the request's owner index (and task id when sent). */
    private List<JsonObject> scope(StubServer.Request r, JsonObject teacher) throws StubServer.ApiError {
        List<JsonObject> tasks = ownTasks(teacher, r.intParam("index", r.intParam("owner", 3)));
        String taskId = r.param("taskId");
        if (taskId != null && !taskId.isEmpty() && !"-1".equals(taskId)) tasks.removeIf(t -> !taskId.equals(MainRoutes.string(t, "id")));
        return tasks;
    }

    private Object tasks(StubServer.Request r, int owner, String config) throws StubServer.ApiError {
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonObject task : ownTasks(store.userOf(r.token), owner)) {
            if (config == null || ("," + MainRoutes.string(task, "configDetails") + ",").contains("," + config + ",")) tasks.add(task);
        }
        return tasks;
    }

    /** The entries handed in for the given tasks (a student's draft is not handed in). */
    private List<JsonObject> entries(List<JsonObject> tasks) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject e : store.rows("essays")) {
            if (e.get("status").getAsInt() == EssayRoutes.DRAFT) continue;
            for (JsonObject task : tasks) {
                if (MainRoutes.string(task, "id").equals(MainRoutes.string(e, "taskId"))) entries.add(e);
            }
        }
        return entries;
    }

    /** One entry by id. */
    private JsonObject entry(String id) throws StubServer.ApiError {
        JsonObject e = store.find("essays", "id", id);
        if (e == null) throw new StubServer.ApiError(404, "记录不存在");
        return e;
    }

    /** The entry of a review request, of the teacher's own tasks and of the route's kind. */
    private JsonObject reviewed(StubServer.Request r, String pluginKey) throws StubServer.ApiError {
        JsonObject teacher = store.userOf(r.token);
        JsonObject e = entry(r.required("id"));
        String key = MainRoutes.string(e, "pluginKey");
        boolean kind = pluginKey == null ? !java.util.Arrays.asList(KINDS).contains(key) : pluginKey.equals(key);
        if (!kind || entries(ownTasks(teacher, 2)).stream().noneMatch(x -> x == e)) {
            throw new StubServer.ApiError(404, "记录不存在");
        }
        return e;
    }

    private Object manualTypes(StubServer.Request r) throws StubServer.ApiError {
        List<JsonObject> types = new ArrayList<>();
        for (JsonObject e : entries(ownTasks(store.userOf(r.token), 3))) {
            JsonObject type = null;
            for (JsonObject t : types) {
                if (MainRoutes.string(t, "pluginKey").equals(MainRoutes.string(e, "pluginKey"))) type = t;
            }
            if (type == null) {
                type = new JsonObject();
                type.add("pluginKey", e.get("pluginKey"));
                type.add("manualName", e.get("manualName"));
                type.addProperty("total", 0);
                type.addProperty("unreadCount", 0);
                types.add(type);
            }
            type.addProperty("total", type.get("total").getAsLong() + 1);
            if (e.get("status").getAsInt() == HANDED_IN) type.addProperty("unreadCount", type.get("unreadCount").getAsLong() + 1);
        }
        // The whole list is one page: its count ends the list's paging.
        return new StubServer.Reply(types).with("totalRows", types.size());
    }

    /** Marks every handed-in entry of the given kinds read (a JSON body {plugKeyList: [...]}). */
    private Object markReadAll(StubServer.Request r) throws StubServer.ApiError {
        JsonArray keys = JsonParser.parseString(r.required("plugKeyList")).getAsJsonArray();
        for (JsonObject e : entries(ownTasks(store.userOf(r.token), 3))) {
            if (contains(keys, MainRoutes.string(e, "pluginKey")) && e.get("status").getAsInt() == HANDED_IN) {
                e.addProperty("status", REVIEWED);
                e.addProperty("readTime", now());
            }
        }
        return null;
    }

    /** The teacher's tasks (by owner index) that keep the manual of the given name. */
    private Object tasksForManual(StubServer.Request r) throws StubServer.ApiError {
        JsonObject sample = store.find("essays", "manualName", r.required("manualName"));
        return tasks(r, r.intParam("type", 3), sample == null ? r.param("manualName") : MainRoutes.string(sample, "pluginKey"));
    }

    /** The entries of one kind, not yet reviewed (status 0) or reviewed (1), newest first. */
    private Object teacherManuals(StubServer.Request r) throws StubServer.ApiError {
        JsonObject teacher = store.userOf(r.token);
        int status = r.intParam("status", HANDED_IN);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : entries(scope(r, teacher))) {
            if (!r.required("pluginKey").equals(MainRoutes.string(e, "pluginKey")) || e.get("status").getAsInt() != status) continue;
            list.add(withStudent(e));
        }
        list.sort((a, b) -> String.valueOf(MainRoutes.string(b, "commitTime")).compareTo(String.valueOf(MainRoutes.string(a, "commitTime"))));
        return MainRoutes.page(list, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    private JsonObject withStudent(JsonObject e) {
        JsonObject copy = e.deepCopy();
        JsonObject student = store.find("users", "id", MainRoutes.string(e, "studentId"));
        if (student != null) {
            copy.add("studentName", student.get("name"));
            copy.add("realName", student.get("name"));
            copy.add("icon", student.get("icon"));
        }
        return copy;
    }

    /** A mark (score 0..5 or none, comment) or a plain read: the entry is reviewed from then on. */
    private Object mark(StubServer.Request r, String pluginKey, boolean withScore) throws StubServer.ApiError {
        JsonObject e = reviewed(r, pluginKey);
        if (withScore) {
            String score = r.param("score");
            if (score != null && !score.isEmpty()) {
                float value;
                try {
                    value = Float.parseFloat(score);
                } catch (NumberFormatException x) {
                    throw new StubServer.ApiError(400, "参数 score 不是数字");
                }
                if (value < 0 || value > 5) throw new StubServer.ApiError(400, "评分超出范围");
                e.addProperty("score", value);
            }
            String comment = r.param("comment");
            if (comment != null && !comment.isEmpty()) {
                // A later comment is added after the earlier ones, each ended by \u0018 (shown one a line).
                String earlier = MainRoutes.string(e, "comment");
                e.addProperty("comment", (earlier == null ? "" : earlier) + comment + "\u0018");
                e.addProperty("commentTime", now());
            }
        }
        e.addProperty("status", REVIEWED);
        e.addProperty("readTime", now());
        return null;
    }

    /** Recommends the entry as excellent (flag 1) or takes it back (0); answers the flag. */
    private Object pushExcellent(StubServer.Request r, String pluginKey) throws StubServer.ApiError {
        JsonObject e = reviewed(r, pluginKey);
        int flag = r.intParam("flag", 1) == 1 ? 1 : 0;
        e.addProperty("excellent", flag);
        return flag;
    }

    // ---- reminders --------------------------------------------------------------------------

    /** Records a reminder of one kind to a student; false when one went out within a day. */
    private boolean remind(JsonObject teacher, String kind, String taskId, String studentId, String ways) {
        long time = System.currentTimeMillis();
        for (JsonObject sent : store.rows("reminds")) {
            if (kind.equals(MainRoutes.string(sent, "kind")) && String.valueOf(taskId).equals(MainRoutes.string(sent, "taskId"))
                    && studentId.equals(MainRoutes.string(sent, "studentId")) && time - sent.get("time").getAsLong() < REMIND_INTERVAL) {
                return false;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("kind", kind);
        row.addProperty("taskId", taskId);
        row.addProperty("studentId", studentId);
        row.add("teacherId", teacher.get("id"));
        row.addProperty("ways", ways);
        row.addProperty("time", time);
        store.insert("reminds", row);
        return true;
    }

    /** The students of the tasks who have handed in no journal, with the task they belong to. */
    private List<JsonObject> unSubmittedStudents(StubServer.Request r, JsonObject teacher) throws StubServer.ApiError {
        List<JsonObject> students = new ArrayList<>();
        for (JsonObject task : scope(r, teacher)) {
            if (!task.has("studentIds") || !MainRoutes.string(task, "configDetails").contains("JOURNAL")) continue;
            for (JsonElement id : task.getAsJsonArray("studentIds")) {
                boolean handedIn = false;
                for (JsonObject e : entries(java.util.Collections.singletonList(task))) {
                    handedIn |= "JOURNAL".equals(MainRoutes.string(e, "pluginKey")) && id.getAsString().equals(MainRoutes.string(e, "studentId"));
                }
                JsonObject user = store.find("users", "id", id.getAsString());
                if (handedIn || user == null) continue;
                JsonObject s = new JsonObject();
                s.addProperty("studentId", id.getAsString());
                s.add("studentName", user.get("name"));
                s.add("realName", user.get("name"));
                s.add("sid", user.get("studentNo"));
                s.add("nodeTitle", user.get("nodeTitle"));
                s.add("icon", user.get("icon"));
                s.add("taskId", task.get("id"));
                s.add("taskName", task.get("title"));
                students.add(s);
            }
        }
        return students;
    }

    private Object unSubmitted(StubServer.Request r) throws StubServer.ApiError {
        List<JsonObject> students = unSubmittedStudents(r, store.userOf(r.token));
        return MainRoutes.page(students, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    /** Reminds every student without a journal; false when all of them were reminded today. */
    private Object remindList(StubServer.Request r) throws StubServer.ApiError {
        JsonObject teacher = store.userOf(r.token);
        boolean any = false;
        for (JsonObject s : unSubmittedStudents(r, teacher)) {
            any |= remind(teacher, "JOURNAL", MainRoutes.string(s, "taskId"), MainRoutes.string(s, "studentId"), r.param("sendWays"));
        }
        return any;
    }

    private Object remindOne(StubServer.Request r) throws StubServer.ApiError {
        JsonObject teacher = store.userOf(r.token);
        String studentId = r.required("studentId");
        boolean known = false;
        for (JsonObject s : unSubmittedStudents(r, teacher)) known |= studentId.equals(MainRoutes.string(s, "studentId"));
        if (!known) throw new StubServer.ApiError(404, "该学生不在任务中或已提交");
        return remind(teacher, "JOURNAL", r.required("taskId"), studentId, r.param("sendWays"));
    }

    // ---- scores -----------------------------------------------------------------------------

    private List<JsonObject> roles(String taskId) {
        List<JsonObject> roles = new ArrayList<>();
        for (JsonObject role : store.rows("scoreRoles")) {
            if (taskId.equals(MainRoutes.string(role, "taskId"))) roles.add(role);
        }
        return roles;
    }

    private JsonObject stored(String taskId, String studentId, String roleId) {
        for (JsonObject s : store.rows("scores")) {
            if (taskId.equals(MainRoutes.string(s, "taskId")) && studentId.equals(MainRoutes.string(s, "studentId"))
                    && roleId.equals(MainRoutes.string(s, "roleId"))) return s;
        }
        return null;
    }

    /** Each student's scores by role in the tasks; the total is the mean once every role scored. */
    private Object listScores(StubServer.Request r) throws StubServer.ApiError {
        JsonObject teacher = store.userOf(r.token);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject task : scope(r, teacher)) {
            String taskId = MainRoutes.string(task, "id");
            for (JsonElement id : task.has("studentIds") ? task.getAsJsonArray("studentIds") : new JsonArray()) {
                JsonObject user = store.find("users", "id", id.getAsString());
                String only = r.param("studentId");
                if (user == null || only != null && !only.isEmpty() && !only.equals(id.getAsString())) continue;
                JsonObject s = new JsonObject();
                s.add("taskId", task.get("id"));
                s.addProperty("studentId", id.getAsLong());
                s.add("realName", user.get("name"));
                s.add("nodeTitle", user.get("nodeTitle"));
                s.add("studentNum", user.get("studentNo"));
                s.add("icon", user.get("icon"));
                JsonArray roleScore = new JsonArray();
                float sum = 0;
                int scored = 0;
                for (JsonObject role : roles(taskId)) {
                    JsonObject rs = new JsonObject();
                    rs.add("roleId", role.get("roleId"));
                    rs.add("roleName", role.get("roleName"));
                    rs.add("way", role.get("way"));
                    rs.addProperty("needScore", contains(role.getAsJsonArray("scorerIds"), teacher.get("id").getAsLong()));
                    JsonObject given = stored(taskId, id.getAsString(), MainRoutes.string(role, "roleId"));
                    if (given != null) {
                        rs.add("score", given.get("score"));
                        sum += given.get("score").getAsFloat();
                        scored++;
                    }
                    roleScore.add(rs);
                }
                s.add("roleScore", roleScore);
                if (scored > 0 && scored == roleScore.size()) s.addProperty("score", sum / scored);
                list.add(s);
            }
        }
        return MainRoutes.page(list, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    /** Stores the score (0..100) the teacher gives a student in a task for one role they score for. */
    private Object score(StubServer.Request r) throws StubServer.ApiError {
        JsonObject teacher = store.userOf(r.token);
        String taskId = r.required("taskId");
        String studentId = r.required("studentId");
        String roleId = r.required("roleId");
        JsonObject role = null;
        for (JsonObject x : roles(taskId)) if (roleId.equals(MainRoutes.string(x, "roleId"))) role = x;
        JsonObject task = store.find("tasks", "id", taskId);
        if (role == null || task == null || !contains(task.getAsJsonArray("studentIds"), Long.parseLong(studentId))) {
            throw new StubServer.ApiError(404, "没有这项评分");
        }
        if (!contains(role.getAsJsonArray("scorerIds"), teacher.get("id").getAsLong())) throw new StubServer.ApiError(403, "无权评分");
        float value;
        try {
            value = Float.parseFloat(r.required("score"));
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError(400, "参数 score 不是数字");
        }
        if (value < 0 || value > 100) throw new StubServer.ApiError(400, "成绩须在0~100之间");
        JsonObject s = stored(taskId, studentId, roleId);
        if (s == null) {
            s = new JsonObject();
            s.addProperty("taskId", Long.parseLong(taskId));
            s.addProperty("studentId", Long.parseLong(studentId));
            s.addProperty("roleId", Long.parseLong(roleId));
            store.insert("scores", s);
        }
        s.addProperty("score", value);
        s.add("scorerId", teacher.get("id"));
        return null;
    }

    private Object remindScore(StubServer.Request r) throws StubServer.ApiError {
        JsonObject teacher = store.userOf(r.token);
        remind(teacher, "SCORE", r.required("taskId"), r.required("studentId"), r.param("ways"));
        return null;
    }

    /** Reminds the scorers of every student of the task not yet fully scored. */
    private Object remindAllScore(StubServer.Request r) throws StubServer.ApiError {
        JsonObject teacher = store.userOf(r.token);
        boolean any = false;
        for (JsonObject task : scope(r, teacher)) {
            for (JsonElement id : task.has("studentIds") ? task.getAsJsonArray("studentIds") : new JsonArray()) {
                boolean done = true;
                for (JsonObject role : roles(MainRoutes.string(task, "id"))) {
                    done &= stored(MainRoutes.string(task, "id"), id.getAsString(), MainRoutes.string(role, "roleId")) != null;
                }
                if (!done) any |= remind(teacher, "SCORE", MainRoutes.string(task, "id"), id.getAsString(), r.param("ways"));
            }
        }
        return any;
    }

    private static boolean contains(JsonArray array, Object value) {
        if (array == null) return false;
        for (JsonElement e : array) if (e.getAsString().equals(String.valueOf(value))) return true;
        return false;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
