// Part of the stand-in backend (see BackendServer): the course calendar of the week and day views.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TreeMap;

import static backend.Store.is;
import static backend.Store.s;

/**
 * appointment/calendar: the coach's appointments that begin in the range, one slot per (begin, end)
 * in time order, with its students joined in. Slot status: 0 not started, 1 in class (any of its
 * appointments "2"), 2 finished (all "3"). Not paged: the app asks once for the whole range.
 */
class CalendarApi {

    private static final String[] COLORS = {"#BFE3FF", "#FFD9A8", "#F8F8FA"};

    CalendarApi(BackendServer srv) {
        srv.route("POST", "appointment/calendar", r -> {
            String begin = date(r, "orderBeginDate"), end = date(r, "orderEndDate");
            Map<String, JsonObject> slots = new TreeMap<>();
            for (JsonObject a : srv.db.find("appointment", a -> is(a, "coachId", r.userId())
                    && Store.between(s(a, "orderBeginDate"), begin, end))) {
                JsonObject student = srv.db.get("student", s(a, "studentId"));
                if (student == null) continue;
                int status = "2".equals(s(a, "status")) ? 1 : "3".equals(s(a, "status")) ? 2 : 0;
                JsonObject slot = slots.get(s(a, "orderBeginDate") + s(a, "orderEndDate"));
                if (slot == null) {
                    slot = new JsonObject();
                    slot.addProperty("orderBeginDate", s(a, "orderBeginDate"));
                    slot.addProperty("orderEndDate", s(a, "orderEndDate"));
                    slot.add("student", new JsonArray());
                    slots.put(s(a, "orderBeginDate") + s(a, "orderEndDate"), slot);
                } else {
                    int was = slot.get("status").getAsInt();
                    status = was == 1 || status == 1 ? 1 : was == 2 && status == 2 ? 2 : 0;
                }
                slot.addProperty("status", status);
                slot.addProperty("statusColor", COLORS[status]);
                slot.getAsJsonArray("student").add(student);
            }
            JsonObject list = new JsonObject();
            list.add("list", srv.gson.toJsonTree(slots.values()));
            return list;
        });
    }

    /** A date-time that must be "yyyy-MM-dd HH:mm:ss". */
    private static String date(BackendServer.Req r, String name) {
        try {
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.need(name));
            return r.need(name);
        } catch (ParseException e) {
            throw new BackendServer.Fail("日期格式不正确: " + name);
        }
    }
}
