/*
 * Drives the coach's course calendar in MainActivity under Robolectric against a local backend.
 * Each test seeds students and one-hour appointments straight into the server's store, opens the
 * app from its launcher, finds the week or day page whose fragment argument matches, and waits
 * until that page's data matches the seed. Week pages are read through the events WeekView would
 * ask for, month by month. Day pages are read through their RecyclerView adapter once refreshing
 * stops. Grid touches and date-picker picks are checked by the Intent each one starts. setUp must
 * run first, because it starts the server and signs in, and the coachId it gets is stamped on
 * every seeded row.
 */
package com.telridex.tjxapp;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.telridex.tjxapp.activity.AddAppointmentDetailsActivity;
import com.telridex.tjxapp.activity.CourseDetailsActivity;
import com.telridex.tjxapp.activity.CourseEndDetailsActivity;
import com.telridex.tjxapp.activity.MainActivity;
import com.telridex.tjxapp.activity.SelectStudentActivity;
import com.telridex.tjxapp.dialog.DatePickerDialog;
import com.telridex.tjxapp.fragment.CalendarFragment;
import com.telridex.tjxapp.fragment.OneDayFragment;
import com.telridex.tjxapp.fragment.OneWeekFragment;
import com.telridex.tjxapp.mvp.model.AppointmentCalendar;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.utils.GsonUtils;
import com.telridex.tjxapp.utils.UserUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static com.telridex.tjxapp.TestBackend.*;
import static java.util.Calendar.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course calendar (J13 week view, J14 day view and date jump), from the launcher against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h720dp")
public class CalendarJobsTest {

    /**
     * Started fresh before each test; seeding writes to its db while holding a lock on this
     * object.
     */
    private BackendServer server;
    /**
     * Id of the signed-in account; every seeded student and appointment carries it as coachId.
     */
    private String coachId;

    @Before
    public void setUp() throws Exception {
        // The stored user is cleared before signing in, so the sign-in below starts from no
        // account.
        server = start();
        UserUtils.getInstance().clearUser();
        coachId = signIn(account("secret1"), "secret1").getUserId();
    }

    @After
    public void tearDown() {
        // Screens the test opened are closed after each test.
        closeScreens();
    }

    @Test
    public void j13_theWeekShowsItsCoursesATapOpensTheSlotOrBooksAnEmptyHour() throws Exception {
        // Two courses fall in this week (Sunday 09:00 with status 1, Saturday 22:00 with status 3)
        // and one falls on next week's Monday.
        Calendar sunday = week(SUNDAY, 0), saturday = week(SATURDAY, 0);
        course(at(sunday, "09:00:00"), "1", student("张三"), student("李四"));
        course(at(saturday, "22:00:00"), "3", student("王五"));
        course(at(week(MONDAY, 1), "10:00:00"), "1", student("赵六"));
        MainActivity main = main();
        OneWeekFragment page = page(main, OneWeekFragment.class, "offset", 0);
        // begins reads three months of events, so next Monday's course could appear; waiting for
        // exactly 2 checks that the offset-0 page leaves it out.
        waitFor(() -> begins(page).size() == 2);
        AppointmentCalendar group = slot(page, 0), ended = slot(page, 1);
        // Seeded status 1 is expected as 0 and status 3 as 2, and the two students' appointments
        // at the same hour come back as one slot, names joined by a comma in seeding order.
        assertEquals(at(sunday, "09:00:00") + " 0 张三,李四", group.getOrderBeginDate() + " " + group.getStatus() + " " + names(group));
        assertEquals(at(saturday, "22:00:00") + " 2 王五", ended.getOrderBeginDate() + " " + ended.getStatus() + " " + names(ended));
        // The header shows the year and month of this week's Wednesday.
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(week(WEDNESDAY, 0).getTime()), text(main, R.id.course_tv_date));

