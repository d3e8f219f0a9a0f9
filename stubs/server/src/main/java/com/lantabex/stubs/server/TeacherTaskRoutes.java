// Part of the stand-in backend: the teacher's tasks. A task's detail with its groups and students;
// the pickers a new task draws on (practice types and their ways, the school's teachers, the
// attachments a group may ask for, the organisation tree and a class's students); and the new
// task itself, stored with its groups and students, so that it shows in their Task tab.
package com.lantabex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

final class TeacherTaskRoutes {
    private final Store store;

    private TeacherTaskRoutes(Store store) {
        this.store = store;
    }

    static void register(StubServer server) {
        TeacherTaskRoutes t = new TeacherTaskRoutes(server.store);
        server.route("taskDetail", t::taskDetail);
        server.route("listPracticeWay", t::listPracticeWay);
        server.route("listTeacher", t::listTeacher);
        server.route("listAttach", r -> {
            server.store.userOf(r.token);
            return server.store.rows("attaches");
        });
        server.route("listNodeTree", t::listNodeTree);
        server.route("listStudent", t::listStudent);
        server.route("editTask", t::editTask);
    }

    /** One of the teacher's tasks (a list of one), its groups each with their students. */
    private Object taskDetail(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject t = store.find("tasks", "id", r.required("taskId"));
        if (t == null || !ids(t.getAsJsonArray("teacherIds")).contains(MainRoutes.string(user, "id"))) {
            throw new StubServer.ApiError(400, "任务不存在");
        }
        JsonObject task = t.deepCopy();
        task.remove("teacherIds");
        task.remove("studentIds");
        task.add("taskStudentList", students(t.getAsJsonArray("studentIds")));
        for (JsonElement g : task.getAsJsonArray("taskGroupVOList")) {
            JsonObject group = g.getAsJsonObject();
            // A group without its own students has all of the task's.
            JsonElement ids = group.has("studentIds") ? group.remove("studentIds") : t.getAsJsonArray("studentIds");
            group.add("taskStudentList", students(ids.getAsJsonArray()));
        }
        List<JsonObject> list = new ArrayList<>();
        list.add(task);
        return list;
    }

    /** The school's practice types, or with typeId the practice ways of that type. */
    private Object listPracticeWay(StubServer.Request r) throws StubServer.ApiError {
        store.userOf(r.token);
        String typeId = r.param("typeId");
        if (typeId == null || typeId.isEmpty()) return store.rows("practiceTypes");
        List<JsonObject> ways = new ArrayList<>();
        for (JsonObject w : store.rows("practiceWays")) {
            if (typeId.equals(MainRoutes.string(w, "typeId"))) ways.add(w);
        }
        return ways;
    }

    /** The teachers of the user's school, in the envelope's userEntities. */
    private Object listTeacher(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonArray teachers = new JsonArray();
        for (JsonObject u : store.rows("users")) {
            if (u.get("userType").getAsInt() != MainRoutes.TEACHER || !MainRoutes.string(user, "schoolId").equals(MainRoutes.string(u, "schoolId"))) continue;
            JsonObject teacher = new JsonObject();
            teacher.addProperty("id", MainRoutes.string(u, "id"));
            teacher.add("realName", u.get("name"));
            teacher.add("userName", u.has("account") ? u.get("account") : u.get("jobNumber"));
            teachers.add(teacher);
        }
        return new StubServer.Reply(null).with("userEntities", teachers);
    }

