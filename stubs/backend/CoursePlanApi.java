// Part of the stand-in backend (see BackendServer): course categories and the students' course plans.
package backend;

import com.google.gson.JsonObject;

import java.util.List;

import static backend.Store.is;
import static backend.Store.s;

/**
 * Tables "courseType" (courseCid, coachId, name, intro, courseName = the short label of its icon,
 * courseColor, courseImg) and "plan" (planId, coachId, studentId, courseCid, planContent
 * {personalNum, groupusculeNum, remark}, nums, leftNum = remainderNum, teacherId, createDate,
 * lastTraining, durationAvg, scoreAvg). A new plan has all its lessons left; the end of a class takes
 * one off and updates the figures (LiveApi). A plan is sent with its category and teacher joined in
 * and its next booked lesson (nextTraining).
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
            p.addProperty("lastTraining", "");
            p.addProperty("durationAvg", 0);
            p.addProperty("scoreAvg", 0);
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

    /** Lessons of the plan, and lessons left. */
    static int nums(JsonObject plan, String field) {
        return plan.has(field) && !plan.get(field).isJsonNull() ? plan.get(field).getAsInt() : 0;
    }

    // courseCid, personalNum, groupusculeNum, remark: the same for adding and changing a plan
    private void edit(BackendServer.Req r, JsonObject p) {
        JsonObject type = courseType(r);
        int personal = r.num("personalNum", 0), group = r.num("groupusculeNum", 0);
        if (personal < 0 || group < 0 || personal + group == 0) throw new BackendServer.Fail("请输入课程节数");
        int used = nums(p, "nums") - nums(p, "leftNum");
        if (personal + group < used) throw new BackendServer.Fail("已上" + used + "节课, 节数不能更少");
        JsonObject content = new JsonObject();
        content.addProperty("personalNum", personal);
        content.addProperty("groupusculeNum", group);
        content.addProperty("remark", r.str("remark") == null ? "" : r.str("remark"));
        p.add("planContent", content);
        p.addProperty("courseCid", s(type, "courseCid"));
        p.addProperty("nums", personal + group);
        p.addProperty("leftNum", personal + group - used);
        p.addProperty("remainderNum", personal + group - used);
    }

    /** The plan as the app reads it: its category, teacher and next booked lesson joined in. */
    private JsonObject fill(JsonObject p) {
        p.add("courseCategory", db.get("courseType", s(p, "courseCid")));
        p.add("teacher", db.get("user", s(p, "teacherId")));
        String next = "";
        for (JsonObject a : db.find("appointment", a -> is(a, "planId", s(p, "planId")))) {
            String begin = s(a, "orderBeginDate");
            if (begin != null && begin.compareTo(Store.now()) > 0 && (next.isEmpty() || begin.compareTo(next) < 0)) next = begin;
        }
        p.addProperty("nextTraining", next);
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