        // the last column is Saturday; scrolled to the bottom, 75 dp up is 22:30 and 25 dp up is 23:30
        WeekView grid = page.getView().findViewById(R.id.weekView);
        // Scrolling to hour 24 puts the end of the day at the bottom edge, which the touch offsets
        // below are measured from.
        grid.goToHour(24);
        float dp = grid.getResources().getDisplayMetrics().density;
        // Two pixels inside the right edge is the Saturday column; an hour with a course opens the
        // ended-slot screen with that slot's begin, end and status 2.
        touch(grid, grid.getWidth() - 2, grid.getHeight() - 75 * dp);
        Intent slot = started(CourseEndDetailsActivity.class);
        assertEquals(at(saturday, "22:00:00") + " " + at(saturday, "23:00:00") + " 2", slot.getStringExtra("orderBeginDate")
                + " " + slot.getStringExtra("orderEndDate") + " " + slot.getIntExtra("status", -1));
        // An empty hour opens student selection for a new booking; 23:00 on Saturday ends at 00:00
        // of next week's Sunday.
        touch(grid, grid.getWidth() - 2, grid.getHeight() - 25 * dp);
        Intent book = started(SelectStudentActivity.class);
        assertEquals(AddAppointmentDetailsActivity.class, book.getSerializableExtra("targetClass"));
        assertEquals(at(saturday, "23:00:00") + " " + at(week(SUNDAY, 1), "00:00:00"),
                book.getStringExtra("startDateTime") + " " + book.getStringExtra("endDateTime"));
    }

    @Test
    public void j14_theDayViewListsADaysCoursesAndAPickedDateTurnsBothViews() throws Exception {
        // The other day is a week away in whichever direction stays inside today's month: after
        // the 14th it goes back 7 days, otherwise forward, e.g. the 20th gives the 13th and the
        // 3rd gives the 10th, so pick finds it on the picker's first month page.
        Calendar today = day(0), other = day(today.get(DAY_OF_MONTH) > 14 ? -7 : 7);
        course(at(today, "08:00:00"), "1", student("张三"));
        course(at(other, "10:00:00"), "2", student("李四"), student("王五"));
        MainActivity main = main();
        // The day-view radio button switches the calendar to the day pager.
        main.findViewById(R.id.course_rb_dayview).performClick();
        // Day pages are keyed by their startDate argument, here today at midnight.
        OneDayFragment todays = page(main, OneDayFragment.class, "startDate", at(today, "00:00:00"));
        waitFor(() -> rows(todays).size() == 1);
        RecyclerView list = todays.getView().findViewById(R.id.oneday_recyclerview);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("张三", text(list.getChildAt(0), R.id.oneday_tv_name));
        // A tap on a slot with status 0 opens CourseDetailsActivity, unlike the status-2 slot in
        // the week test.
        list.getChildAt(0).performClick();
        Intent slot = started(CourseDetailsActivity.class);
        assertEquals(at(today, "08:00:00") + " 0", slot.getStringExtra("orderBeginDate") + " " + slot.getIntExtra("status", -1));
        // an answer's slot without students shows as a group with no names
        todays.getCalendarSuccess(GsonUtils.gson().fromJson("[{orderBeginDate:'" + at(today, "08:00:00") + "',orderEndDate:'"
                + at(today, "09:00:00") + "',status:0,student:[]}]", new TypeToken<List<AppointmentCalendar>>() {}.getType()));
        // Feeding the parsed answer straight into getCalendarSuccess replaces the list; its one
        // row must show an empty name text.
        waitFor(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.oneday_tv_name).isEmpty());

        // Picking the other date must bring up that day's page, which loads only its own slot;
        // seeded status 2 is expected as 1.
        pick(main, other);
        OneDayFragment picked = page(main, OneDayFragment.class, "startDate", at(other, "00:00:00"));
        waitFor(() -> rows(picked).size() == 1);
        assertEquals("李四,王五 1", names(rows(picked).get(0)) + " " + rows(picked).get(0).getStatus());
        // fragmentAt checks that the picked page is the one the pager shows, not just one that
        // exists.
        assertEquals(picked, fragmentAt(main, R.id.dayview_viewpager));

        main.findViewById(R.id.course_rb_weekview).performClick();
        // In the week view the same pick moves the week pager by one item, since the date is a
        // week away: 251 when later, 249 when earlier.
        pick(main, other);
        assertEquals(other.after(today) ? 251 : 249, ((ViewPager) main.findViewById(R.id.vp_calendar)).getCurrentItem());
        OneWeekFragment week = page(main, OneWeekFragment.class, "offset", other.after(today) ? 1 : -1);
        // The week page with offset 1 or -1 must then hold the picked date's 10:00 course.
        waitFor(() -> begins(week).contains(at(other, "10:00:00")));
    }

    @Test
    public void theCalendarAsksForWholeWeeksFromSundayAndWholeDays() throws Exception {
        // Seeds edge times around each boundary: midnight at the start of a week or day, and
        // 23:59:59 at the end of the week or day before it.
        TreeSet<String> seeded = new TreeSet<>();
        for (int i = -1; i <= 2; i++) {
            for (String begin : new String[]{at(week(SUNDAY, i), "00:00:00"), at(week(SATURDAY, i - 1), "23:59:59"),
                    at(day(i), "00:00:00"), at(day(i - 1), "23:59:59")}) {
                // add returns false for a time already seeded, e.g. when day(0) is this week's
                // Sunday, so each begin gets one course.
                if (seeded.add(begin)) course(begin, "1", student("张三"));
            }
        }
        MainActivity main = main();
        for (int w = -1; w <= 1; w++) {
            OneWeekFragment page = page(main, OneWeekFragment.class, "offset", w);
            // Expected set: every seeded begin from the week's Sunday 00:00 to its Saturday
            // 23:59:59 inclusive; string order equals time order in the yyyy-MM-dd HH:mm:ss
            // format, so subSet picks exactly those.
            TreeSet<String> range = new TreeSet<>(seeded.subSet(at(week(SUNDAY, w), "00:00:00"), true, at(week(SATURDAY, w), "23:59:59"), true));
            waitFor(() -> range.equals(new TreeSet<>(begins(page))));
        }
        main.findViewById(R.id.course_rb_dayview).performClick();
        for (int d = -1; d <= 1; d++) {
            OneDayFragment page = page(main, OneDayFragment.class, "startDate", at(day(d), "00:00:00"));
            // Each day page asks for the whole day, so its endDate argument must be 23:59:59 of
            // the same date.
            assertEquals(at(day(d), "23:59:59"), page.getArguments().getString("endDate"));
            TreeSet<String> range = new TreeSet<>(seeded.subSet(at(day(d), "00:00:00"), true, page.getArguments().getString("endDate"), true));
            waitFor(() -> {
                TreeSet<String> shown = new TreeSet<>();
                for (AppointmentCalendar a : rows(page)) shown.add(a.getOrderBeginDate());
                return range.equals(shown);
            });
        }
    }

    /** Today moved by days. */
    private static Calendar day(int days) {
        // Keeps the current time of day; only the date moves, and add rolls over months and years.
        Calendar c = Calendar.getInstance();
        c.add(DATE, days);
        return c;
    }

    /** That weekday of this week (weeks = 0, Sunday first) or of a week before or after. */
    private static Calendar week(int weekday, int weeks) {
        // set(DAY_OF_WEEK) moves within the week as the default locale's first day of week defines
        // it; with Sunday first, SUNDAY from a Wednesday goes three days back.
        Calendar c = day(weeks * 7);
        c.set(DAY_OF_WEEK, weekday);
        return c;
    }

    private static String at(Calendar day, String time) {
        // Date part of the calendar plus the given time, giving the yyyy-MM-dd HH:mm:ss strings
        // the backend stores; the time is appended as given.
        return new SimpleDateFormat("yyyy-MM-dd ").format(day.getTime()) + time;
    }

    /**
     * Adds a student for this coach and returns the stored object, from which course() reads
     * studentId; headName drops the first character, e.g. 张三 gives 三.
     */
    private JsonObject student(String name) {
        JsonObject s = new JsonObject();
        s.addProperty("coachId", coachId);
        s.addProperty("realName", name);
        s.addProperty("sex", "M");
        s.addProperty("headName", name.substring(1));
        s.addProperty("headColor", "#4A90E2");
        synchronized (server) {
            return server.db.add("student", "studentId", s);
        }
    }

    /** An appointment of an hour for each student, all in one slot. */
    private void course(String begin, String status, JsonObject... students) throws Exception {
        // End is begin plus one hour, e.g. 22:00:00 gives 23:00:00, and 23:00 rolls into 00:00 of
        // the next day.
        Calendar end = Calendar.getInstance();
        end.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(begin));
        end.add(HOUR_OF_DAY, 1);
        // One appointment per student with the same begin and end, which the pages are expected to
        // merge into one slot; with no students nothing is seeded.
        for (JsonObject s : students) {
            JsonObject a = new JsonObject();
            a.addProperty("coachId", coachId);
            a.addProperty("studentId", s.get("studentId").getAsString());
            a.addProperty("orderBeginDate", begin);
            a.addProperty("orderEndDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime()));
            a.addProperty("remark", "");
            a.add("content", new JsonArray());
            a.addProperty("status", status);
            synchronized (server) {
                server.db.add("appointment", "appointmentId", a);
            }
        }
    }

    /** The signed-in coach's start: the launcher opens MainActivity, whose first tab is the calendar. */
    private static MainActivity main() throws Exception {
        // Sign-in in setUp makes the launcher start MainActivity; that started Intent is used to
        // open it.
        launch();
        return open(MainActivity.class, started(MainActivity.class));
    }

    /** The calendar's page (week or day) whose argument has this value. */
    private static <F extends Fragment> F page(MainActivity main, Class<F> type, String arg, Object value) throws Exception {
        // The search runs again on each try of the wait until a page with a matching argument
        // exists; value.equals needs the argument's type, e.g. an Integer offset or a String date.
        List<F> found = new ArrayList<>();
        waitFor(() -> {
            for (Fragment f : pages(main)) {
                if (type.isInstance(f) && value.equals(f.getArguments().get(arg))) found.add(type.cast(f));
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** The pages of the week and day pagers, each held by its pager's fragment. */
    private static List<Fragment> pages(MainActivity main) {
        List<Fragment> pages = new ArrayList<>();
        // tag0 is the calendar tab's fragment; its children are the pager hosts, and the pages are
        // collected only from hosts that are added.
        for (Fragment host : main.getSupportFragmentManager().findFragmentByTag("tag0").getChildFragmentManager().getFragments()) {
            if (host.isAdded()) pages.addAll(host.getChildFragmentManager().getFragments());
        }
        return pages;
    }

    private static Fragment fragmentAt(MainActivity main, int pager) {
        ViewPager p = main.findViewById(pager);
        for (Fragment f : pages(main)) {
            // A page counts as shown when its view is a child of this pager and its user-visible
            // hint is set, since a ViewPager also keeps neighbouring pages attached.
            if (f.getView() != null && f.getView().getParent() == p && f.getUserVisibleHint()) return f;
        }
        return null;
    }

    /** The week page's events as WeekView takes them: month by month, the month before its Wednesday's, that one and the next. */
    private static List<WeekViewEvent> events(OneWeekFragment page) {
        // Starts two months before the Wednesday's month and adds one before each call, so it asks
        // for the month before, that month and the next; e.g. a Wednesday in March asks for
        // February, March and April, with MONTH 0-based and so plus one.
        Calendar month = week(WEDNESDAY, page.getArguments().getInt("offset"));
        month.add(MONTH, -2);
        List<WeekViewEvent> events = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            month.add(MONTH, 1);
            events.addAll(page.onMonthChange(month.get(YEAR), month.get(MONTH) + 1));
        }
        return events;
    }

    private static List<String> begins(OneWeekFragment page) {
        List<String> begins = new ArrayList<>();
        // Each event's extra holds the AppointmentCalendar it was built from.
        for (WeekViewEvent e : events(page)) begins.add(((AppointmentCalendar) e.getExtra()).getOrderBeginDate());
        return begins;
    }

    private static AppointmentCalendar slot(OneWeekFragment page, int i) {
        // The index follows events(): month by month, then in the order onMonthChange returns
        // them.
        return (AppointmentCalendar) events(page).get(i).getExtra();
    }

    /** The day page's rows once its answer is in. */
    @SuppressWarnings("unchecked")
    private static List<AppointmentCalendar> rows(OneDayFragment page) {
        SwipeRefreshLayout refresh = page.getView().findViewById(R.id.oneday_swiperefresh);
        RecyclerView list = page.getView().findViewById(R.id.oneday_recyclerview);
        // While the refresh spinner runs, the rows count as empty, so waits on rows() do not pass
        // on a list left from before the request.
        return refresh.isRefreshing() ? new ArrayList<>() : ((MultiItemTypeAdapter<AppointmentCalendar>) list.getAdapter()).getDatas();
    }

    private static String names(AppointmentCalendar slot) {
        List<String> names = new ArrayList<>();
        // Names are joined in the order the slot lists its students; an empty list gives an empty
        // string.
        for (Student s : slot.getStudent()) names.add(s.getRealName());
        return String.join(",", names);
    }

    private static String text(Object in, int id) {
        // Searches either the activity or a row view.
        View v = in instanceof MainActivity ? ((MainActivity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void touch(View v, float x, float y) {
        // Down and up at one point, 50 ms apart, make a tap for WeekView's gesture handling.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** course_tv_date opens the month picker; a tap on the day picks it. */
    private static void pick(MainActivity main, Calendar day) throws Exception {
        // Clicking the header date shows the picker; idling the looper lets the dialog fragment be
        // added under tag0's child manager.
        main.findViewById(R.id.course_tv_date).performClick();
        shadowOf(getMainLooper()).idle();
        DatePickerDialog dialog = null;
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("tag0").getChildFragmentManager().getFragments()) {
            if (f instanceof DatePickerDialog) dialog = (DatePickerDialog) f;
        }
        CalendarFragment month = null;
        for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
            // Only the month page at position 0 is searched, so the day must be in the month that
            // page shows; j14 keeps its other date in today's month for this.
            if (f.getArguments().getInt("position") == 0) month = (CalendarFragment) f;
        }
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches substrings, so the exact-text check keeps 1 from also matching
        // 10 to 19.
        month.getView().findViewsWithText(found, String.valueOf(day.get(DAY_OF_MONTH)), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (((TextView) v).getText().toString().equals(String.valueOf(day.get(DAY_OF_MONTH)))) v.performClick();
        shadowOf(getMainLooper()).idle();
        // The pick must dismiss the dialog, either while it is being removed or after it has gone.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
    }
}
