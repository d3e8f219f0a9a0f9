// Part of the stand-in backend: the student's internship tasks (enrolment in an enrolment task,
// the extra information, an internship apply's review, a task's detail with its documents,
// results, company form, score sheet and security protocol) and the uploads (multipart files kept
// in memory and served back under their path), each answered from the Store for the signed-in
// student. A student's own state in a task is a row of "taskStudents".
package com.lantabex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

final class TaskRoutes {
    /** Enrolment states of a student: not enrolled, waiting for the school's decision. */
    static final int ENROLL_OPEN = 0;
    static final int ENROLL_PENDING = 1;
    /** Task status of a student waiting for the school once the company form is in. */
    static final int TASK_PENDING = -2;

    private final StubServer server;
    private final Store store;

    private TaskRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(StubServer server) {
        TaskRoutes t = new TaskRoutes(server);
        server.route("taskDetailForApp", t::enrollTaskDetail);
        server.route("enrollTaskSignUp", t::enrollSignUp);
        server.route("submitMoreInfo", t::submitMoreInfo);
        server.route("applyInfoStudent", t::applyInfo);
        server.route("studentTaskDetailNew", t::taskDetail);
        server.route("studentTaskConfigDetail", t::configDetail);
        server.route("fillTaskForm", t::fillForm);
        server.route("securityProtocolInfo", t::protocolInfo);
        server.route("signSecurityProtocol", t::signProtocol);
        server.route("uploadAttaches", t::uploadAttaches);
        server.route("submitDoc", t::submitDoc);
        server.route("fileInfo", r -> t.upload(r.required("resourceId")));
        server.route("getScoreAuditResult", t::scoreAudit);
        server.route("addScore", r -> t.saveScore(r, false));
        server.route("editScore", r -> t.saveScore(r, true));
        for (String path : new String[]{"upload", "uploadFile", "uploadFileForPic", "uploadNew", "uploadVideo"}) {
            server.route(path, t::receiveFile);
        }
        for (JsonObject upload : t.store.rows("uploads")) {
            if (upload.has("data")) serve(server, upload);
        }
        for (JsonObject task : t.store.rows("tasks")) {
            JsonObject protocol = task.getAsJsonObject("securityProtocol");
            if (protocol != null) server.route(string(protocol, "content") + ".html", r -> t.protocolPage(protocol));
        }
    }

    // ---- enrolment ----

    private JsonObject enrollTask(JsonObject user, String id) throws StubServer.ApiError {
        JsonObject task = store.find("enrollTasks", "id", id);
        JsonObject mine = task == null ? null : task.getAsJsonObject("students").getAsJsonObject(string(user, "id"));
        if (mine == null) throw new StubServer.ApiError(404, "查不到该任务");
        return task;
    }

    /** An enrolment task with its bases and their jobs, and the jobs the student chose. */
    private Object enrollTaskDetail(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject task = enrollTask(user, r.required("id"));
        JsonObject mine = task.getAsJsonObject("students").getAsJsonObject(string(user, "id"));
        JsonObject answer = new JsonObject();
        answer.add("enrollTaskId", task.get("id"));
        answer.add("title", task.get("title"));
        answer.add("taskStudentStatus", mine.get("taskStudentStatus"));
        answer.add("enrollStartTime", task.get("enrollStartTime"));
        answer.add("enrollEndTime", task.get("enrollEndTime"));
        answer.add("editable", mine.get("editable"));
        answer.add("volunteerNum", task.get("volunteerNum"));
        JsonArray bases = new JsonArray();
        for (JsonElement b : task.getAsJsonArray("baseList")) {
            JsonObject base = b.getAsJsonObject().deepCopy();
            JsonArray filled = new JsonArray();
            for (JsonElement i : mine.has("intentionList") ? mine.getAsJsonArray("intentionList") : new JsonArray()) {
                for (JsonElement job : base.getAsJsonArray("jobList")) {
                    if (string(job.getAsJsonObject(), "jobId").equals(string(i.getAsJsonObject(), "jobId"))) {
                        JsonObject chosen = job.getAsJsonObject().deepCopy();
                        chosen.add("volunteerIndex", i.getAsJsonObject().get("volunteerIndex"));
                        filled.add(chosen);
                    }
                }
            }
            base.add("filledJobList", filled.size() == 0 ? JsonNull.INSTANCE : filled);
            bases.add(base);
        }
        answer.add("baseList", bases);
        return answer;
    }

