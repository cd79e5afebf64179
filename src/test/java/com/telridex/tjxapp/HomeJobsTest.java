/*
 * Exercises the main screen under Robolectric: the home counts, tab switching, back handling,
 * choosing a gym after a location fix, nearest-gym lookup, message paging, and the bar for a class
 * in progress. Tests seed rows straight into server.db through row(), each tagged with the
 * signed-in coach's id, then start the app with home() and poll until the asynchronous loads
 * appear. Where a screen is not driven, the test calls the same endpoints with the stored token;
 * in j12 it feeds the result back as the activity result. Constants.venueId is static, so j12
 * resets it before starting.
 */
package com.telridex.tjxapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telridex.tjxapp.activity.AddGymActivity;
import com.telridex.tjxapp.activity.AppointmentDetailsActivity;
import com.telridex.tjxapp.activity.AppointmentListActivity;
import com.telridex.tjxapp.activity.CourseTodayActivity;
import com.telridex.tjxapp.activity.GroupDataActivity;
import com.telridex.tjxapp.activity.MainActivity;
import com.telridex.tjxapp.activity.NewMassageActivity;
import com.telridex.tjxapp.base.Constants;
import com.telridex.tjxapp.mvp.model.User;
import com.telridex.tjxapp.mvp.model.Venue;
import com.telridex.tjxapp.utils.GsonUtils;
import com.telridex.tjxapp.utils.RetrofitUtils;
import com.telridex.tjxapp.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static backend.Store.is;
import static backend.Store.s;
import static com.telridex.tjxapp.TestBackend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and home jobs (J11, J12, J15, J16 of the notes) through the app's own screens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private BackendServer server;
    /**
     * Its user id tags every row seeded through row().
     */
    private User coach;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // tearDown here only closes screens, so the stored user is cleared before signing in
        // again.
        UserUtils.getInstance().clearUser();
        coach = signIn(account("secret1"), "secret1");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** A row stored as another area's endpoint or event would store it, owned by the coach. */
    private JsonObject row(String kind, String idField, String json) {
        // Gson's JsonParser.parse is lenient, which the seeds rely on for their single quotes and
        // unquoted keys.
        JsonObject row = new JsonParser().parse(json).getAsJsonObject();
        row.addProperty("coachId", coach.getUserId());
        // Adds the row while holding the server object's monitor; the returned stored row is what
        // callers later read ids from.
        synchronized (server) {
            return server.db.add(kind, idField, row);
        }
    }

    /** The signed-in coach starts the app: launcher, then the main screen on its home tab. */
    private static MainActivity home() throws Exception {
        launch();
        return open(MainActivity.class, started(MainActivity.class));
    }

    private static String date(long millisFromNow) {
        // Formats now plus the offset; for example, date(-25 * 60_000) is the time 25 minutes ago.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + millisFromNow));
    }

    @Test
    public void j11_homeShowsTheCountsAndOpensTheLists() throws Exception {
        // substring(0, 11) keeps "yyyy-MM-dd " with its trailing space, so slot covers 00:00 to
        // 01:00 today and is left open for the status and closing brace.
        String today = date(0).substring(0, 11), slot = "{orderBeginDate:'" + today + "00:00:00',orderEndDate:'" + today + "01:00:00',status:'";
        row("appointment", "appointmentId", slot + "0'}");
        row("appointment", "appointmentId", slot + "1'}");
        // Of these three appointments, the assertions below expect 2 on the appointment count and
        // 1 on today's count.
        row("appointment", "appointmentId", "{orderBeginDate:'2020-01-01 09:00:00',orderEndDate:'2020-01-01 10:00:00',status:'3'}");
        // One unread (status 0) message, which should give a count of 1 and show the tip point.
        row("message", "msgId", "{msgType:3,title:'t',content:'c',params:'{}',status:'0'}");
        MainActivity main = home();
        // Only the first count is polled; the later reads assume the same load has filled them.
        waitFor(() -> text(main, R.id.course_tv_appointment_number).equals("2"));
        assertEquals("1", text(main, R.id.course_tv_appointment_today));
        assertEquals("1", text(main, R.id.course_tv_message_number));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tip_point).getVisibility());

        main.findViewById(R.id.course_ll_reservation_number).performClick();
        // Each started(...) call just confirms that the preceding click started that screen.
        started(AppointmentListActivity.class);
        main.findViewById(R.id.course_ll_class_today).performClick();
        started(CourseTodayActivity.class);
        main.findViewById(R.id.course_rl_new_message).performClick();
        started(NewMassageActivity.class);
    }

    @Test
    public void mainTabsSwitchAndBackTwiceGoesHome() throws Exception {
        MainActivity main = home();
        ViewGroup tabs = main.findViewById(R.id.main_tabview);
        tabs.getChildAt(1).performClick();
        // Idling the main looper runs the pending fragment transaction before its hidden state is
        // checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag0").isHidden());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("tag1").isHidden());
        tabs.getChildAt(2).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("tag2").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag1").isHidden());

        main.onBackPressed();
        // The first back press only shows the "press again" toast and starts nothing.
        assertTrue(ShadowToast.showedToast("再次点击退出"));
        assertNull(shadowOf(app()).peekNextStartedActivity());
        main.onBackPressed();
        // The second press sends the HOME intent instead of finishing the activity.
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertTrue(Intent.ACTION_MAIN.equals(home.getAction()) && home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void j12_theFixFindsNoGymSoTheCoachAddsAndChoosesOne() throws Exception {
        // Granted up front so the screen can request location updates.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Left over from another test, a non-null value would skip the "no gym set" state checked
        // below.
        Constants.venueId = null;
        MainActivity main = home();
        assertEquals("正在定位中...", text(main, R.id.tv_position));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // No venues are seeded, so after the fix the screen reports that no resident gym is set
        // and offers "去设置".
        waitFor(() -> text(main, R.id.tv_position).equals("尚未设置常驻健身房,运动报告无法捕捉准确位置"));
        assertEquals("去设置", text(main, R.id.tv_position_op));

        main.findViewById(R.id.tv_position_op).performClick();
        // The most recent dialog is the gym chooser opened by "去设置".
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_add).performClick();
        Intent add = started(AddGymActivity.class);
        // what AddGymActivity saves and hands back
        JsonObject saved = call(RetrofitUtils.getInstance().getToken(), "venue/add", "name", "城东馆", "latitude", "39.9050",
                "longitude", "116.4080", "defaultVenue", "0").getAsJsonObject("content");
        // Delivered as the result of the AddGymActivity start, with the saved JSON mapped to a
        // Venue through the app's Gson.
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("venue", GsonUtils.gson().fromJson(saved, Venue.class)));
        ListView list = dialog.findViewById(R.id.listView);
        // Creates the list's item views so that the next click can reach position 0.
        shadowOf(list).populateItems();
        assertEquals("城东馆", ((Venue) list.getItemAtPosition(0)).getName());
        shadowOf(list).performItemClick(0);
        assertEquals("定位成功:城东馆", text(main, R.id.tv_position));
        assertEquals("更换", text(main, R.id.tv_position_op));
        // Choosing the gym stores its id in the static Constants.venueId.
        assertEquals(s(saved, "venueId"), Constants.venueId);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nearByGivesTheNearestGymWithinOneKilometreElseTheDefault() throws Exception {
        String token = RetrofitUtils.getInstance().getToken();
        JsonObject east = row("venue", "venueId", "{name:'城东馆',latitude:'39.9050',longitude:'116.4080',defaultVenue:0}");
        row("venue", "venueId", "{name:'城中馆',latitude:'39.9045',longitude:'116.4075',defaultVenue:0}");
        // From (39.9042, 116.4074), 城中馆 lies about 0.0003° north and 0.0001° east (roughly 35 m),
        // while 城东馆 is 0.0008° and 0.0006° away (roughly 100 m), so the nearer one wins.
        assertEquals("城中馆", s(call(token, "venue/nearBy", "latitude", "39.9042", "longitude", "116.4074").getAsJsonObject("content"), "name"));
        // Shanghai is far from both gyms and no default exists yet, so content is JSON null.
        assertTrue(call(token, "venue/nearBy", "latitude", "31.2304", "longitude", "121.4737").get("content").isJsonNull());
        call(token, "venue/add", "name", "总店", "latitude", "31.0", "longitude", "121.0", "defaultVenue", "1");
        // Longitude 116.5 is about 0.09° east, roughly 8 km at this latitude, so no gym is within
        // 1 km and the default 总店 is returned instead.
        assertEquals("总店", s(call(token, "venue/nearBy", "latitude", "39.9042", "longitude", "116.5").getAsJsonObject("content"), "name"));
        call(token, "venue/update", "venueId", s(east, "venueId"), "name", "城东馆", "defaultVenue", "1");
        List<JsonObject> defaults = server.db.find("venue", v -> is(v, "coachId", coach.getUserId()) && is(v, "defaultVenue", "1"));
        // Making 城东馆 the default leaves it as the only default, so 总店 lost its flag.
        assertEquals("[城东馆]", defaults.stream().map(v -> s(v, "name")).collect(Collectors.toList()).toString());
    }

    @Test
    public void j15_readMessagesPageByPageAndOpenAnAppointment() throws Exception {
        // Seeded first, so it is the oldest unread message; its params carry the appointment id
        // that the details screen should receive.
        row("message", "msgId", "{msgType:2,title:'新预约',content:'c',params:'{\"appointmentId\":\"77\"}',status:'0'}");
        // Ten more unread messages cycle through types 3, 4 and 5.
        for (int i = 0; i < 10; i++) row("message", "msgId", "{msgType:" + (3 + i % 3) + ",title:'m" + i + "',content:'c',params:'{}',status:'0'}");
        // Already read (status 1), so the listing must leave it out.
        row("message", "msgId", "{msgType:4,title:'read',content:'c',params:'{}',status:'1'}");
        MainActivity main = home();
        main.findViewById(R.id.course_rl_new_message).performClick();
        NewMassageActivity messages = open(NewMassageActivity.class, started(NewMassageActivity.class));
        RecyclerView list = messages.findViewById(R.id.new_message_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 11); // a full page of 10 and the footer
        // Bringing the footer into view makes the screen load the next page.
        list.scrollToPosition(10);
        // the footer came into view: page 2 holds the oldest unread message in its place, the read one is not listed
        waitFor(() -> list.findViewHolderForAdapterPosition(10) != null
                && list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.new_message_iv_title) != null);
        assertEquals(11, list.getAdapter().getItemCount());
        // The oldest message is type 2, so clicking it opens appointment details with id 77 taken
        // from its params.
        list.findViewHolderForAdapterPosition(10).itemView.performClick();
        Intent details = started(AppointmentDetailsActivity.class);
        assertEquals("77", details.getStringExtra("appointmentId"));
        // The opened message leaves the list.
        assertEquals(10, list.getAdapter().getItemCount());
        // Two read messages: the one seeded as read, plus the one just opened.
        waitFor(() -> server.db.count("message", m -> is(m, "coachId", coach.getUserId()) && is(m, "status", "1")) == 2);
    }

    @Test
    public void j16_theBarOfTheClassInProgressOpensItsLiveData() throws Exception {
        JsonObject student = row("student", "studentId", "{realName:'李四',sex:'F',age:30,headColor:'#4A90E2'}");
        // Start date is 25 min 5 s ago and begin date exactly 25 min ago; with either, the whole
        // minutes elapsed come to 25.
        row("classRecord", "recordId", "{batchId:'b9',studentId:'" + s(student, "studentId") + "',serialNumber:'12',startDate:'"
                + date(-25 * 60_000 - 5_000) + "',beginDate:'" + date(-25 * 60_000) + "',lineColor:'#F5A623',status:'1'}");
        MainActivity main = home();
        View bar = main.findViewById(R.id.aTFloatingOrderView);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        ViewGroup lines = (ViewGroup) bar;
        // The first line shows the student's name followed by "上课中", and the second shows the
        // elapsed whole minutes.
        assertEquals("李四上课中|已上课:25分钟", ((TextView) lines.getChildAt(0)).getText() + "|" + ((TextView) lines.getChildAt(1)).getText());
        bar.performClick();
        assertEquals("b9", started(GroupDataActivity.class).getStringExtra("batchId"));

        // the class ends; back on the home screen the bar goes
        server.db.first("classRecord", c -> is(c, "batchId", "b9")).addProperty("status", "2");
        getInstrumentation().callActivityOnPause(main);
        // Pausing and resuming makes the home screen query again for a class in progress.
        getInstrumentation().callActivityOnResume(main);
        waitFor(() -> bar.getVisibility() == View.GONE);

        // a class whose record has no start date shows its bar too, from now
        row("classRecord", "recordId", "{batchId:'b10',studentId:'" + s(student, "studentId") + "',serialNumber:'12',status:'1'}");
        getInstrumentation().callActivityOnPause(main);
        getInstrumentation().callActivityOnResume(main);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        // With no start date, the elapsed time counts from now and reads 0 minutes.
        assertEquals("已上课:0分钟", ((TextView) lines.getChildAt(1)).getText().toString());
    }
}
