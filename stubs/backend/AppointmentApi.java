// Part of the stand-in backend (see BackendServer): appointments, their exercises (the action catalogue)
// and a student's latest class records.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.List;

import static backend.Store.is;
import static backend.Store.s;

/**
 * "appointment" rows: coachId, studentId, planId, orderBeginDate, orderEndDate, remark, content (the
 * actions), status "0" pending, "1" confirmed, "2" in class, "3" done; a cancelled one is removed. Rows go
 * out with their "student". A booking that overlaps another of the coach, or whose plan has no lessons
 * left, is answered 502 with a question unless it comes again with confirm=1. "action" rows: the
 * catalogue (userId "0"; categories have parentId "0") and the coach's own.
 */
class AppointmentApi {

    private final BackendServer srv;
    private final Store db;

    AppointmentApi(BackendServer srv) {
        this.srv = srv;
        this.db = srv.db;
        String[][] catalogue = {{"胸部", "卧推", "俯卧撑", "飞鸟"}, {"腿部", "深蹲", "硬拉", "箭步蹲"}, {"核心", "平板支撑", "卷腹"}};
        for (String[] group : catalogue) {
            String parentId = s(action("0", group[0], "0"), "actionCid");
            for (int i = 1; i < group.length; i++) action(parentId, group[i], "0");
        }
        srv.route("POST", "appointment/list", r -> {
            List<JsonObject> rows = db.find("appointment", a -> mine(r, a) && is(a, "status", r.need("status"))
                    && Store.between(s(a, "orderBeginDate"), r.str("orderBeginDate"), r.str("orderEndDate")));
            rows.sort(Comparator.comparing((JsonObject a) -> s(a, "orderBeginDate")).reversed());
            JsonObject page = r.page(rows);
            JsonArray out = new JsonArray();
            for (JsonElement a : page.getAsJsonArray("list")) out.add(withStudent(a.getAsJsonObject()));
            page.add("list", out);
            return page;
        });
        srv.route("GET", "appointment/get/{appointmentId}", r -> withStudent(appointment(r)));
        srv.route("POST", "appointment/add", r -> {
            JsonObject student = db.get("student", r.need("studentId"));
            if (student == null || !mine(r, student)) throw new BackendServer.Fail("学员不存在");
            JsonObject a = new JsonObject();
            a.addProperty("coachId", r.userId());
            a.addProperty("studentId", r.str("studentId"));
            a.addProperty("orderBeginDate", r.need("orderBeginDate"));
            a.addProperty("orderEndDate", end(r));
            a.addProperty("remark", r.str("remark") == null ? "" : r.str("remark"));
            a.addProperty("status", "1");
            a.addProperty("createDate", Store.now());
            save(r, a, true);
            db.add("appointment", "appointmentId", a);
            message(r, "新的预约", s(student, "realName") + " " + s(a, "orderBeginDate"), s(a, "appointmentId"));
            return null;
        });
        srv.route("PUT", "appointment/set", r -> {
            JsonObject a = appointment(r);
            save(r, a, false);
            if (is(a, "status", "0")) a.addProperty("status", "1");
            return null;
        });
        srv.route("PUT", "appointment/transfer", r -> {
            JsonObject a = started(appointment(r), "课程已开始,不能转课");
            a.addProperty("orderBeginDate", r.need("orderBeginDate"));
            a.addProperty("orderEndDate", end(r));
            if (r.str("remark") != null && !r.str("remark").isEmpty()) a.addProperty("remark", r.str("remark"));
            message(r, "预约已改期", s(a, "orderBeginDate"), s(a, "appointmentId"));
            return null;
        });
        srv.route("PUT", "appointment/cancel", r -> {
            JsonObject a = started(appointment(r), "课程已开始,不能取消");
            db.remove("appointment", s(a, "appointmentId"));
            return null;
        });
        srv.route("POST", "class/freshClassRecord", r -> {
            List<JsonObject> rows = db.find("classRecord", c -> mine(r, c) && is(c, "studentId", r.need("studentId")));
            rows.sort(Comparator.comparing((JsonObject c) -> String.valueOf(s(c, "beginDate"))).reversed());
            JsonObject page = r.page(rows);
            for (JsonElement c : page.getAsJsonArray("list")) c.getAsJsonObject().add("student", db.get("student", s(c.getAsJsonObject(), "studentId")));
            return page;
        });
        srv.route("POST", "action/list", r -> {
            String parentId = r.str("parentId"), keyword = r.str("keyword");
            return r.page(db.find("action", p -> (is(p, "userId", "0") || mine(r, p))
                    && (parentId != null ? is(p, "parentId", parentId) : !is(p, "parentId", "0"))
                    && (keyword == null || s(p, "name").contains(keyword))));
        });
        srv.route("POST", "action/add", r -> {
            JsonObject parent = db.get("action", r.need("parentId"));
            if (parent == null || !is(parent, "parentId", "0")) throw new BackendServer.Fail("分类不存在");
            return action(s(parent, "actionCid"), r.need("name"), r.userId());
        });
    }

