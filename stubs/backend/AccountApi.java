// Part of the stand-in backend (see BackendServer): accounts, SMS codes, sign-in and the user's own data.
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static backend.Store.is;
import static backend.Store.s;

/**
 * validCode/send issues a 4-digit code for (mobile, key) and "sends" it to the SMS outbox;
 * validCode/check turns a right code into a one-time accessKey, which register, bindMobile,
 * resetPassword, user/update (new mobile) and the updateMobile send take instead of the mobile.
 */
class AccountApi {

    private static final String[] COLORS = {"#F5A623", "#4A90E2", "#7ED321", "#BD10E0", "#50E3C2", "#D0021B"};
    private static final long CODE_LIFE = 5 * 60_000, KEY_LIFE = 30 * 60_000;

    private final BackendServer srv;
    private final Store db;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> passwords = new HashMap<>();    // userId -> hash
    private final Map<String, String[]> codes = new HashMap<>();      // mobile|key -> {code, expiry}
    private final Map<String, String[]> accessKeys = new HashMap<>(); // accessKey -> {mobile, key, expiry}

    AccountApi(BackendServer srv) {
        this.srv = srv;
        this.db = srv.db;
        srv.route("POST", "validCode/send", true, this::sendCode);
        srv.route("POST", "validCode/check", true, this::checkCode);
        srv.route("POST", "user/register", true, this::register);
        srv.route("POST", "user/login", true, r -> {
            JsonObject u = byMobile(r.need("mobile"));
            if (u == null || !hash(r.need("password")).equals(passwords.get(s(u, "userId")))) {
                throw new BackendServer.Fail("手机号或密码错误");
            }
            srv.signIn(r, u);
            return u;
        });
        srv.route("POST", "user/otherLogin", true, this::otherLogin);
        srv.route("POST", "user/bindMobile", r -> {
            String name = r.need("realName"), sex = sex(r.need("sex"));
            String mobile = useKey(r.need("accessKey"), "bindMobile");
            JsonObject other = byMobile(mobile);
            if (other != null && other != r.user) throw new BackendServer.Fail("该手机号已被绑定");
            r.user.addProperty("mobile", mobile);
            setName(r.user, name);
            r.user.addProperty("sex", sex);
            srv.signIn(r, r.user);
            return r.user;
        });
        srv.route("POST", "user/resetPassword", true, r -> {
            JsonObject u = byMobile(useKey(r.need("accessKey"), "resetPassword"));
            if (u == null) throw new BackendServer.Fail("该手机号未注册");
            passwords.put(s(u, "userId"), hash(password(r)));
            return null;
        });
        srv.route("GET", "user/get", r -> r.user);
        srv.route("POST", "user/update", this::update);
        srv.route("POST", "user/logout", r -> {
            srv.tokens.remove(r.token);
            return null;
        });
        srv.route("GET", "user/setting", r -> {
            JsonObject out = new JsonObject();
            out.add("setting", settings(r.userId()));
            return out;
        });
        srv.route("POST", "user/setting", r -> {
            JsonObject set = settings(r.userId());
            for (String key : r.params.keySet()) {
                if (!set.has(key)) throw new BackendServer.Fail("未知的设置 " + key);
                set.addProperty(key, "1".equals(r.str(key)) ? "1" : "0");
            }
            return null;
        });
    }

