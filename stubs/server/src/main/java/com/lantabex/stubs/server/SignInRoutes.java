// Part of the stand-in backend: a student's sign-ins (with the device binding of the first one and
// the check against the task's sign points), sign-in history, internship addresses, leave and
// internship change requests (waiting for a teacher's approval), inspection check-ins, uploads,
// and the task (studentTaskDetail) these screens load, each answered from the Store for the
// signed-in user.
package com.lantabex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

final class SignInRoutes {
    /** How far (metres) from a sign point a sign-in still counts as made there. */
    static final double NEAR = 500;
    /** Sign-in states: normal, waiting for the teacher (away from the sign points), rejected. */
    static final int SIGN_NORMAL = 1;
    static final int SIGN_WAITING = 0;
    static final int SIGN_REJECTED = -1;
    /** Sign ways (SignInWayType): location, photo, both. */
    static final int WAY_LOCATION = 1;
    static final int WAY_PHOTO = 2;
    static final int WAY_ALL = 3;
    /** Approval states of leaves and changes: waiting, passed, sent back, rejected. */
    static final int AUDIT_WAITING = 0;
    static final int AUDIT_BACK = 2;
    static final int APPLY_LEAVE = 1;
    static final int APPLY_CHANGE = 3;

    private final Store store;

    private SignInRoutes(Store store) {
        this.store = store;
    }

    static void register(StubServer server) {
        SignInRoutes s = new SignInRoutes(server.store);
        server.route("studentTaskDetail", s::studentTaskDetail);
        server.route("isSign", s::isSign);
        server.route("getSignWay", s::getSignWay);
        server.route("checkFirstSignBind", s::checkFirstSignBind);
        server.route("signIn", s::signIn);
        server.route("studentSignInfo", s::studentSignInfo);
        server.route("signInDetail", s::signInDetail);
        server.route("listAddress", s::listAddress);
        server.route("addAddress", s::addAddress);
        server.route("getLeaveType", s::leaveTypes);
        server.route("listLeaveTask", s::listLeaveTask);
        server.route("leave", r -> s.leave(r, null));
        server.route("editLeave", r -> s.leave(r, r.required("applyId")));
        server.route("taskChange", s::taskChange);
    }

    // ---- tasks ----

    /** The student's task: the task, its configuration entries and the student's attachments. */
    private Object studentTaskDetail(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject task = taskOf(user, r.required("id"));
        JsonObject answer = new JsonObject();
        JsonArray tasks = new JsonArray();
        tasks.add(MainRoutes.taskDetail(store, task));
        answer.add("taskVOS", tasks);
        answer.add("taskStudentConfigDetail", configs(task));
        answer.add("studentAttaches", new JsonArray());
        return answer;
    }

    /** The task's configuration entries: its own (taskStudentConfigDetail), else each key of configDetails. */
    private static JsonArray configs(JsonObject task) {
        if (task.has("taskStudentConfigDetail")) return task.getAsJsonArray("taskStudentConfigDetail").deepCopy();
        JsonArray configs = new JsonArray();
        String details = MainRoutes.string(task, "configDetails");
        if (details != null) for (String key : details.split(",")) {
            JsonObject entry = new JsonObject();
            entry.addProperty("key", key);
            entry.add("value", new JsonObject());
            configs.add(entry);
        }
        return configs;
    }

    /** The value of the task's configuration entry with the key, or null. */
    private static JsonObject config(JsonObject task, String key) {
        for (JsonElement c : configs(task)) {
            JsonObject entry = c.getAsJsonObject();
            if (key.equals(MainRoutes.string(entry, "key")) && entry.has("value") && entry.get("value").isJsonObject()) {
                return entry.getAsJsonObject("value");
            }
        }
        return null;
    }

    /** The task with the id, when the user is one of its students; an error otherwise. */
    private JsonObject taskOf(JsonObject user, String id) throws StubServer.ApiError {
        JsonObject task = store.find("tasks", "id", id);
        if (task != null && MainRoutes.string(task, "schoolId").equals(MainRoutes.string(user, "schoolId"))) {
            for (JsonElement s : task.getAsJsonArray("studentIds")) {
                if (s.getAsString().equals(MainRoutes.string(user, "id"))) return task;
            }
        }
        throw new StubServer.ApiError(404, "没有这个任务");
    }

    private static boolean underWay(JsonObject task, long time) {
        return task.get("status").getAsInt() == MainRoutes.TASK_ONGOING && task.get("taskStartTime").getAsLong() <= time
                && time <= task.get("taskFinishTime").getAsLong() + DAY;
    }

