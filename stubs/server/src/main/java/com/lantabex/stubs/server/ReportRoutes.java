// Part of the stand-in backend: what students report. Graduation destinations and jobs (their
// categories, a search of registered companies, the student's history) and applications for
// practice points or credits, which wait for a teacher's review (status 2001) and can be edited
// until then.
package com.lantabex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ReportRoutes {
    /** Application states as the app reads them: waiting for review (2001-3003), returned (1001-1003, editable), approved (4004-4007). */
    static final int APPLY_WAITING = 2001;
    static final int APPLY_APPROVED = 4004;

    private final Store store;

    private ReportRoutes(Store store) {
        this.store = store;
    }

    static void register(StubServer server) {
        ReportRoutes s = new ReportRoutes(server.store);
        server.route("getJobTrackingCategory", r -> s.categories(r, "job"));
        server.route("getBizCategory", r -> s.categories(r, "biz"));
        server.route("searchBiz", s::searchBiz);
        server.route("getTaskMsgForJobTracking", s::taskMsg);
        server.route("insertJobReport", s::insertJobReport);
        server.route("queryUserJobTrackingList", s::myJobReports);
        server.route("listPracticeNode", s::nodes);
        server.route("savePracticeScore", s::save);
        server.route("updatePracticeScoreApplication", s::update);
        server.route("applyInfo", r -> s.view(s.application(s.store.userOf(r.token), r.required("applyId"))));
        server.route("listMyPracticeScore", s::myScores);
    }

    private Object categories(StubServer.Request r, String kind) throws StubServer.ApiError {
        store.userOf(r.token);
        JsonArray labels = new JsonArray();
        for (JsonObject c : store.rows("reportCategories")) {
            if (kind.equals(MainRoutes.string(c, "kind"))) labels.add(c.get("label"));
        }
        JsonObject answer = new JsonObject();
        answer.add("categories", labels);
        return answer;
    }

    /** Registered companies whose name holds the keyword, 20 a page. */
    private Object searchBiz(StubServer.Request r) throws StubServer.ApiError {
        store.userOf(r.token);
        String keyword = r.required("keyword");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : store.rows("bizRegistry")) {
            if (!MainRoutes.string(c, "name").contains(keyword)) continue;
            JsonObject company = new JsonObject();
            company.add("name", c.get("name"));
            company.add("credit_no", c.get("creditNo"));
            found.add(company);
        }
        return MainRoutes.page(found, r.intParam("pageNo", 1), 20);
    }

    /** The place of the student's task under way (its first group), to start a job report from. */
    private Object taskMsg(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        for (JsonObject t : store.rows("tasks")) {
            boolean in = false;
            for (JsonElement id : t.getAsJsonArray("studentIds")) in |= id.getAsString().equals(MainRoutes.string(user, "id"));
            if (!in || t.get("status").getAsInt() != MainRoutes.TASK_ONGOING) continue;
            JsonObject group = t.getAsJsonArray("taskGroupVOList").get(0).getAsJsonObject();
            JsonObject answer = new JsonObject();
            for (String field : new String[]{"contactName", "contactTel", "baseName", "address", "contactEmail"}) {
                answer.add(field, group.get(field));
            }
            return answer;
        }
        throw new StubServer.ApiError(404, "没有进行中的实习任务");
    }

    private Object insertJobReport(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        long start = Long.parseLong(r.required("startTime"));
        long end = Long.parseLong(r.required("endTime"));
        if (end < start) throw new StubServer.ApiError(400, "结束时间不能早于开始时间");
        double salary;
        try {
            salary = Double.parseDouble(r.required("salary"));
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError(400, "薪资应为数字");
        }
        JsonObject row = new JsonObject();
        row.add("userId", user.get("id"));
        row.addProperty("category", r.required("jobCategoryLabel"));
        row.addProperty("bizName", r.required("companyName"));
        row.addProperty("bizCategory", r.required("companyCategoryLabel"));
        row.addProperty("creditCode", r.required("companyCode"));
        row.addProperty("bizAddress", r.required("companyAddr"));
        row.addProperty("industryPath", r.required("industryPath"));
        row.addProperty("industryName", r.required("industryLabel"));
        row.addProperty("startTime", start);
        row.addProperty("endTime", end);
        row.addProperty("contactName", r.required("contactName"));
        row.addProperty("contactTel", r.required("contactMobile"));
        row.addProperty("contactEmail", r.required("contactEmail"));
        row.addProperty("careerPath", r.required("careerPath"));
        row.addProperty("jobCategoryName", r.required("careerLabel"));
        row.addProperty("jobName", r.required("jobName"));
        row.addProperty("salary", salary);
        row.addProperty("isCounterpart", String.valueOf(r.intParam("counterparts", 0)));
        row.addProperty("protocolNo", r.param("protocolNo"));
        row.add("attacheResources", resources(r.param("attachIds")));
        synchronized (store) {
            row.addProperty("logId", store.rows("jobReports").size() + 1);
            store.insert("jobReports", row);
        }
        return null;
    }

    /** The student's job reports, newest first. */
    private Object myJobReports(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        List<JsonObject> reports = new ArrayList<>();
        for (JsonObject row : store.rows("jobReports")) {
            if (MainRoutes.string(user, "id").equals(MainRoutes.string(row, "userId"))) reports.add(0, row);
        }
        return reports;
    }

    /** The category tree of practice points (way 1) or credits (way 2) of the student's school. */
    private Object nodes(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        return children(user, way(r), null);
    }

    private Object save(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        int way = way(r);
        JsonObject node = store.find("practiceNodes", "id", r.required("nodeId"));
        if (node == null || way != node.get("way").getAsInt() || !children(user, way, MainRoutes.string(node, "id")).isEmpty()) {
            throw new StubServer.ApiError(400, "请选择申报类别");
        }
        if (way == 2 && (r.param("title") == null || r.param("title").trim().isEmpty())) {
            throw new StubServer.ApiError(400, "请填写申报标题");
        }
        evidence(user, r.param("attachIds"));
        JsonObject row = new JsonObject();
        row.add("userId", user.get("id"));
        row.addProperty("way", way);
        row.add("nodeId", node.get("id"));
        row.addProperty("applyTime", System.currentTimeMillis());
        row.add("logs", new JsonArray());
        fill(row, r, user, "提交申报");
        synchronized (store) {
            row.addProperty("applyId", 7000 + store.rows("practiceApplications").size() + 1);
            store.insert("practiceApplications", row);
        }
        return null;
    }

    private Object update(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject row = application(user, r.required("applyId"));
        if (row.get("status").getAsInt() == APPLY_APPROVED) throw new StubServer.ApiError(400, "已审核通过的申报不能修改");
        evidence(user, r.param("attachIds"));
        synchronized (store) {
            fill(row, r, user, "修改申报");
        }
        return null;
    }

    /** The student's applications of one way, with the credits approved and applied for. */
    private Object myScores(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        int way = way(r);
        JsonArray list = new JsonArray();
        double acquired = 0;
        double applied = 0;
        for (JsonObject row : store.rows("practiceApplications")) {
            if (!MainRoutes.string(user, "id").equals(MainRoutes.string(row, "userId")) || row.get("way").getAsInt() != way) continue;
            JsonObject view = view(row);
            // Practice points: the app adds up the applications' points itself.
            if (way == 2) {
                acquired += view.get("actualScore").getAsDouble();
                applied += view.get("applyScore").getAsDouble();
            }
            list.add(view);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("acquiredScore", acquired);
        answer.add("baseScore", null);
        answer.addProperty("applyTotalScore", applied);
        answer.add("practiceApplicationList", list);
        return answer;
    }

    private void fill(JsonObject row, StubServer.Request r, JsonObject user, String action) {
        row.addProperty("title", r.param("title"));
        row.addProperty("description", r.param("description"));
        row.addProperty("attachIds", r.param("attachIds"));
        row.addProperty("status", APPLY_WAITING);
        JsonObject log = new JsonObject();
        log.add("auditName", user.get("name"));
        log.addProperty("auditTime", System.currentTimeMillis());
        log.addProperty("comment", action);
        log.addProperty("optionType", "APPLY");
        row.getAsJsonArray("logs").add(log);
    }

    /** An application as PracticeScore: its category path, points, files and review log. */
    private JsonObject view(JsonObject row) {
        JsonObject v = new JsonObject();
        JsonArray path = new JsonArray();
        StringBuilder name = new StringBuilder();
        JsonObject node = store.find("practiceNodes", "id", MainRoutes.string(row, "nodeId"));
        double score = node.get("score").getAsDouble();
        while (node != null) {
            JsonObject n = new JsonObject();
            n.add("id", node.get("id"));
            n.add("name", node.get("name"));
            n.add("comment", node.get("comment"));
            path.add(n);
            name.insert(0, name.length() == 0 ? MainRoutes.string(node, "name") : MainRoutes.string(node, "name") + "-");
            node = store.find("practiceNodes", "id", MainRoutes.string(node, "parentId"));
        }
        JsonArray ordered = new JsonArray();
        for (int i = path.size() - 1; i >= 0; i--) ordered.add(path.get(i));
        v.add("applyId", row.get("applyId"));
        v.addProperty("categoryName", name.toString());
        v.add("categoryList", ordered);
        v.addProperty("applyTimeLabel", EssayRoutes.format(row.get("applyTime").getAsLong()).substring(0, 16));
        v.add("status", row.get("status"));
        v.addProperty("applyScore", score);
        v.addProperty("actualScore", row.get("status").getAsInt() == APPLY_APPROVED ? score : 0);
        v.add("title", row.get("title"));
        v.add("description", row.get("description"));
        v.add("uploadResourcesList", resources(MainRoutes.string(row, "attachIds")));
        v.add("logs", row.get("logs"));
        return v;
    }

    private JsonObject application(JsonObject user, String applyId) throws StubServer.ApiError {
        JsonObject row = store.find("practiceApplications", "applyId", applyId);
        if (row == null || !MainRoutes.string(user, "id").equals(MainRoutes.string(row, "userId"))) {
            throw new StubServer.ApiError(404, "没有这个申报");
        }
        return row;
    }

    private JsonArray children(JsonObject user, int way, String parentId) {
        JsonArray list = new JsonArray();
        for (JsonObject node : store.rows("practiceNodes")) {
            if (node.get("way").getAsInt() != way || !MainRoutes.string(user, "schoolId").equals(MainRoutes.string(node, "schoolId"))) continue;
            String parent = MainRoutes.string(node, "parentId");
            if (parentId == null ? parent != null : !parentId.equals(parent)) continue;
            JsonObject n = new JsonObject();
            n.add("id", node.get("id"));
            n.add("name", node.get("name"));
            n.add("comment", node.get("comment"));
            JsonArray sub = children(user, way, MainRoutes.string(node, "id"));
            n.add("childCategory", sub.size() == 0 ? null : sub);
            list.add(n);
        }
        return list;
    }

    /** An application carries at least one evidence file, each uploaded by the student. */
    private void evidence(JsonObject user, String ids) throws StubServer.ApiError {
        if (ids == null || ids.trim().isEmpty()) throw new StubServer.ApiError(400, "请上传佐证材料");
        for (String id : ids.split(",")) {
            JsonObject res = store.find("uploads", "id", id.trim());
            if (res == null || !MainRoutes.string(user, "id").equals(MainRoutes.string(res, "userId"))) {
                throw new StubServer.ApiError(400, "佐证材料不存在");
            }
        }
    }

    private static int way(StubServer.Request r) throws StubServer.ApiError {
        int way = r.intParam("way", 0);
        if (way != 1 && way != 2) throw new StubServer.ApiError(400, "参数 way 不正确");
        return way;
    }

    /** The upload records of a comma-separated id list. */
    private JsonArray resources(String ids) {
        JsonArray list = new JsonArray();
        if (ids == null) return list;
        for (String id : ids.split(",")) {
            JsonObject res = store.find("uploads", "id", id.trim());
            if (res == null) continue;
            JsonObject copy = new JsonObject();
            for (String field : new String[]{"id", "resPath", "resName", "resSizeInByte"}) copy.add(field, res.get(field));
            copy.addProperty("lisitPath", store.self + "/");
            list.add(copy);
        }
        return list;
    }
}
