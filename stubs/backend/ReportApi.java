// Part of the stand-in backend (see BackendServer): what a finished class's report and its share poster read.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import static backend.Store.is;
import static backend.Store.s;

/**
 * A record's heart-rate samples are rows of kind "heartSample" (recordId, rate, time); its student's body
 * tests are rows of kind "bodyTest". The QR code put into shared pictures is served at /files/qrcode.png.
 */
class ReportApi {

    private final Store db;

    ReportApi(BackendServer srv) {
        this.db = srv.db;
        srv.files.put("qrcode.png", new BackendServer.Upload("qrcode.png", "image/png", qrCode("com.telridex.tjxapp")));
        // per-minute average heart rates of the record, newest first
        srv.route("POST", "data/getHeartRateDump", r -> {
            JsonObject c = record(r);
            TreeMap<String, int[]> minutes = new TreeMap<>();
            for (JsonObject x : db.find("heartSample", x -> is(x, "recordId", s(c, "recordId")))) {
                int[] m = minutes.computeIfAbsent(s(x, "time").substring(0, 16), k -> new int[2]);
                m[0] += x.get("rate").getAsInt();
                m[1]++;
            }
            JsonArray list = new JsonArray();
            for (int[] m : minutes.descendingMap().values()) list.add(String.valueOf(m[0] / m[1]));
            JsonObject out = new JsonObject();
            out.add("list", list);
            return out;
        });
        // the body test of the record's student taken closest to the class
        srv.route("POST", "data/getNearByBodyTestData", r -> {
            JsonObject c = record(r);
            long at = time(s(c, "beginDate"));
            JsonObject near = null;
            for (JsonObject t : db.find("bodyTest", t -> is(t, "studentId", s(c, "studentId")))) {
                if (near == null || Math.abs(time(s(t, "createDate")) - at) < Math.abs(time(s(near, "createDate")) - at)) near = t;
            }
            return near;
        });
    }

    private JsonObject record(BackendServer.Req r) {
        JsonObject c = db.get("classRecord", r.need("recordId"));
        if (c == null || !is(c, "coachId", r.userId())) throw new BackendServer.Fail("上课记录不存在");
        return c;
    }

    private static long time(String date) throws java.text.ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
    }

    private static byte[] qrCode(String text) {
        try {
            BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
