// Part of the stand-in backend (see BackendServer): the coach's students, their counts, the region tree.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static backend.Store.is;
import static backend.Store.s;

/**
 * Table "student" (studentId, coachId, the app's Student fields). The server derives age, headName,
 * headColor, pinyin (the name's pinyin, lower case, no tones) and tag (its first letter, or "#").
 * student/codeAdd takes the code a student's own app shows: the mobile of their account.
 */
class StudentApi {

    private static final String[] HEAD_COLORS = {"#FF7F50", "#6495ED", "#3CB371", "#BA55D3", "#20B2AA", "#CD5C5C"};
    private static final HanyuPinyinOutputFormat PINYIN = new HanyuPinyinOutputFormat();

    static {
        PINYIN.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        PINYIN.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        PINYIN.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private final Store db;

    StudentApi(BackendServer srv) {
        db = srv.db;
        srv.route("POST", "student/list", r -> {
            String k = r.str("keyword") == null ? "" : r.str("keyword").toLowerCase();
            return r.page(db.find("student", st -> is(st, "coachId", r.userId())
                    && (String.valueOf(s(st, "realName")).contains(k) || String.valueOf(s(st, "mobile")).contains(k) || String.valueOf(s(st, "pinyin")).contains(k))));
        });
        srv.route("POST", "student/add", r -> {
            JsonObject st = new JsonObject();
            st.addProperty("coachId", r.userId());
            st.addProperty("headImg", "");
            st.addProperty("binded", 0);
            fill(r, st);
            db.add("student", "studentId", st);
            st.addProperty("headColor", HEAD_COLORS[Integer.parseInt(s(st, "studentId")) % HEAD_COLORS.length]);
            return st;
        });
        srv.route("POST", "student/update", r -> fill(r, student(r)));
        srv.route("POST", "student/del", r -> {
            db.remove("student", s(student(r), "studentId"));
            return null;
        });
        srv.route("POST", "student/codeAdd", r -> {
            String code = r.need("qrCode").trim();
            JsonObject u = db.first("user", x -> is(x, "mobile", code));
            if (u == null) throw new BackendServer.Fail("无效的二维码");
            JsonObject st = db.first("student", x -> is(x, "coachId", r.userId()) && is(x, "mobile", code));
            if (st == null) {
                st = new JsonObject();
                st.addProperty("coachId", r.userId());
                for (String f : new String[]{"mobile", "realName", "sex", "birthDate", "address", "headImg", "headName", "headColor"}) {
                    st.addProperty(f, s(u, f) == null ? "" : s(u, f));
                }
                st.addProperty("lastHeight", "");
                derive(st);
                db.add("student", "studentId", st);
            }
            st.addProperty("binded", 1);
            return st;
        });
        srv.route("POST", "count/studentCount", r -> {
            String id = s(student(r), "studentId");
            long seconds = 0;
            for (JsonObject c : db.find("classRecord", c -> is(c, "studentId", id) && is(c, "status", "2"))) {
                seconds += Math.max(0, time(s(c, "endDate")) - time(s(c, "beginDate") != null ? s(c, "beginDate") : s(c, "startDate"))) / 1000;
            }
            int total = 0, left = 0;
            for (JsonObject p : db.find("plan", p -> is(p, "studentId", id))) {
                total += CoursePlanApi.nums(p, "nums");
                left += CoursePlanApi.nums(p, "leftNum");
            }
            JsonObject count = new JsonObject();
            count.addProperty("classTime", seconds);
            count.addProperty("classTotalCount", total);
            count.addProperty("classCount", total - left);
            return count;
        });
        srv.route("GET", "app/region", r -> REGIONS);
    }

    /** The coach's student named by the parameter studentId. */
    private JsonObject student(BackendServer.Req r) {
        JsonObject st = db.get("student", r.need("studentId"));
        if (st == null || !is(st, "coachId", r.userId())) throw new BackendServer.Fail("学员不存在");
        return st;
    }

    // add: every field; update: the fields sent. All are checked before any is kept.
    private JsonObject fill(BackendServer.Req r, JsonObject st) {
        boolean add = !st.has("studentId");
        String[] fields = {"mobile", "realName", "sex", "birthDate", "address", "lastHeight"};
        String[] v = new String[fields.length];
        for (int i = 0; i < fields.length; i++) v[i] = add ? r.need(fields[i]).trim() : r.str(fields[i]);
        if (v[0] != null && !v[0].matches("1\\d{10}")) throw new BackendServer.Fail("输入正确的手机号码");
        if (v[0] != null && db.first("student", x -> x != st && is(x, "coachId", r.userId()) && is(x, "mobile", v[0])) != null) {
            throw new BackendServer.Fail("该手机号的学员已存在");
        }
        if (v[1] != null && v[1].trim().isEmpty() || v[4] != null && v[4].trim().isEmpty()) throw new BackendServer.Fail("姓名和地址不能为空");
        if (v[2] != null && !v[2].matches("[MF]")) throw new BackendServer.Fail("性别不正确");
        if (v[3] != null && time(v[3] + " 00:00:00") == 0) throw new BackendServer.Fail("生日格式不正确");
        if (v[5] != null) {
            try {
                float h = Float.parseFloat(v[5]);
                if (h <= 0 || h > 300) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                throw new BackendServer.Fail("身高错误");
            }
        }
        for (int i = 0; i < fields.length; i++) if (v[i] != null) st.addProperty(fields[i], v[i].trim());
        derive(st);
        return st;
    }

    private static void derive(JsonObject st) {
        String name = s(st, "realName");
        st.addProperty("headName", name.length() > 2 ? name.substring(name.length() - 2) : name);
        StringBuilder py = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] all = null;
            try {
                all = PinyinHelper.toHanyuPinyinStringArray(c, PINYIN);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            py.append(all != null && all.length > 0 ? all[0] : Character.isLetterOrDigit(c) ? String.valueOf(c).toLowerCase() : "");
        }
        st.addProperty("pinyin", py.toString());
        char first = py.length() > 0 ? Character.toUpperCase(py.charAt(0)) : '#';
        st.addProperty("tag", first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
        int age = 0;
        long born = time(s(st, "birthDate") + " 00:00:00");
        if (born != 0) {
            Calendar b = Calendar.getInstance(), now = Calendar.getInstance();
            b.setTimeInMillis(born);
            age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR) - (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR) ? 1 : 0);
        }
        st.addProperty("age", Math.max(0, age));
    }

    /** "yyyy-MM-dd HH:mm:ss" as epoch ms; 0 when absent or malformed. */
    static long time(String date) {
        if (date == null) return 0;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setLenient(false);
        try {
            return f.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    // province -> city -> district, a small sample
    private static final JsonArray REGIONS = new JsonArray();

    static {
        String[][] tree = {
                {"北京市", "北京市:东城区,西城区,朝阳区,海淀区"},
                {"上海市", "上海市:黄浦区,徐汇区,浦东新区"},
                {"广东省", "广州市:越秀区,天河区,海珠区", "深圳市:福田区,南山区,宝安区"},
                {"浙江省", "杭州市:上城区,西湖区,滨江区", "宁波市:海曙区,鄞州区"},
                {"吉林省", "长春市:南关区,朝阳区"},
        };
        for (String[] p : tree) {
            JsonObject province = node(p[0]);
            for (int i = 1; i < p.length; i++) {
                JsonObject city = node(p[i].split(":")[0]);
                for (String d : p[i].split(":")[1].split(",")) city.getAsJsonArray("children").add(node(d));
                province.getAsJsonArray("children").add(city);
            }
            REGIONS.add(province);
        }
    }

    private static JsonObject node(String name) {
        JsonObject n = new JsonObject();
        n.addProperty("name", name);
        n.add("children", new JsonArray());
        return n;
    }
}
