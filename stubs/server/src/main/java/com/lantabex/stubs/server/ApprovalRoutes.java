// Part of the stand-in backend: the teacher's sign-in monitor (a task's figures per day counted from
// the stored sign-ins, the students of each state, reminders, handling abnormal and photo
// sign-ins) and approvals (leave, company score, internship change, sign-in location exception:
// lists, detail, decisions, passing on to a next approver found in the organisation tree; a
// decided internship change is told to its student as an approval notice).
package com.lantabex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

final class ApprovalRoutes {
    /** Request tables by applyType: 1 leave, 2 company score, 3 internship change. */
    private static final String[] TABLES = {null, "leaves", "scoreApplies", "changeApplies"};

    private final Store store;

    private ApprovalRoutes(Store store) {
        this.store = store;
    }

    static void register(StubServer server) {
        ApprovalRoutes a = new ApprovalRoutes(server.store);
        // Seed sign-ins are dated in days before today and an hour of the day.
        for (JsonObject s : a.store.rows("signIns")) {
            if (s.has("daysAgo") && !s.has("signTime")) {
                s.addProperty("signTime", dayStart(LocalDate.now().minusDays(s.get("daysAgo").getAsInt()))
                        + s.get("hour").getAsLong() * 3600_000L);
            }
        }
        server.route("selectSignTasks", a::selectTasks);
        server.route("selectApproveTasks", a::selectTasks);
        server.route("signInfo", a::signInfo);
        server.route("listSignInStudent", a::listSignInStudent);
        server.route("remindSign", a::remindSign);
        server.route("remindAllSign", a::remindAllSign);
        server.route("handleError", a::handleError);
        server.route("handlePhoto", a::handlePhoto);
        server.route("listApprove", a::listApprove);
        server.route("approveDetail", a::approveDetail);
        server.route("approval", a::approval);
        server.route("listSignInApproval", a::listSignInApproval);
        server.route("approvalSignIn", a::approvalSignIn);
        server.route("sessionUserNodeTreeList", a::nodeTree);
        server.route("sessionNodeUserList", a::nodeUsers);
        server.route("searchTeacher", a::searchTeacher);
    }

    // ---- tasks of a filter ----

    /** The teacher's tasks of one filter: 3 guided by me, 1 created by me, 2 in my school; null all of them. */
    private List<JsonObject> tasksFor(JsonObject user, String owner) {
        List<JsonObject> tasks = new ArrayList<>();
        String me = string(user, "id");
        for (JsonObject t : store.rows("tasks")) {
            if (!string(t, "schoolId").equals(string(user, "schoolId"))) continue;
            boolean guided = contains(t.getAsJsonArray("teacherIds"), me);
            if ("3".equals(owner) && !guided) continue;
            if ("1".equals(owner) && !me.equals(string(t, "creatorId"))) continue;
            tasks.add(t);
        }
        // Tasks under way first.
        tasks.sort((x, y) -> Boolean.compare(y.get("status").getAsInt() == 1, x.get("status").getAsInt() == 1));
        return tasks;
    }

    private Object selectTasks(StubServer.Request r) throws StubServer.ApiError {
        List<JsonObject> answer = new ArrayList<>();
        for (JsonObject t : tasksFor(store.userOf(r.token), r.param("type"))) {
            JsonObject task = new JsonObject();
            for (String f : new String[]{"id", "title", "status", "typeId", "typeName", "arrangeType", "taskStartTime", "taskFinishTime"}) {
                task.add(f, t.get(f));
            }
            answer.add(task);
        }
        return answer;
    }

    private JsonObject taskOf(JsonObject user, String taskId) throws StubServer.ApiError {
        for (JsonObject t : tasksFor(user, null)) {
            if (string(t, "id").equals(taskId)) return t;
        }
        throw new StubServer.ApiError(404, "任务不存在");
    }

    // ---- sign-in monitor ----

