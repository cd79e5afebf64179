/*
 * Walks one new account through the real presenters against TestBackend. A code is sent and
 * checked to get an accessKey, registration uses that key, and sign-in returns the user along with
 * a token. A settings read then succeeds with that token. After the session is ended directly on
 * the server, the next settings read must clear the user and the token and open LoginActivity.
 * Screen implements all four view interfaces at once and records only the callbacks the test waits
 * on. Each step polls with waitFor until its field is set, so the steps run strictly in order.
 */
package com.telridex.tjxapp.network;

import android.app.Application;
import android.content.Intent;

import com.telridex.tjxapp.TestBackend;
import com.telridex.tjxapp.activity.LoginActivity;
import com.telridex.tjxapp.mvp.model.User;
import com.telridex.tjxapp.mvp.presenter.CodePresenter;
import com.telridex.tjxapp.mvp.presenter.LoginPresenter;
import com.telridex.tjxapp.mvp.presenter.RegisterConfirmPresenter;
import com.telridex.tjxapp.mvp.presenter.SettingPresenter;
import com.telridex.tjxapp.mvp.view.CodeView;
import com.telridex.tjxapp.mvp.view.LoginView;
import com.telridex.tjxapp.mvp.view.RegisterConfirmView;
import com.telridex.tjxapp.mvp.view.SettingView;
import com.telridex.tjxapp.utils.RetrofitUtils;
import com.telridex.tjxapp.utils.SharedPreferencesUtil;
import com.telridex.tjxapp.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.telridex.tjxapp.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The path every job rests on: a presenter calls the backend through RetrofitUtils and its
 * ResponseSubscriber; the token given on sign-in goes back on each call, and a 401 logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {

    /** What the presenters told their view. */
    static class Screen implements CodeView, RegisterConfirmView, LoginView, SettingView {
        /**
         * Each field is set by one callback and polled from the test thread. null or false means
         * that callback has not run yet.
         */
        String accessKey;
        boolean codeSent, registered;
        User user;
        Map<String, String> settings;

        public void showMessage(String msg) { }
        public void showProgressDialog(String msg) { }
        public void dismissDialog() { }
        public void success(String key) { accessKey = key; }
        public void resetCodeView() { }
        public String getMobile() { return null; }
        public String getCode() { return null; }
        public String getPassword() { return null; }
        public void countDown() { codeSent = true; }
        public void setCodeViewEnable(boolean b) { }
        public void toLogin() { registered = true; }
        public void toBindMobile(User u) { }
        public void toMain(User u) { user = u; }
        public void getSettingSuccess(Map<String, String> map) { settings = map; }
    }

    @Test
    public void signInSendsTheTokenBackAndA401LogsOut() throws Exception {
        TestBackend.start();
        final Screen screen = new Screen();
        String mobile = TestBackend.newMobile();

        CodePresenter code = new CodePresenter();
        code.attachView(screen);
        // A freshly made mobile is used so the "register" code can be issued for a number without
        // an account.
        code.sendCode(mobile, "register");
        waitFor(() -> screen.codeSent);
        // lastCode gives the code the backend issued for this mobile, which is what a user would
        // read from the SMS.
        code.checkCode(mobile, TestBackend.lastCode(mobile), "register");
        waitFor(() -> screen.accessKey != null);
        RegisterConfirmPresenter register = new RegisterConfirmPresenter();
        register.attachView(screen);
        // The accessKey from the check step replaces the mobile. The password is given twice as
        // entry and confirmation, and sex is "F".
        register.register("李四", "secret1", "secret1", "F", screen.accessKey);
        waitFor(() -> screen.registered);

        LoginPresenter login = new LoginPresenter();
        login.attachView(screen);
        // The same password as registered, so sign-in is expected to succeed and call toMain with
        // the user.
        login.login(mobile, "secret1");
        waitFor(() -> screen.user != null);
        assertEquals(mobile, screen.user.getMobile());
        assertEquals("李四", screen.user.getRealName());
        // The token is expected both in RetrofitUtils and in SharedPreferences under "token". The
        // two must match.
        String token = RetrofitUtils.getInstance().getToken();
        assertNotNull("the token header of the sign-in is kept", token);
        assertEquals(token, SharedPreferencesUtil.getInstance().getSharedPreferences().getString("token", null));

        // A call that needs the token: it goes back as the header.
        UserUtils.getInstance().setUser(screen.user);
        // The signed-in user is stored so the later 401 handling has a user to clear. The test
        // detects that logout by getUser() turning null.
        SettingPresenter setting = new SettingPresenter();
        setting.attachView(screen);
        setting.getSetting();
        waitFor(() -> screen.settings != null);
        // "1" is the value expected for ActionShare on an account that has never changed its
        // settings.
        assertEquals("1", screen.settings.get("ActionShare"));

        // The session ends on the server; the next call answers 401, and the app logs out.
        new OkHttpClient().newCall(new Request.Builder().url(RetrofitUtils.apiUrl() + "user/logout")
                .header("token", token).post(RequestBody.create(null, new byte[0])).build()).execute().close();
        // Cleared so the final assertNull shows the second read never reached getSettingSuccess.
        screen.settings = null;
        setting.getSetting();
        Application app = RuntimeEnvironment.getApplication();
        // The user becoming null is the sign that the 401 has been handled.
        waitFor(() -> UserUtils.getInstance().getUser() == null);
        assertNull(SharedPreferencesUtil.getInstance().getSharedPreferences().getString("token", null));
        // getNextStartedActivity gives the earliest started intent not yet consumed. Here that
        // must be the login screen.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(screen.settings);
    }
}
