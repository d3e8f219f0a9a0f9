// Part of the stand-in backend: the teacher's statistics dashboard, each figure counted from the
// stored data of the students of the teacher's tasks over the chosen range (startDate..endDate,
// yyyy-MM-dd, both days included): sign-ins, leaves, journals, summaries, registration,
// placements, practice types and essay scores.
package com.lantabex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class StatisticsRoutes {
    private static final long DAY = 24L * 3600 * 1000;

    private final Store store;

    private StatisticsRoutes(Store store) {
        this.store = store;
    }

    /** One request's range and the teacher's tasks and students. */
    private final class Scope {
        final long start;
        final long end;
        final List<JsonObject> tasks = new ArrayList<>();
        final Set<String> students = new LinkedHashSet<>();
        final Set<String> practising = new LinkedHashSet<>();

        Scope(StubServer.Request r) throws StubServer.ApiError {
            String teacherId = MainRoutes.string(store.userOf(r.token), "id");
            start = day(r.required("startDate"));
            end = day(r.required("endDate")) + DAY;
            if (end <= start) throw new StubServer.ApiError(400, "起止日期不正确");
            for (JsonObject t : store.rows("tasks")) {
                if (!ids(t, "teacherIds").contains(teacherId)) continue;
                tasks.add(t);
                students.addAll(ids(t, "studentIds"));
                if (t.get("status").getAsInt() == MainRoutes.TASK_ONGOING) practising.addAll(ids(t, "studentIds"));
            }
        }

        boolean in(long time) {
            return time >= start && time < end;
        }

        /** Days of the range: one sign-in and one journal are due from each practising student a day. */
        long days() {
            return (end - start) / DAY;
        }

        /** The essays of one kind the teacher's students committed in the range. */
        List<JsonObject> essays(String kind) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject e : store.rows("essays")) {
                if (kind.equals(MainRoutes.string(e, "pluginKey")) && students.contains(MainRoutes.string(e, "studentId"))
                        && e.get("status").getAsInt() != EssayRoutes.DRAFT && in(time(MainRoutes.string(e, "commitTime")))) list.add(e);
            }
            return list;
        }

        List<JsonObject> signIns() {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : store.rows("signIns")) {
                if (practising.contains(MainRoutes.string(s, "studentId")) && in(s.get("signTime").getAsLong())) list.add(s);
            }
            return list;
        }

        long leaves() {
            long n = 0;
            for (JsonObject l : store.rows("leaves")) {
                if (students.contains(MainRoutes.string(l, "applyUserId")) && in(l.get("applyTime").getAsLong())) n++;
            }
            return n;
        }

        /** The students by class (node title), in order of first appearance. */
        Map<String, List<JsonObject>> byNode() {
            Map<String, List<JsonObject>> nodes = new LinkedHashMap<>();
            for (String id : students) {
                JsonObject u = store.find("users", "id", id);
                String node = MainRoutes.string(u, "nodeTitle");
                nodes.computeIfAbsent(node == null ? "未分班" : node, k -> new ArrayList<>()).add(u);
            }
            return nodes;
        }
    }

    static void register(StubServer server) {
        StatisticsRoutes s = new StatisticsRoutes(server.store);
        server.route("signPeopleForApp", r -> s.signPeople(s.new Scope(r)));
        server.route("signInRateForApp", r -> s.signInRate(s.new Scope(r)));
        server.route("journalCountForApp", r -> s.journalCount(s.new Scope(r)));
        server.route("earlyWarningForApp", r -> s.earlyWarning(s.new Scope(r)));
        server.route("registerForApp", r -> s.perNode(s.new Scope(r), "regNums", null));
        server.route("companyForApp", r -> s.perNode(s.new Scope(r), "companyNums", null));
        server.route("tutorForApp", r -> s.perNode(s.new Scope(r), "tutorNums", null));
        server.route("summaryForApp", r -> {
            Scope scope = s.new Scope(r);
            return s.perNode(scope, "summaryNums", scope.essays("SUMMARY"));
        });
        server.route("typeForApp", r -> s.types(s.new Scope(r)));
        server.route("scoreForApp", r -> s.scores(s.new Scope(r)));
    }

    /** Sign-ins due and made in the range, by their state (0 normal, -1 abnormal, 2 awaiting audit). */
    private Object signPeople(Scope scope) {
        JsonObject answer = new JsonObject();
        List<JsonObject> signIns = scope.signIns();
        long need = scope.practising.size() * scope.days();
        answer.addProperty("sumStudent", scope.students.size());
        answer.addProperty("numberOfInternships", scope.practising.size());
        answer.addProperty("needSignNumber", need);
        answer.addProperty("hasSignNumber", signIns.size());
        answer.addProperty("notSignInNumber", Math.max(0, need - signIns.size()));
        answer.addProperty("normalNum", count(signIns, "status", 0));
        answer.addProperty("abnormalNum", count(signIns, "status", -1));
        answer.addProperty("waitAuditNum", count(signIns, "status", 2));
        answer.addProperty("leaveNum", scope.leaves());
        return answer;
    }

    /** The sign-in rate of each task under way (percent of the sign-ins due in the range). */
    private Object signInRate(Scope scope) {
        JsonArray rate = new JsonArray();
        List<JsonObject> signIns = scope.signIns();
        for (JsonObject t : scope.tasks) {
            if (t.get("status").getAsInt() != MainRoutes.TASK_ONGOING) continue;
            long need = ids(t, "studentIds").size() * scope.days();
            long done = count(signIns, "taskId", t.get("id").getAsInt());
            JsonObject one = new JsonObject();
            one.addProperty(t.get("title").getAsString(), need == 0 ? 0f : Math.round(done * 1000f / need) / 10f);
            rate.add(one);
        }
        JsonObject answer = new JsonObject();
        answer.add("rate", rate);
        return answer;
    }

    /** Journals due (one a day from each practising student) and committed in the range. */
    private Object journalCount(Scope scope) {
        List<JsonObject> journals = scope.essays("JOURNAL");
        long corrected = 0;
        long excellent = 0;
        for (JsonObject e : journals) {
            if (e.has("score") && !e.get("score").isJsonNull()) corrected++;
            if (e.get("excellent").getAsInt() == 1) excellent++;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("needSubmitNum", scope.practising.size() * scope.days());
        answer.addProperty("hasSubmitNum", journals.size());
        answer.addProperty("hasCorrectNum", corrected);
        answer.addProperty("notCorrectNum", journals.size() - corrected);
        answer.addProperty("pushExcellentNum", excellent);
        return answer;
    }

    /** Early warnings: sign-ins missed, abnormal sign-ins, journals missing and leaves in the range. */
    private Object earlyWarning(Scope scope) {
        JsonObject people = (JsonObject) signPeople(scope);
        JsonObject journals = (JsonObject) journalCount(scope);
        JsonArray answer = new JsonArray();
        answer.add(warning("未签到", people.get("notSignInNumber").getAsLong()));
        answer.add(warning("签到异常", people.get("abnormalNum").getAsLong()));
        answer.add(warning("日志未提交", Math.max(0, journals.get("needSubmitNum").getAsLong() - journals.get("hasSubmitNum").getAsLong())));
        answer.add(warning("请假", people.get("leaveNum").getAsLong()));
        return answer;
    }

    /**
     * Per class: its students (totals) and how many of them count under the field: registered
     * (active accounts), placed with a company or a tutor (in a task under way), or, with essays,
     * those who committed one.
     */
    private Object perNode(Scope scope, String field, List<JsonObject> essays) {
        JsonArray answer = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> node : scope.byNode().entrySet()) {
            long n = 0;
            for (JsonObject u : node.getValue()) {
                String id = MainRoutes.string(u, "id");
                if (essays != null ? count(essays, "studentId", Integer.parseInt(id)) > 0
                        : field.equals("regNums") ? u.get("status").getAsInt() == 1 : scope.practising.contains(id)) n++;
            }
            JsonObject row = new JsonObject();
            row.addProperty("nodeName", node.getKey());
            row.addProperty("totals", node.getValue().size());
            row.addProperty(field, n);
            answer.add(row);
        }
        return answer;
    }

    /** The number of the teacher's students in each practice type. */
    private Object types(Scope scope) {
        Map<String, Set<String>> types = new TreeMap<>();
        for (JsonObject t : scope.tasks) types.computeIfAbsent(MainRoutes.string(t, "typeName"), k -> new LinkedHashSet<>()).addAll(ids(t, "studentIds"));
        JsonArray answer = new JsonArray();
        for (Map.Entry<String, Set<String>> type : types.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("typeName", type.getKey());
            row.addProperty("typeNum", type.getValue().size());
            answer.add(row);
        }
        return answer;
    }

    /** The average essay score given in each month of the range. */
    private Object scores(Scope scope) {
        Map<String, long[]> months = new TreeMap<>();
        for (JsonObject e : store.rows("essays")) {
            if (!scope.students.contains(MainRoutes.string(e, "studentId")) || !e.has("score") || e.get("score").isJsonNull()) continue;
            long time = time(MainRoutes.string(e, "commitTime"));
            if (!scope.in(time)) continue;
            long[] sum = months.computeIfAbsent(new SimpleDateFormat("yyyy-MM").format(time), k -> new long[2]);
            sum[0] += e.get("score").getAsLong();
            sum[1]++;
        }
        JsonObject dates = new JsonObject();
        for (Map.Entry<String, long[]> m : months.entrySet()) {
            JsonObject score = new JsonObject();
            score.addProperty("roleName", "指导老师");
            score.addProperty("rate", (float) m.getValue()[0] / m.getValue()[1]);
            JsonArray list = new JsonArray();
            list.add(score);
            dates.add(m.getKey(), list);
        }
        JsonObject answer = new JsonObject();
        JsonArray roles = new JsonArray();
        roles.add("指导老师");
        answer.add("roleList", roles);
        answer.add("dateList", dates);
        return answer;
    }

    private static JsonObject warning(String name, long n) {
        JsonObject row = new JsonObject();
        row.addProperty("earlyWarningName", name);
        row.addProperty("earlyWarningNum", n);
        return row;
    }

    private static long count(List<JsonObject> rows, String field, int value) {
        long n = 0;
        for (JsonObject row : rows) {
            if (String.valueOf(value).equals(MainRoutes.string(row, field))) n++;
        }
        return n;
    }

    private static List<String> ids(JsonObject row, String field) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : row.getAsJsonArray(field)) ids.add(e.getAsString());
        return ids;
    }

    private static long day(String date) throws StubServer.ApiError {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
        } catch (ParseException e) {
            throw new StubServer.ApiError(400, "日期格式不正确: " + date);
        }
    }

    private static long time(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime();
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }
}