    // ---- sign-in ----

    static final long DAY = 24L * 3600 * 1000;

    /** 0: no sign-in today (task not under way); -1: signed in today; 1: still to sign in. */
    private Object isSign(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject task = taskOf(user, r.required("taskDetailId"));
        long now = System.currentTimeMillis();
        if (!underWay(task, now)) return 0;
        return signInOn(user, task, now) != null ? -1 : 1;
    }

    /** The task's sign way, with today's sign-in when there is one. */
    private Object getSignWay(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject task = taskOf(user, r.required("taskDetailId"));
        JsonObject answer = new JsonObject();
        answer.addProperty("type", signWay(task));
        JsonObject today = signInOn(user, task, System.currentTimeMillis());
        if (today != null) {
            answer.add("status", today.get("status"));
            answer.add("auditStatus", today.get("status"));
            answer.add("signTime", today.get("signTime"));
            for (String f : new String[]{"lat", "lng", "province", "city", "district", "street"}) answer.add(f, today.get(f));
            answer.add("picUrls", today.get("photoPath"));
        }
        return answer;
    }

    private int signWay(JsonObject task) {
        JsonObject sign = config(task, "SIGN");
        return sign != null && sign.has("signWay") ? sign.get("signWay").getAsInt() : WAY_LOCATION;
    }

    /**
     * Where the position lies: 1 at one of the student's sign points for the task, 0 when the
     * student has none yet (a new address is to be named), -1 away from them.
     */
    private Object checkFirstSignBind(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject task = taskOf(user, r.required("taskDetailId"));
        double lat = number(r, "lat");
        double lng = number(r, "lng");
        List<JsonObject> points = signPoints(user, task, true);
        if (points.isEmpty()) return 0;
        return near(points, lat, lng) ? 1 : -1;
    }

    /**
     * Stores a sign-in with its place, time and device. The first sign-in binds the device to the
     * student; later ones must come from it. Away from the sign points it waits for the teacher.
     */
    private Object signIn(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject task = taskOf(user, r.required("taskDetailId"));
        String uuid = r.required("uuid");
        long now = System.currentTimeMillis();
        if (!underWay(task, now)) throw new StubServer.ApiError(400, "任务不在进行中,无需签到");
        int way = signWay(task);
        synchronized (store) {
            bindDevice(user, uuid);
            if (signInOn(user, task, now) != null) throw new StubServer.ApiError(400, "今日已签到");
            boolean located = way == WAY_LOCATION || way == WAY_ALL;
            if ((way == WAY_PHOTO || way == WAY_ALL) && blank(r.param("photoId"))) {
                throw new StubServer.ApiError(400, "请拍摄照片后再签到");
            }
            int status = SIGN_NORMAL;
            if (located) {
                double lat = number(r, "lat");
                double lng = number(r, "lng");
                if (!near(signPoints(user, task, true), lat, lng)) status = SIGN_WAITING;
                if (!blank(r.param("signName"))) store.insert("addresses", address(user, task, r));
            }
            JsonObject row = new JsonObject();
            row.addProperty("studentId", MainRoutes.string(user, "id"));
            row.add("taskId", task.get("id"));
            row.addProperty("signTime", now);
            row.addProperty("type", way);
            row.addProperty("status", status);
            for (String f : new String[]{"province", "city", "district", "street", "uuid", "model", "os", "osVersion",
                    "photoId", "photoPath", "signName"}) {
                row.addProperty(f, r.param(f));
            }
            if (located) {
                row.addProperty("lat", number(r, "lat"));
                row.addProperty("lng", number(r, "lng"));
            }
            store.insert("signIns", row);
        }
        return null;
    }

    /** The first device a student signs in with stays theirs; a device serves one student. */
    private void bindDevice(JsonObject user, String uuid) throws StubServer.ApiError {
        String id = MainRoutes.string(user, "id");
        JsonObject mine = store.find("deviceBindings", "studentId", id);
        JsonObject device = store.find("deviceBindings", "uuid", uuid);
        if (mine != null && !uuid.equals(MainRoutes.string(mine, "uuid"))) {
            throw new StubServer.ApiError(400, "你的账号已绑定其他设备,请使用绑定的设备签到");
        }
        if (device != null && !id.equals(MainRoutes.string(device, "studentId"))) {
            throw new StubServer.ApiError(400, "该设备已绑定其他学生,不能签到");
        }
        if (mine == null) {
            JsonObject binding = new JsonObject();
            binding.addProperty("studentId", id);
            binding.addProperty("uuid", uuid);
            binding.addProperty("bindTime", System.currentTimeMillis());
            store.insert("deviceBindings", binding);
        }
    }

