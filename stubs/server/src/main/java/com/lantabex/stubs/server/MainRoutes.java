// Part of the stand-in backend: what the student and teacher main screens ask for on start (the
// app version, the home task card, the practice entrance, banners, selected essays, task lists,
// the job tab's recruitment flag) and the client's error and statistics reports, each answered
// from the Store for the signed-in user.
package com.lantabex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

final class MainRoutes {
    static final int TEACHER = 1;
    static final int STUDENT = 2;
    /** Task status of a task under way. */
    static final int TASK_ONGOING = 1;
    /** Internship applies still waiting for a decision. */
    static final int APPLY_PENDING = 0;

    private final Store store;

    private MainRoutes(Store store) {
        this.store = store;
    }

    static void register(StubServer server) {
        MainRoutes m = new MainRoutes(server.store);
        server.route("version", r -> m.version());
        server.route("postSiError", m::postSiError);
        server.route("reportEvent", m::reportEvent);
        server.route("appShowPractice", m::showPractice);
        server.route("listAdvPosition", m::listAdvPosition);
        server.route("getTopInternshipApply", m::topInternshipApply);
        server.route("getEnrollTopTask", m::enrollTopTask);
        server.route("listTopTasks", m::listTopTasks);
        server.route("listStudentTasks", m::listStudentTasks);
        server.route("listTasks", m::listTasks);
        server.route("listSelections", m::listSelections);
        server.route("haveSchoolRecruitmentJob", m::haveSchoolRecruitmentJob);
        server.route("listProvince", r -> m.dictionary("provinces", null, null));
        server.route("listHotCity", r -> m.dictionary("cities", "hot", "true"));
        server.route("listCity", r -> m.dictionary("cities", "provinceId", r.required("provinceId")));
        server.route("listCareer", r -> m.dictionary("careers", "parentId", null));
        server.route("listIndustry", r -> m.dictionary("industries", null, null));
        server.route("listJob", m::listJob);
        server.route("listCompany", m::listCompany);
        // The advert images of the seed that live on this server.
        for (JsonObject p : m.store.rows("advPositions")) {
            for (JsonElement adv : p.getAsJsonArray("advContents")) {
                String url = string(adv.getAsJsonObject(), "imgUrl");
                String id = string(adv.getAsJsonObject(), "id");
                if (url != null && url.startsWith("{self}/")) server.route(url.substring(7), r -> advImage(id));
            }
        }
    }

