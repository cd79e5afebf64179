// Part of the stand-in backend (see BackendServer): uploads, kept in memory and served at /files/<name>.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

/**
 * Every upload is the multipart field "file". Its url is absolute, on the host the client used.
 */
class UploadApi {

    private final BackendServer srv;

    UploadApi(BackendServer srv) {
        this.srv = srv;
        srv.route("POST", "upload/pic", r -> image(r));
        srv.route("POST", "teacher/uploadPic", r -> Store.s(image(r), "url"));
        srv.route("POST", "upload/headImg", r -> {
            JsonObject out = new JsonObject();
            out.add("url", image(r).get("url"));
            r.user.add("headImg", out.get("url"));
            return out;
        });
        // 展示墙: the teacher's showPic
        srv.route("POST", "upload/teacherShow", r -> {
            JsonObject img = image(r);
            teacher(srv.db, r.userId()).getAsJsonArray("showPic").add(img);
            return img;
        });
        srv.route("POST", "upload/del", r -> {
            String fileId = r.need("fileId");
            Iterator<JsonElement> it = teacher(srv.db, r.userId()).getAsJsonArray("showPic").iterator();
            boolean found = false;
            while (it.hasNext()) {
                JsonObject img = it.next().getAsJsonObject();
                if (Store.is(img, "fileId", fileId)) {
                    it.remove();
                    srv.files.remove(Store.s(img, "name"));
                    found = true;
                }
            }
            if (!found) throw new BackendServer.Fail("图片不存在");
            return new JsonObject();
        });
    }

    /** Keeps the uploaded file; returns {fileId, url, name}. */
    private JsonObject image(BackendServer.Req r) {
        BackendServer.Upload f = r.files.get("file");
        if (f == null || f.bytes.length == 0) throw new BackendServer.Fail("请选择文件");
        String id = srv.db.newId();
        int dot = f.name.lastIndexOf('.');
        String name = id + (dot >= 0 ? f.name.substring(dot).replaceAll("[^.\\w]", "") : "");
        srv.files.put(name, f);
        JsonObject img = new JsonObject();
        img.addProperty("fileId", id);
        img.addProperty("url", r.baseUrl + "files/" + name);
        img.addProperty("name", name);
        return img;
    }

    /** The coach's showcase data (intro, labels, skills, case, authentication, gyms, showPic). */
    static JsonObject teacher(Store db, String userId) {
        JsonObject t = db.get("teacher", userId);
        if (t == null) {
            t = new JsonObject();
            t.addProperty("intro", "");
            t.addProperty("labels", "");
            t.addProperty("skills", "");
            for (String list : new String[]{"case", "authentication", "gyms", "showPic"}) t.add(list, new JsonArray());
            db.put("teacher", userId, t);
        }
        return t;
    }
}
