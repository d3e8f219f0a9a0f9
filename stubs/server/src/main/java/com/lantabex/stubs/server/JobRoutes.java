// Part of the stand-in backend: the student's job market beyond the lists (a job's detail, the
// company's detail and job categories, applying with a file or the online resume, the student's
// applications, favourite jobs and companies, the online resume's completion and its page),
// each answered from the Store for the signed-in student.
package com.lantabex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

final class JobRoutes {
    /** An application just sent, not yet looked at. */
    static final int APPLIED = 1;

    private final Store store;

    private JobRoutes(Store store) {
        this.store = store;
    }

    static void register(StubServer server) {
        JobRoutes j = new JobRoutes(server.store);
        server.route("jobInfo", r -> j.jobView(j.job(r.required("jobId"), j.store.userOf(r.token))));
        server.route("companyDetail", r -> j.companyDetail(r));
        server.route("listCategory", j::listCategory);
        server.route("listMoreCareer", r -> j.rowsWhere("careers", "parentId", r.required("careerId")));
        server.route("jobApplied", r -> j.applies(j.store.userOf(r.token), r.required("jobId")));
        server.route("applyJob", j::applyJob);
        server.route("listMyJob", j::listMyJob);
        server.route("isCollect", r -> j.collects(j.store.userOf(r.token), r.required("type"), r.required("bizId")));
        server.route("addCollect", j::addCollect);
        server.route("delCollect", j::delCollect);
        server.route("listCollectJob", r -> j.listCollect(r, "JOB"));
        server.route("listCollectCompany", r -> j.listCollect(r, "COMPANY"));
        server.route("getResumeCompletionDegree", j::resumeDegree);
        server.route("getUrlByCode", j::resumeUrl);
        server.route("h5/resume", j::resumePage);
    }

    /** A job of the user's school, or an error when there is none of that id. */
    private JsonObject job(String jobId, JsonObject user) throws StubServer.ApiError {
        JsonObject job = store.find("jobs", "jobId", jobId);
        if (job == null || !MainRoutes.string(user, "schoolId").equals(MainRoutes.string(job, "schoolId"))) {
            throw new StubServer.ApiError(400, "职位不存在");
        }
        return job;
    }

    /** A job as the app reads a Position: its fields with its company's names, logo and record. */
    private JsonObject jobView(JsonObject job) {
        JsonObject company = store.find("companies", "bizId", MainRoutes.string(job, "bizId"));
        JsonObject copy = job.deepCopy();
        copy.add("bizName", company.get("bizName"));
        copy.add("bizShortname", company.get("bizShortname"));
        copy.addProperty("icon", store.resolve(MainRoutes.string(company, "bizLogoUrl")));
        copy.add("businessInfo", companyView(company));
        return copy;
    }

    /** A company as the app reads it: its fields, logo address, open job count and newest job. */
    private JsonObject companyView(JsonObject company) {
        JsonObject copy = company.deepCopy();
        copy.remove("schoolId");
        copy.addProperty("bizLogoUrl", store.resolve(MainRoutes.string(company, "bizLogoUrl")));
        JsonObject newest = null;
        long count = 0;
        for (JsonObject job : rowsWhere("jobs", "bizId", MainRoutes.string(company, "bizId"))) {
            if (job.get("status").getAsInt() != 1) continue;
            count++;
            if (newest == null || job.get("createTime").getAsLong() > newest.get("createTime").getAsLong()) newest = job;
        }
        copy.addProperty("jobCount", count);
        copy.addProperty("hotJobName", newest == null ? null : MainRoutes.string(newest, "jobName"));
        return copy;
    }

    private Object companyDetail(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject company = store.find("companies", "bizId", r.required("id"));
        if (company == null || !MainRoutes.string(user, "schoolId").equals(MainRoutes.string(company, "schoolId"))) {
            throw new StubServer.ApiError(400, "公司不存在");
        }
        return companyView(company);
    }