    /** A banner picture for an advert: a coloured card with the advert's number. */
    private static StubServer.Binary advImage(String id) {
        BufferedImage image = new BufferedImage(730, 500, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((id.hashCode() % 360) / 360f, 0.5f, 0.9f)));
        g.fillRect(0, 0, 730, 500);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        g.drawString("AD " + id, 60, 280);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new StubServer.Binary(out.toByteArray(), "image/png");
    }

    /** The newest release (no envelope). */
    private Object version() throws StubServer.ApiError {
        JsonObject newest = null;
        for (JsonObject v : store.rows("versions")) {
            if (newest == null || v.get("buildNumber").getAsInt() > newest.get("buildNumber").getAsInt()) newest = v;
        }
        if (newest == null) throw new StubServer.ApiError(404, "没有版本信息");
        return new StubServer.Raw(newest);
    }

    /** A client's error report, kept and printed. */
    private Object postSiError(StubServer.Request r) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"mobile", "userId", "method", "url", "params", "responseBody", "msg"}) {
            row.addProperty(field, r.param(field));
        }
        store.insert("siErrors", row);
        System.out.println("[stub-server]   client error: " + r.param("method") + " " + r.param("url") + " " + r.param("msg")
                + " body=" + abbreviate(r.param("responseBody")));
        return null;
    }

    /** Banner statistics: how often an advert was shown or clicked on a day, added up. */
    private Object reportEvent(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String advId = r.required("id");
        String name = r.required("name");
        String day = r.required("dateTime");
        int number = r.intParam("number", 1);
        synchronized (store) {
            for (JsonObject e : store.rows("advEvents")) {
                if (advId.equals(string(e, "advId")) && name.equals(string(e, "name")) && day.equals(string(e, "dateTime"))
                        && string(user, "id").equals(string(e, "userId"))) {
                    e.addProperty("number", e.get("number").getAsInt() + number);
                    return null;
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", string(user, "id"));
            row.addProperty("advId", advId);
            row.addProperty("name", name);
            row.addProperty("dateTime", day);
            row.addProperty("number", number);
            store.insert("advEvents", row);
        }
        return null;
    }

    /** Whether the user's school uses practice points and practice scores. */
    private Object showPractice(StubServer.Request r) throws StubServer.ApiError {
        JsonObject school = schoolOf(store.userOf(r.token));
        JsonObject answer = new JsonObject();
        answer.addProperty("showPractice", school != null && bool(school, "showPractice"));
        answer.addProperty("showPracticeScore", school != null && bool(school, "showPracticeScore"));
        return answer;
    }

    /** The advert positions of the user's school, each with its adverts (image addresses resolved). */
    private Object listAdvPosition(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        List<JsonObject> positions = new ArrayList<>();
        for (JsonObject p : store.rows("advPositions")) {
            if (!sameSchool(p, user)) continue;
            JsonObject copy = p.deepCopy();
            copy.remove("schoolId");
            for (JsonElement adv : copy.getAsJsonArray("advContents")) {
                JsonObject a = adv.getAsJsonObject();
                a.addProperty("imgUrl", store.resolve(string(a, "imgUrl")));
                if (a.has("jumpLink") && !a.get("jumpLink").isJsonNull()) a.addProperty("jumpLink", store.resolve(string(a, "jumpLink")));
            }
            positions.add(copy);
        }
        return positions;
    }

    /** The student's newest internship apply still waiting for a decision, or no data. */
    private Object topInternshipApply(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject top = null;
        for (JsonObject a : store.rows("internshipApplies")) {
            if (!string(user, "id").equals(string(a, "studentId")) || a.get("status").getAsInt() != APPLY_PENDING) continue;
            if (top == null || a.get("id").getAsLong() > top.get("id").getAsLong()) top = a;
        }
        if (top == null) return null;
        JsonObject answer = new JsonObject();
        for (String field : new String[]{"id", "title", "status", "internshipStartTime", "internshipFinishTime"}) {
            answer.add(field, top.get(field));
        }
        return answer;
    }

    /** The enrolment task open now that the student takes part in, with the student's own state. */
    private Object enrollTopTask(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        long now = System.currentTimeMillis();
        JsonObject enroll = null;
        for (JsonObject e : store.rows("enrollTasks")) {
            JsonObject mine = e.getAsJsonObject("students").getAsJsonObject(string(user, "id"));
            if (mine == null || e.get("enrollEndTime").getAsLong() < now) continue;
            if (enroll != null && e.get("enrollStartTime").getAsLong() <= enroll.get("enrollStartTime").getAsLong()) continue;
            enroll = new JsonObject();
            enroll.add("enrollTaskId", e.get("id"));
            enroll.add("title", e.get("title"));
            enroll.add("enrollStartTime", e.get("enrollStartTime"));
            enroll.add("enrollEndTime", e.get("enrollEndTime"));
            enroll.add("taskStudentStatus", mine.get("taskStudentStatus"));
            enroll.addProperty("editable", bool(mine, "editable") && e.get("enrollStartTime").getAsLong() <= now);
        }
        JsonObject answer = new JsonObject();
        answer.add("enroll", enroll);
        return answer;
    }

    /** The student's tasks under way, for the home screen's cards. */
    private Object listTopTasks(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonObject t : tasksOf(user, "studentIds")) {
            if (t.get("status").getAsInt() == TASK_ONGOING) tasks.add(taskDetail(store, t));
        }
        return tasks;
    }

    /** The student's tasks (one when taskId is given), newest start first, a page of them. */
    private Object listStudentTasks(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String taskId = r.param("taskId");
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonObject t : tasksOf(user, "studentIds")) {
            if (taskId == null || taskId.isEmpty() || taskId.equals(string(t, "id"))) tasks.add(taskDetail(store, t));
        }
        tasks.sort(Comparator.comparingLong((JsonObject t) -> t.get("taskStartTime").getAsLong()).reversed());
        return page(tasks, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    /** The tasks the teacher is in charge of (only those of the given status when type is sent), a page of them. */
    private Object listTasks(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String type = r.param("type");
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonObject t : tasksOf(user, "teacherIds")) {
            if (type != null && !type.isEmpty() && !type.equals(string(t, "status"))) continue;
            JsonObject task = taskDetail(store, t);
            JsonArray students = new JsonArray();
            for (JsonElement id : t.getAsJsonArray("studentIds")) {
                JsonObject s = store.find("users", "id", id.getAsString());
                if (s == null) continue;
                JsonObject student = new JsonObject();
                student.addProperty("studentId", id.getAsString());
                student.addProperty("userId", id.getAsString());
                student.add("studentName", s.get("name"));
                student.add("realName", s.get("name"));
                student.add("studentNum", s.get("studentNo"));
                student.add("taskId", t.get("id"));
                student.add("taskName", t.get("title"));
                students.add(student);
            }
            task.add("taskStudentList", students);
            task.add("arrangeType", t.get("arrangeType"));
            tasks.add(task);
        }
        tasks.sort(Comparator.comparingLong((JsonObject t) -> t.get("taskStartTime").getAsLong()).reversed());
        return page(tasks, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    /**
     * The selected (excellent) essays of the user's school, of one kind when type is sent
     * (1 journal, 2 summary, 3 weekly, 4 monthly summary), ordered by the given column
     * (snake case, e.g. read_time) and direction, newest commit first otherwise; a page of them.
     */
    private Object listSelections(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String type = r.param("type");
        String kind = null;
        if (type != null && !type.isEmpty()) {
            String[] kinds = {"JOURNAL", "SUMMARY", "WEEKLY", "MONTHLYSUMMARY"};
            int t = r.intParam("type", 0);
            if (t < 1 || t > kinds.length) throw new StubServer.ApiError(400, "参数 type 不正确");
            kind = kinds[t - 1];
        }
        List<JsonObject> essays = new ArrayList<>();
        for (JsonObject e : store.rows("essays")) {
            if (!sameSchool(e, user) || e.get("excellent").getAsInt() != 1) continue;
            if (kind != null && !kind.equals(string(e, "pluginKey"))) continue;
            JsonObject copy = e.deepCopy();
            copy.remove("schoolId");
            JsonObject student = store.find("users", "id", string(e, "studentId"));
            if (student != null) {
                copy.add("studentName", student.get("name"));
                copy.add("realName", student.get("name"));
                copy.add("icon", student.get("icon"));
            }
            essays.add(copy);
        }
        String order = r.param("orderByString");
        String column = order == null || order.isEmpty() ? "commitTime" : camel(order);
        Comparator<JsonObject> byColumn = Comparator.comparing((JsonObject e) -> {
            String v = string(e, column);
            return v == null ? "" : v;
        });
        boolean asc = "asc".equalsIgnoreCase(r.param("orderByType"));
        essays.sort(asc ? byColumn : byColumn.reversed());
        int pageNo = r.intParam("page", r.intParam("pageNo", 1));
        return page(essays, pageNo, r.intParam("pageSize", 20));
    }

    /** Whether any campus (school recruitment) job of the student's school is open. */
    private Object haveSchoolRecruitmentJob(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        boolean any = false;
        for (JsonObject job : store.rows("jobs")) {
            if (sameSchool(job, user) && "0".equals(string(job, "jobSource"))) any = true;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("schoolRecruitmentJob", any);
        return answer;
    }

    /**
     * A dictionary table (provinces, cities, careers, industries), only the rows whose field has
     * the value when a field is given (a null value: rows without that field); not selected.
     */
    private Object dictionary(String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.rows(table)) {
            if (field != null && (value == null ? string(row, field) != null : !value.equals(string(row, field)))) continue;
            JsonObject copy = row.deepCopy();
            copy.addProperty("selected", false);
            rows.add(copy);
        }
        return rows;
    }

    /**
     * The open jobs of the student's school, filtered by the fields sent: bizId, jobSource,
     * keyword (in the job or company name), cityParams (place path prefix), careerParams and
     * industryCategoryLink (category link prefixes), salaryUnit, minSalary/maxSalary (ranges that
     * meet), regular, education, scale (the company's scale id), jobCategoryRootId (the root of the
     * career link), day (recruiting ends within 2, 3, 5, 10, 15, 30 or 90 days for 1-7) and range
     * (published within a month, half a year, a year for 1-3; earlier for 4); newest first, a page of them.
     */
    private Object listJob(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String keyword = r.param("keyword");
        List<JsonObject> jobs = new ArrayList<>();
        for (JsonObject job : store.rows("jobs")) {
            JsonObject company = store.find("companies", "bizId", string(job, "bizId"));
            if (!sameSchool(job, user) || company == null || job.get("status").getAsInt() != 1) continue;
            if (!matches(r, "bizId", job, "bizId") || !matches(r, "jobSource", job, "jobSource")
                    || !matches(r, "salaryUnit", job, "jobSalaryUnit") || !matches(r, "regular", job, "jobRegularChoose")
                    || !matches(r, "education", job, "educationClaim") || !matches(r, "scale", company, "scaleId")
                    || !prefix(r, "cityParams", job, "distPath") || !prefix(r, "careerParams", job, "careerLink")
                    || !prefix(r, "industryCategoryLink", company, "industryCategoryLink")) continue;
            if (keyword != null && !keyword.isEmpty() && !string(job, "jobName").contains(keyword)
                    && !string(company, "bizName").contains(keyword)) continue;
            String min = r.param("minSalary");
            if (min != null && !min.isEmpty() && job.get("jobMaxSalary").getAsDouble() < r.intParam("minSalary", 0)) continue;
            String max = r.param("maxSalary");
            if (max != null && !max.isEmpty() && job.get("jobMinSalary").getAsDouble() > r.intParam("maxSalary", 0)) continue;
            String root = r.param("jobCategoryRootId");
            if (root != null && !root.isEmpty() && !string(job, "careerLink").startsWith("/" + root + "/")) continue;
            long now = System.currentTimeMillis(), day = 86_400_000L;
            int endDays = new int[]{0, 2, 3, 5, 10, 15, 30, 90}[Math.min(Math.max(r.intParam("day", 0), 0), 7)];
            long left = endDays == 0 ? 0 : job.get("recruitEndTime").getAsLong() - now;
            if (endDays > 0 && (left < 0 || left > endDays * day)) continue;
            int range = r.intParam("range", 0);
            long age = now - job.get("createTime").getAsLong();
            if (range > 0 && (range == 4 ? age <= 365 * day : age > new int[]{0, 30, 183, 365}[Math.min(range, 3)] * day)) continue;
            JsonObject copy = job.deepCopy();
            copy.add("bizName", company.get("bizName"));
            copy.add("bizShortname", company.get("bizShortname"));
            copy.addProperty("icon", store.resolve(string(company, "bizLogoUrl")));
            copy.add("businessInfo", companyView(company));
            jobs.add(copy);
        }
        jobs.sort(Comparator.comparingLong((JsonObject j) -> j.get("createTime").getAsLong()).reversed());
        return page(jobs, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    /**
     * The companies of the student's school, filtered by cityParams (place path prefix),
     * industryCategoryLink, scaleId and keyword (in the name); each with its open job count and
     * newest job's name; a page of them.
     */
    private Object listCompany(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String keyword = r.param("keyword");
        List<JsonObject> companies = new ArrayList<>();
        for (JsonObject company : store.rows("companies")) {
            if (!sameSchool(company, user) || !prefix(r, "cityParams", company, "distPath")
                    || !prefix(r, "industryCategoryLink", company, "industryCategoryLink")
                    || !matches(r, "scaleId", company, "scaleId")) continue;
            if (keyword != null && !keyword.isEmpty() && !string(company, "bizName").contains(keyword)) continue;
            companies.add(companyView(company));
        }
        return page(companies, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
    }

    /** A company as the lists answer it: its fields, logo address, open job count and newest job. */
    private JsonObject companyView(JsonObject company) {
        JsonObject copy = company.deepCopy();
        copy.remove("schoolId");
        copy.addProperty("bizLogoUrl", store.resolve(string(company, "bizLogoUrl")));
        long count = 0;
        JsonObject newest = null;
        for (JsonObject job : store.rows("jobs")) {
            if (!string(company, "bizId").equals(string(job, "bizId")) || job.get("status").getAsInt() != 1) continue;
            count++;
            if (newest == null || job.get("createTime").getAsLong() > newest.get("createTime").getAsLong()) newest = job;
        }
        copy.addProperty("jobCount", count);
        copy.addProperty("hotJobName", newest == null ? null : string(newest, "jobName"));
        return copy;
    }

    /** Whether the row's field equals the request's parameter (or the parameter is not sent). */
    private static boolean matches(StubServer.Request r, String param, JsonObject row, String field) {
        String value = r.param(param);
        return value == null || value.isEmpty() || value.equals(string(row, field));
    }

    /** Whether the row's path field starts with the request's parameter (or it is not sent). */
    private static boolean prefix(StubServer.Request r, String param, JsonObject row, String field) {
        String value = r.param(param);
        String path = string(row, field);
        return value == null || value.isEmpty() || (path != null && path.startsWith(value));
    }

    /** A task as the task lists answer it: its own fields, its groups with their teachers. */
    static JsonObject taskDetail(Store store, JsonObject t) {
        JsonObject task = new JsonObject();
        for (String field : new String[]{"id", "title", "description", "typeId", "typeName", "status", "configDetails",
                "taskStartTime", "taskFinishTime"}) {
            task.add(field, t.get(field));
        }
        JsonArray groups = new JsonArray();
        for (JsonElement g : t.getAsJsonArray("taskGroupVOList")) {
            JsonObject group = g.getAsJsonObject().deepCopy();
            group.add("taskId", t.get("id"));
            JsonArray teachers = new JsonArray();
            for (JsonElement id : t.getAsJsonArray("teacherIds")) {
                JsonObject u = store.find("users", "id", id.getAsString());
                if (u == null) continue;
                JsonObject teacher = new JsonObject();
                teacher.add("roleName", u.get("roleName"));
                teacher.add("teacherName", u.get("name"));
                teacher.add("mobile", u.get("mobile"));
                teachers.add(teacher);
            }
            group.add("taskTeacherList", teachers);
            groups.add(group);
        }
        task.add("taskGroupVOList", groups);
        return task;
    }

    /** The tasks whose id list (studentIds or teacherIds) holds the user. */
    private List<JsonObject> tasksOf(JsonObject user, String idList) {
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonObject t : store.rows("tasks")) {
            if (!sameSchool(t, user)) continue;
            for (JsonElement id : t.getAsJsonArray(idList)) {
                if (id.getAsString().equals(string(user, "id"))) {
                    tasks.add(t);
                    break;
                }
            }
        }
        return tasks;
    }

    private JsonObject schoolOf(JsonObject user) {
        return store.find("schools", "id", string(user, "schoolId"));
    }

    private static boolean sameSchool(JsonObject row, JsonObject user) {
        String school = string(row, "schoolId");
        return school != null && school.equals(string(user, "schoolId"));
    }

    /** Rows pageNo (from 1) of pageSize, with the full count in totalRows. */
    static StubServer.Reply page(List<JsonObject> rows, int pageNo, int pageSize) throws StubServer.ApiError {
        if (pageNo < 1 || pageSize < 1) throw new StubServer.ApiError(400, "分页参数不正确");
        long start = (long) (pageNo - 1) * pageSize;
        List<JsonObject> slice = start >= rows.size() ? new ArrayList<>()
                : rows.subList((int) start, (int) Math.min(rows.size(), start + pageSize));
        return new StubServer.Reply(new ArrayList<>(slice)).with("totalRows", rows.size()).with("start", start)
                .with("pageSize", pageSize);
    }

    private static String camel(String snake) {
        StringBuilder out = new StringBuilder();
        boolean upper = false;
        for (char c : snake.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                out.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return out.toString();
    }

    private static boolean bool(JsonObject row, String field) {
        JsonElement v = row.get(field);
        return v != null && !v.isJsonNull() && v.getAsBoolean();
    }

    private static String abbreviate(String s) {
        return s == null || s.length() <= 200 ? s : s.substring(0, 200) + "...";
    }

    static String string(JsonObject row, String field) {
        JsonElement v = row == null ? null : row.get(field);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }
}