    /** The sign-in of a student for a task on a day, or null. */
    private JsonObject signInOn(String studentId, String taskId, LocalDate day) {
        for (JsonObject s : store.rows("signIns")) {
            if (studentId.equals(string(s, "studentId")) && taskId.equals(string(s, "taskId"))
                    && day.equals(Instant.ofEpochMilli(s.get("signTime").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate())) {
                return s;
            }
        }
        return null;
    }

    /** The state a sign-in counts under: -2 none, 1 normal, -1 abnormal, 4 awaiting approval, 2 processed. */
    private static int state(JsonObject s) {
        if (s == null) return -2;
        int status = s.get("status").getAsInt();
        if (status >= 1) return 2;
        if (status == -1) return -1;
        int type = s.get("type").getAsInt();
        if (type == 1) return 1;
        int audit = s.has("auditStatus") ? s.get("auditStatus").getAsInt() : 0;
        return audit == 1 ? 1 : audit == 0 ? 4 : -1;
    }

    /** Each day of the month the task ran, up to today, with its students counted by state. */
    private Object signInfo(StubServer.Request r) throws StubServer.ApiError {
        JsonObject task = taskOf(store.userOf(r.token), r.required("taskId"));
        YearMonth month;
        try {
            month = YearMonth.parse(r.required("month"));
        } catch (java.time.format.DateTimeParseException e) {
            throw new StubServer.ApiError(400, "参数 month 格式应为 yyyy-MM");
        }
        LocalDate first = day(task.get("taskStartTime").getAsLong());
        LocalDate last = day(task.get("taskFinishTime").getAsLong());
        JsonArray details = new JsonArray();
        for (LocalDate d = month.atDay(1); !d.isAfter(month.atEndOfMonth()) && !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
            if (d.isBefore(first) || d.isAfter(last)) continue;
            JsonObject detail = new JsonObject();
            detail.addProperty("queryTime", d.toString());
            int normal = 0, error = 0, none = 0, wait = 0, accept = 0, noAccept = 0;
            for (JsonElement id : task.getAsJsonArray("studentIds")) {
                JsonObject s = signInOn(id.getAsString(), string(task, "id"), d);
                switch (state(s)) {
                    case -2: none++; break;
                    case 1: normal++; break;
                    case -1: error++; break;
                    case 4: wait++; break;
                    default:
                        int status = s.get("status").getAsInt();
                        if (status == 2 || status == 3) accept++; else noAccept++;
                }
            }
            detail.addProperty("trueDate", normal);
            detail.addProperty("falseDate", error);
            detail.addProperty("noSignDate", none);
            detail.addProperty("waitDate", wait);
            detail.addProperty("acceptDate", accept);
            detail.addProperty("noacceptDate", noAccept);
            details.add(detail);
        }
        JsonObject info = new JsonObject();
        info.add("dataList", details);
        return info;
    }

    /** The task's students in one state on the query day, each with their sign-in. */
    private Object listSignInStudent(StubServer.Request r) throws StubServer.ApiError {
        JsonObject task = taskOf(store.userOf(r.token), r.required("taskId"));
        LocalDate day = LocalDate.parse(r.required("queryTime"));
        int wanted = r.intParam("state", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement id : task.getAsJsonArray("studentIds")) {
            JsonObject s = signInOn(id.getAsString(), string(task, "id"), day);
            if (wanted != 0 && state(s) != wanted) continue;
            JsonObject student = store.find("users", "id", id.getAsString());
            JsonObject row = s == null ? new JsonObject() : s.deepCopy();
            if (s == null) row.addProperty("status", -2);
            row.addProperty("studentId", id.getAsString());
            row.add("taskId", task.get("id"));
            row.add("username", student.get("name"));
            row.add("sid", student.get("studentNo"));
            row.add("className", student.get("className"));
            row.add("icon", student.get("icon"));
            rows.add(row);
        }
        return MainRoutes.page(rows, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    private void remind(JsonObject teacher, JsonObject task, String studentId, String day, String ways) {
        JsonObject row = new JsonObject();
        row.addProperty("studentId", studentId);
        row.add("taskId", task.get("id"));
        row.addProperty("day", day);
        row.addProperty("ways", ways);
        row.add("teacherId", teacher.get("id"));
        row.addProperty("time", System.currentTimeMillis());
        store.insert("signReminders", row);
    }

    /** Reminds one student of the task to sign in today. */
    private Object remindSign(StubServer.Request r) throws StubServer.ApiError {
        JsonObject teacher = store.userOf(r.token);
        JsonObject task = taskOf(teacher, r.required("taskId"));
        String studentId = r.required("studentId");
        if (!contains(task.getAsJsonArray("studentIds"), studentId)) throw new StubServer.ApiError(400, "该学生不在此任务中");
        remind(teacher, task, studentId, LocalDate.now().toString(), "MAIL_");
        return null;
    }

    /** Reminds every student of the task who has not signed in on the day, by the given ways. */
    private Object remindAllSign(StubServer.Request r) throws StubServer.ApiError {
        JsonObject teacher = store.userOf(r.token);
        JsonObject task = taskOf(teacher, r.required("taskId"));
        LocalDate day = LocalDate.parse(r.required("queryTime"));
        for (JsonElement id : task.getAsJsonArray("studentIds")) {
            if (signInOn(id.getAsString(), string(task, "id"), day) == null) {
                remind(teacher, task, id.getAsString(), day.toString(), r.required("ways"));
            }
        }
        return null;
    }

    private JsonObject signInOfTeacher(JsonObject teacher, String signId) throws StubServer.ApiError {
        JsonObject s = store.find("signIns", "id", signId);
        if (s == null) throw new StubServer.ApiError(404, "签到记录不存在");
        taskOf(teacher, string(s, "taskId"));
        return s;
    }

    /** Handles an abnormal sign-in: 2 or 3 accepted, 1 or 4 not accepted. */
    private Object handleError(StubServer.Request r) throws StubServer.ApiError {
        JsonObject s = signInOfTeacher(store.userOf(r.token), r.required("signId"));
        int status = r.intParam("status", 0);
        if (status < 1 || status > 4) throw new StubServer.ApiError(400, "处理结果不正确");
        if (s.get("status").getAsInt() >= 1) throw new StubServer.ApiError(400, "该签到已处理");
        s.addProperty("status", status);
        return null;
    }

    /** Approves (1) or refuses (-1, with a reason) a photo sign-in. */
    private Object handlePhoto(StubServer.Request r) throws StubServer.ApiError {
        JsonObject s = signInOfTeacher(store.userOf(r.token), r.required("signId"));
        int status = r.intParam("status", 0);
        if (status != 1 && status != -1) throw new StubServer.ApiError(400, "审核结果不正确");
        if (status == -1) r.required("reason");
        s.addProperty("auditStatus", status);
        s.addProperty("auditReason", r.param("reason"));
        return null;
    }

    // ---- approvals ----

    /** Whether the request waits for this teacher: the named next approver, or else a teacher of its task in the filter. */
    private boolean waitsFor(JsonObject row, JsonObject teacher, String owner) {
        if (row.get("auditStatus").getAsInt() != 0) return false;
        String next = string(row, "nextAuditUserId");
        if (next != null) return next.equals(string(teacher, "id"));
        for (JsonObject t : tasksFor(teacher, owner)) {
            if (string(t, "id").equals(string(row, "taskId"))) return true;
        }
        return false;
    }

    /** The request with its student's number, class and picture, its type and its trail. */
    private JsonObject withStudent(JsonObject row, int type) {
        JsonObject copy = row.deepCopy();
        JsonObject student = store.find("users", "id", string(row, "applyUserId"));
        if (student != null) {
            copy.add("username", student.get("name"));
            copy.add("sid", student.get("studentNo"));
            copy.add("className", student.get("className"));
            copy.add("nodeTitle", student.get("nodeTitle"));
            copy.add("icon", student.get("icon"));
        }
        copy.addProperty("applyType", type);
        if (!copy.has("approvalLogs")) copy.add("approvalLogs", new JsonArray());
        return copy;
    }

    private Object listApprove(StubServer.Request r) throws StubServer.ApiError {
        JsonObject teacher = store.userOf(r.token);
        int type = r.intParam("applyType", 0);
        if (type < 1 || type > 3) throw new StubServer.ApiError(400, "审批类型不正确");
        String taskId = r.param("taskId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.rows(TABLES[type])) {
            if (taskId != null && !taskId.equals(string(row, "taskId"))) continue;
            if (waitsFor(row, teacher, r.param("index"))) rows.add(withStudent(row, type));
        }
        rows.sort((a, b) -> Long.compare(b.get("applyTime").getAsLong(), a.get("applyTime").getAsLong()));
        return MainRoutes.page(rows, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    /** The request of any type with this id, and its type. */
    private Object[] request(String applyId) throws StubServer.ApiError {
        for (int type = 1; type < TABLES.length; type++) {
            JsonObject row = store.find(TABLES[type], "applyId", applyId);
            if (row != null) return new Object[]{row, type};
        }
        throw new StubServer.ApiError(404, "申请不存在");
    }

    /** A request's detail, for its student or a teacher of its task. */
    private Object approveDetail(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        if (user.get("userType").getAsInt() == MainRoutes.STUDENT) return SignInRoutes.approveDetail(store, r);
        Object[] found = request(r.required("applyId"));
        JsonObject row = (JsonObject) found[0];
        if (!string(user, "id").equals(string(row, "applyUserId")) && !string(user, "id").equals(string(row, "nextAuditUserId"))) {
            taskOf(user, string(row, "taskId"));
        }
        return withStudent(row, (Integer) found[1]);
    }

    /** A decision on a waiting request: 1 pass (to a next approver when one is named), 2 send back, 3 refuse. */
    private Object approval(StubServer.Request r) throws StubServer.ApiError {
        JsonObject teacher = store.userOf(r.token);
        Object[] found = request(r.required("applyId"));
        JsonObject row = (JsonObject) found[0];
        synchronized (store) {
            if (row.get("auditStatus").getAsInt() != 0) throw new StubServer.ApiError(400, "该申请已审批");
            if (!waitsFor(row, teacher, null)) throw new StubServer.ApiError(403, "您不是该申请的审批人");
            int state = r.intParam("state", 0);
            if (state < 1 || state > 3) throw new StubServer.ApiError(400, "审批结果不正确");
            if (state != 1) r.required("remark");
            String next = r.param("nextAuditUserId");
            if (state == 1 && next != null && !next.isEmpty()) {
                JsonObject nextUser = store.find("users", "id", next);
                if (nextUser == null || nextUser.get("userType").getAsInt() != MainRoutes.TEACHER) {
                    throw new StubServer.ApiError(400, "下一级审批人不存在");
                }
                row.addProperty("nextAuditUserId", next);
                row.add("nextAuditUserName", nextUser.get("name"));
            } else {
                row.addProperty("auditStatus", state);
                row.remove("nextAuditUserId");
                row.remove("nextAuditUserName");
                if ((Integer) found[1] == 3) notifyChange(row, teacher, state);
            }
            row.addProperty("auditReason", r.param("remark"));
            if (r.param("score") != null && !r.param("score").isEmpty()) row.addProperty("score", r.intParam("score", 0));
            if (!row.has("approvalLogs")) row.add("approvalLogs", new JsonArray());
            JsonObject log = new JsonObject();
            log.add("name", teacher.get("name"));
            log.addProperty("status", state);
            log.addProperty("time", System.currentTimeMillis());
            row.getAsJsonArray("approvalLogs").add(log);
        }
        return null;
    }

    /** Tells the student the decision on their internship change (the Message tab's 审批通知). */
    private void notifyChange(JsonObject row, JsonObject teacher, int state) {
        JsonObject message = new JsonObject();
        JsonArray receiver = new JsonArray();
        receiver.add(row.get("applyUserId"));
        message.add("receiverIds", receiver);
        message.add("readBy", new JsonArray());
        message.addProperty("type", 3);
        message.addProperty("title", "实习变更" + (state == 1 ? "已通过" : state == 2 ? "已驳回" : "未通过"));
        message.addProperty("content", "你的实习变更申请，点击查看详情");
        message.addProperty("contentType", "change:" + string(row, "applyId"));
        message.add("sender", teacher.get("id"));
        message.add("senderName", teacher.get("name"));
        message.addProperty("createTime", System.currentTimeMillis());
        message.addProperty("status", 0);
        store.insert("messages", message);
    }

    /** Sign-ins away from the internship place waiting for the teacher's approval. */
    private Object listSignInApproval(StubServer.Request r) throws StubServer.ApiError {
        JsonObject teacher = store.userOf(r.token);
        String taskId = r.param("taskId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.rows("signInApprovals")) {
            if (taskId != null && !taskId.equals(string(row, "taskId"))) continue;
            if (row.get("auditStatus").getAsInt() == r.intParam("status", 0) && waitsFor(row, teacher, r.param("index"))) {
                rows.add(withStudent(row, 4));
            }
        }
        StubServer.Reply page = MainRoutes.page(rows, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
        JsonObject list = new JsonObject();
        list.add("dataList", new com.google.gson.Gson().toJsonTree(page.data));
        StubServer.Reply reply = new StubServer.Reply(list);
        reply.extra.putAll(page.extra);
        return reply;
    }

    /** Approves (1) or refuses (-1, with a reason) a sign-in location exception. */
    private Object approvalSignIn(StubServer.Request r) throws StubServer.ApiError {
        JsonObject teacher = store.userOf(r.token);
        JsonObject row = store.find("signInApprovals", "applyId", r.required("approveId"));
        if (row == null) throw new StubServer.ApiError(404, "申请不存在");
        int result = r.intParam("result", 0);
        if (result != 1 && result != -1) throw new StubServer.ApiError(400, "审核结果不正确");
        if (result == -1) r.required("reason");
        synchronized (store) {
            if (!waitsFor(row, teacher, null)) throw new StubServer.ApiError(400, "该申请已审核");
            row.addProperty("auditStatus", result);
            row.addProperty("auditReason", r.param("reason"));
        }
        return null;
    }

    // ---- organisation ----

    private JsonObject node(JsonObject n, List<JsonObject> all) {
        JsonObject out = new JsonObject();
        out.add("id", n.get("id"));
        out.add("label", n.get("label"));
        JsonArray children = new JsonArray();
        for (JsonObject c : all) {
            if (string(n, "id").equals(string(c, "parentId"))) children.add(node(c, all));
        }
        out.add("children", children);
        return out;
    }

    /** The organisation tree of the teacher's school. */
    private Object nodeTree(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject n : store.rows("orgNodes")) {
            if (string(n, "schoolId").equals(string(user, "schoolId"))) all.add(n);
        }
        List<JsonObject> roots = new ArrayList<>();
        for (JsonObject n : all) {
            if (string(n, "parentId") == null) roots.add(node(n, all));
        }
        return roots;
    }

    private static JsonObject schoolUser(JsonObject u) {
        JsonObject out = new JsonObject();
        out.addProperty("realName", string(u, "realName") != null ? string(u, "realName") : string(u, "name"));
        out.addProperty("employeeId", string(u, "jobNumber") != null ? string(u, "jobNumber") : "");
        out.addProperty("userId", string(u, "id"));
        return out;
    }

    /** The people of one organisation node. */
    private Object nodeUsers(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject n = store.find("orgNodes", "id", r.required("nodeId"));
        if (n == null || !string(n, "schoolId").equals(string(user, "schoolId"))) throw new StubServer.ApiError(404, "部门不存在");
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement id : n.getAsJsonArray("userIds")) {
            JsonObject u = store.find("users", "id", id.getAsString());
            if (u != null) users.add(schoolUser(u));
        }
        return users;
    }

    /** The other teachers of the school whose name or job number holds the keyword. */
    private Object searchTeacher(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String keyword = r.required("keyword");
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject u : store.rows("users")) {
            if (u.get("userType").getAsInt() != MainRoutes.TEACHER || string(u, "id").equals(string(user, "id"))
                    || !string(u, "schoolId").equals(string(user, "schoolId"))) continue;
            String name = String.valueOf(string(u, "name")), no = String.valueOf(string(u, "jobNumber"));
            if (name.contains(keyword) || no.contains(keyword)) users.add(schoolUser(u));
        }
        return users;
    }

    // ---- helpers ----

    private static boolean contains(JsonArray ids, String id) {
        for (JsonElement e : ids) {
            if (e.getAsString().equals(id)) return true;
        }
        return false;
    }

    private static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static long dayStart(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String string(JsonObject row, String field) {
        return MainRoutes.string(row, field);
    }
}
