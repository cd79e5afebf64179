// Part of the stand-in backend (see BackendServer): the home screen's counts, the coach's messages and the class in progress.
package backend;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static backend.Store.is;
import static backend.Store.s;

/**
 * Messages ("message" rows, msgId) are made by the other areas' events with coachId, msgType
 * (2 appointment, 3 news, 4 notification, 5 remind), title, content, params (JSON text) and
 * status "0" unread / "1" read (absent = unread); they are listed newest first.
 */
class HomeApi {

    HomeApi(BackendServer srv) {
        Store db = srv.db;
        srv.route("GET", "count/index", r -> {
            String today = Store.now().substring(0, 10);
            Set<String> slots = new HashSet<>();
            List<JsonObject> mine = db.find("appointment", a -> is(a, "coachId", r.userId()));
            for (JsonObject a : mine) {
                if (String.valueOf(s(a, "orderBeginDate")).startsWith(today)) slots.add(s(a, "orderBeginDate") + "|" + s(a, "orderEndDate"));
            }
            JsonObject count = new JsonObject();
            count.addProperty("appointment", mine.stream().filter(a -> is(a, "status", "0") || is(a, "status", "1")).count());
            count.addProperty("todayCourse", slots.size());
            count.addProperty("newMessage", db.count("message", m -> is(m, "coachId", r.userId()) && !is(m, "status", "1")));
            return count;
        });
        srv.route("POST", "message/list", r -> {
            String status = r.str("status");
            List<JsonObject> rows = db.find("message", m -> is(m, "coachId", r.userId())
                    && (status == null || status.equals(is(m, "status", "1") ? "1" : "0")));
            Collections.reverse(rows);
            return r.page(rows);
        });
        srv.route("GET", "message/read/{messageId}", r -> {
            JsonObject m = db.get("message", r.need("messageId"));
            if (m == null || !is(m, "coachId", r.userId())) throw new BackendServer.Fail("消息不存在");
            m.addProperty("status", "1");
            return null;
        });
        // {} when no class of the coach is running
        srv.route("GET", "class/nowClass", r -> {
            JsonObject now = new JsonObject(), running = db.first("classRecord", c -> is(c, "coachId", r.userId()) && is(c, "status", "1"));
            if (running != null) now.addProperty("batchId", s(running, "batchId"));
            return now;
        });
    }
}
