// Part of the stand-in backend (see BackendServer): the coach's gyms (venues) and the one nearest to a fix.
package backend;

import com.google.gson.JsonObject;

import java.util.List;

import static backend.Store.is;
import static backend.Store.s;

/**
 * "venue" rows (venueId, coachId, name, address, province, city, district, latitude, longitude as
 * text, defaultVenue 1/0); at most one default per coach.
 */
class VenueApi {

    private static final String[] FIELDS = {"name", "address", "province", "city", "district", "latitude", "longitude"};
    private static final double NEAR_METRES = 1000;

    private final Store db;

    VenueApi(BackendServer srv) {
        db = srv.db;
        srv.route("GET", "venue/list", r -> db.find("venue", v -> is(v, "coachId", r.userId())));
        srv.route("POST", "venue/add", r -> {
            r.need("name");
            JsonObject v = new JsonObject();
            v.addProperty("coachId", r.userId());
            return save(r, db.add("venue", "venueId", v));
        });
        srv.route("POST", "venue/update", r -> {
            r.need("name");
            return save(r, mine(r));
        });
        srv.route("POST", "venue/del", r -> {
            db.remove("venue", s(mine(r), "venueId"));
            return null;
        });
        srv.route("GET", "venue/default", r -> db.first("venue", v -> is(v, "coachId", r.userId()) && is(v, "defaultVenue", "1")));
        // the nearest venue within NEAR_METRES, else the default one, else none
        srv.route("POST", "venue/nearBy", r -> {
            double lat = Double.parseDouble(r.need("latitude")), lng = Double.parseDouble(r.need("longitude"));
            JsonObject best = null;
            double bestDistance = NEAR_METRES;
            for (JsonObject v : db.find("venue", v -> is(v, "coachId", r.userId()))) {
                try {
                    double d = metres(lat, lng, Double.parseDouble(s(v, "latitude")), Double.parseDouble(s(v, "longitude")));
                    if (d <= bestDistance) {
                        best = v;
                        bestDistance = d;
                    }
                } catch (NullPointerException | NumberFormatException e) {
                    // a venue without coordinates is never near
                }
            }
            return best != null ? best : db.first("venue", v -> is(v, "coachId", r.userId()) && is(v, "defaultVenue", "1"));
        });
    }

    private JsonObject mine(BackendServer.Req r) {
        JsonObject v = db.get("venue", r.need("venueId"));
        if (v == null || !is(v, "coachId", r.userId())) throw new BackendServer.Fail("场馆不存在");
        return v;
    }

    private JsonObject save(BackendServer.Req r, JsonObject v) {
        for (String f : FIELDS) {
            if (r.str(f) != null) v.addProperty(f, r.str(f));
        }
        int isDefault = r.num("defaultVenue", v.has("defaultVenue") ? v.get("defaultVenue").getAsInt() : 0) == 1 ? 1 : 0;
        if (isDefault == 1) {
            List<JsonObject> others = db.find("venue", o -> is(o, "coachId", r.userId()) && o != v);
            for (JsonObject o : others) o.addProperty("defaultVenue", 0);
        }
        v.addProperty("defaultVenue", isDefault);
        return v;
    }

    // haversine distance on a 6371 km sphere
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