    /** Enrols the student with the chosen jobs, in order of preference; the choice then waits for the school. */
    private Object enrollSignUp(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject task = enrollTask(user, r.required("enrollTaskId"));
        long now = System.currentTimeMillis();
        if (task.get("enrollStartTime").getAsLong() > now || task.get("enrollEndTime").getAsLong() < now) {
            throw new StubServer.ApiError(400, "不在报名时间内");
        }
        JsonArray intentions = JsonParser.parseString(r.required("intentionList")).getAsJsonArray();
        if (intentions.size() == 0) throw new StubServer.ApiError(400, "填报志愿不能为空");
        if (intentions.size() > task.get("volunteerNum").getAsInt()) throw new StubServer.ApiError(400, "志愿数超出限制");
        Set<String> jobs = new HashSet<>();
        for (JsonElement b : task.getAsJsonArray("baseList")) {
            for (JsonElement job : b.getAsJsonObject().getAsJsonArray("jobList")) jobs.add(string(job.getAsJsonObject(), "jobId"));
        }
        Set<String> places = new HashSet<>();
        for (JsonElement i : intentions) {
            JsonObject intention = i.getAsJsonObject();
            if (!jobs.contains(string(intention, "jobId"))) throw new StubServer.ApiError(400, "没有这个职位");
            if (!places.add(string(intention, "volunteerIndex"))) throw new StubServer.ApiError(400, "志愿序号重复");
        }
        synchronized (store) {
            JsonObject mine = task.getAsJsonObject("students").getAsJsonObject(string(user, "id"));
            if (mine.get("taskStudentStatus").getAsInt() != ENROLL_OPEN && !bool(mine, "editable")) {
                throw new StubServer.ApiError(400, "已报名,不可修改");
            }
            mine.add("intentionList", intentions);
            mine.addProperty("taskStudentStatus", ENROLL_PENDING);
            mine.addProperty("editable", false);
        }
        return null;
    }

    /** The student's extra information for an enrolment, kept with the enrolment. */
    private Object submitMoreInfo(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject task = enrollTask(user, r.required("enrollTaskId"));
        JsonObject info = new JsonObject();
        for (String field : new String[]{"majorRank", "cetLevel", "ncreLevel", "nmtLevel", "position", "special", "homeAddress"}) {
            info.addProperty(field, r.param(field));
        }
        synchronized (store) {
            task.getAsJsonObject("students").getAsJsonObject(string(user, "id")).add("moreInfo", info);
        }
        return null;
    }

    /** One of the student's internship applies with its group and the departments' audits so far. */
    private Object applyInfo(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject apply = store.find("internshipApplies", "id", r.required("id"));
        if (apply == null || !string(user, "id").equals(string(apply, "studentId"))) throw new StubServer.ApiError(404, "查不到该申请");
        JsonObject answer = apply.deepCopy();
        answer.remove("studentId");
        return answer;
    }

    // ---- a task's detail ----

    private JsonObject task(JsonObject user, String id) throws StubServer.ApiError {
        JsonObject task = store.find("tasks", "id", id);
        if (task != null) {
            for (JsonElement s : task.getAsJsonArray("studentIds")) {
                if (s.getAsString().equals(string(user, "id"))) return task;
            }
        }
        throw new StubServer.ApiError(404, "查不到该任务");
    }