    /** The children of a node of the school's organisation tree (the top nodes without nodeId). */
    private Object listNodeTree(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String parent = r.param("nodeId");
        JsonArray children = new JsonArray();
        for (JsonObject n : store.rows("nodes")) {
            String p = MainRoutes.string(n, "parentId");
            if (!MainRoutes.string(user, "schoolId").equals(MainRoutes.string(n, "schoolId"))) continue;
            if (parent == null || parent.isEmpty() ? p == null : parent.equals(p)) {
                JsonObject node = new JsonObject();
                node.addProperty("id", MainRoutes.string(n, "id"));
                node.add("label", n.get("label"));
                children.add(node);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", parent);
        answer.add("nodetreeVOs", children);
        return answer;
    }

    /** The students of a class (the users whose class is the node's label). */
    private Object listStudent(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject node = store.find("nodes", "id", r.required("nodeId"));
        if (node == null) throw new StubServer.ApiError(400, "节点不存在");
        JsonArray ids = new JsonArray();
        for (JsonObject u : store.rows("users")) {
            if (u.get("userType").getAsInt() == MainRoutes.STUDENT && MainRoutes.string(node, "label").equals(MainRoutes.string(u, "nodeTitle"))
                    && MainRoutes.string(user, "schoolId").equals(MainRoutes.string(u, "schoolId"))) ids.add(u.get("id"));
        }
        return students(ids);
    }

    /**
     * A new task of the teacher's: its type, groups (name, periods, tutor, base, way, attachments
     * and, when planned, students) and, when by sign-up, the students who may sign up.
     */
    private Object editTask(StubServer.Request r) throws StubServer.ApiError {
        JsonObject teacher = store.userOf(r.token);
        JsonObject type = store.find("practiceTypes", "id", r.required("typeId"));
        if (type == null) throw new StubServer.ApiError(400, "实习类型不存在");
        int arrange = r.intParam("arrangeType", 1);
        JsonArray studentIds = new JsonArray();
        JsonArray groups = new JsonArray();
        long start = Long.MAX_VALUE;
        long finish = Long.MIN_VALUE;
        JsonArray sent = JsonParser.parseString(r.required("taskGroupVOList")).getAsJsonArray();
        for (JsonElement g : sent) {
            JsonObject in = g.getAsJsonObject();
            JsonObject group = new JsonObject();
            group.addProperty("groupId", store.insert("taskGroups", new JsonObject()).get("id").getAsLong());
            for (String field : new String[]{"groupName", "tutorId", "tutorName", "baseId", "baseName", "modeId", "modeName", "contactName", "contactTel"}) {
                if (in.has(field)) group.add(field, in.get(field));
            }
            JsonArray ranges = in.getAsJsonArray("taskTimeRanges");
            if (ranges == null || ranges.size() == 0) throw new StubServer.ApiError(400, "请设置所有分组的实习时间");
            for (JsonElement range : ranges) {
                start = Math.min(start, time(range.getAsJsonArray().get(0).getAsString()));
                finish = Math.max(finish, time(range.getAsJsonArray().get(1).getAsString()));
            }
            group.addProperty("taskTimeRange", ranges.toString());
            // The attachments the group's students hand in (values of listAttach, comma separated).
            group.addProperty("attaches", MainRoutes.string(in, "attaches"));
            group.add("uploadResources", new JsonArray());
            JsonArray mine = studentIds(in.getAsJsonArray("taskStudentList"));
            if (arrange == 1) {
                if (mine.size() == 0) throw new StubServer.ApiError(400, "请设置所有分组的实习学生");
                group.add("studentIds", mine);
                studentIds.addAll(mine);
            }
            groups.add(group);
        }
        if (groups.size() == 0) throw new StubServer.ApiError(400, "请添加分组");
        if (arrange == 2) studentIds = studentIds(JsonParser.parseString(r.required("taskStudentList")).getAsJsonArray());
        long now = System.currentTimeMillis();
        JsonObject task = new JsonObject();
        task.add("schoolId", teacher.get("schoolId"));
        task.addProperty("title", r.required("title"));
        task.addProperty("description", r.param("description"));
        task.add("typeId", type.get("id"));
        task.add("typeName", type.get("internshipTypeName"));
        task.addProperty("status", now < start ? 0 : now <= finish ? MainRoutes.TASK_ONGOING : -1);
        task.addProperty("configDetails", "SIGN,JOURNAL,SUMMARY,SCORE");
        task.addProperty("arrangeType", arrange);
        task.addProperty("enrollStartTime", r.param("enrollStartTime"));
        task.addProperty("enrollEndTime", r.param("enrollEndTime"));
        task.addProperty("noticeWay", r.param("noticeWay"));
        task.addProperty("taskStartTime", start);
        task.addProperty("taskFinishTime", finish);
        JsonArray teachers = new JsonArray();
        teachers.add(teacher.get("id"));
        task.add("teacherIds", teachers);
        task.add("studentIds", studentIds);
        task.add("taskGroupVOList", groups);
        store.insert("tasks", task);
        return null;
    }

    /** The ids of students sent, each a student of the school. */
    private JsonArray studentIds(JsonArray students) throws StubServer.ApiError {
        JsonArray ids = new JsonArray();
        if (students == null) return ids;
        for (JsonElement s : students) {
            String id = MainRoutes.string(s.getAsJsonObject(), "studentId");
            JsonObject u = store.find("users", "id", id);
            if (u == null || u.get("userType").getAsInt() != MainRoutes.STUDENT) throw new StubServer.ApiError(400, "学生不存在");
            if (!ids(ids).contains(id)) ids.add(u.get("id"));
        }
        return ids;
    }

    /** Students as the teacher's lists show them. */
    private JsonArray students(JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject u = store.find("users", "id", id.getAsString());
            if (u == null) continue;
            JsonObject s = new JsonObject();
            s.addProperty("studentId", id.getAsString());
            s.addProperty("userId", id.getAsString());
            s.add("studentName", u.get("name"));
            s.add("realName", u.get("name"));
            s.add("studentNum", u.get("studentNo"));
            s.add("sid", u.get("studentNo"));
            s.add("nodeTitle", u.get("nodeTitle"));
            s.add("icon", u.get("icon"));
            list.add(s);
        }
        return list;
    }

    private static List<String> ids(JsonArray array) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : array) ids.add(e.getAsString());
        return ids;
    }

    /** A period's day or time: yyyy-MM-dd HH:mm:ss or yyyy-MM-dd. */
    private static long time(String value) throws StubServer.ApiError {
        try {
            return new SimpleDateFormat(value.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(value).getTime();
        } catch (ParseException e) {
            throw new StubServer.ApiError(400, "时间格式不正确: " + value);
        }
    }
}
