package com.telridex.tjxapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telridex.tjxapp.activity.LauncherActivity;
import com.telridex.tjxapp.activity.MainActivity;
import com.telridex.tjxapp.mvp.model.User;
import com.telridex.tjxapp.utils.GsonUtils;
import com.telridex.tjxapp.utils.RetrofitUtils;
import com.telridex.tjxapp.utils.UserUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static backend.Store.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backend replacement for tests: started once (on 127.0.0.1, a free port). The app's
 * RetrofitUtils reaches it through server.url, read when RetrofitUtils is first made: every test
 * that uses the app's network calls start() first. Also the steps the job tests share: open a
 * screen, type, tap, wait for a message or the next screen, make and sign in an account.
 */
public final class TestBackend {

    private static BackendServer server;
    private static int mobiles;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    public static synchronized BackendServer start() throws Exception {
        if (server == null) {
            server = new BackendServer(0);
            System.setProperty("server.url", "http://127.0.0.1:" + server.start() + "/");
        }
        return server;
    }

    /** A mobile number no other test uses. */
    public static synchronized String newMobile() {
        return String.format("139%04d%04d", (int) (System.nanoTime() % 10000), ++mobiles);
    }

    /** The last code texted to this mobile. */
    public static String lastCode(String mobile) {
        synchronized (server.sms) {
            for (int i = server.sms.size() - 1; i >= 0; i--) {
                String text = server.sms.get(i);
                if (text.startsWith(mobile + ":")) return text.substring(text.length() - 4);
            }
        }
        return null;
    }

    /** Runs the main looper (the app's answers are posted there, some 200 ms late) until done is true. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the launcher and gives its user/get time to answer (on the real clock) before its 3 s are up. */
    static void launch() throws InterruptedException {
        User before = UserUtils.getInstance().getUser();
        open(LauncherActivity.class, null);
        // the launcher's answer sets a new user (a coach signed in before it is not that answer)
        for (int i = 0; i < 200 && UserUtils.getInstance().getUser() == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent == null ? null : intent.setClass(app(), screen)).setup();
        screens.add(c);
        if (screen == MainActivity.class) {
            // the main screen checks for a new version as it opens: its answer (a toast of both version codes) comes
            // first, so it can't replace a message that a test waits for later
            try {
                waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("-----17"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return c.get();
    }

    /** Destroys the screens that open() made (a test's @After), so none is left for later tests. */
    static void closeScreens() {
        for (ActivityController<?> c : screens) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        screens.clear();
    }

    /** The text that the view with this id shows. */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void enter(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks the view that shows this text (the buttons without an id). */
    static void tap(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Clicks the view and waits for the message. */
    static void expect(String message, Activity screen, int id) {
        try {
            ShadowToast.reset();
            screen.findViewById(id).performClick();
            waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next screen the app starts, which must be this one. */
    static Intent started(Class<?> screen) throws Exception {
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** An account made on the backend directly (code, accessKey, register); returns its mobile. */
    static String account(String password) throws IOException {
        String mobile = newMobile();
        call(null, "validCode/send", "mobile", mobile, "key", "register");
        String key = s(call(null, "validCode/check", "mobile", mobile, "code", lastCode(mobile), "key", "register")
                .getAsJsonObject("content"), "accessKey");
        call(null, "user/register", "realName", "王五", "password", password, "sex", "M", "accessKey", key);
        return mobile;
    }

    /** Signs in through the app's own HTTP client, which keeps the token; returns the user. */
    static User signIn(String mobile, String password) throws IOException {
        Request login = new Request.Builder().url(RetrofitUtils.apiUrl() + "user/login")
                .post(new FormBody.Builder().add("mobile", mobile).add("password", password).build()).build();
        try (Response r = RetrofitUtils.getInstance().getOkHttpClient().newCall(login).execute()) {
            JsonObject user = new JsonParser().parse(r.body().string()).getAsJsonObject().getAsJsonObject("content");
            return GsonUtils.gson().fromJson(user, User.class);
        }
    }

    /** A new coach, signed in as the app is after logging in (token kept, user saved); returns the user. */
    static User coach() throws IOException {
        User user = signIn(account("secret1"), "secret1");
        UserUtils.getInstance().setUser(user);
        return user;
    }

    /** A call as another client makes it (form fields, the token header if any); returns the envelope. */
    static JsonObject call(String token, String path, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request.Builder request = new Request.Builder().url(RetrofitUtils.apiUrl() + path).post(body.build());
        if (token != null) request.header("token", token);
        try (Response r = new OkHttpClient().newCall(request.build()).execute()) {
            return new JsonParser().parse(r.body().string()).getAsJsonObject();
        }
    }
}