    /** The student's own row of a task (made when first needed). */
    private JsonObject mine(JsonObject task, JsonObject user) {
        synchronized (store) {
            for (JsonObject row : store.rows("taskStudents")) {
                if (string(row, "taskId").equals(string(task, "id")) && string(row, "studentId").equals(string(user, "id"))) return row;
            }
            JsonObject row = new JsonObject();
            row.add("taskId", task.get("id"));
            row.add("studentId", user.get("id"));
            row.add("attaches", new JsonObject());
            return store.insert("taskStudents", row);
        }
    }

    /** The task as the student sees it, its configuration, and the files the student handed in by kind. */
    private Object taskDetail(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject task = task(user, r.required("taskId"));
        JsonObject mine = mine(task, user);
        JsonObject vo = new JsonObject();
        for (String field : new String[]{"id", "title", "description", "typeId", "typeName", "status", "configDetails",
                "taskStartTime", "taskFinishTime"}) {
            vo.add(field, task.get(field));
        }
        if (mine.has("status")) vo.add("status", mine.get("status"));
        JsonArray groups = new JsonArray();
        for (JsonElement g : task.getAsJsonArray("taskGroupVOList")) {
            JsonObject group = g.getAsJsonObject().deepCopy();
            group.add("taskId", task.get("id"));
            JsonObject form = mine.getAsJsonObject("form");
            if (form != null) {
                group.add("baseName", form.get("companyName"));
                group.add("address", form.get("address"));
                group.add("contactName", form.get("companyContact"));
                group.add("contactTel", form.get("companyTel"));
                group.add("aveSalary", form.get("salaryLevel"));
                group.add("commonPost", form.get("job"));
            }
            groups.add(group);
        }
        vo.add("taskGroupVOList", groups);
        JsonArray vos = new JsonArray();
        vos.add(vo);
        JsonArray attaches = new JsonArray();
        for (String key : mine.getAsJsonObject("attaches").keySet()) {
            JsonArray files = new JsonArray();
            for (JsonElement id : mine.getAsJsonObject("attaches").getAsJsonArray(key)) files.add(upload(id.getAsString()));
            JsonObject attach = new JsonObject();
            attach.addProperty("name", key);
            attach.addProperty("key", key);
            attach.add("value", files);
            attaches.add(attach);
        }
        JsonObject answer = new JsonObject();
        answer.add("taskStudentConfigDetail", configs(task));
        answer.add("taskVOS", vos);
        answer.add("studentAttaches", attaches);
        return answer;
    }

    /** The task's configuration entries: its own, then each other key of its configDetails (a manual kind with its name). */
    private JsonArray configs(JsonObject task) {
        JsonArray configs = task.has("taskStudentConfigDetail") ? task.getAsJsonArray("taskStudentConfigDetail").deepCopy() : new JsonArray();
        Set<String> keys = new HashSet<>();
        for (JsonElement c : configs) keys.add(string(c.getAsJsonObject(), "key"));
        String details = string(task, "configDetails");
        if (details != null) for (String key : details.split(",")) {
            if (!keys.add(key)) continue;
            JsonObject entry = new JsonObject();
            entry.addProperty("key", key);
            JsonObject kind = store.find("manualKinds", "pluginKey", key);
            if (kind != null) entry.add("label", kind.get("manualName"));
            entry.add("value", new JsonObject());
            configs.add(entry);
        }
        return configs;
    }

    /** The practice requirements (configuration entries) of a task, or with groupId -2 of the student's internship apply. */
    private Object configDetail(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject owner;
        if ("-2".equals(r.param("groupId"))) {
            owner = store.find("internshipApplies", "id", r.required("taskId"));
            if (owner == null || !string(user, "id").equals(string(owner, "studentId"))) throw new StubServer.ApiError(404, "查不到该申请");
        } else {
            owner = task(user, r.required("taskId"));
        }
        return owner.has("taskStudentConfigDetail") ? owner.get("taskStudentConfigDetail") : new JsonArray();
    }