    /** The task's own sign points and the student's addresses for it (approved ones only, when asked). */
    private List<JsonObject> signPoints(JsonObject user, JsonObject task, boolean approvedOnly) {
        List<JsonObject> points = new ArrayList<>();
        for (JsonObject a : store.rows("addresses")) {
            String owner = MainRoutes.string(a, "studentId");
            if (!MainRoutes.string(task, "id").equals(MainRoutes.string(a, "taskId"))) continue;
            if (owner != null && !owner.equals(MainRoutes.string(user, "id"))) continue;
            if (approvedOnly && a.get("status").getAsInt() != 1) continue;
            points.add(a);
        }
        return points;
    }

    private static boolean near(List<JsonObject> points, double lat, double lng) {
        for (JsonObject p : points) {
            if (distance(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble()) <= NEAR) return true;
        }
        return false;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The student's sign-in for the task on the day of the time, or null. */
    private JsonObject signInOn(JsonObject user, JsonObject task, long time) {
        String day = day(time);
        for (JsonObject s : store.rows("signIns")) {
            if (MainRoutes.string(user, "id").equals(MainRoutes.string(s, "studentId"))
                    && MainRoutes.string(task, "id").equals(MainRoutes.string(s, "taskId"))
                    && day.equals(day(s.get("signTime").getAsLong()))) {
                return s;
            }
        }
        return null;
    }

    /**
     * The month's days (queryTime "dd") with their state: signed in (normal, waiting, rejected),
     * or not signed in for past days while the task was under way.
     */
    private Object studentSignInfo(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject task = taskOf(user, r.required("taskId"));
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).parse(r.required("month")));
        } catch (ParseException e) {
            throw new StubServer.ApiError(400, "参数 month 不正确");
        }
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        String today = day(System.currentTimeMillis());
        List<JsonObject> list = new ArrayList<>();
        for (int d = 1; d <= days; d++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            long time = c.getTimeInMillis();
            JsonObject sign = signInOn(user, task, time);
            JsonObject entry = new JsonObject();
            entry.addProperty("queryTime", String.format(Locale.ROOT, "%02d", d));
            if (sign != null) {
                int status = sign.get("status").getAsInt();
                entry.addProperty(status == SIGN_NORMAL ? "trueDate" : status == SIGN_WAITING ? "waitDate" : "falseDate", 1);
            } else if (day(time).compareTo(today) < 0 && underWay(task, time)) {
                entry.addProperty("noSignDate", 1);
            } else {
                continue;
            }
            list.add(entry);
        }
        return list;
    }

    /** The student's sign-in for the task on the day of the time (no signTime when there is none). */
    private Object signInDetail(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject task = taskOf(user, r.required("taskId"));
        JsonObject sign = signInOn(user, task, Long.parseLong(r.required("time")));
        JsonObject answer = new JsonObject();
        answer.add("taskId", task.get("id"));
        answer.add("taskName", task.get("title"));
        if (sign == null) return answer;
        int status = sign.get("status").getAsInt();
        answer.addProperty(status == SIGN_NORMAL ? "trueDate" : status == SIGN_WAITING ? "waitDate" : "falseDate", 1);
        for (String f : new String[]{"signTime", "type", "lat", "lng", "province", "city", "district", "street"}) {
            answer.add(f, sign.get(f));
        }
        answer.add("picUrls", sign.get("photoPath"));
        return answer;
    }

    // ---- addresses ----

    /** The student's addresses (and the task's sign points, when taskDetailId is sent), a page of them. */
    private Object listAddress(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String taskId = r.param("taskDetailId");
        List<JsonObject> rows = new ArrayList<>();
        if (taskId != null && !taskId.isEmpty()) {
            for (JsonObject a : signPoints(user, taskOf(user, taskId), false)) rows.add(addressView(a));
        } else {
            for (JsonObject a : store.rows("addresses")) {
                if (MainRoutes.string(user, "id").equals(MainRoutes.string(a, "studentId"))) rows.add(addressView(a));
            }
        }
        rows.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        return MainRoutes.page(rows, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    private JsonObject addressView(JsonObject a) {
        JsonObject copy = a.deepCopy();
        JsonObject task = store.find("tasks", "id", MainRoutes.string(a, "taskId"));
        if (task != null) copy.add("taskName", task.get("title"));
        return copy;
    }

    /** A named place on the map for one of the student's tasks; it waits for the teacher's approval. */
    private Object addAddress(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject task = taskOf(user, r.required("taskId"));
        r.required("signName");
        number(r, "lat");
        number(r, "lng");
        return store.insert("addresses", address(user, task, r));
    }

    private static JsonObject address(JsonObject user, JsonObject task, StubServer.Request r) throws StubServer.ApiError {
        JsonObject row = new JsonObject();
        row.addProperty("studentId", MainRoutes.string(user, "id"));
        row.add("taskId", task.get("id"));
        row.addProperty("signName", r.param("signName"));
        row.addProperty("lat", number(r, "lat"));
        row.addProperty("lng", number(r, "lng"));
        for (String f : new String[]{"province", "city", "district", "street"}) row.addProperty(f, r.param(f));
        row.addProperty("status", 0);
        row.addProperty("createTime", System.currentTimeMillis());
        return row;
    }

    // ---- uploads ----

    // ---- leaves and changes ----

    private Object leaveTypes(StubServer.Request r) throws StubServer.ApiError {
        store.userOf(r.token);
        List<String> names = new ArrayList<>();
        for (JsonObject t : store.rows("leaveTypes")) names.add(MainRoutes.string(t, "name"));
        return String.join(",", names);
    }

    /** The student's tasks under way at some time between start and finish ("yyyy-MM-dd HH:mm"). */
    private Object listLeaveTask(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        long start = time(r, "start");
        long finish = time(r, "finish");
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonObject t : store.rows("tasks")) {
            try {
                taskOf(user, MainRoutes.string(t, "id"));
            } catch (StubServer.ApiError notMine) {
                continue;
            }
            int status = t.get("status").getAsInt();
            if ((status == 0 || status == MainRoutes.TASK_ONGOING) && t.get("taskStartTime").getAsLong() <= finish
                    && start <= t.get("taskFinishTime").getAsLong() + DAY) {
                tasks.add(MainRoutes.taskDetail(store, t));
            }
        }
        return tasks;
    }

    /** A new leave request, or (applyId) the student's leave sent back, sent again; it waits for approval. */
    private Object leave(StubServer.Request r, String applyId) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        long start = time(r, "start");
        long finish = time(r, "finish");
        if (finish <= start) throw new StubServer.ApiError(400, "结束时间不能早于或等于起始时间");
        String reason = r.required("reason");
        List<String> names = new ArrayList<>();
        String[] taskIds = r.required("taskIds").split(",");
        for (String id : taskIds) names.add(MainRoutes.string(taskOf(user, id.trim()), "title"));
        synchronized (store) {
            JsonObject leave;
            if (applyId == null) {
                leave = store.insert("leaves", new JsonObject());
                leave.add("applyId", leave.get("id"));
                leave.add("applyUserId", user.get("id"));
                leave.add("username", user.get("name"));
                leave.addProperty("applyType", APPLY_LEAVE);
            } else {
                leave = store.find("leaves", "applyId", applyId);
                if (leave == null || !MainRoutes.string(user, "id").equals(MainRoutes.string(leave, "applyUserId"))) {
                    throw new StubServer.ApiError(404, "没有这个请假");
                }
                if (leave.get("auditStatus").getAsInt() != AUDIT_BACK) throw new StubServer.ApiError(400, "只有被驳回的请假可以修改");
            }
            leave.addProperty("taskId", Long.parseLong(taskIds[0].trim()));
            leave.addProperty("taskIds", r.param("taskIds"));
            leave.addProperty("taskname", String.join("/", names));
            leave.addProperty("type", r.param("type"));
            leave.addProperty("applyReason", reason);
            leave.addProperty("applyTime", System.currentTimeMillis());
            leave.addProperty("leaveStart", start);
            leave.addProperty("leaveOver", finish);
            leave.addProperty("auditStatus", AUDIT_WAITING);
            leave.addProperty("attachesId", r.param("attachIds"));
            List<String> urls = new ArrayList<>();
            String attaches = r.param("attachIds");
            if (attaches != null) for (String id : attaches.split(",")) {
                JsonObject upload = store.find("uploads", "id", id.trim());
                if (upload != null) urls.add("/" + MainRoutes.string(upload, "resPath"));
            }
            leave.addProperty("url", String.join(",", urls));
        }
        return null;
    }

    /** A leave or change request of the student, with its approval trail and the teacher it waits for. */
    /** A student's own leave or change with its next approver (ApprovalRoutes' approveDetail hands a student's call here). */
    static Object approveDetail(Store store, StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String id = r.required("applyId");
        JsonObject apply = store.find("leaves", "applyId", id);
        if (apply == null) apply = store.find("changeApplies", "applyId", id);
        if (apply == null || !MainRoutes.string(user, "id").equals(MainRoutes.string(apply, "applyUserId"))) {
            throw new StubServer.ApiError(404, "没有这个申请");
        }
        JsonObject answer = apply.deepCopy();
        if (!answer.has("approvalLogs")) answer.add("approvalLogs", new JsonArray());
        if (apply.get("auditStatus").getAsInt() == AUDIT_WAITING) {
            JsonObject task = store.find("tasks", "id", MainRoutes.string(apply, "taskId"));
            JsonArray teachers = task == null ? new JsonArray() : task.getAsJsonArray("teacherIds");
            JsonObject teacher = teachers.size() == 0 ? null : store.find("users", "id", teachers.get(0).getAsString());
            if (teacher != null) answer.add("nextAuditUserName", teacher.get("name"));
        }
        return answer;
    }

    /** A change of the student's internship (time, place, contact, way); it waits for the teacher's approval. */
    private Object taskChange(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject task = taskOf(user, r.required("taskDetailId"));
        JsonObject allow = config(task, "ALLOW_CHANGE");
        if (allow == null || !allow.has("isAllowChange") || allow.get("isAllowChange").getAsInt() != 1) {
            throw new StubServer.ApiError(400, "该任务不允许变更");
        }
        String range = r.param("taskTimeRange");
        if (range != null) {
            try {
                JsonParser.parseString(range).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new StubServer.ApiError(400, "参数 taskTimeRange 不正确");
            }
        }
        JsonObject group = task.getAsJsonArray("taskGroupVOList").get(0).getAsJsonObject();
        synchronized (store) {
            for (JsonObject c : store.rows("changeApplies")) {
                if (MainRoutes.string(user, "id").equals(MainRoutes.string(c, "applyUserId"))
                        && MainRoutes.string(task, "id").equals(MainRoutes.string(c, "taskId"))
                        && c.get("auditStatus").getAsInt() == AUDIT_WAITING) {
                    throw new StubServer.ApiError(400, "已有待审批的变更申请");
                }
            }
            // The table the teacher's approvals read.
            JsonObject change = store.insert("changeApplies", new JsonObject());
            change.add("applyId", change.get("id"));
            change.add("applyUserId", user.get("id"));
            change.add("username", user.get("name"));
            change.addProperty("applyType", APPLY_CHANGE);
            change.add("taskId", task.get("id"));
            change.add("taskname", task.get("title"));
            change.addProperty("applyTime", System.currentTimeMillis());
            change.addProperty("auditStatus", AUDIT_WAITING);
            change.addProperty("changedDate", rangesText(range));
            change.addProperty("formerTaskTimeRange", rangesText(MainRoutes.string(group, "taskTimeRange")));
            change.addProperty("contactName", r.param("contactName"));
            change.add("formerContactName", group.get("contactName"));
            change.addProperty("contactTel", r.param("contactTel"));
            change.add("formerContactTel", group.get("contactTel"));
            change.addProperty("baseName", r.param("baseName"));
            change.add("formerBaseName", group.get("baseName"));
            change.addProperty("addr", r.param("address"));
            change.add("formerAddr", group.get("address"));
            JsonObject way = store.find("practiceWays", "id", r.param("modeId"));
            change.addProperty("modeName", way == null ? null : MainRoutes.string(way, "name"));
            change.add("formerModeName", group.get("modeName"));
        }
        return null;
    }

    // ---- values ----

    /** Time ranges ([[start, end], ...]) as the approval screen shows them: "start ~ end", one a line. */
    private static String rangesText(String json) {
        if (json == null) return null;
        List<String> lines = new ArrayList<>();
        for (JsonElement range : JsonParser.parseString(json).getAsJsonArray()) {
            lines.add(range.getAsJsonArray().get(0).getAsString() + " ~ " + range.getAsJsonArray().get(1).getAsString());
        }
        return String.join("\n", lines);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static double number(StubServer.Request r, String name) throws StubServer.ApiError {
        try {
            return Double.parseDouble(r.required(name));
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError(400, "参数 " + name + " 不是数字");
        }
    }

    /** A time sent as "yyyy-MM-dd HH:mm" (seconds optional). */
    private static long time(StubServer.Request r, String name) throws StubServer.ApiError {
        String value = r.required(name).trim();
        try {
            return new SimpleDateFormat(value.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm", Locale.getDefault())
                    .parse(value).getTime();
        } catch (ParseException e) {
            throw new StubServer.ApiError(400, "参数 " + name + " 不是时间: " + value);
        }
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time);
    }
}
