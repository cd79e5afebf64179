// Part of the stand-in backend (see BackendServer): the app's releases, for the update check.
package backend;

import com.google.gson.JsonObject;

/**
 * A release is a row of kind "release" under its platform ("android"): lastVersionCode, lastVersion,
 * description, url, force. Without one, the version the app asks about is the latest.
 */
class VersionApi {

    VersionApi(BackendServer srv) {
        srv.route("POST", "app/checkVersion", true, r -> {
            int asked = r.num("version", 0);
            JsonObject release = srv.db.get("release", r.need("platform"));
            if (release != null && release.get("lastVersionCode").getAsInt() > asked) return release;
            JsonObject same = new JsonObject();
            same.addProperty("lastVersionCode", asked);
            same.addProperty("force", false);
            return same;
        });
    }
}