    /** The root job categories (careers) of a company's open jobs, in the order they are first met. */
    private Object listCategory(StubServer.Request r) throws StubServer.ApiError {
        store.userOf(r.token);
        String bizId = r.required("bizId");
        List<String> roots = new ArrayList<>();
        for (JsonObject job : store.rows("jobs")) {
            if (!bizId.equals(MainRoutes.string(job, "bizId")) || job.get("status").getAsInt() != 1) continue;
            String root = MainRoutes.string(job, "careerLink").split("/")[1];
            if (!roots.contains(root)) roots.add(root);
        }
        List<JsonObject> categories = new ArrayList<>();
        for (String root : roots) {
            JsonObject career = store.find("careers", "id", root);
            JsonObject category = new JsonObject();
            category.addProperty("jobCategoryName", career == null ? root : MainRoutes.string(career, "name"));
            category.addProperty("jobCategoryRootId", root);
            category.addProperty("isSelected", false);
            categories.add(category);
        }
        return categories;
    }

    private List<JsonObject> rowsWhere(String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.rows(table)) {
            if (value.equals(MainRoutes.string(row, field))) rows.add(row);
        }
        return rows;
    }

    /** The user's applications for a job (an empty list: not applied). */
    private List<JsonObject> applies(JsonObject user, String jobId) {
        List<JsonObject> applies = new ArrayList<>();
        for (JsonObject a : rowsWhere("jobApplies", "userId", MainRoutes.string(user, "id"))) {
            if (jobId.equals(MainRoutes.string(a, "jobId"))) applies.add(a);
        }
        return applies;
    }

    /** Stores an application with the uploaded file (resId) or else the online resume. */
    private Object applyJob(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String jobId = r.required("jobId");
        job(jobId, user);
        String content = r.required("content");
        String resId = r.param("resId");
        boolean file = resId != null && !resId.isEmpty() && !"-1".equals(resId);
        if (file && store.find("uploads", "id", resId) == null) throw new StubServer.ApiError(400, "简历文件不存在");
        if (!file && resume(user) == null) throw new StubServer.ApiError(400, "请提交简历");
        synchronized (store) {
            if (!applies(user, jobId).isEmpty()) throw new StubServer.ApiError(400, "已投递过该职位");
            long now = System.currentTimeMillis();
            JsonObject apply = new JsonObject();
            apply.add("userId", user.get("id"));
            apply.addProperty("jobId", Long.parseLong(jobId));
            apply.addProperty("status", APPLIED);
            apply.addProperty("resId", file ? resId : null);
            apply.addProperty("onlineResume", !file);
            apply.addProperty("content", content);
            JsonArray progress = new JsonArray();
            JsonObject receive = new JsonObject();
            receive.addProperty("time", now);
            receive.addProperty("event", "receive");
            progress.add(receive);
            apply.add("applyProgress", progress);
            store.insert("jobApplies", apply);
        }
        return null;
    }

    /**
     * The user's applications as positions (the job with the application's id, status, steps and
     * interview invitation); only those of one status, or with flag the refused ones (2 and 5);
     * newest first, a page of them.
     */
    private Object listMyJob(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String status = r.param("status");
        boolean refused = "true".equals(r.param("flag"));
        List<JsonObject> applies = rowsWhere("jobApplies", "userId", MainRoutes.string(user, "id"));
        applies.sort(Comparator.comparingLong((JsonObject a) -> a.get("id").getAsLong()).reversed());
        List<JsonObject> positions = new ArrayList<>();
        for (JsonObject a : applies) {
            int s = a.get("status").getAsInt();
            if (status != null && !status.isEmpty() && !status.equals(String.valueOf(s))) continue;
            if (refused && s != 2 && s != 5) continue;
            JsonObject position = jobView(store.find("jobs", "jobId", MainRoutes.string(a, "jobId")));
            position.add("applyId", a.get("id"));
            position.addProperty("status", s);
            position.addProperty("applyProgress", a.get("applyProgress").toString());
            for (String field : new String[]{"inviteTime", "inviteLinkName", "inviteLinkTel", "inviteLinkAddress", "comment"}) {
                if (a.has(field)) position.add(field, a.get(field));
            }
            positions.add(position);
        }
        return MainRoutes.page(positions, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    /** The user's favourites of a type ("JOB" or "COMPANY"), of one id when given. */
    private List<JsonObject> collects(JsonObject user, String type, String bizId) {
        List<JsonObject> collects = new ArrayList<>();
        for (JsonObject c : rowsWhere("collects", "userId", MainRoutes.string(user, "id"))) {
            if (type.equals(MainRoutes.string(c, "type")) && (bizId == null || bizId.equals(MainRoutes.string(c, "bizId")))) {
                collects.add(c);
            }
        }
        return collects;
    }

    private Object addCollect(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String type = r.required("type");
        String bizId = r.required("bizId");
        if ("JOB".equals(type)) {
            job(bizId, user);
        } else if (!"COMPANY".equals(type) || store.find("companies", "bizId", bizId) == null) {
            throw new StubServer.ApiError(400, "收藏的对象不存在");
        }
        synchronized (store) {
            if (!collects(user, type, bizId).isEmpty()) throw new StubServer.ApiError(400, "已收藏");
            JsonObject collect = new JsonObject();
            collect.add("userId", user.get("id"));
            collect.addProperty("type", type);
            collect.addProperty("bizId", Long.parseLong(bizId));
            collect.addProperty("name", r.param("name"));
            store.insert("collects", collect);
        }
        return null;
    }

    /** Mode 1 drops the one favourite of the id; mode 2 drops all of the type. */
    private Object delCollect(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String type = r.required("type");
        int mode = r.intParam("mode", 1);
        List<JsonObject> gone = collects(user, type, mode == 2 ? null : r.required("bizId"));
        if (gone.isEmpty() && mode != 2) throw new StubServer.ApiError(400, "没有收藏");
        synchronized (store) {
            JsonArray table = store.table("collects");
            for (JsonObject c : gone) table.remove(c);
        }
        return null;
    }

    /** The favourite jobs (as positions) or companies, newest favourite first, a page of them. */
    private Object listCollect(StubServer.Request r, String type) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        List<JsonObject> collects = collects(user, type, null);
        collects.sort(Comparator.comparingLong((JsonObject c) -> c.get("id").getAsLong()).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : collects) {
            if ("JOB".equals(type)) {
                rows.add(jobView(store.find("jobs", "jobId", MainRoutes.string(c, "bizId"))));
            } else {
                rows.add(companyView(store.find("companies", "bizId", MainRoutes.string(c, "bizId"))));
            }
        }
        return MainRoutes.page(rows, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    private JsonObject resume(JsonObject user) {
        return store.find("resumes", "userId", MainRoutes.string(user, "id"));
    }

    /** How complete the user's online resume is (0 when there is none) and when it last changed. */
    private Object resumeDegree(StubServer.Request r) throws StubServer.ApiError {
        JsonObject resume = resume(store.userOf(r.token));
        JsonObject answer = new JsonObject();
        answer.addProperty("completionDegree", resume == null ? 0 : resume.get("completionDegree").getAsInt());
        answer.addProperty("updateTime", resume == null ? 0 : resume.get("updateTime").getAsLong());
        return answer;
    }

    /** The address of the online resume's page, with a one-time code that stands for the user. */
    private Object resumeUrl(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String code = UUID.randomUUID().toString().replace("-", "");
        JsonObject row = new JsonObject();
        row.addProperty("code", code);
        row.add("userId", user.get("id"));
        store.insert("resumeCodes", row);
        return store.self + "/h5/resume?code=" + code;
    }

    /** The online resume's page for the user of the code. */
    private Object resumePage(StubServer.Request r) throws StubServer.ApiError {
        JsonObject code = store.find("resumeCodes", "code", r.required("code"));
        if (code == null) throw new StubServer.ApiError(400, "链接已失效");
        JsonObject user = store.find("users", "id", MainRoutes.string(code, "userId"));
        JsonObject resume = resume(user);
        String html = "<html><body><h1>" + MainRoutes.string(user, "name") + "的在线简历</h1><p>完成度"
                + (resume == null ? 0 : resume.get("completionDegree").getAsInt()) + "%</p></body></html>";
        return new StubServer.Binary(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}
