// Part of the stand-in backend: safety education for students. Each education (for the students
// of a task) has videos, an exam (a web page that scores the answers) and a pledge to sign; the
// server keeps each student's video progress, exam score and signature.
package com.lantabex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class SafetyRoutes {
    /** Video states as the detail answers them: not started, under way, finished. */
    static final int VIDEO_NEW = 1;
    static final int VIDEO_WATCHING = 2;
    static final int VIDEO_DONE = 3;

    private final Store store;

    private SafetyRoutes(Store store) {
        this.store = store;
    }

    static void register(StubServer server) {
        SafetyRoutes s = new SafetyRoutes(server.store);
        server.route("secureEducationStudentMyList", s::myList);
        server.route("secureEducationStudentDetail", s::detail);
        server.route("startVideoStatus", r -> s.video(r, VIDEO_WATCHING));
        server.route("finishVideoStatus", r -> s.video(r, VIDEO_DONE));
        server.route("signSecureProtocol", s::sign);
        server.route("pages/safety-exam", s::exam);
    }

    /** The educations of the student's tasks. */
    private Object myList(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : store.rows("secureEducations")) {
            if (!forStudent(e, user)) continue;
            JsonObject item = new JsonObject();
            item.add("applyId", e.get("applyId"));
            item.add("educationTitle", e.get("educationTitle"));
            JsonObject task = store.find("tasks", "id", MainRoutes.string(e, "taskId"));
            item.addProperty("applyTitle", task == null ? "" : MainRoutes.string(task, "title"));
            list.add(item);
        }
        return list;
    }

    /** One education with the student's own state: exam score, video states, signature. */
    private Object detail(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject e = education(user, r.required("id"));
        String applyId = MainRoutes.string(e, "applyId");
        JsonObject answer = new JsonObject();
        answer.add("applyId", e.get("applyId"));
        answer.add("examTitle", e.get("examTitle"));
        answer.addProperty("examUrl", "pages/safety-exam?applyId=" + applyId);
        JsonObject score = mine("secureExamScores", applyId, user, null);
        answer.add("examScore", score == null ? null : score.get("score"));
        answer.add("signSecureProtocol", e.get("signSecureProtocol"));
        JsonArray videos = new JsonArray();
        for (JsonElement v : e.getAsJsonArray("videos")) {
            JsonObject video = v.getAsJsonObject();
            JsonObject status = mine("secureVideoStatus", applyId, user, MainRoutes.string(video, "id"));
            JsonObject item = new JsonObject();
            item.add("videoName", video.get("videoName"));
            item.addProperty("status", status == null ? VIDEO_NEW : status.get("status").getAsInt());
            JsonObject res = resource(video);
            JsonArray props = new JsonArray();
            JsonObject duration = new JsonObject();
            duration.add("resId", video.get("id"));
            duration.addProperty("key", "VIDEO_DURATION");
            duration.add("value", video.get("duration"));
            props.add(duration);
            res.add("properties", props);
            item.add("videoUploadResources", res);
            videos.add(item);
        }
        answer.add("secureEducationVideoStatusVOList", videos);
        answer.add("secureProtocolUploadResources", resource(e.getAsJsonObject("protocol")));
        JsonObject signed = mine("secureProtocolSigns", applyId, user, null);
        answer.add("secureProtocolSignUploadResources", signed == null ? null
                : resource(store.find("uploads", "id", MainRoutes.string(signed, "resourceId"))));
        return answer;
    }

    /** Records that the student started (or finished) one of the education's videos. */
    private Object video(StubServer.Request r, int state) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject e = education(user, r.required("applyId"));
        String attachId = r.required("attachId");
        boolean known = false;
        for (JsonElement v : e.getAsJsonArray("videos")) known |= attachId.equals(MainRoutes.string(v.getAsJsonObject(), "id"));
        if (!known) throw new StubServer.ApiError(404, "没有这个视频");
        synchronized (store) {
            JsonObject status = mine("secureVideoStatus", MainRoutes.string(e, "applyId"), user, attachId);
            if (status == null) {
                status = new JsonObject();
                status.add("applyId", e.get("applyId"));
                status.add("userId", user.get("id"));
                status.addProperty("attachId", attachId);
                status.addProperty("status", VIDEO_NEW);
                store.insert("secureVideoStatus", status);
            }
            if (state == VIDEO_DONE && status.get("status").getAsInt() != VIDEO_WATCHING) {
                throw new StubServer.ApiError(400, "请先观看视频");
            }
            if (status.get("status").getAsInt() < state) status.addProperty("status", state);
            if (state == VIDEO_DONE) status.addProperty("watchedMs", Long.parseLong(r.required("watchedMs")));
        }
        return null;
    }

    /** Signs the education's pledge with an uploaded signature picture. */
    private Object sign(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject e = education(user, r.required("applyId"));
        JsonObject res = store.find("uploads", "id", r.required("resourceId"));
        if (res == null || !MainRoutes.string(user, "id").equals(MainRoutes.string(res, "userId"))) {
            throw new StubServer.ApiError(400, "签名文件不存在");
        }
        synchronized (store) {
            if (mine("secureProtocolSigns", MainRoutes.string(e, "applyId"), user, null) != null) {
                throw new StubServer.ApiError(400, "已签订");
            }
            JsonObject sign = new JsonObject();
            sign.add("applyId", e.get("applyId"));
            sign.add("userId", user.get("id"));
            sign.add("resourceId", res.get("id"));
            store.insert("secureProtocolSigns", sign);
        }
        return null;
    }

    /** The exam page: its questions (GET), or the score of the answers sent (POST), kept for the student and handed to the app's bridge. */
    private Object exam(StubServer.Request r) throws StubServer.ApiError {
        String token = r.token != null ? r.token : r.param("token");
        JsonObject user = store.userOf(token);
        JsonObject e = education(user, r.required("applyId"));
        JsonArray questions = e.getAsJsonArray("questions");
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(MainRoutes.string(e, "examTitle")).append("</title></head><body><h1>")
                .append(MainRoutes.string(e, "examTitle")).append("</h1>");
        if ("POST".equals(r.method)) {
            int right = 0;
            for (int i = 0; i < questions.size(); i++) {
                if (String.valueOf(questions.get(i).getAsJsonObject().get("answer").getAsInt()).equals(r.param("q" + i))) right++;
            }
            int score = right * 100 / questions.size();
            synchronized (store) {
                JsonObject row = mine("secureExamScores", MainRoutes.string(e, "applyId"), user, null);
                if (row == null) {
                    row = new JsonObject();
                    row.add("applyId", e.get("applyId"));
                    row.add("userId", user.get("id"));
                    store.insert("secureExamScores", row);
                }
                row.addProperty("score", score);
            }
            page.append("<p id=\"score\">得分: ").append(score).append("</p>");
            // The app's bridge (WebViewActivity's appJS) closes the page so the list shows the score.
            page.append("<script>if (window.appJS) appJS.examFinished(").append(MainRoutes.string(e, "applyId")).append(");</script>");
        } else {
            page.append("<form method=\"post\"><input type=\"hidden\" name=\"token\" value=\"").append(token).append("\">");
            for (int i = 0; i < questions.size(); i++) {
                JsonObject q = questions.get(i).getAsJsonObject();
                page.append("<p>").append(i + 1).append(". ").append(MainRoutes.string(q, "q")).append("</p>");
                JsonArray options = q.getAsJsonArray("options");
                for (int o = 0; o < options.size(); o++) {
                    page.append("<label><input type=\"radio\" name=\"q").append(i).append("\" value=\"").append(o).append("\">")
                            .append(options.get(o).getAsString()).append("</label>");
                }
            }
            page.append("<button type=\"submit\">交卷</button></form>");
        }
        page.append("</body></html>");
        return new StubServer.Binary(page.toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private JsonObject education(JsonObject user, String applyId) throws StubServer.ApiError {
        JsonObject e = store.find("secureEducations", "applyId", applyId);
        if (e == null || !forStudent(e, user)) throw new StubServer.ApiError(404, "没有这项安全教育");
        return e;
    }

    private boolean forStudent(JsonObject e, JsonObject user) {
        JsonObject task = store.find("tasks", "id", MainRoutes.string(e, "taskId"));
        if (task == null) return false;
        for (JsonElement id : task.getAsJsonArray("studentIds")) {
            if (id.getAsString().equals(MainRoutes.string(user, "id"))) return true;
        }
        return false;
    }

    /** The student's row of a table for an education (and a video when attachId is given). */
    private JsonObject mine(String table, String applyId, JsonObject user, String attachId) {
        for (JsonObject row : store.rows(table)) {
            if (applyId.equals(MainRoutes.string(row, "applyId")) && MainRoutes.string(user, "id").equals(MainRoutes.string(row, "userId"))
                    && (attachId == null || attachId.equals(MainRoutes.string(row, "attachId")))) return row;
        }
        return null;
    }

    /** A file (id, resName, resPath) as the app reads an upload: its address is lisitPath + resPath. */
    private JsonObject resource(JsonObject file) {
        JsonObject res = new JsonObject();
        res.add("id", file.get("id"));
        res.add("resName", file.has("resName") ? file.get("resName") : file.get("videoName"));
        res.add("resPath", file.get("resPath"));
        res.addProperty("lisitPath", store.self + "/");
        res.add("properties", new JsonArray());
        return res;
    }
}
