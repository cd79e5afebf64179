// Part of the stand-in backend (see BackendServer): the coach's showcase (teacher/*) and cover page.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The showcase is the "teacher" row of UploadApi.teacher; teacher/edit sets one of its fields
 * (skills and labels comma-joined, case, authentication and gyms as JSON lists) within the
 * screens' limits. The cover is the "cover" row {userId, brief, pictures}, keyed by userId.
 * Suggestions: a base catalogue plus what coaches have chosen.
 */
class TeacherApi {

    private static final String[] SKILLS = {"减脂塑形", "增肌", "康复训练", "普拉提", "瑜伽", "拳击", "功能性训练", "产后修复"};
    private static final String[] LABELS = {"耐心细致", "专业认证", "幽默风趣", "严格", "经验丰富", "亲和力强"};

    TeacherApi(BackendServer srv) {
        Store db = srv.db;
        srv.route("GET", "teacher/info", r -> UploadApi.teacher(db, r.userId()));
        srv.route("GET", "teacher/skillList", r -> suggestions(db, SKILLS, "skills"));
        srv.route("GET", "teacher/labelList", r -> suggestions(db, LABELS, "labels"));
        srv.route("POST", "teacher/edit", r -> {
            JsonObject t = UploadApi.teacher(db, r.userId());
            String key = r.need("key"), value = r.str("value") == null ? "" : r.str("value");
            switch (key) {
                case "skills":
                case "labels":
                    if (value.split(",").length > 4) throw new BackendServer.Fail("最多4个");
                    t.addProperty(key, value);
                    break;
                case "intro":
                    if (value.trim().isEmpty()) throw new BackendServer.Fail("内容不能为空");
                    if (value.length() > 130) throw new BackendServer.Fail("最多130字");
                    t.addProperty(key, value);
                    break;
                case "case":
                case "authentication":
                case "gyms":
                    JsonArray list = list(value);
                    int max = key.equals("case") ? 2 : 5;
                    if (list.size() > max) throw new BackendServer.Fail("最多" + max + "个");
                    for (JsonElement e : list) {
                        String name = e.isJsonObject() ? Store.s(e.getAsJsonObject(), key.equals("case") ? "intro" : "name") : null;
                        if (!key.equals("case") && (name == null || name.trim().isEmpty())) throw new BackendServer.Fail("名称不能为空");
                        if (key.equals("case") && name != null && name.length() > 90) throw new BackendServer.Fail("最多90字");
                    }
                    t.add(key, list);
                    break;
                default:
                    throw new BackendServer.Fail("不能修改 " + key);
            }
            return null;
        });
        srv.route("GET", "teacher/cover", r -> db.get("cover", r.userId()));
        srv.route("POST", "teacher/setCover", r -> {
            JsonArray pictures = r.params.has("pictures") && r.params.get("pictures").isJsonArray()
                    ? r.params.getAsJsonArray("pictures") : new JsonArray();
            String brief = r.str("brief");
            if (pictures.size() == 0) throw new BackendServer.Fail("缺少背景图");
            if (pictures.size() > 6) throw new BackendServer.Fail("最多6张图片");
            if (brief == null || brief.trim().isEmpty()) throw new BackendServer.Fail("内容不能为空");
            if (brief.length() > 300) throw new BackendServer.Fail("最多300字");
            JsonObject cover = new JsonObject();
            cover.addProperty("userId", Integer.parseInt(r.userId()));
            cover.addProperty("brief", brief);
            cover.add("pictures", pictures);
            return db.put("cover", r.userId(), cover);
        });
    }

    private static JsonArray list(String json) {
        try {
            JsonElement e = new JsonParser().parse(json);
            if (e.isJsonArray()) return e.getAsJsonArray();
        } catch (RuntimeException ignored) {
            // refused below
        }
        throw new BackendServer.Fail("数据格式不正确");
    }

    private static Set<String> suggestions(Store db, String[] base, String field) {
        Set<String> out = new LinkedHashSet<>(Arrays.asList(base));
        for (JsonObject t : db.find("teacher", t -> true)) {
            for (String s : String.valueOf(Store.s(t, field)).split(",")) if (!s.isEmpty() && !s.equals("null")) out.add(s);
        }
        return out;
    }
}