    /** The company form of a task that asks for one: kept, shown from then on in the task's group, and sent for review. */
    private Object fillForm(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject task = task(user, r.required("taskId"));
        JsonObject form = new JsonObject();
        for (String field : new String[]{"companyName", "address", "companyContact", "companyTel", "salaryLevel"}) {
            form.addProperty(field, r.required(field));
        }
        form.addProperty("job", r.param("job"));
        form.addProperty("taskGroupId", r.param("taskGroupId"));
        synchronized (store) {
            JsonObject mine = mine(task, user);
            mine.add("form", form);
            mine.addProperty("status", TASK_PENDING);
        }
        return null;
    }

    /** The task's security protocol: unsigned, its page to read; signed, the signature's file. No data when the task has none. */
    private Object protocolInfo(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject task = task(user, r.required("taskId"));
        JsonObject protocol = task.getAsJsonObject("securityProtocol");
        if (protocol == null) return null;
        JsonObject signed = mine(task, user).getAsJsonObject("protocol");
        JsonObject answer = new JsonObject();
        answer.add("plugKey", protocol.get("plugKey"));
        answer.add("attachId", signed == null ? JsonNull.INSTANCE : signed.get("resourceId"));
        answer.addProperty("content", signed == null ? string(protocol, "content") : "");
        answer.addProperty("signed", signed != null);
        return answer;
    }

