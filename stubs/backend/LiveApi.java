// Part of the stand-in backend (see BackendServer): the live class (heart rates, devices, hub monitors, ending a class).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Store.is;
import static backend.Store.s;

/**
 * Heart-rate samples are rows of kind "heartSample" (recordId, rate, time, zone, calorie): sent by
 * the app (data/upHeart) in Bluetooth mode, or taken from what hubs report in hub mode. A hub's
 * uplink is rows of kind "hubData" (deviceId = the band's serial as the hub reports it, heartRate,
 * battery, time); tt/hub/getData hands the new ones of a monitor's devices to their running records.
 * class/endClass sums a record's samples into its heartData.
 */
class LiveApi {

    private static final String[] LINE_COLORS = {"#FF6B6B", "#4A90E2", "#7ED321", "#F5A623", "#BD10E0", "#50E3C2"};
    private final Store db;

    LiveApi(BackendServer srv) {
        this.db = srv.db;
        srv.route("POST", "class/endClass", r -> {
            for (String id : r.need("recordIds").split(",")) end(record(r, id.trim()));
            return null;
        });
        srv.route("POST", "class/changeDevice", r -> {
            record(r, r.need("recordId")).addProperty("serialNumber", r.need("serialNumber"));
            return null;
        });
        srv.route("POST", "class/addStudent", this::addStudent);
        srv.route("POST", "data/upHeart", this::upHeart);
        srv.route("POST", "tt/hub/moniter", r -> {
            JsonObject m = new JsonObject();
            m.addProperty("coachId", r.userId());
            m.add("devices", new JsonArray());
            db.add("moniter", "moniterId", m);
            addDevices(m, r);
            JsonObject out = new JsonObject();
            out.add("moniterId", m.get("moniterId"));
            return out;
        });
        srv.route("POST", "tt/hub/addMoniter", r -> {
            addDevices(moniter(r), r);
            return null;
        });
        srv.route("POST", "tt/hub/removeMoniter", r -> {
            JsonObject m = moniter(r);
            String devices = String.valueOf(r.str("devices"));
            for (String serial : devices.split(",")) remove(m.getAsJsonArray("devices"), serial.trim());
            // an empty list (the class has ended) ends the monitor too
            if (m.getAsJsonArray("devices").size() == 0 || devices.trim().isEmpty()) db.remove("moniter", s(m, "moniterId"));
            return null;
        });
        srv.route("POST", "tt/hub/getData", this::getData);
    }

    /** A running record of the signed-in coach, else 400. */
    private JsonObject record(BackendServer.Req r, String recordId) {
        JsonObject rec = db.get("classRecord", recordId);
        if (rec == null || !is(rec, "coachId", r.userId()) || !is(rec, "status", "1")) throw new BackendServer.Fail("该课程已经结束");
        return rec;
    }