    private JsonObject action(String parentId, String name, String userId) {
        JsonObject p = new JsonObject();
        p.addProperty("parentId", parentId);
        p.addProperty("name", name);
        p.addProperty("userId", userId);
        p.addProperty("coachId", userId);
        return db.add("action", "actionCid", p);
    }

    private static boolean mine(BackendServer.Req r, JsonObject row) {
        return is(row, "coachId", r.userId());
    }

    /** The coach's appointment named by the request's appointmentId. */
    private JsonObject appointment(BackendServer.Req r) {
        JsonObject a = db.get("appointment", r.need("appointmentId"));
        if (a == null || !mine(r, a)) throw new BackendServer.Fail("预约不存在");
        return a;
    }

    private static JsonObject started(JsonObject a, String refusal) {
        if (s(a, "status").compareTo("2") >= 0) throw new BackendServer.Fail(refusal);
        return a;
    }

    private JsonObject withStudent(JsonObject a) {
        JsonObject out = a.deepCopy();
        out.add("student", db.get("student", s(a, "studentId")));
        return out;
    }

    /** The given end, else an hour after the begin. */
    private static String end(BackendServer.Req r) throws ParseException {
        if (r.str("orderEndDate") != null && !r.str("orderEndDate").isEmpty()) return r.str("orderEndDate");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return f.format(new java.util.Date(f.parse(r.need("orderBeginDate")).getTime() + 3600_000));
    }

    /**
     * Writes the plan and the actions into a; without confirm=1 asks first (502) when the plan has no lessons
     * left or, for a new booking, when the time overlaps another of the coach's appointments.
     */
    private void save(BackendServer.Req r, JsonObject a, boolean booking) {
        JsonObject plan = db.get("plan", r.need("planId"));
        if (plan == null || !mine(r, plan) || !is(plan, "studentId", s(a, "studentId"))) throw new BackendServer.Fail("课程计划不存在");
        if (!"1".equals(r.str("confirm"))) {
            String left = s(plan, "remainderNum") != null ? s(plan, "remainderNum") : s(plan, "leftNum");
            if (left != null && Double.parseDouble(left) <= 0) throw new BackendServer.Fail(502, "该课程计划已没有剩余课时,是否继续预约?");
            if (booking && db.count("appointment", o -> mine(r, o) && s(o, "orderBeginDate").compareTo(s(a, "orderEndDate")) < 0
                    && s(a, "orderBeginDate").compareTo(s(o, "orderEndDate")) < 0) > 0) {
                throw new BackendServer.Fail(502, "该时间段已有预约,是否继续预约?");
            }
        }
        a.addProperty("planId", s(plan, "planId"));
        a.add("content", r.params.get("content") instanceof JsonArray ? r.params.get("content").deepCopy() : new JsonArray());
    }

    /** A type-2 (appointment) message for the coach, as message/list sends it. */
    private void message(BackendServer.Req r, String title, String content, String appointmentId) {
        JsonObject m = new JsonObject();
        m.addProperty("coachId", r.userId());
        m.addProperty("msgType", 2);
        m.addProperty("title", title);
        m.addProperty("content", content);
        JsonObject params = new JsonObject();
        params.addProperty("appointmentId", appointmentId);
        m.addProperty("params", params.toString());
        m.addProperty("status", "0");
        m.addProperty("createDate", Store.now());
        db.add("message", "msgId", m);
    }
}