    private Object protocolPage(JsonObject protocol) {
        String html = "<html><body><h3>" + string(protocol, "title") + "</h3><p>" + string(protocol, "text") + "</p></body></html>";
        return new StubServer.Binary(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** Keeps the student's signature (an uploaded file) as the task's signed protocol. */
    private Object signProtocol(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject task = task(user, r.required("taskId"));
        JsonObject protocol = task.getAsJsonObject("securityProtocol");
        if (protocol == null || !string(protocol, "plugKey").equals(r.param("plugKey"))) throw new StubServer.ApiError(400, "该任务没有这份协议");
        upload(r.required("resourceId"));
        JsonObject signed = new JsonObject();
        signed.addProperty("resourceId", r.param("resourceId"));
        signed.addProperty("plugKey", r.param("plugKey"));
        signed.addProperty("signTime", System.currentTimeMillis());
        synchronized (store) {
            mine(task, user).add("protocol", signed);
        }
        return null;
    }

    /** Hands in uploaded files under their kinds (INTERNSHIP_RESULT, INTERNSHIP_DOC, ...), beside those handed in before. */
    private Object uploadAttaches(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject task = task(user, r.required("taskId"));
        JsonArray list = JsonParser.parseString(r.required("list")).getAsJsonArray();
        for (JsonElement e : list) attach(task, user, string(e.getAsJsonObject(), "type"), string(e.getAsJsonObject(), "ids"));
        return null;
    }

    /** Hands in the files of one document the task asks for. */
    private Object submitDoc(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject task = task(user, r.required("taskId"));
        attach(task, user, r.required("plugKey"), r.required("attachIds"));
        return null;
    }

    private void attach(JsonObject task, JsonObject user, String key, String ids) throws StubServer.ApiError {
        if (key == null || ids == null || ids.trim().isEmpty()) throw new StubServer.ApiError(400, "请先上传文件");
        for (String id : ids.split(",")) upload(id.trim());
        synchronized (store) {
            JsonObject attaches = mine(task, user).getAsJsonObject("attaches");
            if (!attaches.has(key)) attaches.add(key, new JsonArray());
            for (String id : ids.split(",")) attaches.getAsJsonArray(key).add(id.trim());
        }
    }

    // ---- the company score sheet ----

    /** The student's score sheet of the task and the school's audit of it; no data before one is sent. */
    private Object scoreAudit(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject score = mine(task(user, r.required("taskDetailId")), user).getAsJsonObject("score");
        return score == null ? null : score.deepCopy();
    }

    /** A score sheet (0-100, with the sheet's files) first sent (add) or sent again (edit, dropping deleteIds); it then waits for the audit. */
    private Object saveScore(StubServer.Request r, boolean edit) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject task = task(user, r.required("taskId"));
        int value = r.intParam("score", -1);
        if (value < 0 || value > 100) throw new StubServer.ApiError(400, "请输入0~100的成绩");
        String ids = r.param("resourceIds");
        synchronized (store) {
            JsonObject mine = mine(task, user);
            JsonObject score = mine.getAsJsonObject("score");
            if (edit != (score != null) || (edit && !string(score, "applyId").equals(r.param("id")))) {
                throw new StubServer.ApiError(400, edit ? "没有这份评分" : "评分已提交");
            }
            if (score == null) {
                score = new JsonObject();
                score.addProperty("applyId", store.insert("scoreApplies", new JsonObject()).get("id").getAsLong());
                mine.add("score", score);
            }
            score.addProperty("score", value);
            score.addProperty("auditStatus", 0);
            JsonArray files = new JsonArray();
            if (mine.getAsJsonObject("attaches").has("SCORE")) files = mine.getAsJsonObject("attaches").getAsJsonArray("SCORE");
            String deleted = "," + (r.param("deleteIds") == null ? "" : r.param("deleteIds")) + ",";
            JsonArray kept = new JsonArray();
            for (JsonElement id : files) if (!deleted.contains("," + id.getAsString() + ",")) kept.add(id);
            if (ids != null && !ids.isEmpty()) for (String id : ids.split(",")) {
                upload(id);
                kept.add(id);
            }
            mine.getAsJsonObject("attaches").add("SCORE", kept);
        }
        return null;
    }

    // ---- uploads ----

    /** Keeps the request's file part and serves it at its path; answers the stored resource. */
    private Object receiveFile(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        byte[] bytes = r.files.get("file");
        if (bytes == null) throw new StubServer.ApiError(400, "缺少文件");
        String name;
        try {
            name = URLDecoder.decode(r.param("file"), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        JsonObject row = new JsonObject();
        row.addProperty("resName", name);
        row.addProperty("resSizeInByte", bytes.length);
        row.add("userId", user.get("id"));
        for (String part : new String[]{"bizType", "bizKey", "bizId", "resType", "ownerId"}) row.addProperty(part, r.param(part));
        store.insert("uploads", row);
        String id = row.get("id").getAsString();
        row.addProperty("id", id);
        int dot = name.lastIndexOf('.');
        String path = "files/upload-" + id + (dot < 0 ? "" : name.substring(dot).toLowerCase());
        row.addProperty("resPath", path);
        row.addProperty("data", Base64.getEncoder().encodeToString(bytes));
        serve(server, row);
        return upload(id);
    }

    /** Serves a stored upload's bytes at its path. */
    private static void serve(StubServer server, JsonObject row) {
        String path = row.get("resPath").getAsString();
        byte[] bytes = Base64.getDecoder().decode(row.get("data").getAsString());
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg"
                : path.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        server.route(path, q -> new StubServer.Binary(bytes, type));
    }

    /** A stored upload as the app reads it (UploadResource): its address is lisitPath + resPath. */
    private JsonObject upload(String id) throws StubServer.ApiError {
        JsonObject row = store.find("uploads", "id", id);
        if (row == null) throw new StubServer.ApiError(404, "文件不存在: " + id);
        JsonObject answer = new JsonObject();
        for (String field : new String[]{"id", "resPath", "resName", "resSizeInByte"}) answer.add(field, row.get(field));
        answer.addProperty("lisitPath", store.self + "/");
        return answer;
    }

    private static boolean bool(JsonObject row, String field) {
        JsonElement v = row.get(field);
        return v != null && !v.isJsonNull() && v.getAsBoolean();
    }

    private static String string(JsonObject row, String field) {
        return MainRoutes.string(row, field);
    }
}
