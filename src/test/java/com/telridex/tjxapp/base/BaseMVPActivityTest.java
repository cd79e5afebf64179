/*
 * Drives a real LoginActivity through Robolectric's lifecycle against TestBackend, checking that
 * the presenter is bound and unbound and that the loading dialog behaves around a sign-in request.
 * Each test starts the backend and builds a fresh activity in setUp. Two tests submit the form
 * with tryLogin. The request test expects the wrong-credentials toast as its answer.
 */
package com.telridex.tjxapp.base;

import android.app.Dialog;
import android.widget.EditText;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.TestBackend;
import com.telridex.tjxapp.activity.LoginActivity;
import com.telridex.tjxapp.mvp.presenter.LoginPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The base every screen rests on, through the login screen: its presenter is made and attached by the base,
 * a request shows the loading dialog until the answer, and a destroyed screen is detached from its presenter.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseMVPActivityTest {

    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // setup() takes the activity through create, start and resume, so its views exist and
        // tryLogin can find and fill them.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
    }

    /** Closed, so that AppManager's stack holds no screen of this test for the next one. */
    @After
    public void tearDown() {
        // Three tests destroy the screen themselves, so the lifecycle is driven through destroy
        // here only when that has not happened yet.
        if (!login.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void tryLogin() {
        ((EditText) login.findViewById(R.id.login_et_mobile)).setText(TestBackend.newMobile());
        ((EditText) login.findViewById(R.id.login_et_password)).setText("secret1");
        // The click is what starts the request and, per the tests, shows the loading dialog.
        login.findViewById(R.id.login_btn_login).performClick();
    }

    @Test
    public void presenterIsMadeAttachedAndDetached() {
        LoginPresenter presenter = login.mPresenter;
        assertNotNull(presenter);
        assertSame(login, presenter.getView());
        controller.pause().stop().destroy();
        // Destroying the screen must leave the presenter with no view.
        assertFalse(presenter.viewIsNotNull());
    }

    @Test
    public void requestShowsLoadingDialogUntilAnswered() throws Exception {
        tryLogin();
        // The latest dialog is taken as the loading dialog opened by the click.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Blocks until the dialog closes, which is expected once the backend's answer has been
        // handled.
        TestBackend.waitFor(() -> !dialog.isShowing());
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answerAfterDestroyLeavesScreenAlone() throws Exception {
        tryLogin();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The screen is destroyed while the request is still in flight, and destroy alone must
        // close the dialog.
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        assertFalse(login.mPresenter.viewIsNotNull());
        // A toast appearing is the sign that the late answer has been processed. The dialog must
        // still be closed after it.
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(dialog.isShowing());
    }
}
