// Part of the stand-in backend (see BackendServer): body tests, FMS tests and a student's timeline of both.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Store.is;
import static backend.Store.s;

/**
 * Tables "bodyTest" (dataId) and "fms" (fmsId), each row with studentId and coachId. A body test is
 * saved by hand (data/upBodyTest) or made by the body-fat scale, which leaves a row with no student:
 * its QR code is the row's dataId, and data/scanBodyTest gives it to the student. What the report
 * shows beyond the measures (BMI, fat rate, the bars, the evaluations) is worked out on saving.
 */
class DataApi {

    private static final String[] SCORES = {"deepKnee", "upStepLeft", "upStepRight", "straightBowLeft", "straightBowRight",
            "shoulderFlexLeft", "shoulderFlexRight", "straightLegLeft", "straightLegRight", "trunkStab", "rotaStab"};
    private static final String[] MEASURES = {"weight", "personHeight", "protein", "bodyfat", "fatfreeBodyfat", "saltfree",
            "waterContent", "visceralfat", "calorie"};

    private final Store db;

    DataApi(BackendServer srv) {
        this.db = srv.db;
        srv.route("POST", "data/upBodyTest", r -> {
            JsonObject t = new JsonObject();
            t.addProperty("studentId", student(r, r.need("studentId")));
            t.addProperty("coachId", r.userId());
            for (String k : MEASURES) t.addProperty(k, number(r, k));
            for (String k : new String[]{"BMI", "musculiSkeleti"}) if (r.str(k) != null && Double.parseDouble(number(r, k)) > 0) t.addProperty(k.equals("BMI") ? "bMI" : k, r.str(k));
            JsonObject extra = r.params.has("extra") ? r.params.getAsJsonObject("extra") : new JsonObject();
            for (String k : new String[]{"weightControl", "fatControl", "FFMControl"}) extra.addProperty(k, number(r, k));
            // blank fields (0, or an evaluation left empty) are left out
            for (String k : new ArrayList<>(extra.keySet())) if (extra.get(k).getAsString().matches("|0(\\.0*)?")) extra.remove(k);
            t.add("extra", extra);
            if (r.str("bodyFit") != null && !r.str("bodyFit").isEmpty()) t.addProperty("bodyFit", r.str("bodyFit"));
            t.addProperty("testDate", r.str("testDate"));
            t.addProperty("createDate", r.str("testDate") == null ? Store.now() : r.str("testDate"));
            derive(t, db.get("student", s(t, "studentId")));
            return id(db.add("bodyTest", "dataId", t), "dataId");
        });
        srv.route("POST", "data/scanBodyTest", r -> {
            String studentId = student(r, r.need("studentId"));
            JsonObject t = db.get("bodyTest", r.need("qrCode"));
            if (t == null) throw new BackendServer.Fail("无法识别的二维码");
            if (t.has("studentId") && !is(t, "studentId", studentId)) throw new BackendServer.Fail("该体测数据已被绑定");
            t.addProperty("studentId", studentId);
            t.addProperty("coachId", r.userId());
            if (!t.has("extra")) t.add("extra", new JsonObject());
            if (!t.has("createDate")) t.addProperty("createDate", Store.now());
            derive(t, db.get("student", studentId));
            return id(t, "dataId");
        });
        srv.route("GET", "data/getBodyTest/{dataId}", r -> withStudent(own(r, "bodyTest", r.need("dataId"))));
        srv.route("POST", "data/addFMS", r -> {
            JsonObject f = new JsonObject();
            f.addProperty("studentId", student(r, r.need("studentId")));
            f.addProperty("coachId", r.userId());
            for (String k : SCORES) {
                int v = r.num(k, -1);
                if (v < 0 || v > 3) throw new BackendServer.Fail("FMS 得分不正确: " + k);
                f.addProperty(k, v);
            }
            int sum = 0;
            for (String k : new String[]{"deepKnee", "upStep", "straightBow", "shoulderFlex", "straightLeg", "trunkStab", "rotaStab"}) {
                int v = f.has(k) ? f.get(k).getAsInt() : Math.min(f.get(k + "Left").getAsInt(), f.get(k + "Right").getAsInt());
                f.addProperty(k + "Final", v);
                sum += v;
            }
            f.addProperty("sumPoint", sum);
            f.addProperty("remark", "");
            f.addProperty("createDate", Store.now());
            return id(db.add("fms", "fmsId", f), "fmsId");
        });
        srv.route("GET", "data/getFms/{fmsId}", r -> withStudent(own(r, "fms", r.need("fmsId"))));
        srv.route("POST", "data/remarkFms", r -> {
            own(r, "fms", r.need("fmsId")).addProperty("remark", r.str("remark") == null ? "" : r.str("remark"));
            return null;
        });
        // the student's body tests and FMS tests, newest first (within one second, the later saved)
        srv.route("POST", "student/data", r -> {
            String studentId = student(r, r.need("studentId"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : db.find("bodyTest", t -> is(t, "studentId", studentId))) {
                rows.add(entry("bodytest", t, "dataId", "weight", "bMI"));
                rows.get(rows.size() - 1).getAsJsonObject("data").add("bodyfat", t.get("bodyfatRate"));
            }
            for (JsonObject f : db.find("fms", f -> is(f, "studentId", studentId))) rows.add(entry("fms", f, "fmsId", "sumPoint", "remark"));
            rows.sort(Comparator.comparing((JsonObject e) -> s(e, "createDate")).thenComparing(e -> (int) num(e.getAsJsonObject("data"),
                    e.getAsJsonObject("data").has("fmsId") ? "fmsId" : "dataId")).reversed());
            return r.page(rows);
        });
        srv.route("POST", "data/getBodyTestContrast", r -> {
            JsonObject record = db.get("classRecord", r.need("recordId"));
            if (record == null || !is(record, "coachId", r.userId())) throw new BackendServer.Fail("上课记录不存在");
            List<JsonObject> tests = db.find("bodyTest", t -> is(t, "studentId", s(record, "studentId")));
            List<JsonObject> fms = db.find("fms", f -> is(f, "studentId", s(record, "studentId")));
            JsonObject c = new JsonObject();
            contrast(c, tests, "weight", "weight");
            contrast(c, tests, "bMI", "bmi");
            contrast(c, fms, "sumPoint", "fms");
            JsonObject extra = tests.isEmpty() ? new JsonObject() : tests.get(tests.size() - 1).getAsJsonObject("extra");
            for (String k : new String[]{"weightControl", "fatControl", "FFMControl"}) c.addProperty(k, extra.has(k) ? s(extra, k) : "-");
            return c;
        });
    }

    /** The student's id, when the student is the coach's. */
    private String student(BackendServer.Req r, String studentId) {
        JsonObject st = db.get("student", studentId);
        if (st == null || !is(st, "coachId", r.userId())) throw new BackendServer.Fail("学员不存在");
        return studentId;
    }

    private JsonObject own(BackendServer.Req r, String kind, String id) {
        JsonObject row = db.get(kind, id);
        if (row == null || !is(row, "coachId", r.userId())) throw new BackendServer.Fail("记录不存在");
        return row;
    }

    private JsonObject withStudent(JsonObject row) {
        JsonObject out = row.deepCopy();
        out.add("student", db.get("student", s(row, "studentId")));
        return out;
    }

    private static String number(BackendServer.Req r, String name) {
        String v = r.need(name);
        r.num(name, 0);
        return v;
    }

    private static JsonObject id(JsonObject row, String field) {
        JsonObject out = new JsonObject();
        out.addProperty(field, s(row, field));
        return out;
    }

    private static JsonObject entry(String type, JsonObject row, String... fields) {
        JsonObject e = new JsonObject(), data = new JsonObject();
        for (String f : fields) data.add(f, row.get(f));
        e.addProperty("dataType", type);
        e.addProperty("createDate", s(row, "createDate"));
        e.add("data", data);
        return e;
    }

    /** The last value and its change from the one before, "-" where unknown. */
    private static void contrast(JsonObject c, List<JsonObject> rows, String field, String name) {
        int n = rows.size();
        c.addProperty(name, n == 0 ? "-" : s(rows.get(n < 2 ? 0 : n - 2), field));
        c.addProperty(name + "Contast", n < 2 ? "-" : String.valueOf(round(num(rows.get(n - 1), field) - num(rows.get(n - 2), field))));
    }

    static double num(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? 0 : Double.parseDouble(e.getAsString());
    }

    static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /**
     * BMI (kg/m², unless given), fat rate (%), fat-free weight, where each measure stands against its
     * normal range (the bars: 33 to 66 is normal; the fat bar's is the fat rate itself), the visceral fat level, the body type and the
     * BMI and fat rate evaluations.
     */
    static void derive(JsonObject t, JsonObject student) {
        double w = num(t, "weight"), h = num(t, "personHeight") / 100, fat = num(t, "bodyfat");
        double bmi = t.has("bMI") ? num(t, "bMI") : round(w / (h * h)), rate = round(fat / w * 100);
        boolean man = student == null || !is(student, "sex", "F");
        t.addProperty("bMI", String.valueOf(bmi));
        t.addProperty("bodyfatRate", String.valueOf(rate));
        t.addProperty("fatFreeBodyWeight", String.valueOf(round(w - fat)));
        bar(t, "BMIPercent", bmi, 18.5, 24);
        t.addProperty("bodyfatPercent", rate);
        bar(t, "waterContentPercent", num(t, "waterContent") / w, 0.5, 0.65);
        bar(t, "proteinPercent", num(t, "protein") / w, 0.14, 0.19);
        bar(t, "saltfreePercent", num(t, "saltfree") / w, 0.045, 0.06);
        bar(t, "musculiSkeletiPercent", num(t, "musculiSkeleti") / w, man ? 0.4 : 0.3, man ? 0.5 : 0.4);
        bar(t, "caloriePercent", num(t, "calorie") / w, 20, 26);
        double vf = num(t, "visceralfat");
        t.addProperty("visceralfatLevel", vf < 10 ? "正常" : vf < 15 ? "偏高" : "过高");
        int b = bmi < 18.5 ? 0 : bmi < 24 ? 1 : bmi < 28 ? 2 : 3, f = rate <= (man ? 20 : 28) ? 0 : rate <= (man ? 25 : 35) ? 1 : 2;
        String[][] fit = {{"消瘦", "偏瘦", "偏瘦"}, {"健康", "隐形肥胖", "隐形肥胖"}, {"肌肉型", "偏胖", "肥胖"}, {"运动员体型", "肥胖", "肥胖"}};
        JsonObject extra = t.getAsJsonObject("extra");
        // the evaluations the coach typed stay; the missing ones are derived
        if (!t.has("bodyFit")) t.addProperty("bodyFit", fit[b][f]);
        if (!extra.has("BMIEvaluation")) extra.addProperty("BMIEvaluation", new String[]{"低体重", "正常", "超重", "严重超重"}[b]);
        if (!extra.has("fatRateEvaluation")) extra.addProperty("fatRateEvaluation", new String[]{"正常", "轻度肥胖", "肥胖"}[f]);
    }

    private static void bar(JsonObject t, String name, double v, double low, double high) {
        t.addProperty(name, round(Math.max(0, Math.min(100, 100 / 3.0 * (1 + (v - low) / (high - low))))));
    }
}
