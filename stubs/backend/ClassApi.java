// Part of the stand-in backend (see BackendServer): course slots and classes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Store.is;
import static backend.Store.s;

/**
 * A course slot is the coach's appointments with the same begin and end; its status is 0 not
 * started, 1 in class (a booking in class), 2 ended. A class is a batch (batchId) of
 * "classRecord" rows, one a student, status "1" running and "2" ended; a coach runs one batch at
 * a time. Starting takes bookings that are neither in class nor done (status "0"/"1") to "2".
 */
class ClassApi {

    private static final String[] COLORS = {"#F5A623", "#4A90E2", "#7ED321", "#BD10E0", "#50E3C2", "#D0021B"};

    private final Store db;

    ClassApi(BackendServer srv) {
        this.db = srv.db;
        srv.route("POST", "appointment/courseList", r -> {
            Map<String, JsonObject> slots = new LinkedHashMap<>();
            for (JsonObject a : sorted(db.find("appointment", x -> is(x, "coachId", r.userId())
                    && Store.between(s(x, "orderBeginDate"), r.str("orderBeginDate"), r.str("orderEndDate"))))) {
                JsonObject slot = slots.get(s(a, "orderBeginDate") + s(a, "orderEndDate"));
                if (slot == null) {
                    slot = new JsonObject();
                    slot.add("orderBeginDate", a.get("orderBeginDate"));
                    slot.add("orderEndDate", a.get("orderEndDate"));
                    slot.addProperty("status", 0);
                    slot.add("student", new JsonArray());
                    slots.put(s(a, "orderBeginDate") + s(a, "orderEndDate"), slot);
                }
                slot.getAsJsonArray("student").add(db.get("student", s(a, "studentId")));
                int status = is(a, "status", "2") ? 1 : is(a, "status", "3") ? 2 : 0;
                if (status == 1 || slot.get("status").getAsInt() != 1 && status == 2) slot.addProperty("status", status);
            }
            JsonObject out = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject slot : slots.values()) list.add(slot);
            out.add("list", list);
            return out;
        });
        // the bookings of one slot, each with its student and, once started, its class record
        srv.route("POST", "appointment/course", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : sorted(db.find("appointment", x -> is(x, "coachId", r.userId())
                    && is(x, "orderBeginDate", r.str("orderBeginDate")) && is(x, "orderEndDate", r.str("orderEndDate"))))) {
                JsonObject row = a.deepCopy();
                row.add("student", db.get("student", s(a, "studentId")));
                List<JsonObject> records = db.find("classRecord", c -> is(c, "appointmentId", s(a, "appointmentId")));
                if (!records.isEmpty()) row.add("classRecord", records.get(records.size() - 1));
                rows.add(row);
            }
            return r.page(rows);
        });
        srv.route("POST", "class/start", r -> {
            if (running(r.userId()) != null) throw new BackendServer.Fail("您有一节课正在上课,请先结束它");
            Map<JsonObject, String> bookings = bookings(r);
            if (!"1".equals(r.str("confirm"))) {
                JsonObject first = bookings.keySet().iterator().next();
                int absent = db.count("appointment", x -> is(x, "coachId", r.userId()) && !bookings.containsKey(x)
                        && is(x, "orderBeginDate", s(first, "orderBeginDate")) && is(x, "orderEndDate", s(first, "orderEndDate"))
                        && (is(x, "status", "0") || is(x, "status", "1")));
                if (absent > 0) throw new BackendServer.Fail(502, "还有" + absent + "位学员没有签到,确定开始上课吗?");
            }
            String batchId = db.newId();
            start(r, batchId, bookings);
            JsonObject out = new JsonObject();
            out.addProperty("batchId", batchId);
            return out;
        });
        // late arrivals join the running batch
        srv.route("POST", "class/restart", r -> {
            String batchId = r.need("batchId");
            if (db.first("classRecord", c -> is(c, "batchId", batchId) && is(c, "coachId", r.userId()) && is(c, "status", "1")) == null) {
                throw new BackendServer.Fail("这节课已经结束");
            }
            start(r, batchId, bookings(r));
            return null;
        });
        srv.route("POST", "class/fastStart", r -> {
            if (running(r.userId()) != null) throw new BackendServer.Fail(501, "您有一节课正在上");
            JsonObject student = student(r, r.need("studentId"));
            JsonObject c = record(r.userId(), db.newId(), student, r.need("serialNumber"));
            c.addProperty("position", r.str("position"));
            return join(c);
        });
        srv.route("POST", "class/processList", r -> {
            String batchId = r.need("batchId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : db.find("classRecord", c -> is(c, "batchId", batchId) && is(c, "coachId", r.userId()) && is(c, "status", "1"))) {
                rows.add(join(c));
            }
            return r.page(rows);
        });
        srv.route("POST", "class/classRecordList", r -> {
            student(r, r.need("studentId"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : db.find("classRecord", c -> is(c, "studentId", r.str("studentId")))) rows.add(0, join(c));
            return r.page(rows);
        });
        srv.route("GET", "class/record/{recordId}", r -> {
            JsonObject c = db.get("classRecord", r.str("recordId"));
            if (c == null || !is(c, "coachId", r.userId())) throw new BackendServer.Fail("上课记录不存在");
            JsonObject out = join(c);
            if (s(c, "endDate") != null) out.addProperty("duration", time(s(c, "endDate")) - time(s(c, "beginDate")));
            if (c.get("heartData") != null && c.get("heartData").isJsonObject()) {
                JsonObject heart = c.getAsJsonObject("heartData").deepCopy();
                double score = heart.has("totalScore") ? heart.get("totalScore").getAsDouble() : 0;
                heart.addProperty("rank", String.valueOf(1 + db.count("classRecord", x -> is(x, "batchId", s(c, "batchId"))
                        && x.get("heartData") != null && x.get("heartData").isJsonObject()
                        && x.getAsJsonObject("heartData").has("totalScore") && x.getAsJsonObject("heartData").get("totalScore").getAsDouble() > score)));
                out.add("heartData", heart);
            }
            return out;
        });
    }

    /** The coach's running record, if any. */
    private JsonObject running(String coachId) {
        return db.first("classRecord", c -> is(c, "coachId", coachId) && is(c, "status", "1"));
    }

    /** The request's "appointment" list [{appointmentId, serialNumber}]: the coach's bookings not yet started, with their serials. */
    private Map<JsonObject, String> bookings(BackendServer.Req r) {
        JsonElement list = r.params.get("appointment");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) throw new BackendServer.Fail("请先签到学员");
        Map<JsonObject, String> out = new LinkedHashMap<>();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject a = db.get("appointment", s(e.getAsJsonObject(), "appointmentId"));
            if (a == null || !is(a, "coachId", r.userId())) throw new BackendServer.Fail("预约不存在");
            if (!is(a, "status", "0") && !is(a, "status", "1")) throw new BackendServer.Fail("该预约已经上过课了");
            out.put(a, s(e.getAsJsonObject(), "serialNumber"));
        }
        return out;
    }

    private void start(BackendServer.Req r, String batchId, Map<JsonObject, String> bookings) {
        for (Map.Entry<JsonObject, String> b : bookings.entrySet()) {
            JsonObject c = record(r.userId(), batchId, student(r, s(b.getKey(), "studentId")), b.getValue());
            c.add("appointmentId", b.getKey().get("appointmentId"));
            c.add("planId", b.getKey().get("planId"));
        }
        for (JsonObject a : bookings.keySet()) a.addProperty("status", "2");
    }

    private JsonObject record(String coachId, String batchId, JsonObject student, String serial) {
        JsonObject c = new JsonObject();
        c.addProperty("coachId", coachId);
        c.addProperty("batchId", batchId);
        c.add("studentId", student.get("studentId"));
        c.addProperty("serialNumber", serial);
        c.addProperty("startDate", Store.now());
        c.addProperty("beginDate", Store.now());
        c.addProperty("lineColor", COLORS[db.count("classRecord", x -> is(x, "batchId", batchId)) % COLORS.length]);
        c.addProperty("status", "1");
        return db.add("classRecord", "recordId", c);
    }

    private JsonObject student(BackendServer.Req r, String studentId) {
        JsonObject st = db.get("student", studentId);
        if (st == null || !is(st, "coachId", r.userId())) throw new BackendServer.Fail("学员不存在");
        return st;
    }

    /** A copy of the record with its student and its plan's course category. */
    private JsonObject join(JsonObject c) {
        JsonObject out = c.deepCopy();
        out.add("student", db.get("student", s(c, "studentId")));
        JsonObject plan = db.get("plan", s(c, "planId"));
        if (plan != null) out.add("courseCategory", db.get("courseType", s(plan, "courseCid")));
        return out;
    }

    private static List<JsonObject> sorted(List<JsonObject> rows) {
        Collections.sort(rows, (a, b) -> String.valueOf(s(a, "orderBeginDate")).compareTo(String.valueOf(s(b, "orderBeginDate"))));
        return rows;
    }

    private static long time(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
    }
}
