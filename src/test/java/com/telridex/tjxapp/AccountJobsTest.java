/*
 * Drives the start-up and account flows through Robolectric-built activities against a backend
 * started afresh for each test. It checks what the screens show, such as toasts, dialogs and
 * started activities, and what the backend's store holds afterwards. Each test types into fields
 * and taps buttons through the TestBackend helpers, then idles the main looper or polls with
 * waitFor until the asynchronous request's effect appears. Several tests also call the backend
 * directly, for example to log in or out, to prove a result the screens cannot show.
 */
package com.telridex.tjxapp;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telridex.tjxapp.activity.BindMobileActivity;
import com.telridex.tjxapp.activity.BindMobileConfirmActivity;
import com.telridex.tjxapp.activity.ChangeBindMobileActivity;
import com.telridex.tjxapp.activity.ChangeBindMobileConfirmActivity;
import com.telridex.tjxapp.activity.ForgetPasswordActivity;
import com.telridex.tjxapp.activity.ForgetPasswordConfirmActivity;
import com.telridex.tjxapp.activity.LauncherActivity;
import com.telridex.tjxapp.activity.LoginActivity;
import com.telridex.tjxapp.activity.MainActivity;
import com.telridex.tjxapp.activity.PersonalDataActivity;
import com.telridex.tjxapp.activity.RegisterActivity;
import com.telridex.tjxapp.activity.RegisterConfirmActivity;
import com.telridex.tjxapp.mvp.model.User;
import com.telridex.tjxapp.utils.GsonUtils;
import com.telridex.tjxapp.utils.RetrofitUtils;
import com.telridex.tjxapp.utils.SharedPreferencesUtil;
import com.telridex.tjxapp.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static android.os.Looper.getMainLooper;
import static backend.Store.is;
import static backend.Store.s;
import static com.telridex.tjxapp.TestBackend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The start-up and account jobs (J01-J10 of the notes) through the app's own screens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The server for the current test; its db is queried to check what requests stored, and tests
     * synchronize on it around screen steps so requests and those steps do not interleave.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test means stored accounts and sent codes from one test are not seen by
        // the next.
        server = TestBackend.start();
        // The user singleton is cleared before every test so each one starts signed out, whatever
        // ran before it.
        UserUtils.getInstance().clearUser();
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so screens a test left open are closed before
        // the next begins.
        closeScreens();
    }

    @Test
    public void j01j02_launcherOpensMainWithTheSavedTokenElseLoginAndNoGuide() throws Exception {
        String mobile = account("secret1");
        // Signing in saves the session that the launcher checks, so the first launch must end on
        // the main screen with this account's mobile.
        signIn(mobile, "secret1");
        launch();
        started(MainActivity.class);
        assertEquals(mobile, UserUtils.getInstance().getUser().getMobile());

        // With the saved user cleared, the same launch falls back to the login screen.
        UserUtils.getInstance().clearUser();
        launch();
        // a first run too: isShowGuide is off, so no guide and no guide flag
        started(LoginActivity.class);
        // Every stored preference key is checked for the guide_ prefix, so no guide flag of any
        // name was written on this path.
        assertTrue(SharedPreferencesUtil.getInstance().getSharedPreferences().getAll().keySet().stream().noneMatch(k -> k.startsWith("guide_")));
    }

    @Test
    public void backDuringTheSplashOpensNothingLater() {
        // setup() runs create, start and resume, so the splash has already posted whatever it
        // schedules before back is pressed.
        ActivityController<LauncherActivity> splash = Robolectric.buildActivity(LauncherActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Advancing the paused main looper by 4 seconds runs any delayed task the splash posted
        // within that time; none of them may start a screen after back and destroy.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void j03j10_logInWithPhoneAndPasswordSetsThePushAlias() throws Exception {
        String mobile = account("secret1");
        Activity login = open(LoginActivity.class, null);
        enter(login, R.id.login_et_mobile, mobile);
        enter(login, R.id.login_et_password, "secret1");
        login.findViewById(R.id.login_btn_login).performClick();
        started(MainActivity.class);
        User user = UserUtils.getInstance().getUser();
        assertEquals(mobile, user.getMobile());
        // The push alias is set asynchronously after login, so the test polls the jpush
        // preferences until the alias reads user_ followed by the signed-in user's id.
        waitFor(() -> ("user_" + user.getUserId()).equals(app().getSharedPreferences("jpush", 0).getString("alias", null)));
        // A fresh login screen must come up with the last logged-in mobile already filled in.
        assertEquals(mobile, ((TextView) open(LoginActivity.class, null).findViewById(R.id.login_et_mobile)).getText().toString());
    }

    @Test
    public void logInChecksItsInputBeforeAnyRequest() {
        Activity login = open(LoginActivity.class, null);
        // The checks are reached in order, each with the previous field fixed: empty mobile, then
        // a 10-digit mobile, one digit short of the 11-digit one that passes, then an empty
        // password, then a 5-character one.
        enter(login, R.id.login_et_mobile, "");
        expect("您的用户名不能为空", login, R.id.login_btn_login);
        enter(login, R.id.login_et_mobile, "1380013800");
        expect("您的手机号码不正确", login, R.id.login_btn_login);
        enter(login, R.id.login_et_mobile, "13800138000");
        expect("您的密码不能为空", login, R.id.login_btn_login);
        enter(login, R.id.login_et_password, "12345");
        expect("您的密码不能少于6位", login, R.id.login_btn_login);
        // No dialog appeared during any of the four taps, so each refusal came from the screen's
        // own checks before a request could start.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void j04j05_thirdPartySignInBindsAMobileOnceThenOpensMain() throws Exception {
        Activity login = open(LoginActivity.class, null);
        // A third-party sign-in for a user with no bound mobile must go to the bind screen rather
        // than the main one.
        login.findViewById(R.id.login_iv_other_weibo).performClick();
        Intent bind = started(BindMobileActivity.class);
        User user = UserUtils.getInstance().getUser();
        // The oauth row tied to the new user records the provider type, and its raw data must
        // carry the same uid as its openId.
        JsonObject oauth = server.db.first("oauth", o -> is(o, "userId", user.getUserId()));
        assertEquals("sina", s(oauth, "type"));
        assertTrue(s(oauth, "data").contains("\"uid\":\"" + s(oauth, "openId") + "\""));
        assertTrue(user.getRealName().startsWith("sina_"));

        String mobile = newMobile();
        Activity code = open(BindMobileActivity.class, bind);
        enter(code, R.id.bindmobile_et_mobile, mobile);
        // expect taps the send-code control and requires the success toast; lastCode then reads
        // the code the backend issued for this mobile.
        expect("发送成功", code, R.id.bindmobile_tv_confirm_code);
        enter(code, R.id.bindmobile_et_code, lastCode(mobile));
        tap(code, "下一步");
        Activity confirm = open(BindMobileConfirmActivity.class, started(BindMobileConfirmActivity.class));
        enter(confirm, R.id.bindmobile_confirm_et_name, "钱七");
        confirm.findViewById(R.id.bindmobile_confirm_ll_woman).performClick();
        tap(confirm, "完成");
        started(MainActivity.class);
        JsonObject stored = server.db.get("user", user.getUserId());
        // Joins mobile, name and sex into one string so a single assertion reports all three; F
        // comes from the woman option tapped above.
        assertEquals(mobile + " 钱七 F", s(stored, "mobile") + " " + s(stored, "realName") + " " + s(stored, "sex"));
        waitFor(() -> ("user_" + user.getUserId()).equals(app().getSharedPreferences("jpush", 0).getString("alias", null)));

        // The same third-party sign-in a second time goes straight to the main screen, because the
        // account now has the mobile bound above.
        login.findViewById(R.id.login_iv_other_weibo).performClick();
        started(MainActivity.class);
        assertEquals(mobile, UserUtils.getInstance().getUser().getMobile());
    }

    @Test
    public void j06_registerWithAnSmsCode() throws Exception {
        String mobile = newMobile();
        Activity login = open(LoginActivity.class, null);
        login.findViewById(R.id.login_tv_register).performClick();
        Activity register = open(RegisterActivity.class, started(RegisterActivity.class));
        enter(register, R.id.register_et_mobile, mobile);
        TextView codeButton = register.findViewById(R.id.register_tv_confirm_code);
        expect("发送成功", register, R.id.register_tv_confirm_code);
        // The countdown reads 60 or 59 seconds depending on whether its first tick has run by the
        // time the text is read.
        assertTrue(codeButton.getText().toString().matches("(60|59)秒"));
        assertFalse(codeButton.isEnabled());
        // Running 60 seconds of the main looper lets the countdown finish, after which the button
        // is re-enabled with its original text.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());

        // Picks a code that is surely wrong: if the issued code is 0000 it sends 1111, otherwise
        // 0000.
        enter(register, R.id.register_et_code, "0000".equals(lastCode(mobile)) ? "1111" : "0000");
        tap(register, "下一步");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        enter(register, R.id.register_et_code, lastCode(mobile));
        tap(register, "下一步");
        Activity confirm = open(RegisterConfirmActivity.class, started(RegisterConfirmActivity.class));
        enter(confirm, R.id.register_confirm_et_name, "赵六");
        enter(confirm, R.id.register_confirm_et_password, "secret1");
        enter(confirm, R.id.register_confirm_et_repassword, "secret1");
        confirm.findViewById(R.id.register_confirm_ll_woman).performClick();
        // The toast count is taken before tapping so the success path can be shown to add exactly
        // one toast.
        int toasts = ShadowToast.shownToastCount();
        tap(confirm, "完成");
        waitFor(confirm::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("one toast", toasts + 1, ShadowToast.shownToastCount());
        // Finishing registration closes both registration screens but leaves the login screen open
        // underneath.
        assertTrue(register.isFinishing());
        assertFalse(login.isFinishing());
        JsonObject user = server.db.first("user", u -> is(u, "mobile", mobile));
        assertEquals("赵六 F", s(user, "realName") + " " + s(user, "sex"));
        // A direct login with the chosen password returning code 200 shows the password was stored
        // with the account.
        assertEquals(200, call(null, "user/login", "mobile", mobile, "password", "secret1").get("code").getAsInt());
    }

    @Test
    public void registerChecksItsInputBeforeAnyRequest() {
        Activity register = open(RegisterActivity.class, null);
        // With no mobile entered, the send-code tap is refused before any request.
        expect("您的手机号不正确", register, R.id.register_tv_confirm_code);
        enter(register, R.id.register_et_mobile, newMobile());
        tap(register, "下一步");
        assertEquals("您的验证码不能为空", ShadowToast.getTextOfLatestToast());
        // A three-digit code passes the empty check but fails the length check.
        enter(register, R.id.register_et_code, "123");
        tap(register, "下一步");
        assertEquals("您的验证码位数不对", ShadowToast.getTextOfLatestToast());

        // The confirm screen is opened directly with an accessKey extra, so its own checks can be
        // reached without an SMS step.
        Activity confirm = open(RegisterConfirmActivity.class, new Intent().putExtra("accessKey", "k"));
        // Each case is name, password, repeated password and the expected toast; each row fills in
        // the field the previous row was refused for.
        String[][] cases = {{"", "", "", "您的姓名不能为空"}, {"赵六", "", "", "您的密码不能为空"},
                {"赵六", "12345", "12345", "您的密码少于6位"}, {"赵六", "secret1", "secret2", "两次密码不一致"}};
        for (String[] c : cases) {
            enter(confirm, R.id.register_confirm_et_name, c[0]);
            enter(confirm, R.id.register_confirm_et_password, c[1]);
            enter(confirm, R.id.register_confirm_et_repassword, c[2]);
            tap(confirm, "完成");
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the eight taps above opened a dialog, so every refusal came from input checks
        // alone.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void j07_resetAForgottenPassword() throws Exception {
        String mobile = account("secret1");
        Activity forget = open(ForgetPasswordActivity.class, null);
        enter(forget, R.id.forget_password_et_mobile, mobile);
        expect("发送成功", forget, R.id.forget_password_tv_confirm_code);
        enter(forget, R.id.forget_password_et_code, lastCode(mobile));
        tap(forget, "下一步");
        Activity confirm = open(ForgetPasswordConfirmActivity.class, started(ForgetPasswordConfirmActivity.class));
        enter(confirm, R.id.forget_password_confirm_et_password, "secret2");
        enter(confirm, R.id.forget_password_confirm_et_repassword, "secret2");
        tap(confirm, "完成");
        waitFor(confirm::isFinishing);
        assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(forget.isFinishing());
        // After the reset the old password is refused with 400 and the new one accepted with 200.
        assertEquals(400, call(null, "user/login", "mobile", mobile, "password", "secret1").get("code").getAsInt());
        assertEquals(200, call(null, "user/login", "mobile", mobile, "password", "secret2").get("code").getAsInt());
    }

    @Test
    public void j08_logOutEndsTheSessionAndForgetsTheToken() throws Exception {
        // The signed-in user is also set in UserUtils so PersonalDataActivity opens as that user.
        UserUtils.getInstance().setUser(signIn(account("secret1"), "secret1"));
        // The token is kept before logging out so the backend can later be asked whether it still
        // accepts it.
        String token = RetrofitUtils.getInstance().getToken();
        Activity data = open(PersonalDataActivity.class, null);
        tap(data, "退出登录");
        // The logout tap shows a confirmation dialog; only its positive button ends the session.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(LoginActivity.class);
        assertNull(UserUtils.getInstance().getUser());
        // Both the in-memory token and the saved token and user in shared preferences must be
        // gone.
        assertNull(RetrofitUtils.getInstance().getToken());
        assertNull(SharedPreferencesUtil.getInstance().getSharedPreferences().getString("token", null));
        assertNull(SharedPreferencesUtil.getInstance().getSharedPreferences().getString("user", null));
        // A logout with the old token now gets 401, so the server has ended that session too.
        assertEquals(401, call(token, "user/logout").get("code").getAsInt());
    }

    @Test
    public void j09_changeTheBoundMobileThenLogInAgain() throws Exception {
        String mobile = account("secret1"), newMobile = newMobile();
        User user = signIn(mobile, "secret1");
        UserUtils.getInstance().setUser(user);
        // Tapping the mobile row of personal data starts the change-mobile flow.
        open(PersonalDataActivity.class, null).findViewById(R.id.personal_data_ll_mobile).performClick();
        Activity check = open(ChangeBindMobileActivity.class, started(ChangeBindMobileActivity.class));
        assertEquals("原手机号:" + mobile, ((TextView) check.findViewById(R.id.tv_mobile)).getText().toString());
        // The first step sends its code to the old mobile, the second to the new one; each step's
        // code is read back from the backend.
        expect("发送成功", check, R.id.tv_code);
        enter(check, R.id.et_code, lastCode(mobile));
        tap(check, "下一步");
        Activity confirm = open(ChangeBindMobileConfirmActivity.class, started(ChangeBindMobileConfirmActivity.class));
        enter(confirm, R.id.et_mobile, newMobile);
        expect("发送成功", confirm, R.id.tv_code);
        enter(confirm, R.id.et_code, lastCode(newMobile));
        tap(confirm, "完成");
        // A changed mobile ends the session: the app returns to login and the token is cleared,
        // while the store holds the new mobile.
        started(LoginActivity.class);
        assertEquals(newMobile, s(server.db.get("user", user.getUserId()), "mobile"));
        assertNull(RetrofitUtils.getInstance().getToken());
    }

    /** Opens the screen, takes the step and leaves the screen while the backend is held; its answer then comes to no screen. */
    private <T extends Activity> void leaveBefore(Class<T> screen, Intent intent, Consumer<T> step) throws Exception {
        // setClass fills in the component on the passed intent so the same extras reach the
        // screen; a null intent builds the screen with none.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent == null ? null : intent.setClass(app(), screen)).setup();
        synchronized (server) {
            step.accept(c.get());
            // Destroying inside the lock means the screen is already gone before the backend can
            // answer the request the step sent.
            c.pause().stop().destroy();
        }
        // Waits 1.5 seconds of wall-clock time after the lock is released, polling as it goes, so
        // the late answer can arrive and be handled with no screen to receive it.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void answersThatComeAfterTheScreenIsLeftAreDropped() throws Exception {
        String mobile = account("secret1"), newMobile = newMobile(), other = newMobile();
        UserUtils.getInstance().setUser(signIn(mobile, "secret1"));
        String token = RetrofitUtils.getInstance().getToken();
        // The change-mobile accessKey is got with direct send and check calls under the
        // checkMobile key, standing in for the first change screen's step.
        call(token, "validCode/send", "mobile", mobile, "key", "checkMobile");
        Intent confirm = new Intent().putExtra("accessKey", s(call(token, "validCode/check", "mobile", mobile,
                "code", lastCode(mobile), "key", "checkMobile").getAsJsonObject("content"), "accessKey"));
        // The first left screen only sends a code to the new mobile; the second then submits with
        // that code, which depends on the first send having reached the backend.
        leaveBefore(ChangeBindMobileConfirmActivity.class, confirm, screen -> {
            enter(screen, R.id.et_mobile, newMobile);
            screen.findViewById(R.id.tv_code).performClick();
        });
        leaveBefore(ChangeBindMobileConfirmActivity.class, confirm, screen -> {
            enter(screen, R.id.et_mobile, newMobile);
            enter(screen, R.id.et_code, lastCode(newMobile));
            tap(screen, "完成");
        });
        // A registration code is sent from a screen that is then destroyed, and checked directly
        // to get the accessKey the confirm step needs.
        leaveBefore(RegisterActivity.class, null, screen -> {
            enter(screen, R.id.register_et_mobile, other);
            screen.findViewById(R.id.register_tv_confirm_code).performClick();
        });
        String key = s(call(null, "validCode/check", "mobile", other, "code", lastCode(other), "key", "register")
                .getAsJsonObject("content"), "accessKey");
        leaveBefore(RegisterConfirmActivity.class, new Intent().putExtra("accessKey", key), screen -> {
            enter(screen, R.id.register_confirm_et_name, "赵六");
            enter(screen, R.id.register_confirm_et_password, "secret1");
            enter(screen, R.id.register_confirm_et_repassword, "secret1");
            tap(screen, "完成");
        });
        // The registration sent from the destroyed confirm screen still took effect in the store.
        assertEquals("赵六", s(server.db.first("user", u -> is(u, "mobile", other)), "realName"));
    }

    /** The app's client where nothing answers: the caller gets the connection's failure (which the screens tell as 连接超时). */
    @Test
    public void aRequestThatCannotConnectFailsAsAConnectException() throws Exception {
        int port;
        // Binding to port 0 gets a free port from the system; closing the socket at once leaves
        // nothing listening on it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Request request = new Request.Builder().url("http://127.0.0.1:" + port + "/api/user/get").build();
        try {
            // The app's own OkHttpClient is used so its configuration is what fails; a
            // ConnectException is the expected outcome, and any other IOException fails the test.
            RetrofitUtils.getInstance().getOkHttpClient().newCall(request).execute().close();
            // Reached only if something answered on the port.
            fail("answered");
        } catch (ConnectException expected) {
        }
    }
}
