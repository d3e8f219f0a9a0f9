// Part of the stand-in backend: the teacher's inspections ("查岗"). A new inspection goes to the
// students picked from one of the teacher's tasks (each gets a task message to open it); a
// student's check-in inside the period becomes that student's result, which the teacher reads and,
// for photo check-ins, approves or rejects.
package com.lantabex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class InspectionRoutes {
    /** Check ways: 1 location, 2 photo, 3 location and photo. */
    static final int LOCATION = 1;
    static final int PHOTO = 2;

    private final Store store;

    private InspectionRoutes(Store store) {
        this.store = store;
    }

    static void register(StubServer server) {
        InspectionRoutes i = new InspectionRoutes(server.store);
        server.route("listInspections", i::listInspections);
        server.route("newInspection", i::newInspection);
        server.route("inspectionDetail", i::inspectionDetail);
        server.route("listInspectionResult", i::listInspectionResult);
        server.route("approveResult", i::approveResult);
        server.route("listTaskStudent", i::listTaskStudent);
        server.route("findMyCheck", i::findMyCheck);
        server.route("checkSignIn", i::checkSignIn);
    }

    /** The teacher's inspections, newest first, each with its state (0 under way, 1 over). */
    private Object listInspections(StubServer.Request r) throws StubServer.ApiError {
        String teacherId = MainRoutes.string(store.userOf(r.token), "id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : store.rows("inspections")) {
            if (teacherId.equals(MainRoutes.string(row, "teacherId"))) list.add(view(row));
        }
        list.sort(Comparator.comparingLong((JsonObject row) -> row.get("createTime").getAsLong()).reversed());
        return MainRoutes.page(list, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    /** A new inspection of some of the students of one of the teacher's tasks. */
    private Object newInspection(StubServer.Request r) throws StubServer.ApiError {
        JsonObject teacher = store.userOf(r.token);
        JsonObject task = store.find("tasks", "id", r.required("taskId"));
        if (task == null || !has(task.getAsJsonArray("teacherIds"), MainRoutes.string(teacher, "id"))) {
            throw new StubServer.ApiError(400, "任务不存在");
        }
        int way = r.intParam("way", 0);
        if (way < LOCATION || way > 3) throw new StubServer.ApiError(400, "查岗方式不正确");
        if (r.intParam("timeout", 0) <= 0) throw new StubServer.ApiError(400, "请设置查岗有效期");
        JsonArray studentIds = new JsonArray();
        for (JsonElement s : JsonParser.parseString(r.required("students")).getAsJsonArray()) {
            String id = MainRoutes.string(s.getAsJsonObject(), "studentId");
            if (!has(task.getAsJsonArray("studentIds"), id)) throw new StubServer.ApiError(400, "学生不在该任务中");
            if (!has(studentIds, id)) studentIds.add(Long.parseLong(id));
        }
        if (studentIds.size() == 0) throw new StubServer.ApiError(400, "请选择要查岗的对象");
        JsonObject row = new JsonObject();
        row.add("teacherId", teacher.get("id"));
        row.add("taskId", task.get("id"));
        row.add("taskName", task.get("title"));
        row.addProperty("title", r.required("title"));
        row.addProperty("checkWay", way);
        row.addProperty("timeout", r.intParam("timeout", 0));
        row.addProperty("notifyWays", r.param("notifyWays"));
        row.addProperty("createTime", System.currentTimeMillis());
        row.add("studentIds", studentIds);
        store.insert("inspections", row);
        for (JsonElement id : studentIds) {
            JsonObject message = new JsonObject();
            JsonArray receiver = new JsonArray();
            receiver.add(id);
            message.add("receiverIds", receiver);
            message.add("readBy", new JsonArray());
            message.addProperty("type", 4);
            message.addProperty("title", "查岗: " + row.get("title").getAsString());
            message.addProperty("content", "请在" + row.get("timeout").getAsInt() + "分钟内完成查岗签到");
            message.addProperty("contentType", "check:" + row.get("id").getAsString());
            message.add("sender", teacher.get("id"));
            message.add("senderName", teacher.get("name"));
            message.add("createTime", row.get("createTime"));
            message.addProperty("status", 0);
            store.insert("messages", message);
        }
        return null;
    }

    /** One inspection with its students, for its teacher or one of its students. */
    private Object inspectionDetail(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject row = inspection(r.required("id"));
        String userId = MainRoutes.string(user, "id");
        if (!userId.equals(MainRoutes.string(row, "teacherId")) && !has(row.getAsJsonArray("studentIds"), userId)) {
            throw new StubServer.ApiError(400, "查岗不存在");
        }
        JsonObject answer = view(row);
        JsonArray students = new JsonArray();
        for (JsonElement id : row.getAsJsonArray("studentIds")) students.add(student(id.getAsString(), row.get("taskId")));
        answer.add("studentList", students);
        return answer;
    }

    /** Each student of the inspection with the check-in answered (no status while none came). */
    private Object listInspectionResult(StubServer.Request r) throws StubServer.ApiError {
        String teacherId = MainRoutes.string(store.userOf(r.token), "id");
        JsonObject row = inspection(r.required("inspectionId"));
        if (!teacherId.equals(MainRoutes.string(row, "teacherId"))) throw new StubServer.ApiError(400, "查岗不存在");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : row.getAsJsonArray("studentIds")) {
            JsonObject result = check(row, id.getAsString());
            if (result == null) {
                result = new JsonObject();
                result.addProperty("type", row.get("checkWay").getAsInt());
            } else {
                result = result.deepCopy();
            }
            JsonObject s = student(id.getAsString(), row.get("taskId"));
            for (String field : new String[]{"realName", "nodeTitle", "sid", "icon"}) result.add(field, s.get(field));
            list.add(result);
        }
        return MainRoutes.page(list, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    /** The teacher's decision on a photo check-in: 1 approved, -1 rejected. */
    private Object approveResult(StubServer.Request r) throws StubServer.ApiError {
        String teacherId = MainRoutes.string(store.userOf(r.token), "id");
        JsonObject result = store.find("inspectionResults", "id", r.required("resultId"));
        int audit = r.intParam("audit", 0);
        if (result == null || !teacherId.equals(MainRoutes.string(inspection(MainRoutes.string(result, "inspectionId")), "teacherId"))) {
            throw new StubServer.ApiError(400, "查岗结果不存在");
        }
        if (audit != 1 && audit != -1) throw new StubServer.ApiError(400, "参数 audit 不正确");
        if (result.get("type").getAsInt() == LOCATION) throw new StubServer.ApiError(400, "定位查岗无需审核");
        result.addProperty("auditStatus", audit);
        return null;
    }

    /** The students of one of the teacher's tasks, a page of them. */
    private Object listTaskStudent(StubServer.Request r) throws StubServer.ApiError {
        String teacherId = MainRoutes.string(store.userOf(r.token), "id");
        JsonObject task = store.find("tasks", "id", r.required("taskId"));
        if (task == null || !has(task.getAsJsonArray("teacherIds"), teacherId)) throw new StubServer.ApiError(400, "任务不存在");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : task.getAsJsonArray("studentIds")) list.add(student(id.getAsString(), task.get("id")));
        return MainRoutes.page(list, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    /** The signed-in student's own check-in of an inspection (empty while none). */
    private Object findMyCheck(StubServer.Request r) throws StubServer.ApiError {
        String userId = MainRoutes.string(store.userOf(r.token), "id");
        JsonObject row = inspection(r.required("inspectionId"));
        if (!has(row.getAsJsonArray("studentIds"), userId)) throw new StubServer.ApiError(400, "查岗不存在");
        JsonObject mine = check(row, userId);
        return mine == null ? new JsonObject() : mine;
    }

    /**
     * A student's check-in: once, within the period, with a location when the way asks for one
     * (status 0, or -1 when none came) and an uploaded photo when it asks for one (to be approved).
     */
    private Object checkSignIn(StubServer.Request r) throws StubServer.ApiError {
        String userId = MainRoutes.string(store.userOf(r.token), "id");
        JsonObject row = inspection(r.required("inspectionId"));
        if (!has(row.getAsJsonArray("studentIds"), userId)) throw new StubServer.ApiError(400, "查岗不存在");
        if (view(row).get("checkStatus").getAsInt() != 0) throw new StubServer.ApiError(400, "该查岗任务已结束");
        if (check(row, userId) != null) throw new StubServer.ApiError(400, "已经签到过了");
        int way = row.get("checkWay").getAsInt();
        JsonObject result = new JsonObject();
        result.add("inspectionId", row.get("id"));
        result.addProperty("studentId", Long.parseLong(userId));
        result.addProperty("type", way);
        result.addProperty("signTime", System.currentTimeMillis());
        result.addProperty("uuid", r.param("uuid"));
        if (way != PHOTO) {
            String lat = r.param("lat");
            String lng = r.param("lng");
            boolean located = lat != null && !lat.isEmpty() && lng != null && !lng.isEmpty();
            result.addProperty("status", located ? 0 : -1);
            if (located) {
                result.addProperty("lat", Double.parseDouble(lat));
                result.addProperty("lng", Double.parseDouble(lng));
            }
            for (String field : new String[]{"province", "city", "district", "street"}) result.addProperty(field, r.param(field));
        }
        if (way != LOCATION) {
            JsonObject photo = store.find("uploads", "id", r.param("photoId"));
            if (photo == null) throw new StubServer.ApiError(400, "请拍摄照片后再签到");
            result.add("photoUrl", photo.get("resPath"));
            result.addProperty("auditStatus", 0);
        }
        store.insert("inspectionResults", result);
        return null;
    }

    /** An inspection as the lists answer it, with its state from its period: 0 under way, 1 over. */
    private static JsonObject view(JsonObject row) {
        JsonObject answer = row.deepCopy();
        answer.remove("studentIds");
        answer.remove("teacherId");
        // An inspection without a period stays open.
        JsonElement timeout = row.get("timeout");
        long end = timeout == null || timeout.isJsonNull() ? Long.MAX_VALUE : row.get("createTime").getAsLong() + timeout.getAsLong() * 60_000L;
        answer.addProperty("checkStatus", System.currentTimeMillis() < end ? 0 : 1);
        return answer;
    }

    private JsonObject inspection(String id) throws StubServer.ApiError {
        JsonObject row = store.find("inspections", "id", id);
        if (row == null) throw new StubServer.ApiError(400, "查岗不存在");
        return row;
    }

    /** The student's check-in of the inspection, or null. */
    private JsonObject check(JsonObject inspection, String studentId) {
        for (JsonObject result : store.rows("inspectionResults")) {
            if (MainRoutes.string(inspection, "id").equals(MainRoutes.string(result, "inspectionId"))
                    && studentId.equals(MainRoutes.string(result, "studentId"))) return result;
        }
        return null;
    }

    /** A student as the teacher's lists show one. */
    private JsonObject student(String id, JsonElement taskId) {
        JsonObject user = store.find("users", "id", id);
        JsonObject s = new JsonObject();
        s.addProperty("studentId", id);
        s.addProperty("userId", id);
        s.add("studentName", user.get("name"));
        s.add("realName", user.get("name"));
        s.add("studentNum", user.get("studentNo"));
        s.add("sid", user.get("studentNo"));
        s.add("nodeTitle", user.get("nodeTitle"));
        s.add("icon", user.get("icon"));
        s.add("taskId", taskId);
        return s;
    }

    private static boolean has(JsonArray ids, String id) {
        for (JsonElement e : ids) {
            if (e.getAsString().equals(id)) return true;
        }
        return false;
    }
}