    private Object sendCode(BackendServer.Req r) {
        String mobile = r.need("mobile"), key = r.need("key");
        if (!mobile.matches("1\\d{10}")) throw new BackendServer.Fail("您的手机号不正确");
        JsonObject owner = byMobile(mobile);
        switch (key) {
            case "register":
                if (owner != null) throw new BackendServer.Fail("该手机号已注册");
                break;
            case "bindMobile":
                if (owner != null && owner != r.user) throw new BackendServer.Fail("该手机号已被绑定");
                break;
            case "resetPassword":
                if (owner == null) throw new BackendServer.Fail("该手机号未注册");
                break;
            case "checkMobile":
                if (r.user == null) throw new BackendServer.Fail(401, "请先登录");
                if (owner != r.user) throw new BackendServer.Fail("不是您绑定的手机号");
                break;
            case "updateMobile":
                if (r.user == null) throw new BackendServer.Fail(401, "请先登录");
                String[] ticket = r.str("ticket") == null ? null : accessKeys.get(r.str("ticket"));
                if (ticket == null || !ticket[1].equals("checkMobile") || !ticket[0].equals(s(r.user, "mobile"))
                        || Long.parseLong(ticket[2]) < System.currentTimeMillis()) {
                    throw new BackendServer.Fail("请先验证原手机号");
                }
                if (owner != null) throw new BackendServer.Fail("该手机号已被绑定");
                break;
            default:
                throw new BackendServer.Fail("未知的验证码类型 " + key);
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(mobile + "|" + key, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFE)});
        synchronized (srv.sms) {
            srv.sms.add(mobile + ": 您的验证码是" + code);
            System.out.println("SMS " + srv.sms.get(srv.sms.size() - 1));
        }
        return new JsonObject();
    }

    private Object checkCode(BackendServer.Req r) {
        String mobile = r.need("mobile"), key = r.need("key");
        String[] sent = codes.get(mobile + "|" + key);
        if (sent == null || !sent[0].equals(r.need("code"))) throw new BackendServer.Fail("验证码错误");
        codes.remove(mobile + "|" + key);
        if (Long.parseLong(sent[1]) < System.currentTimeMillis()) throw new BackendServer.Fail("验证码已过期");
        String accessKey = UUID.randomUUID().toString();
        accessKeys.put(accessKey, new String[]{mobile, key, String.valueOf(System.currentTimeMillis() + KEY_LIFE)});
        JsonObject out = new JsonObject();
        out.addProperty("accessKey", accessKey);
        return out;
    }

    /** The mobile that a valid accessKey for this purpose stands for; the key is used up. */
    private String useKey(String accessKey, String purpose) {
        String[] k = accessKeys.get(accessKey);
        if (k == null || !k[1].equals(purpose) || Long.parseLong(k[2]) < System.currentTimeMillis()) {
            throw new BackendServer.Fail("验证已失效, 请重新获取验证码");
        }
        accessKeys.remove(accessKey);
        return k[0];
    }

    private Object register(BackendServer.Req r) {
        String name = r.need("realName"), password = password(r), sex = sex(r.need("sex"));
        String mobile = useKey(r.need("accessKey"), "register");
        if (byMobile(mobile) != null) throw new BackendServer.Fail("该手机号已注册");
        JsonObject u = newUser(mobile, name, sex, "");
        passwords.put(s(u, "userId"), hash(password));
        return u;
    }

    // openId, nickName, gender, avatar, type (sina/qq/wechat), data: the platform's own answer
    private Object otherLogin(BackendServer.Req r) {
        String type = r.need("type"), openId = r.need("openId");
        JsonObject link = db.first("oauth", o -> is(o, "type", type) && is(o, "openId", openId));
        JsonObject u = link == null ? null : db.get("user", s(link, "userId"));
        if (u == null) {
            String g = String.valueOf(r.str("gender"));
            u = newUser("", r.str("nickName") == null ? "" : r.str("nickName"),
                    g.equals("女") || g.equalsIgnoreCase("f") || g.equals("0") ? "F" : "M", r.str("avatar"));
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            o.addProperty("openId", openId);
            o.addProperty("userId", s(u, "userId"));
            o.addProperty("data", r.str("data"));
            db.add("oauth", "id", o);
        }
        srv.signIn(r, u);
        return u;
    }

    // one of realName, birthDate (yyyy-MM-dd), address ("省 市 区"), sex (M/F), or accessKey of a new mobile
    private Object update(BackendServer.Req r) {
        JsonObject u = r.user;
        for (String key : r.params.keySet()) {
            String v = r.str(key);
            switch (key) {
                case "realName":
                    setName(u, r.need(key));
                    break;
                case "birthDate":
                    if (v == null || !v.matches("\\d{4}-\\d{2}-\\d{2}")) throw new BackendServer.Fail("生日格式不正确");
                    u.addProperty(key, v);
                    break;
                case "address":
                    u.addProperty(key, v);
                    break;
                case "sex":
                    u.addProperty(key, sex(v));
                    break;
                case "accessKey":
                    String mobile = useKey(v, "updateMobile");
                    if (byMobile(mobile) != null) throw new BackendServer.Fail("该手机号已被绑定");
                    u.addProperty("mobile", mobile);
                    break;
                default:
                    throw new BackendServer.Fail("不能修改 " + key);
            }
        }
        return null;
    }

    private JsonObject newUser(String mobile, String name, String sex, String headImg) {
        JsonObject u = new JsonObject();
        u.addProperty("mobile", mobile);
        setName(u, name);
        u.addProperty("sex", sex);
        u.addProperty("headImg", headImg == null ? "" : headImg);
        u.addProperty("address", "");
        u.addProperty("birthDate", "");
        db.add("user", "userId", u);
        u.addProperty("headColor", COLORS[Integer.parseInt(s(u, "userId")) % COLORS.length]);
        return u;
    }

    // 头像上显示名字的后两个字
    private static void setName(JsonObject u, String name) {
        u.addProperty("realName", name);
        u.addProperty("headName", name.length() > 2 ? name.substring(name.length() - 2) : name);
    }

    private JsonObject settings(String userId) {
        JsonObject set = db.get("setting", userId);
        if (set == null) {
            set = new JsonObject();
            set.addProperty("ActionShare", "1");
            set.addProperty("TvShow", "0");
            db.put("setting", userId, set);
        }
        return set;
    }

    private JsonObject byMobile(String mobile) {
        return mobile == null || mobile.isEmpty() ? null : db.first("user", u -> is(u, "mobile", mobile));
    }

    private static String password(BackendServer.Req r) {
        String p = r.need("password");
        if (p.length() < 6) throw new BackendServer.Fail("密码不能少于6位");
        return p;
    }

    private static String sex(String sex) {
        if (!"M".equals(sex) && !"F".equals(sex)) throw new BackendServer.Fail("性别不正确");
        return sex;
    }

    private static String hash(String password) throws IllegalStateException {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
