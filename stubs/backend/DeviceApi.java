// Part of the stand-in backend (see BackendServer): the coach's devices and the hub check.
package backend;

import com.google.gson.JsonObject;

import static backend.Store.is;
import static backend.Store.s;

/**
 * "device" rows: deviceType 0 band, 1 bracelet, 2 scale, with a serial unique for the coach.
 * No hub reaches this server (they report over their own socket), so checkHub finds none online.
 */
class DeviceApi {

    DeviceApi(BackendServer srv) {
        Store db = srv.db;
        srv.route("POST", "device/list", r -> r.page(db.find("device", d -> is(d, "coachId", r.userId()))));
        srv.route("POST", "device/add", r -> {
            String serial = r.need("serialNumber");
            if (db.first("device", d -> is(d, "coachId", r.userId()) && is(d, "serialNumber", serial)) != null) {
                throw new BackendServer.Fail("该设备已经添加过了");
            }
            JsonObject d = new JsonObject();
            d.addProperty("coachId", r.userId());
            d.addProperty("deviceType", r.num("deviceType", 0));
            d.addProperty("serialNumber", serial);
            d.addProperty("createDate", Store.now());
            db.add("device", "deviceId", d);
            return null;
        });
        srv.route("DELETE", "device/del", r -> {
            JsonObject d = db.get("device", r.need("deviceId"));
            if (d == null || !is(d, "coachId", r.userId())) throw new BackendServer.Fail("设备不存在");
            db.remove("device", s(d, "deviceId"));
            return null;
        });
        srv.route("POST", "tt/hub/checkHub", r -> {
            throw new BackendServer.Fail("没有在线的集线器");
        });
    }
}
