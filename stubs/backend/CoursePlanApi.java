// Part of the stand-in backend (see BackendServer): course categories and the students' course plans.
package backend;

import com.google.gson.JsonObject;

import java.util.List;

import static backend.Store.is;
import static backend.Store.s;

/**
 * Tables "courseType" (courseCid, coachId, name, intro, courseName = the short label of its icon,
 * courseColor, courseImg) and "plan" (planId, coachId, studentId, courseCid, planContent
 * {personalNum, groupusculeNum, remark}, nums, teacherId, createDate). A plan is sent with its
 * category and teacher joined in and its figures worked out from its class records: each record
 * ("classRecord" with its planId) uses one lesson, so leftNum = remainderNum = nums - records.
 */
class CoursePlanApi {

    private static final String[] COURSE_COLORS = {"#4A90E2", "#F5A623", "#7ED321", "#9013FE", "#FF6B6B", "#00BCD4"};

    private final Store db;

    CoursePlanApi(BackendServer srv) {
        db = srv.db;
        srv.route("POST", "course/planList", r -> {
            String studentId = s(student(r), "studentId");
            List<JsonObject> plans = db.find("plan", p -> is(p, "studentId", studentId));
            for (JsonObject p : plans) fill(p);
            return r.page(plans);
        });
        srv.route("POST", "course/addPlan", r -> {
            JsonObject p = new JsonObject();
            p.addProperty("coachId", r.userId());
            p.addProperty("studentId", s(student(r), "studentId"));
            p.addProperty("teacherId", r.userId());
            p.addProperty("createDate", Store.now());
            edit(r, p);
            return fill(db.add("plan", "planId", p));
        });
        srv.route("POST", "plan/editPlan", r -> {
            edit(r, plan(r));
            return null;
        });
        srv.route("DELETE", "plan/delPlan", r -> {
            db.remove("plan", s(plan(r), "planId"));
            return null;
        });
        srv.route("GET", "plan/get/{planId}", r -> fill(plan(r)));

        srv.route("POST", "course/categoryList", r -> r.page(db.find("courseType", t -> is(t, "coachId", r.userId()))));
        srv.route("POST", "course/addCategory", r -> {
            JsonObject t = new JsonObject();
            t.addProperty("coachId", r.userId());
            t.addProperty("courseImg", "");
            category(r, t);
            db.add("courseType", "courseCid", t);
            t.addProperty("courseColor", COURSE_COLORS[Integer.parseInt(s(t, "courseCid")) % COURSE_COLORS.length]);
            return t;
        });
        srv.route("POST", "course/editCategory", r -> {
            category(r, courseType(r));
            return null;
        });
        srv.route("POST", "course/delCourseCategory", r -> {
            String cid = s(courseType(r), "courseCid");
            if (db.first("plan", p -> is(p, "courseCid", cid)) != null) throw new BackendServer.Fail("该分类下还有课程计划, 不能删除");
            db.remove("courseType", cid);
            return null;
        });
    }

    /** Lessons left in the plan: its nums less its class records. */
    static int left(Store db, JsonObject plan) {
        return plan.get("nums").getAsInt() - db.count("classRecord", c -> is(c, "planId", s(plan, "planId")));
    }

    // courseCid, personalNum, groupusculeNum, remark: the same for adding and changing a plan
    private void edit(BackendServer.Req r, JsonObject p) {
        JsonObject type = courseType(r);
        int personal = r.num("personalNum", 0), group = r.num("groupusculeNum", 0);
        if (personal < 0 || group < 0 || personal + group == 0) throw new BackendServer.Fail("请输入课程节数");
        int used = p.has("nums") ? p.get("nums").getAsInt() - left(db, p) : 0;
        if (personal + group < used) throw new BackendServer.Fail("已上" + used + "节课, 节数不能更少");
        JsonObject content = new JsonObject();
        content.addProperty("personalNum", personal);
        content.addProperty("groupusculeNum", group);
        content.addProperty("remark", r.str("remark") == null ? "" : r.str("remark"));
        p.add("planContent", content);
        p.addProperty("courseCid", s(type, "courseCid"));
        p.addProperty("nums", personal + group);
    }

    /** The plan as the app reads it: category, teacher and the figures of its class records. */
    private JsonObject fill(JsonObject p) {
        p.add("courseCategory", db.get("courseType", s(p, "courseCid")));
        p.add("teacher", db.get("user", s(p, "teacherId")));
        int left = left(db, p);
        p.addProperty("leftNum", left);
        p.addProperty("remainderNum", left);
        List<JsonObject> ended = db.find("classRecord", c -> is(c, "planId", s(p, "planId")) && is(c, "status", "2"));
        long seconds = 0, score = 0, now = System.currentTimeMillis();
        String last = null, next = null;
        for (JsonObject c : ended) {
            seconds += Math.max(0, StudentApi.time(s(c, "endDate")) - StudentApi.time(s(c, "beginDate"))) / 1000;
            JsonObject heart = c.has("heartData") && c.get("heartData").isJsonObject() ? c.getAsJsonObject("heartData") : null;
            score += heart != null && heart.has("totalScore") ? heart.get("totalScore").getAsLong() : 0;
            String begin = s(c, "beginDate");
            if (begin != null && (last == null || begin.compareTo(last) > 0)) last = begin;
        }
        for (JsonObject a : db.find("appointment", a -> is(a, "planId", s(p, "planId")))) {
            String begin = s(a, "orderBeginDate");
            if (StudentApi.time(begin) > now && (next == null || begin.compareTo(next) < 0)) next = begin;
        }
        p.addProperty("durationAvg", ended.isEmpty() ? 0 : (float) seconds / ended.size());
        p.addProperty("scoreAvg", ended.isEmpty() ? 0 : (float) score / ended.size());
        p.addProperty("lastTraining", last == null ? s(p, "createDate") : last);
        p.addProperty("nextTraining", next == null ? "" : next);
        return p;
    }

    private void category(BackendServer.Req r, JsonObject t) {
        String name = r.need("name").trim();
        if (db.first("courseType", x -> x != t && is(x, "coachId", r.userId()) && is(x, "name", name)) != null) {
            throw new BackendServer.Fail("已有同名的课程分类");
        }
        t.addProperty("name", name);
        t.addProperty("intro", r.str("intro") == null ? "" : r.str("intro"));
        t.addProperty("courseName", name.length() > 2 ? name.substring(0, 2) : name);
    }

    private JsonObject student(BackendServer.Req r) {
        return owned(r, "student", "studentId", "学员不存在");
    }

    private JsonObject plan(BackendServer.Req r) {
        return owned(r, "plan", "planId", "课程计划不存在");
    }

    private JsonObject courseType(BackendServer.Req r) {
        return owned(r, "courseType", "courseCid", "请先选择课程分类");
    }

    private JsonObject owned(BackendServer.Req r, String kind, String idField, String missing) {
        JsonObject row = db.get(kind, r.str(idField));
        if (row == null || !is(row, "coachId", r.userId())) throw new BackendServer.Fail(missing);
        return row;
    }
}
