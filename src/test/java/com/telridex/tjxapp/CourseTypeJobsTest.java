/*
 * Drives the course-category screens under Robolectric against a backend server started fresh for
 * each test, with a coach already signed in. Each test reaches the category list from the main
 * screen through categories(). save() fills the add or edit form that the list has just started
 * and returns to the list. Checks read the visible row texts and also query server.db directly,
 * for example to confirm that a category used by a plan survives deletion. The offline test makes
 * every Retrofit observable fail with ConnectException and restores the hooks in a finally block.
 */
package com.telridex.tjxapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.telridex.tjxapp.activity.AddCourseTypeActivity;
import com.telridex.tjxapp.activity.CourseTypeActivity;
import com.telridex.tjxapp.activity.MainActivity;
import com.telridex.tjxapp.utils.RetrofitUtils;
import com.telridex.tjxapp.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;

import backend.BackendServer;
import rx.Observable;
import rx.plugins.RxJavaHooks;

import static backend.Store.is;
import static backend.Store.s;
import static com.telridex.tjxapp.StudentJobsTest.back;
import static com.telridex.tjxapp.StudentJobsTest.choose;
import static com.telridex.tjxapp.StudentJobsTest.rows;
import static com.telridex.tjxapp.StudentJobsTest.says;
import static com.telridex.tjxapp.StudentJobsTest.texts;
import static com.telridex.tjxapp.TestBackend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Managing the course categories (J47 of the notes) through the app's own screens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class CourseTypeJobsTest {

    /**
     * Kept so that tests can query the server's db directly, bypassing the app.
     */
    private BackendServer server;
    /**
     * The signed-in coach's id; j47 uses it at the end to count only this coach's categories.
     */
    private String coachId;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        coachId = signIn(account("secret1"), "secret1").getUserId();
    }

    @After
    public void tearDown() {
        closeScreens();
        // Runs after closeScreens so that the next test's signIn starts with no stored user.
        UserUtils.getInstance().clearUser();
    }

    /** Launcher, main screen, its "course categories" button. */
    private CourseTypeActivity categories() throws Exception {
        launch();
        MainActivity main = open(MainActivity.class, started(MainActivity.class));
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        main.findViewById(R.id.course_tv_course_type).performClick();
        return open(CourseTypeActivity.class, started(CourseTypeActivity.class));
    }

    /** The add or edit form, its fields typed and saved, back on the list. */
    private static void save(Activity list, String name, String intro) throws Exception {
        // Must run right after the list's click (the add icon or a row), since it takes the intent
        // that click produced.
        Intent form = started(AddCourseTypeActivity.class);
        Activity add = open(AddCourseTypeActivity.class, form);
        enter(add, R.id.add_course_type_et_name, name);
        enter(add, R.id.add_course_type_et_intro, intro);
        tap(add, "保存");
        back(list, form, add);
    }

    @Test
    public void j47_listAddEditAndDeleteCourseCategories() throws Exception {
        CourseTypeActivity screen = categories();
        RecyclerView list = screen.findViewById(R.id.course_type_recyclerview);
        // Two categories are added in this order, and the list is expected to show them in the
        // same order.
        for (String name : new String[]{"减脂塑形", "增肌"}) {
            screen.findViewById(R.id.img_more).performClick();
            save(screen, name, name + "的课");
        }
        // The list reloads asynchronously after each save, so the test polls instead of asserting
        // at once.
        waitFor(() -> texts(list, R.id.course_type_tv_name).toString().equals("[减脂塑形, 增肌]"));
        // The icon text is expected to be the first two characters of each name: "减脂塑形" gives
        // "减脂", and "增肌" stays "增肌".
        assertEquals("[减脂塑形的课, 增肌的课] [减脂, 增肌]", texts(list, R.id.course_type_tv_intro) + " " + texts(list, R.id.icon_tv));

        // Clicking a row opens the same form in edit mode, so save() here renames "增肌" to "增肌力量"
        // and sets its intro to "八周".
        rows(list).get(1).performClick();
        save(screen, "增肌力量", "八周");
        waitFor(() -> texts(list, R.id.course_type_tv_name).toString().equals("[减脂塑形, 增肌力量]"));

        // a category that a plan uses stays
        String cid = s(server.db.first("courseType", t -> is(t, "name", "减脂塑形")), "courseCid");
        // A plan needs a student, so one is created through the API using the signed-in token.
        String studentId = s(call(RetrofitUtils.getInstance().getToken(), "student/add", "mobile", newMobile(), "realName", "陈一", "lastHeight", "170",
                "address", "北京市", "birthDate", "1990-01-01", "sex", "M").getAsJsonObject("content"), "studentId");
        // This plan references the first category's courseCid, so that category must not be
        // deletable.
        call(RetrofitUtils.getInstance().getToken(), "course/addPlan", "studentId", studentId, "courseCid", cid, "personalNum", "5", "groupusculeNum", "0");
        rows(list).get(0).performLongClick();
        choose("删除");
        // The server refuses the delete, and the app shows the refusal as a toast instead of
        // removing the row.
        waitFor(() -> "该分类下还有课程计划, 不能删除".equals(ShadowToast.getTextOfLatestToast()));
        // The renamed second category has no plan, so this delete goes through.
        rows(list).get(1).performLongClick();
        choose("删除");
        waitFor(() -> texts(list, R.id.course_type_tv_name).toString().equals("[减脂塑形]"));
        // The db is checked as well as the list, so that the server really removed the row.
        assertEquals(1, server.db.count("courseType", t -> is(t, "coachId", coachId)));
    }

    @Test
    public void addFormRefusesAnEmptyOrRepeatedName() throws Exception {
        CourseTypeActivity screen = categories();
        screen.findViewById(R.id.img_more).performClick();
        Intent adding = started(AddCourseTypeActivity.class);
        Activity add = open(AddCourseTypeActivity.class, adding);
        // Saving with the name still empty is refused before anything is sent.
        says("您的课程名称不能为空", add, "保存");
        enter(add, R.id.add_course_type_et_name, "瑜伽");
        tap(add, "保存");
        back(screen, adding, add);
        waitFor(() -> texts(screen.findViewById(R.id.course_type_recyclerview), R.id.course_type_tv_name).toString().equals("[瑜伽]"));

        screen.findViewById(R.id.img_more).performClick();
        Activity again = open(AddCourseTypeActivity.class, started(AddCourseTypeActivity.class));
        enter(again, R.id.add_course_type_et_name, "瑜伽");
        // A duplicate name is refused, and that form stays open; the next row click still reaches
        // the list screen behind it.
        says("已有同名的课程分类", again, "保存");
        rows(screen.findViewById(R.id.course_type_recyclerview)).get(0).performClick();
        Activity edit = open(AddCourseTypeActivity.class, started(AddCourseTypeActivity.class));
        // In edit mode the title changes and the name field is pre-filled with the stored name.
        assertEquals("修改课程分类 瑜伽", ((android.widget.TextView) edit.findViewById(R.id.title)).getText() + " "
                + ((android.widget.TextView) edit.findViewById(R.id.add_course_type_et_name)).getText());
        enter(edit, R.id.add_course_type_et_name, "");
        // Clearing the name in edit mode triggers the same empty-name refusal.
        says("您的课程名称不能为空", edit, "保存");
    }

    @Test
    public void offlineTheListStopsItsSpinnerAndSaysSo() throws Exception {
        Observable.OnSubscribe<Object> refused = o -> o.onError(new ConnectException("offline"));
        // The hook receives each new OnSubscribe; only those whose class name starts with
        // "retrofit2" (the app's network calls) are replaced, and all other observables pass
        // through unchanged.
        RxJavaHooks.setOnObservableCreate(o -> o.getClass().getName().startsWith("retrofit2") ? refused : o);
        try {
            // Clears earlier toasts so that a stale message cannot satisfy the wait below.
            ShadowToast.reset();
            // Opens the list directly with no intent, skipping the launcher, because only the
            // failing load matters here.
            CourseTypeActivity screen = open(CourseTypeActivity.class, null);
            waitFor(() -> "连接超时,请重试".equals(ShadowToast.getTextOfLatestToast()));
            // The spinner belongs to the SwipeRefreshLayout that wraps the list, and it must stop
            // after the error.
            assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.course_type_recyclerview).getParent()).isRefreshing());
        } finally {
            // Runs even when an assertion fails, so the hook does not break network calls in later
            // tests.
            RxJavaHooks.reset();
        }
    }
}