    private Object addStudent(BackendServer.Req r) {
        String batchId = r.need("batchId"), studentId = r.need("studentId"), serial = r.str("serialNumber");
        List<JsonObject> batch = db.find("classRecord", c -> is(c, "batchId", batchId) && is(c, "coachId", r.userId()) && is(c, "status", "1"));
        JsonObject student = db.get("student", studentId);
        if (batch.isEmpty()) throw new BackendServer.Fail("该课程已经结束");
        if (student == null || !is(student, "coachId", r.userId())) throw new BackendServer.Fail("学员不存在");
        for (JsonObject c : batch) {
            if (is(c, "studentId", studentId)) throw new BackendServer.Fail("该学员已经在上课");
            if (serial != null && !serial.isEmpty() && !"-".equals(serial) && is(c, "serialNumber", serial)) throw new BackendServer.Fail("该设备已被使用");
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("coachId", r.userId());
        rec.addProperty("batchId", batchId);
        rec.addProperty("studentId", studentId);
        rec.addProperty("serialNumber", serial);
        rec.addProperty("startDate", Store.now());
        rec.addProperty("beginDate", Store.now());
        rec.addProperty("status", "1");
        rec.addProperty("lineColor", LINE_COLORS[batch.size() % LINE_COLORS.length]);
        db.add("classRecord", "recordId", rec);
        JsonObject out = rec.deepCopy();
        out.add("student", student);
        return out;
    }

    /** Keeps the samples; answers each running record of their batches with the kcal of its new samples. */
    private Object upHeart(BackendServer.Req r) {
        if (!r.body.isJsonArray()) throw new BackendServer.Fail("请求格式不正确");
        List<String> batches = new ArrayList<>();
        java.util.Map<String, Double> kcal = new java.util.HashMap<>();
        for (JsonElement e : r.body.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject rec = record(r, s(in, "recordId"));
            JsonObject sample = sample(rec, in.get("rate").getAsInt(), s(in, "time"));
            kcal.merge(s(rec, "recordId"), sample.get("calorie").getAsDouble(), Double::sum);
            if (!batches.contains(s(rec, "batchId"))) batches.add(s(rec, "batchId"));
        }
        JsonArray out = new JsonArray();
        for (JsonObject rec : db.find("classRecord", c -> batches.contains(s(c, "batchId")) && is(c, "status", "1"))) {
            JsonObject one = new JsonObject();
            one.addProperty("recordId", s(rec, "recordId"));
            one.addProperty("calorie", kcal.getOrDefault(s(rec, "recordId"), 0.0));
            out.add(one);
        }
        return out;
    }

    /** A sample of the record: its zone and kcal (one reading a second, Keytel's formula, weight from the last body test or 60 kg). */
    private JsonObject sample(JsonObject rec, int rate, String time) {
        JsonObject student = db.get("student", s(rec, "studentId"));
        int age = student != null && student.has("age") ? student.get("age").getAsInt() : 30;
        JsonObject test = null;
        for (JsonObject b : db.find("bodyTest", b -> is(b, "studentId", s(rec, "studentId")))) test = b;
        double weight = test != null && s(test, "weight") != null ? Double.parseDouble(s(test, "weight")) : 60;
        double perMinute = student != null && is(student, "sex", "F")
                ? -20.4022 + 0.4472 * rate - 0.1263 * weight + 0.074 * age
                : -55.0969 + 0.6309 * rate + 0.1988 * weight + 0.2017 * age;
        double ratio = rate / (220.0 - age);
        JsonObject sample = new JsonObject();
        sample.addProperty("recordId", s(rec, "recordId"));
        sample.addProperty("rate", rate);
        sample.addProperty("time", time == null ? Store.now() : time);
        sample.addProperty("zone", "Z" + (ratio > 0.9 ? 5 : ratio > 0.8 ? 4 : ratio > 0.7 ? 3 : ratio > 0.6 ? 2 : ratio > 0.5 ? 1 : 0));
        sample.addProperty("calorie", Math.max(0, perMinute / 4.184) / 60);
        return db.add("heartSample", "sampleId", sample);
    }

    /** Ends the record: its heartData from the samples, the appointment done, one lesson of the plan used. */
    private void end(JsonObject rec) {
        String now = Store.now();
        JsonObject heart = new JsonObject();
        long total = 0;
        int num = 0, max = 0, min = 0;
        int[] zones = new int[6];
        double kcal = 0, score = 0;
        for (JsonObject sample : db.find("heartSample", x -> is(x, "recordId", s(rec, "recordId")))) {
            int rate = sample.get("rate").getAsInt(), zone = s(sample, "zone").charAt(1) - '0';
            total += rate;
            num++;
            max = Math.max(max, rate);
            min = min == 0 ? rate : Math.min(min, rate);
            zones[zone]++;
            kcal += sample.get("calorie").getAsDouble();
            score += zone / 60.0;
        }
        heart.addProperty("totalRate", total);
        heart.addProperty("rateNum", num);
        heart.addProperty("avg", num == 0 ? 0 : total / num);
        heart.addProperty("maxRate", max);
        heart.addProperty("minRate", min);
        for (int z = 0; z < 6; z++) heart.addProperty("Z" + z, zones[z]);
        heart.addProperty("calorie", Math.round(kcal * 10) / 10.0);
        heart.addProperty("totalScore", Math.round(score * 10) / 10.0);
        rec.add("heartData", heart);
        rec.addProperty("status", "2");
        rec.addProperty("endDate", now);
        rec.addProperty("duration", time(now) - time(s(rec, "beginDate")));
        JsonObject appointment = db.get("appointment", s(rec, "appointmentId"));
        if (appointment != null) appointment.addProperty("status", "3");
        JsonObject plan = db.get("plan", s(rec, "planId"));
        if (plan != null) {
            for (String f : new String[]{"leftNum", "remainderNum"}) {
                if (plan.has(f)) plan.addProperty(f, Math.max(0, plan.get(f).getAsInt() - 1));
            }
            plan.addProperty("lastTraining", now);
            List<JsonObject> done = db.find("classRecord", c -> is(c, "planId", s(plan, "planId")) && is(c, "status", "2"));
            double duration = 0, scores = 0;
            for (JsonObject c : done) {
                duration += c.get("duration").getAsLong() / 1000.0;
                scores += c.getAsJsonObject("heartData").get("totalScore").getAsDouble();
            }
            plan.addProperty("durationAvg", Math.round(duration / done.size()));
            plan.addProperty("scoreAvg", Math.round(scores / done.size() * 10) / 10.0);
        }
    }

    private static long time(String date) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    /** The coach's monitor session, else 402 (the app opens a new one). */
    private JsonObject moniter(BackendServer.Req r) {
        JsonObject m = db.get("moniter", r.str("moniterId"));
        if (m == null || !is(m, "coachId", r.userId())) throw new BackendServer.Fail(402, "监控不存在");
        return m;
    }

    private static void addDevices(JsonObject m, BackendServer.Req r) {
        JsonElement devices = r.params.get("devices");
        if (devices == null || !devices.isJsonArray()) return;
        for (JsonElement d : devices.getAsJsonArray()) {
            String serial = s(d.getAsJsonObject(), "deviceId");
            if (serial != null && !serial.isEmpty() && !"-".equals(serial)) {
                remove(m.getAsJsonArray("devices"), serial);
                m.getAsJsonArray("devices").add(serial);
            }
        }
    }

    private static void remove(JsonArray devices, String serial) {
        for (int i = devices.size() - 1; i >= 0; i--) if (same(devices.get(i).getAsString(), serial)) devices.remove(i);
    }

    /** Serials compare as numbers ("0012" is band 12), as the hub reports them. */
    private static boolean same(String a, String b) {
        try {
            return a != null && b != null && Integer.parseInt(a.trim()) == Integer.parseInt(b.trim());
        } catch (NumberFormatException e) {
            return a != null && a.equals(b);
        }
    }

    /** For each device of the monitor that has reported: its latest reading, its record's totals and its new points. */
    private Object getData(BackendServer.Req r) {
        JsonObject m = moniter(r);
        JsonArray data = new JsonArray();
        for (JsonElement d : m.getAsJsonArray("devices")) {
            String serial = d.getAsString();
            JsonObject rec = db.first("classRecord", c -> is(c, "coachId", r.userId()) && is(c, "status", "1") && same(s(c, "serialNumber"), serial));
            List<JsonObject> readings = db.find("hubData", h -> same(s(h, "deviceId"), serial));
            if (rec == null || readings.isEmpty()) continue;
            JsonArray timeList = new JsonArray();
            for (JsonObject h : readings) {
                if (h.has("recordId")) continue;
                h.addProperty("recordId", s(rec, "recordId"));
                JsonObject point = new JsonObject();
                point.add("r", h.get("heartRate"));
                point.add("t", sample(rec, h.get("heartRate").getAsInt(), s(h, "time")).get("time"));
                timeList.add(point);
            }
            JsonObject last = readings.get(readings.size() - 1), realTime = new JsonObject(), count = new JsonObject();
            realTime.add("heartRate", last.get("heartRate"));
            realTime.add("battery", last.get("battery"));
            int sum = 0, rates = 0;
            double kcal = 0;
            for (JsonObject x : db.find("heartSample", x -> is(x, "recordId", s(rec, "recordId")))) {
                sum++;
                rates += x.get("rate").getAsInt();
                kcal += x.get("calorie").getAsDouble();
            }
            count.addProperty("calore", kcal);
            count.addProperty("sumCount", sum);
            count.addProperty("totalRate", rates);
            JsonObject bean = new JsonObject();
            bean.addProperty("id", Integer.parseInt(serial.trim()));
            bean.add("realTime", realTime);
            bean.add("recordCount", count);
            bean.add("timeList", timeList);
            data.add(bean);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }
}
