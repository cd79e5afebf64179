/*
 * Drives the appointment flows through the app's screens against a backend started for each test:
 * listing by state, booking, adding and deleting exercises, confirming and moving a booking. setUp
 * signs in a coach and seeds the store directly with two students, a plan for each, and a third
 * plan on wang whose only lesson is used up, with a finished class record. Screens are reached
 * through the main screen or opened with the extras they expect. Where one screen starts another
 * for a result, the helpers open the started intent and hand its result back with receiveResult.
 * Checks read both the views and the rows in server.db.
 */
package com.telridex.tjxapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telridex.tjxapp.activity.AddAppointmentDetailsActivity;
import com.telridex.tjxapp.activity.AddProjectListActivity;
import com.telridex.tjxapp.activity.AddProjectParamsActivity;
import com.telridex.tjxapp.activity.AppointmentDetailsActivity;
import com.telridex.tjxapp.activity.AppointmentListActivity;
import com.telridex.tjxapp.activity.CourseDetailsActivity;
import com.telridex.tjxapp.activity.CourseTodayActivity;
import com.telridex.tjxapp.activity.MainActivity;
import com.telridex.tjxapp.activity.SelectStudentActivity;
import com.telridex.tjxapp.activity.SelectedCoursePlanActivity;
import com.telridex.tjxapp.activity.SelectedTimeActivity;
import com.telridex.tjxapp.activity.StudentDetailsActivity;
import com.telridex.tjxapp.activity.TransferCourseActivity;
import com.telridex.tjxapp.mvp.model.Appointment;
import com.telridex.tjxapp.mvp.model.JavaScriptModel;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.model.User;
import com.telridex.tjxapp.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static backend.Store.is;
import static backend.Store.s;
import static com.telridex.tjxapp.TestBackend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The appointment jobs (J17-J21 of the notes) through the app's own screens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentJobsTest {

    /**
     * The server for the current test; its db is where rows are seeded and where saved changes are
     * checked.
     */
    private BackendServer server;
    /**
     * The signed-in coach whose user id owns every seeded row, so the app lists them as this
     * coach's.
     */
    private User coach;
    /**
     * The main screen, set by appointmentList so a test can later reach its tab bar.
     */
    private Activity main;
    /**
     * Store rows as added, used for their ids and for matching the names shown on screen.
     */
    private JsonObject li, wang, liPlan, wangPlan, wangEmptyPlan;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        UserUtils.getInstance().clearUser();
        // Signing in saves the session, so launch() later opens the main screen as this coach.
        coach = signIn(account("secret1"), "secret1");
        li = student("李雷", "M");
        wang = student("王芳", "F");
        liPlan = plan(li, 10, "减脂");
        wangPlan = plan(wang, 10, "减脂");
        // one lesson, already taken
        wangEmptyPlan = plan(wang, 1, "增肌");
        wangEmptyPlan.addProperty("leftNum", 0);
        JsonObject record = new JsonObject();
        // Each pair is a field name and its value, tying the record to the coach, wang and the
        // emptied plan with status 2 and a one-hour slot.
        for (String[] f : new String[][]{{"coachId", coach.getUserId()}, {"studentId", s(wang, "studentId")}, {"planId", s(wangEmptyPlan, "planId")},
                {"status", "2"}, {"startDate", "2029-12-01 09:00:00"}, {"beginDate", "2029-12-01 09:00:00"}, {"endDate", "2029-12-01 10:00:00"}}) {
            record.addProperty(f[0], f[1]);
        }
        // The class record is what the details screen later lists for this plan as its recent
        // record.
        add("classRecord", "recordId", record);
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void j17_reviewAppointmentsByStateAndCancelOne() throws Exception {
        // Two pending bookings, one with status 1 and one with status 3 dated in the past, one per
        // list tab except tab 0, which gets two.
        JsonObject liPending = appointment(li, liPlan, "2030-01-07 09:00:00", "0");
        appointment(wang, wangPlan, "2030-01-08 10:00:00", "0");
        appointment(wang, wangPlan, "2030-01-09 10:00:00", "1");
        appointment(li, liPlan, "2020-01-06 08:00:00", "3");
        Activity list = appointmentList();
        // Tab 0 lists the 01-08 booking above the 01-07 one, so the later date comes first.
        assertEquals(Arrays.asList("王芳", "李雷"), rows(list, 0, 2));
        assertEquals(Arrays.asList("王芳"), rows(list, 1, 1));
        assertEquals(Arrays.asList("李雷"), rows(list, 2, 1));

        // a done one opens read-only
        rowOf(list, 2, "李雷").performClick();
        // A done booking opens with isEdit false; the default of true makes a missing extra fail
        // the check.
        assertTrue(!started(AppointmentDetailsActivity.class).getBooleanExtra("isEdit", true));
        // Switches back to tab 0 and waits for both rows before tapping one.
        rows(list, 0, 2);
        rowOf(list, 0, "李雷").performClick();
        Activity details = open(AppointmentDetailsActivity.class, started(AppointmentDetailsActivity.class));
        waitFor(() -> "李雷".equals(text(details, R.id.appointment_details_tv_name)));
        details.findViewById(R.id.appointment_details_btn_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        // The details screen hands back the cancelled id so the list can drop that row without
        // reloading everything.
        assertEquals(s(liPending, "appointmentId"), shadowOf(details).getResultIntent().getStringExtra("appointmentId"));
        assertNull(server.db.get("appointment", s(liPending, "appointmentId")));
        // The same list, without reopening, now shows only the other pending booking.
        assertEquals(Arrays.asList("王芳"), rows(list, 0, 1));
    }

    @Test
    public void j18_bookForTwoStudentsFromEachStartPointAskedFirstWhenTheTimeIsTaken() throws Exception {
        Activity list = appointmentList();
        // Tab 0's view is made asynchronously, so the test waits until the button text is present
        // before tapping it.
        waitFor(() -> tab(list, 0).getView() != null && !found(tab(list, 0).getView(), "帮Ta代约").isEmpty());
        tap(list, "帮Ta代约");
        // Both the tab's button and btn_more go to student selection, with the booking screen
        // named as the target.
        assertEquals(AddAppointmentDetailsActivity.class, started(SelectStudentActivity.class).getSerializableExtra("targetClass"));
        list.findViewById(R.id.btn_more).performClick();
        Intent select = started(SelectStudentActivity.class);
        Activity add = open(AddAppointmentDetailsActivity.class, pickStudent(select, "李雷"));
        book(add, "减脂", null);
        JsonObject booked = server.db.first("appointment", a -> is(a, "studentId", s(li, "studentId")));
        // A booking from the app is stored as confirmed, status 1, on the picked plan and time.
        assertEquals("2030-02-01 09:00:00 2030-02-01 10:00:00 1 " + s(liPlan, "planId"),
                s(booked, "orderBeginDate") + " " + s(booked, "orderEndDate") + " " + s(booked, "status") + " " + s(booked, "planId"));
        // Exactly one message of type 2 for this coach names the new appointment's id.
        assertTrue(server.db.count("message", m -> is(m, "coachId", coach.getUserId()) && is(m, "msgType", "2")
                && s(m, "params").contains("\"" + s(booked, "appointmentId") + "\"")) == 1);

        // a week-view slot (OneWeekFragment) passes its time: the same hour is taken, so the server asks first
        Intent slot = new Intent().putExtra("targetClass", AddAppointmentDetailsActivity.class)
                .putExtra("startDateTime", "2030-02-01 09:00:00").putExtra("endDateTime", "2030-02-01 10:00:00");
        Activity add2 = open(AddAppointmentDetailsActivity.class, pickStudent(slot, "王芳"));
        book(add2, "减脂", "该时间段已有预约,是否继续预约?");
        // Continuing after the server's question stores a second booking at the same hour.
        assertEquals(2, server.db.count("appointment", a -> is(a, "coachId", coach.getUserId()) && is(a, "orderBeginDate", "2030-02-01 09:00:00")));

        // the student's own page (students tab): its "meet" button and its class records' button
        ((ViewGroup) main.findViewById(R.id.main_tabview)).getChildAt(1).performClick();
        waitFor(() -> !found(main.getWindow().getDecorView(), "王芳").isEmpty());
        rowOf(main, "王芳").performClick();
        Activity student = open(StudentDetailsActivity.class, started(StudentDetailsActivity.class));
        student.findViewById(R.id.studentdetails_iv_meet).performClick();
        // The meet button passes the student as a parcelable extra to the booking screen.
        assertEquals(s(wang, "studentId"), started(AddAppointmentDetailsActivity.class).<Student>getParcelableExtra("student").getStudentId());
        // The class record button appears only once the student's data has loaded, so the test
        // waits for it.
        waitFor(() -> student.findViewById(R.id.class_record_btn) != null);
        student.findViewById(R.id.class_record_btn).performClick();
        assertEquals(s(wang, "studentId"), started(AddAppointmentDetailsActivity.class).<Student>getParcelableExtra("student").getStudentId());
    }

    @Test
    public void j19_addExercisesToAnAppointment() throws Exception {
        JsonObject a = appointment(li, liPlan, "2030-03-01 09:00:00", "1");
        Activity list = appointmentList();
        // Waits for tab 1 to show its one confirmed row before it is tapped.
        rows(list, 1, 1);
        rowOf(list, 1, "李雷").performClick();
        Activity details = open(AppointmentDetailsActivity.class, started(AppointmentDetailsActivity.class));
        waitFor(() -> "李雷".equals(text(details, R.id.appointment_details_tv_name)));
        // Tapping the content area starts the exercise picker for a result.
        details.findViewById(R.id.appointment_details_fl_content).performClick();
        Intent pick = started(AddProjectListActivity.class);
        Activity projects = open(AddProjectListActivity.class, pick);
        // The first category's exercises load first; tapping another category row reloads the
        // right-hand list.
        waitFor(() -> texts(projects, R.id.project_list_right_tv_name).equals(Arrays.asList("卧推", "俯卧撑", "飞鸟")));
        rowOf(projects, "腿部").performClick();
        waitFor(() -> texts(projects, R.id.project_list_right_tv_name).equals(Arrays.asList("深蹲", "硬拉", "箭步蹲")));
        tap(projects, "新建项目");
        // The shadow is taken while the dialog is showing so its dismissal can still be checked
        // after the confirm.
        ShadowDialog dialog = shadowOf(ShadowDialog.getLatestDialog());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input_first)).setText("保加利亚蹲");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input_confirm).performClick();
        waitFor(() -> texts(projects, R.id.project_list_right_tv_name).contains("保加利亚蹲"));
        assertTrue(dialog.hasBeenDismissed());
        // The new exercise is stored under the coach's user id.
        assertEquals(coach.getUserId(), s(server.db.first("action", p -> is(p, "name", "保加利亚蹲")), "userId"));
        EditText search = projects.findViewById(R.id.search_et_keyword);
        search.setText("蹲");
        // The search fires on the keyboard's search action, not on text change; the match keeps
        // the store's order with the new one last.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> texts(projects, R.id.project_list_right_tv_name).equals(Arrays.asList("深蹲", "箭步蹲", "保加利亚蹲")));

        rowOf(projects, "箭步蹲").performClick();
        Intent paramsIntent = started(AddProjectParamsActivity.class);
        Activity params = open(AddProjectParamsActivity.class, paramsIntent);
        enter(params, R.id.project_params_et_name, "哑铃");
        // Cleared so the next assertion can only see the toast from the minus tap.
        ShadowToast.reset();
        // Offset -1 is the minus button left of the field; at weight 0 it is refused.
        sibling(params, R.id.project_params_et_weight, -1).performClick();
        assertEquals("不能再减了", ShadowToast.getTextOfLatestToast());
        // the weight's wheel starts at 0: it opens on the shown weight, which its confirm keeps
        sibling(params, R.id.project_params_et_weight, 1).performClick();
        sibling(params, R.id.project_params_et_weight, 1).performClick();
        params.findViewById(R.id.project_params_et_weight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pickerdialog_tv_confim).performClick();
        assertEquals("2", text(params, R.id.project_params_et_weight));
        params.findViewById(R.id.project_params_et_group).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelView)).setCurrentItem(19);
        ShadowDialog.getLatestDialog().findViewById(R.id.pickerdialog_tv_confim).performClick();
        assertEquals("20", text(params, R.id.project_params_et_group));
        // At 20 groups, plus is refused as the maximum.
        sibling(params, R.id.project_params_et_group, 1).performClick();
        assertEquals("已经到达最大值", ShadowToast.getTextOfLatestToast());
        // One minus on the count; the saved nums of 11 shows it started at 12.
        sibling(params, R.id.project_params_et_num, -1).performClick();
        tap(params, "确定");
        // Each screen finishes itself on confirm; its result is passed on by hand, first to the
        // exercise list and then to the details screen.
        shadowOf(projects).receiveResult(paramsIntent, Activity.RESULT_OK, shadowOf(params).getResultIntent());
        assertTrue(projects.isFinishing());
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, shadowOf(projects).getResultIntent());
        waitFor(() -> texts(details, R.id.action_tv_name).equals(Arrays.asList("箭步蹲")));

        tap(details, "保存");
        waitFor(details::isFinishing);
        // The first element of the stored content array is the exercise just added.
        JsonObject action = server.db.get("appointment", s(a, "appointmentId")).getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals("箭步蹲 哑铃 20 11 2 30", s(action, "name") + " " + s(action, "equipment") + " " + s(action, "groups") + " "
                + s(action, "nums") + " " + s(action, "weight") + " " + s(action, "intervals"));
    }

    @Test
    @Config(qualifiers = "h1280dp") // all the rows in view
    public void j19_deletedExercisesGoAndTheRestAreRenumbered() throws Exception {
        JsonObject a = appointment(li, liPlan, "2030-03-02 09:00:00", "1");
        // Three exercises are put in the appointment's content array before the details screen
        // loads it.
        for (String name : new String[]{"深蹲", "硬拉", "箭步蹲"}) {
            JsonObject action = new JsonObject();
            action.addProperty("name", name);
            action.addProperty("groups", 3);
            action.addProperty("nums", 12);
            a.getAsJsonArray("content").add(action);
        }
        // Opened by id alone, as a course slot's row opens it.
        Activity details = open(AppointmentDetailsActivity.class, new Intent().putExtra("appointmentId", s(a, "appointmentId")));
        waitFor(() -> texts(details, R.id.action_tv_name).equals(Arrays.asList("深蹲", "硬拉", "箭步蹲")));
        rowOf(details, "深蹲").findViewById(R.id.action_tv_delete).performClick();
        waitFor(() -> texts(details, R.id.action_tv_name).equals(Arrays.asList("硬拉", "箭步蹲")));
        // After the first row is deleted, the rest are numbered from 1 again.
        assertEquals(Arrays.asList("1", "2"), texts(details, R.id.action_tv_position));
        rowOf(details, "硬拉").findViewById(R.id.action_tv_delete).performClick();
        // Waits on the count first so the exact list is compared only once the second delete has
        // shown.
        waitFor(() -> texts(details, R.id.action_tv_name).size() == 1);
        assertEquals(Arrays.asList("箭步蹲"), texts(details, R.id.action_tv_name));

        tap(details, "保存");
        waitFor(details::isFinishing);
        JsonArray saved = server.db.get("appointment", s(a, "appointmentId")).getAsJsonArray("content");
        // Saving writes only the one exercise left.
        assertEquals("1 箭步蹲", saved.size() + " " + s(saved.get(0).getAsJsonObject(), "name"));
    }

    @Test
    public void j20_confirmAPendingOneOnAnEmptyPlanAfterMovingIt() throws Exception {
        JsonObject a = appointment(wang, wangPlan, "2030-04-01 09:00:00", "0");
        // The other student's booking has status 3, so tab 0 holds a single row.
        appointment(li, liPlan, "2030-04-02 09:00:00", "3");
        Activity list = appointmentList();
        rows(list, 0, 1);
        rowOf(list, 0, "王芳").performClick();
        Activity details = open(AppointmentDetailsActivity.class, started(AppointmentDetailsActivity.class));
        waitFor(() -> "王芳".equals(text(details, R.id.appointment_details_tv_name)));

        details.findViewById(R.id.appointment_details_ll_time).performClick();
        pickTime(details, started(SelectedTimeActivity.class), "2030-04-03 15:00:00", "2030-04-03 16:00:00");
        // A new time is stored as soon as it is picked, before any save.
        waitFor(() -> is(server.db.get("appointment", s(a, "appointmentId")), "orderBeginDate", "2030-04-03 15:00:00"));

        // The recent class record seeded in setUp shows as ended.
        waitFor(() -> texts(details, R.id.recently_class_record_tv_status).equals(Arrays.asList("已结束")));
        // its transfer button opens the transfer screen too
        tap(details, "转课");
        assertEquals(s(a, "appointmentId"), started(TransferCourseActivity.class).<Appointment>getParcelableExtra("appointment").getAppointmentId());
        details.findViewById(R.id.appointment_details_fl_plan).performClick();
        // Picking the plan with no lessons left makes the save ask for confirmation.
        pickPlan(details, started(SelectedCoursePlanActivity.class), "增肌");
        tap(details, "保存");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        JsonObject saved = server.db.get("appointment", s(a, "appointmentId"));
        // Confirming stores status 1 on the emptied plan.
        assertEquals("1 " + s(wangEmptyPlan, "planId"), s(saved, "status") + " " + s(saved, "planId"));
        // a save hands back no appointmentId, so a course slot keeps the booking
        assertNull(shadowOf(details).getResultIntent());
        assertEquals(Arrays.asList(), rows(list, 0, 0)); // the only pending one is gone
        assertEquals(Arrays.asList("王芳"), rows(list, 1, 1));
    }

    @Test
    public void j21_moveAnAppointmentToAnotherTimeFromTodaysSlot() throws Exception {
        // Bookings dated today at 23:00 show up in today's class list as one slot holding two
        // students.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JsonObject a = appointment(li, liPlan, today + " 23:00:00", "1");
        appointment(wang, wangPlan, today + " 23:00:00", "1");
        launch();
        open(MainActivity.class, started(MainActivity.class)).findViewById(R.id.course_ll_class_today).performClick();
        Activity courses = open(CourseTodayActivity.class, started(CourseTodayActivity.class));
        waitFor(() -> texts(courses, R.id.course_today_tv_appointment_time).size() == 1);
        // row() climbs from the time text to its list row, which is what takes the tap.
        row(courses.findViewById(R.id.course_today_tv_appointment_time)).performClick();
        Activity slot = open(CourseDetailsActivity.class, started(CourseDetailsActivity.class));
        waitFor(() -> texts(slot, R.id.course_details_tv_name).equals(Arrays.asList("李雷", "王芳")));
        rowOf(slot, "李雷").findViewById(R.id.course_details_tv_transfer_course).performClick();
        Activity transfer = open(TransferCourseActivity.class, started(TransferCourseActivity.class));
        assertEquals("李雷", text(transfer, R.id.transfer_course_tv_name));
        transfer.findViewById(R.id.transfer_course_ll_appointment_time).performClick();
        // The new time, the remark, and one message naming the booking are all checked after the
        // move.
        pickTime(transfer, started(SelectedTimeActivity.class), "2030-05-02 18:00:00", "2030-05-02 19:00:00");
        enter(transfer, R.id.transfer_course_et_remark, "改到周四晚上");
        tap(transfer, "确认转课");
        waitFor(transfer::isFinishing);
        JsonObject moved = server.db.get("appointment", s(a, "appointmentId"));
        assertEquals("2030-05-02 18:00:00 2030-05-02 19:00:00 改到周四晚上", s(moved, "orderBeginDate") + " " + s(moved, "orderEndDate") + " " + s(moved, "remark"));
        assertEquals(1, server.db.count("message", m -> is(m, "coachId", coach.getUserId()) && s(m, "params").contains("\"" + s(a, "appointmentId") + "\"")));
        // RESULT_OK tells the slot screen the booking moved.
        assertEquals(Activity.RESULT_OK, shadowOf(transfer).getResultCode());
    }

    @Test
    public void missingInputAndTheServersRefusals() throws Exception {
        ShadowToast.reset();
        // An intent with no extras is refused with a toast and the screen finishes.
        Activity transfer = open(TransferCourseActivity.class, new Intent());
        assertEquals("缺少了参数", ShadowToast.getTextOfLatestToast());
        assertTrue(transfer.isFinishing());

        // in class: as a course slot's row opens it
        JsonObject a = appointment(li, liPlan, "2030-06-01 09:00:00", "2");
        Activity details = open(AppointmentDetailsActivity.class, new Intent().putExtra("appointmentId", s(a, "appointmentId")));
        waitFor(() -> "李雷".equals(text(details, R.id.appointment_details_tv_name)));
        ShadowToast.reset();
        details.findViewById(R.id.appointment_details_btn_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server refuses to cancel a booking with status 2; the screen stays open and the row
        // stays in the store.
        waitFor(() -> ShadowToast.showedToast("课程已开始,不能取消"));
        assertTrue(!details.isFinishing() && server.db.get("appointment", s(a, "appointmentId")) != null);

        // the student is gone by the time the booking is sent
        Activity add = open(AddAppointmentDetailsActivity.class, pickStudent(new Intent().putExtra("targetClass", AddAppointmentDetailsActivity.class), "王芳"));
        add.findViewById(R.id.add_appointment_details_ll_plan).performClick();
        pickPlan(add, started(SelectedCoursePlanActivity.class), "减脂");
        add.findViewById(R.id.add_appointment_details_ll_time).performClick();
        pickTime(add, started(SelectedTimeActivity.class), "2030-06-02 09:00:00", "2030-06-02 10:00:00");
        // Removed under the server lock so the removal does not run alongside a request being
        // handled.
        synchronized (server) {
            server.db.remove("student", s(wang, "studentId"));
        }
        tap(add, "确认预约");
        waitFor(() -> ShadowToast.showedToast("学员不存在"));
        // The booking fails with a toast and the screen stays open for another try.
        assertTrue(!add.isFinishing());
    }

    // ---- steps

    /** Signed-in coach: launcher, main tabs, then the home tab's appointment count. */
    private Activity appointmentList() throws Exception {
        // Reached as a user does: launcher to main, then the home tab's appointment count.
        launch();
        main = open(MainActivity.class, started(MainActivity.class));
        main.findViewById(R.id.course_ll_reservation_number).performClick();
        return open(AppointmentListActivity.class, started(AppointmentListActivity.class));
    }

    /**
     * On the booking screen: no plan, then no time, are refused before any request; then a plan (as
     * SelectedCoursePlanActivity returns it), a time unless one was passed in, an answer to the server's question if any.
     */
    private void book(Activity add, String plan, String question) throws Exception {
        // An intent that already carries a start time skips both the time check and the picker.
        boolean timed = add.getIntent().hasExtra("startDateTime");
        ShadowToast.reset();
        tap(add, "确认预约");
        // With no plan picked, the tap is refused before any request.
        assertEquals("请先选择课程", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.add_appointment_details_ll_plan).performClick();
        pickPlan(add, started(SelectedCoursePlanActivity.class), plan);
        if (!timed) {
            tap(add, "确认预约");
            assertEquals("请选择预约开始时间", ShadowToast.getTextOfLatestToast());
            add.findViewById(R.id.add_appointment_details_ll_time).performClick();
            pickTime(add, started(SelectedTimeActivity.class), "2030-02-01 09:00:00", "2030-02-01 10:00:00");
        }
        // Cleared before the real tap so the wait below sees only toasts caused by it.
        ShadowToast.reset();
        tap(add, "确认预约");
        if (question != null) {
            // The question dialog comes from the server's answer, so it is awaited rather than
            // read at once.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(question, ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Returns once the screen finishes or any toast appears, leaving the outcome for the
        // caller to check.
        waitFor(() -> add.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
    }

    /** SelectStudentActivity (targetClass AddAppointmentDetailsActivity): the student tapped; returns the intent it starts. */
    private Intent pickStudent(Intent intent, String name) throws Exception {
        // Waits for the name to appear, as the student list loads from the backend.
        Activity select = open(SelectStudentActivity.class, intent);
        waitFor(() -> !found(select.getWindow().getDecorView(), name).isEmpty());
        rowOf(select, name).performClick();
        return started(AddAppointmentDetailsActivity.class);
    }

    /** SelectedCoursePlanActivity: the plan of this category tapped, its answer handed to the caller. */
    private void pickPlan(Activity caller, Intent intent, String category) throws Exception {
        Activity plans = open(SelectedCoursePlanActivity.class, intent);
        // Waits until the loaded plan list contains the category's name.
        waitFor(() -> texts(plans, R.id.course_plan_tv_name).contains(category));
        rowOf(plans, category).performClick();
        // Tapping a plan finishes the picker with its result.
        assertTrue(plans.isFinishing());
        // The picker's result code and intent are handed back under the original intent so the
        // caller matches its request.
        shadowOf(caller).receiveResult(intent, shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
    }

    /** SelectedTimeActivity: the page loads (its title goes to the title bar), then it calls the bridge as selectDate.html does. */
    private void pickTime(Activity caller, Intent intent, String begin, String end) {
        Activity time = open(SelectedTimeActivity.class, intent);
        WebView web = time.findViewById(R.id.selected_time_webviwe);
        // The page is loaded with the session token in its query string.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("selectDate.html?token="));
        // Robolectric's WebView loads nothing, so the client's onPageFinished is called by hand
        // with the last URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(web.getTitle(), ((TextView) time.findViewById(R.id.titlebar).findViewById(R.id.title)).getText().toString());
        ((JavaScriptModel) shadowOf(web).getJavascriptInterface("app")).selectedTime(begin, end);
        assertTrue(time.isFinishing());
        shadowOf(caller).receiveResult(intent, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
    }

    // ---- rows in the store (students and plans are seeded as student/plan rows)

    private JsonObject student(String name, String sex) {
        JsonObject st = new JsonObject();
        st.addProperty("coachId", coach.getUserId());
        st.addProperty("realName", name);
        st.addProperty("mobile", newMobile());
        st.addProperty("sex", sex);
        st.addProperty("age", 30);
        // The avatar text is the name's last character.
        st.addProperty("headName", name.substring(name.length() - 1));
        st.addProperty("headColor", "#4A90E2");
        st.addProperty("pinyin", "x");
        st.addProperty("tag", "X");
        return add("student", "studentId", st);
    }

    private JsonObject plan(JsonObject student, int nums, String category) {
        JsonObject type = new JsonObject();
        type.addProperty("coachId", coach.getUserId());
        type.addProperty("name", category);
        type.addProperty("courseName", category);
        type.addProperty("courseColor", "#4A90E2");
        JsonObject p = new JsonObject();
        p.addProperty("coachId", coach.getUserId());
        p.addProperty("teacherId", coach.getUserId());
        p.addProperty("studentId", s(student, "studentId"));
        // Adds a courseType row whose name and courseName are the category, then links the plan to
        // its generated id.
        p.addProperty("courseCid", s(add("courseType", "courseCid", type), "courseCid"));
        p.addProperty("nums", nums);
        // leftNum equals nums, so every lesson is still available.
        p.addProperty("leftNum", nums);
        p.addProperty("createDate", "2029-11-01 09:00:00");
        return add("plan", "planId", p);
    }

    private JsonObject appointment(JsonObject student, JsonObject plan, String begin, String status) {
        JsonObject a = new JsonObject();
        a.addProperty("coachId", coach.getUserId());
        a.addProperty("studentId", s(student, "studentId"));
        a.addProperty("planId", s(plan, "planId"));
        a.addProperty("orderBeginDate", begin);
        a.addProperty("orderEndDate", begin.replace(" 0", " 1"));
        a.addProperty("remark", "");
        // An empty content array where exercises go.
        a.add("content", new JsonArray());
        a.addProperty("status", status);
        return add("appointment", "appointmentId", a);
    }

    private JsonObject add(String kind, String idField, JsonObject row) {
        // Store writes are made under the server lock so they do not interleave with a request
        // being handled.
        synchronized (server) {
            return server.db.add(kind, idField, row);
        }
    }

    // ---- what a screen shows

    /** The student names in the list of tab (0 待确认, 1 已确认, 2 已完成), once it shows count rows. */
    private List<String> rows(Activity list, int tab, int count) throws Exception {
        ((ViewPager) list.findViewById(R.id.viewPager)).setCurrentItem(tab);
        // Waits for both the fragment's view to exist and the row count to match, since the list
        // loads after the tab switch.
        waitFor(() -> tab(list, tab).getView() != null && texts(tab(list, tab).getView(), R.id.appointment_list_tv_name).size() == count);
        return texts(tab(list, tab).getView(), R.id.appointment_list_tv_name);
    }

    private static Fragment tab(Activity list, int tab) {
        // The fragment the pager's adapter returns for that position; callers check its view for
        // null before reading rows.
        return ((FragmentStatePagerAdapter) ((ViewPager) list.findViewById(R.id.viewPager)).getAdapter()).getItem(tab);
    }

    private View rowOf(Activity list, int tab, String text) {
        return rowOf(tab(list, tab).getView(), text);
    }

    private View rowOf(Activity screen, String text) {
        return rowOf(screen.getWindow().getDecorView(), text);
    }

    private static ArrayList<View> found(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** The list row (a RecyclerView's child) that shows this text. */
    private static View rowOf(View root, String text) {
        // Takes the first view showing the text; callers wait for the text first, so the list is
        // not empty.
        return row(found(root, text).get(0));
    }

    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static List<String> texts(Activity screen, int id) {
        return texts(screen.getWindow().getDecorView(), id);
    }

    /** The texts of the shown views with this id under root, in order (a list's rows). */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // Only views that are shown are counted; the view with this id is cast to TextView.
        if (root.getId() == id && root.isShown()) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            // Depth-first in child order, so the texts come out in the rows' on-screen order.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    /** The view offset places from this one in its row (the -/+ buttons beside a number). */
    private static View sibling(Activity screen, int id, int offset) {
        View v = screen.findViewById(id);
        ViewGroup row = (ViewGroup) v.getParent();
        // Offset -1 is the child just before the view in its parent, 1 the one just after.
        return row.getChildAt(row.indexOfChild(v) + offset);
    }
}
