// Part of the stand-in backend: the student's writing (journals, weekly and monthly reports,
// summaries and other manuals), stored per student, task and kind with its state (9 draft,
// 0 submitted, 1 reviewed); the manual kinds and their templates; likes and comments counted per
// essay and user; and share pages.
package com.lantabex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class EssayRoutes {
    static final int DRAFT = 9;
    static final int SUBMITTED = 0;
    static final int REVIEWED = 1;
    static final long DAY = 24L * 3600 * 1000;

    private final Store store;

    private EssayRoutes(Store store) {
        this.store = store;
    }

    static void register(StubServer server) {
        EssayRoutes e = new EssayRoutes(server.store);
        server.route("myManual", e::myManual);
        server.route("listMyManual", e::listMyManual);
        server.route("taskListForManual", e::taskListForManual);
        server.route("getManualTemplate", e::template);
        String[][] kinds = {{"Journal", "JOURNAL"}, {"JournalWeek", "WEEKLY"}, {"Summary", "SUMMARY"},
                {"SummaryMonth", "MONTHLYSUMMARY"}, {"Manual", null}};
        for (String[] kind : kinds) {
            server.route("save" + kind[0], r -> e.write(r, kind[1], DRAFT));
            server.route("submit" + kind[0], r -> e.write(r, kind[1], SUBMITTED));
            server.route("delete" + kind[0], r -> e.delete(r, kind[1]));
        }
        server.route("like", r -> e.like(r, true));
        server.route("unlike", r -> e.like(r, false));
        server.route("countLike", r -> e.essay(r.required("refId")).get("thumbCount").getAsInt());
        server.route("comment", e::comment);
        server.route("listComment", e::listComment);
        server.route("share", e::share);
        server.route("pages/essay", e::sharePage);
    }

    /** The manual kinds of the student's tasks, each with the count of the student's entries. */
    private Object myManual(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        List<JsonObject> manuals = new ArrayList<>();
        for (JsonObject kind : store.rows("manualKinds")) {
            String key = MainRoutes.string(kind, "pluginKey");
            if (tasksFor(user, key).isEmpty()) continue;
            int count = 0;
            for (JsonObject essay : store.rows("essays")) {
                if (key.equals(MainRoutes.string(essay, "pluginKey")) && mine(essay, user)) count++;
            }
            JsonObject manual = new JsonObject();
            manual.add("manualName", kind.get("manualName"));
            manual.addProperty("manualCount", count);
            manual.addProperty("pluginKey", key);
            manuals.add(manual);
        }
        return manuals;
    }

    /** The student's entries of one kind (of one task when taskId is sent), newest first, a page of them. */
    private Object listMyManual(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String key = r.required("pluginKey");
        String taskId = r.param("taskId");
        List<JsonObject> essays = new ArrayList<>();
        for (JsonObject essay : store.rows("essays")) {
            if (!mine(essay, user) || !key.equals(MainRoutes.string(essay, "pluginKey"))) continue;
            if (taskId != null && !taskId.isEmpty() && !taskId.equals(MainRoutes.string(essay, "taskId"))) continue;
            essays.add(view(essay));
        }
        essays.sort(Comparator.comparing((JsonObject x) -> MainRoutes.string(x, "createTime")).reversed());
        return MainRoutes.page(essays, r.intParam("page", 1), r.intParam("size", 20));
    }

    /** The student's tasks that ask for this kind; for journals, with the days still to write. */
    private Object taskListForManual(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String key = r.required("pluginKey");
        List<JsonObject> answer = new ArrayList<>();
        for (JsonObject task : tasksFor(user, key)) {
            JsonObject item = new JsonObject();
            for (String field : new String[]{"id", "title", "status", "taskStartTime", "taskFinishTime"}) {
                item.add(field, task.get(field));
            }
            item.add("configs", new JsonArray());
            if ("JOURNAL".equals(key)) item.add("toBeAddDateList", daysToWrite(user, task));
            answer.add(item);
        }
        return answer;
    }

    /** The days from the task's start to today (or its end) without a journal of the student. */
    JsonArray daysToWrite(JsonObject user, JsonObject task) {
        JsonArray days = new JsonArray();
        long end = Math.min(System.currentTimeMillis(), task.get("taskFinishTime").getAsLong());
        for (long day = startOfDay(task.get("taskStartTime").getAsLong()); day <= end; day += DAY) {
            String date = format(day).substring(0, 10);
            boolean written = false;
            for (JsonObject essay : store.rows("essays")) {
                if (mine(essay, user) && "JOURNAL".equals(MainRoutes.string(essay, "pluginKey"))
                        && MainRoutes.string(task, "id").equals(MainRoutes.string(essay, "taskId"))
                        && essay.get("status").getAsInt() != DRAFT
                        && date.equals(MainRoutes.string(essay, "commitTime").substring(0, 10))) written = true;
            }
            if (!written) days.add(day);
        }
        return days;
    }

    /** The template of a kind, for a task of the student that asks for it. */
    private Object template(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String key = r.required("pluginKey");
        task(user, r.required("taskId"), key);
        return MainRoutes.string(kind(key), "template");
    }

    /**
     * Saves (as a draft) or submits an entry: a new one, or the draft draftId. The text comes as
     * html, or as an uploaded file (resourceId); a journal is for the day commitTime, which must
     * lie within the task's dates.
     */
    private Object write(StubServer.Request r, String fixedKey, int status) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String key = fixedKey != null ? fixedKey : r.required("pluginKey");
        JsonObject task = task(user, r.required("taskId"), key);
        String html = r.param("html");
        String resourceId = r.param("resourceId");
        if ((html == null || html.trim().isEmpty()) && (resourceId == null || resourceId.isEmpty())) {
            throw new StubServer.ApiError(400, "内容不能为空");
        }
        long now = System.currentTimeMillis();
        long day = now;
        if ("JOURNAL".equals(key)) {
            String commit = r.param("commitTime");
            day = commit == null || commit.isEmpty() ? now : Long.parseLong(commit);
            if (startOfDay(day) < startOfDay(task.get("taskStartTime").getAsLong())
                    || startOfDay(day) > startOfDay(task.get("taskFinishTime").getAsLong())) {
                throw new StubServer.ApiError(400, "日期不在任务时间内");
            }
        }
        synchronized (store) {
            JsonObject essay;
            String draftId = r.param("draftId");
            if (draftId != null && !draftId.isEmpty()) {
                essay = essay(draftId);
                if (!mine(essay, user) || essay.get("status").getAsInt() != DRAFT) throw new StubServer.ApiError(400, "草稿不存在");
            } else {
                essay = new JsonObject();
                essay.add("schoolId", user.get("schoolId"));
                essay.add("studentId", user.get("id"));
                essay.addProperty("excellent", 0);
                essay.addProperty("thumbCount", 0);
                essay.addProperty("commentCount", 0);
                essay.add("latestComments", new JsonArray());
                essay.addProperty("createTime", format(now));
                store.insert("essays", essay);
            }
            String text = html != null ? html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim() : "";
            if (resourceId != null && !resourceId.isEmpty()) {
                JsonObject file = store.find("uploads", "id", resourceId);
                if (file == null) throw new StubServer.ApiError(400, "文件不存在");
                essay.addProperty("resourceId", resourceId);
                text = MainRoutes.string(file, "resName");
                html = "<a href=\"" + store.self + "/" + MainRoutes.string(file, "resPath") + "\">" + text + "</a>";
            }
            essay.add("taskId", task.get("id"));
            // How the teacher reviews this kind of entry in the task: the score input and whether it may be recommended.
            JsonObject review = task.has("reviewSettings") ? task.getAsJsonObject("reviewSettings").getAsJsonObject(key) : null;
            essay.addProperty("isScore", review == null ? 0 : review.get("isScore").getAsInt());
            essay.addProperty("isExcellent", review == null ? 0 : review.get("isExcellent").getAsInt());
            essay.addProperty("pluginKey", key);
            essay.add("manualName", kind(key).get("manualName"));
            essay.addProperty("title", format(day).substring(0, 10) + " " + MainRoutes.string(kind(key), "manualName"));
            essay.addProperty("content", text);
            essay.addProperty("fullContent", html);
            essay.addProperty("picUrls", "[]");
            essay.addProperty("status", status);
            essay.addProperty("commitTime", format(day));
            return null;
        }
    }

    /** Deletes one of the student's entries that is not yet reviewed. */
    private Object delete(StubServer.Request r, String fixedKey) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject essay = essay(r.required("id"));
        if (!mine(essay, user) || (fixedKey != null && !fixedKey.equals(MainRoutes.string(essay, "pluginKey")))) {
            throw new StubServer.ApiError(404, "没有这篇文章");
        }
        if (essay.get("status").getAsInt() == REVIEWED) throw new StubServer.ApiError(400, "已批阅的文章不能删除");
        synchronized (store) {
            store.table("essays").remove(essay);
        }
        return null;
    }

    /** A like (or its removal) of the user for an essay; the essay's count follows. */
    private Object like(StubServer.Request r, boolean like) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject essay = essay(r.required("refId"));
        synchronized (store) {
            JsonObject found = null;
            for (JsonObject row : store.rows("likes")) {
                if (MainRoutes.string(essay, "id").equals(MainRoutes.string(row, "refId"))
                        && MainRoutes.string(user, "id").equals(MainRoutes.string(row, "userId"))) found = row;
            }
            if (like == (found != null)) throw new StubServer.ApiError(400, like ? "已经点过赞了" : "还没有点赞");
            if (like) {
                JsonObject row = new JsonObject();
                row.add("refId", essay.get("id"));
                row.add("userId", user.get("id"));
                row.addProperty("thumbTime", format(System.currentTimeMillis()));
                store.insert("likes", row);
            } else {
                store.table("likes").remove(found);
            }
            essay.addProperty("thumbCount", essay.get("thumbCount").getAsInt() + (like ? 1 : -1));
        }
        return null;
    }

    /** A comment of the user on an essay, or a reply (peerId: the comment replied to). */
    private Object comment(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject essay = essay(r.required("refId"));
        String content = r.required("content");
        int peer = r.intParam("peerId", -1);
        JsonObject replied = peer == -1 ? null : store.find("comments", "commentId", String.valueOf(peer));
        if (peer != -1 && replied == null) throw new StubServer.ApiError(404, "回复的评论不存在");
        synchronized (store) {
            JsonObject comment = new JsonObject();
            long id = store.rows("comments").size() + 1;
            comment.addProperty("commentId", id);
            comment.addProperty("id", id);
            comment.addProperty("commentRefId", replied == null ? -1 : r.intParam("commentRefId", peer));
            comment.add("refId", essay.get("id"));
            comment.addProperty("content", content);
            comment.addProperty("commentTime", System.currentTimeMillis());
            comment.add("userId", user.get("id"));
            comment.add("realName", user.get("name"));
            comment.add("icon", user.get("icon"));
            if (replied != null) comment.add("linkCommentUserName", replied.get("realName"));
            store.insert("comments", comment);
            essay.addProperty("commentCount", essay.get("commentCount").getAsInt() + 1);
            return comment;
        }
    }

    /** An essay's comments, oldest first, a page of them. */
    private Object listComment(StubServer.Request r) throws StubServer.ApiError {
        store.userOf(r.token);
        String refId = MainRoutes.string(essay(r.required("refId")), "id");
        List<JsonObject> comments = new ArrayList<>();
        for (JsonObject c : store.rows("comments")) {
            if (refId.equals(MainRoutes.string(c, "refId"))) comments.add(c);
        }
        return MainRoutes.page(comments, r.intParam("pageNumber", 1), r.intParam("pageSize", 20));
    }

    /** The address of an essay's public page. */
    private Object share(StubServer.Request r) throws StubServer.ApiError {
        store.userOf(r.token);
        JsonObject essay = essay(r.required("id"));
        return store.self + "/pages/essay?id=" + MainRoutes.string(essay, "id");
    }

    /** An essay's public page: its title and text. */
    private Object sharePage(StubServer.Request r) throws StubServer.ApiError {
        JsonObject essay = essay(r.required("id"));
        String body = "<html><head><meta charset=\"utf-8\"><title>" + MainRoutes.string(essay, "title") + "</title></head><body><h1>"
                + MainRoutes.string(essay, "title") + "</h1>" + (essay.has("fullContent") ? MainRoutes.string(essay, "fullContent")
                : "<p>" + MainRoutes.string(essay, "content") + "</p>") + "</body></html>";
        return new StubServer.Binary(body.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** The user's tasks that ask for the kind (listed in their configDetails). */
    List<JsonObject> tasksFor(JsonObject user, String key) {
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonObject t : store.rows("tasks")) {
            if (!MainRoutes.string(t, "schoolId").equals(MainRoutes.string(user, "schoolId"))) continue;
            boolean in = false;
            for (JsonElement id : t.getAsJsonArray("studentIds")) in |= id.getAsString().equals(MainRoutes.string(user, "id"));
            if (in && ("," + MainRoutes.string(t, "configDetails") + ",").contains("," + key + ",")) tasks.add(t);
        }
        return tasks;
    }

    private JsonObject task(JsonObject user, String taskId, String key) throws StubServer.ApiError {
        for (JsonObject t : tasksFor(user, key)) {
            if (taskId.equals(MainRoutes.string(t, "id"))) return t;
        }
        throw new StubServer.ApiError(404, "任务不存在或不需要提交该手册");
    }

    private JsonObject kind(String key) throws StubServer.ApiError {
        JsonObject kind = store.find("manualKinds", "pluginKey", key);
        if (kind == null) throw new StubServer.ApiError(404, "没有这种手册: " + key);
        return kind;
    }

    private JsonObject essay(String id) throws StubServer.ApiError {
        JsonObject essay = store.find("essays", "id", id);
        if (essay == null) throw new StubServer.ApiError(404, "没有这篇文章");
        return essay;
    }

    private JsonObject view(JsonObject essay) {
        JsonObject copy = essay.deepCopy();
        copy.remove("schoolId");
        JsonObject student = store.find("users", "id", MainRoutes.string(essay, "studentId"));
        if (student != null) {
            copy.add("studentName", student.get("name"));
            copy.add("realName", student.get("name"));
        }
        if (!copy.has("fullContent")) copy.add("fullContent", essay.get("content"));
        return copy;
    }

    private static boolean mine(JsonObject essay, JsonObject user) {
        return MainRoutes.string(user, "id").equals(MainRoutes.string(essay, "studentId"));
    }

    static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
