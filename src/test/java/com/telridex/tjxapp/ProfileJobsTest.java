/*
 * Drives the coach's profile screens under Robolectric against an in-process backend and checks
 * both what the screens show and what the backend stored. Each test gets a fresh backend and a
 * signed-in coach from setUp, reaches its screen through the launcher, the main tab and a row
 * (fromMyTab, showcase) or by opening it directly, then clicks and types and waits for the views
 * or server.db to catch up. Child screens never return on their own: pick, mapPick and addGym take
 * the intent the caller started, drive or fake the child, and hand its result code and intent back
 * with receiveResult on the caller. The main field is set only by fromMyTab, so a test that reads
 * it must start there.
 */
package com.telridex.tjxapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import com.telridex.tjxapp.activity.AddGymActivity;
import com.telridex.tjxapp.activity.GymListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.telridex.tjxapp.activity.CoachCoverActivity;
import com.telridex.tjxapp.activity.EditActivity;
import com.telridex.tjxapp.activity.MainActivity;
import com.telridex.tjxapp.activity.MapPositionActivity;
import com.telridex.tjxapp.activity.PersonalDataActivity;
import com.telridex.tjxapp.activity.imagedisplay.CaseActivity;
import com.telridex.tjxapp.activity.imagedisplay.DisplayWallActivity;
import com.telridex.tjxapp.activity.imagedisplay.ExpertiseCourseActivity;
import com.telridex.tjxapp.activity.imagedisplay.ImageDisplayActivity;
import com.telridex.tjxapp.activity.imagedisplay.LabelActivity;
import com.telridex.tjxapp.activity.imagedisplay.RelatedCertificationActivity;
import com.telridex.tjxapp.activity.imagedisplay.ResidentGymActivity;
import com.telridex.tjxapp.activity.imagedisplay.SelfProfileActivity;
import com.telridex.tjxapp.mvp.model.User;
import com.telridex.tjxapp.utils.RetrofitUtils;
import com.telridex.tjxapp.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import backend.BackendServer;

import static backend.Store.is;
import static backend.Store.s;
import static com.telridex.tjxapp.TestBackend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coach's profile, gyms, showcase and cover (J50-J59) through the app's own screens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * The backend from TestBackend.start(); tests read its db to see what the app saved, and one
     * test holds its monitor to delay its answers.
     */
    private BackendServer server;
    private User user;
    /**
     * Set only in fromMyTab; j51 reads the home bar from it, so it is null in tests that open
     * screens directly.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Clears any stored user first, so signIn starts with no one signed in and sets the user
        // every test works as.
        UserUtils.getInstance().clearUser();
        user = signIn(account("secret1"), "secret1");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** The launcher, MainActivity, its 我的 tab, then the row with this id: the screen that row starts. */
    private <T extends Activity> T fromMyTab(int row, Class<T> screen) throws Exception {
        // Reaches the screen the way a user does: the launcher starts MainActivity, which is
        // opened from that started intent, then the third tab (index 2) is clicked before the row.
        launch();
        main = open(MainActivity.class, started(MainActivity.class));
        ((ViewGroup) main.findViewById(R.id.main_tabview)).getChildAt(2).performClick();
        main.findViewById(row).performClick();
        // The row only starts the screen; it is opened here from the intent it started, so the
        // returned activity has the extras the row put in.
        return open(screen, started(screen));
    }

    /** From the 我的 tab's 形象展示 menu, the row that shows this label. */
    private <T extends Activity> T showcase(String label, Class<T> screen) throws Exception {
        // Row 6 is scrolled to in the next line so the RecyclerView lays out the lower menu rows;
        // findViewsWithText only sees rows that have views.
        Activity menu = fromMyTab(R.id.my_ll_image_display, ImageDisplayActivity.class);
        ((RecyclerView) menu.findViewById(R.id.recyclerView)).scrollToPosition(6);
        // Retried until the label's row has been bound and its tap is handled, since the menu
        // fills after the screen opens.
        waitFor(() -> tapText(menu.getWindow().getDecorView(), label));
        return open(screen, started(screen));
    }

    /** Clicks the first clickable view at or above the view that shows this text; false when none shows yet. */
    private static boolean tapText(View root, String text) {
        // Collects every view whose text contains the label; the first one whose parent chain
        // holds a handler decides the result.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // The walk stops at the decor view, whose parent is not a View, so the cast is
            // guarded.
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                // A view with its own listener takes the click directly, and its return (true when
                // handled) is the result.
                if (p.hasOnClickListeners()) return p.performClick();
                // Rows of a ListView or GridView usually have no listener of their own; clicks
                // reach the AdapterView's item listener, so the row's position and id are looked
                // up and passed to performItemClick.
                if (p.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) p.getParent();
                    int i = list.getPositionForView(p);
                    return list.performItemClick(p, i, list.getItemIdAtPosition(i));
                }
            }
        }
        // False when no matching view is shown yet or none in its chain is clickable, which lets
        // waitFor retry.
        return false;
    }

    /** In the sheet the screen shows, 从相册里获取; the picker hands back a new image as it does. */
    private void pick(Activity screen) throws Exception {
        // The screen opens its photo sheet as the latest dialog; the assert fails the test at once
        // if that option is missing.
        assertTrue(tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册里获取"));
        // The picker's start intent is kept because receiveResult must be given the request it
        // answers.
        Intent picker = started(ImageGridActivity.class);
        // A nanoTime name gives each pick its own file, so two picks in one test never overwrite
        // each other.
        File file = new File(app().getCacheDir(), "pick_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 8x8 JPEG is written so the upload that follows has image bytes to send.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        // The result the picker gives: RESULT_CODE_ITEMS with a list holding one ImageItem that
        // points at the file.
        shadowOf(screen).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(Arrays.asList(item))));
        // the upload's loading dialog closes, then its answer is handed on 200 ms later
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Idling 300 ms is longer than the 200 ms delay, so the answer has been handed on before
        // the caller checks the screen or the store.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** MapPositionActivity as the screen starts it: search the keyword, tap the result, 确定; its result goes back. */
    private void mapPick(Activity screen, String keyword) throws Exception {
        // The map screen must already have been started by the caller; its intent is both opened
        // and later matched with the result.
        Intent request = started(MapPositionActivity.class);
        Activity map = open(MapPositionActivity.class, request);
        map.findViewById(R.id.map_position_tv_search).performClick();
        // Tapping the search field shows the search dialog, taken as the latest dialog.
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.search_keyword)).setText(keyword);
        // Results read keyword + "健身中心", the feature name callers gave the geocoder through
        // place(), so "南山" finds "南山健身中心"; the wait lasts until the result list is shown and
        // tapped.
        waitFor(() -> tapText(search.getWindow().getDecorView(), keyword + "健身中心"));
        map.findViewById(R.id.map_position_btn_confirm).performClick();
        // The map screen's own result code and intent are fed back to the caller, which then holds
        // the picked address.
        shadowOf(screen).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    /**
     * An Address in Guangdong, Shenzhen, Nanshan with the given feature name, first address line
     * and coordinates, used as the geocoder's canned answer for map picks.
     */
    private static Address place(String name, String line, double lat, double lng) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, line);
        a.setAdminArea("广东省");
        a.setLocality("深圳市");
        a.setSubLocality("南山区");
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    /**
     * The teacher row for the signed-in coach; it can be null until the app first saves a field,
     * which is why several waits test for null first.
     */
    private JsonObject teacher() {
        return server.db.get("teacher", user.getUserId());
    }

    private static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    /**
     * Fails with ClassCastException on a view that is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void j50_editTheNameSexAndAvatar() throws Exception {
        // PersonalDataActivity is reached from the 我的 tab, so main is set and the rest of the app
        // is running.
        PersonalDataActivity data = fromMyTab(R.id.my_ll_personal_data, PersonalDataActivity.class);
        data.findViewById(R.id.personal_data_ll_name).performClick();
        Intent request = started(EditActivity.class);
        Activity edit = open(EditActivity.class, request);
        // txt_more acts as the save button of the edit screen.
        edit.findViewById(R.id.txt_more).performClick();
        // the name as it was: nothing to save
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        // A fresh edit screen is opened with the same request, so its result still matches what
        // data started.
        edit = open(EditActivity.class, request);
        enter(edit, R.id.edit_et, "李四");
        edit.findViewById(R.id.txt_more).performClick();
        // The typed name only reaches the profile screen through this result; without it the name
        // row keeps the old value.
        shadowOf(data).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> "李四".equals(text(data, R.id.personal_data_tv_name)));

        data.findViewById(R.id.personal_data_ll_sex).performClick();
        // The sex sheet is matched by the string resource's text, so the test follows the app's
        // wording.
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app().getString(R.string.woman));
        waitFor(() -> app().getString(R.string.woman).equals(text(data, R.id.personal_data_tv_sex)));

        data.findViewById(R.id.personal_data_ll_head).performClick();
        pick(data);
        // The avatar is saved as headImg on the user row only after the upload; the wait covers
        // that round trip.
        waitFor(() -> s(server.db.get("user", user.getUserId()), "headImg") != null);
        JsonObject stored = server.db.get("user", user.getUserId());
        // Choosing the woman option is stored as sex "F".
        assertEquals("李四 F", s(stored, "realName") + " " + s(stored, "sex"));
        waitFor(() -> s(stored, "headImg").equals(UserUtils.getInstance().getUser().getHeadImg()));
        // No gym has been set yet, so the gym row shows its prompt.
        assertEquals("请先设置常驻健身房", text(data, R.id.personal_data_tv_gym));
    }

    /** GymListActivity's add button → AddGymActivity: a map pick, the name, the default switch, 保存; its result goes back. */
    private void addGym(GymListActivity list, int button, String area, String name, boolean isDefault, double lat, double lng) throws Exception {
        // The geocoder answer is set before the add screen opens, so mapPick's search for area
        // finds area + "健身中心" at lat, lng.
        shadowOf(PoiSearch.getGeocoder(app())).setFromLocation(Arrays.asList(place(area + "健身中心", area + "区1号", lat, lng)));
        list.findViewById(button).performClick();
        Intent request = started(AddGymActivity.class);
        AddGymActivity add = open(AddGymActivity.class, request);
        // Saving with nothing entered shows the name message, and with a name but no address the
        // address message: the name is checked before the address.
        expect("请输入名称", add, R.id.button);
        enter(add, R.id.tv_name, name);
        expect("请先选择地址", add, R.id.button);
        add.findViewById(R.id.ll_position).performClick();
        mapPick(add, area);
        ((CompoundButton) add.findViewById(R.id.sb_default)).setChecked(isDefault);
        // Saves with the default switch set by the line before.
        add.findViewById(R.id.button).performClick();
        // The add screen finishes itself once the backend accepts it; only then is its result read
        // and passed back.
        waitFor(add::isFinishing);
        shadowOf(list).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    @Test
    public void j51_manageMyGymsAndTheHomeBarFollowsAnEdit() throws Exception {
        PersonalDataActivity data = fromMyTab(R.id.my_ll_personal_data, PersonalDataActivity.class);
        data.findViewById(R.id.personal_data_ll_gym).performClick();
        // The gym row starts GymListActivity, opened here from that intent.
        GymListActivity list = open(GymListActivity.class, started(GymListActivity.class));
        // An empty list shows ll_empty first, and its tv_add adds the first gym; btn_more adds
        // later ones.
        waitFor(() -> list.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        addGym(list, R.id.tv_add, "南山", "一号馆", false, 22.54, 113.95);
        addGym(list, R.id.btn_more, "福田", "二号馆", true, 22.53, 114.05);
        ListView rows = list.findViewById(R.id.listView);
        // The list reloads after each returned result; two rows means both venues were saved.
        waitFor(() -> rows.getChildCount() == 2);
        // The default gym (二号馆, added second) is listed first, with its default mark shown.
        assertEquals("二号馆", text(rows.getChildAt(0).findViewById(R.id.tv_name)));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_default).getVisibility());
        // The backend keeps a single default venue for this coach, stored with defaultVenue "1".
        assertEquals("二号馆", s(server.db.first("venue", v -> is(v, "coachId", user.getUserId()) && is(v, "defaultVenue", "1")), "name"));

        // the home tab's bar finds 一号馆 near the fix, and shows its new name once it is edited
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The fix is 0.0001 degrees from 一号馆 (22.54, 113.95) in each axis and far from 二号馆, so the
        // nearest gym is 一号馆.
        fix.setLatitude(22.5401);
        fix.setLongitude(113.9501);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> "定位成功:一号馆".equals(text(main, R.id.tv_position)));
        // Row 1 is 一号馆, since the default is first; tapping it opens the edit form with that gym.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent request = started(AddGymActivity.class);
        AddGymActivity edit = open(AddGymActivity.class, request);
        enter(edit, R.id.tv_name, "一号馆东区");
        edit.findViewById(R.id.button).performClick();
        waitFor(edit::isFinishing);
        shadowOf(list).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The home bar on main shows the edited name once the list has the result, without a new
        // fix.
        waitFor(() -> "定位成功:一号馆东区".equals(text(main, R.id.tv_position)));
        waitFor(() -> "一号馆东区".equals(text(rows.getChildAt(1).findViewById(R.id.tv_name))));

        // The long-click listener is called directly with row 1, which opens the sheet holding 删除.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        waitFor(() -> tapText(sheet.getWindow().getDecorView(), "删除"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirm dialog's positive button, the list adapter drops to one row and the
        // backend keeps one venue.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals(1, server.db.count("venue", v -> is(v, "coachId", user.getUserId())));
        // A new PersonalDataActivity with no intent loads the gym again and shows the remaining
        // 二号馆.
        Activity again = open(PersonalDataActivity.class, null);
        waitFor(() -> "二号馆".equals(text(again, R.id.personal_data_tv_gym)));
    }

    @Test
    public void j52_setExpertiseCoursesTypedAndSuggested() throws Exception {
        // Course tags are saved to the teacher row's skills field as one comma-joined string.
        ExpertiseCourseActivity screen = showcase("专长课程", ExpertiseCourseActivity.class);
        enter(screen, R.id.content, "私教课");
        screen.findViewById(R.id.add).performClick();
        // The typed tag is the first save, which also creates the teacher row.
        waitFor(() -> teacher() != null && "私教课".equals(s(teacher(), "skills")));
        // A suggested tag is added by tapping its text in recyclerView_skills.
        waitFor(() -> tapText(screen.findViewById(R.id.recyclerView_skills), "普拉提"));
        waitFor(() -> "私教课,普拉提".equals(s(teacher(), "skills")));
        // nums shows the count over the limit of four.
        assertEquals("2/4", text(screen, R.id.nums));
        RecyclerView tags = screen.findViewById(R.id.recyclerView_tag);
        waitFor(() -> tags.getChildCount() == 2);
        // The delete on the first tag removes 私教课, leaving the suggested tag.
        tags.getChildAt(0).findViewById(R.id.delete).performClick();
        waitFor(() -> "普拉提".equals(s(teacher(), "skills")));

        Activity again = open(ExpertiseCourseActivity.class, null);
        // A reopened screen counts the saved tags again: one left.
        waitFor(() -> "1/4".equals(text(again, R.id.nums)));
    }

    @Test
    public void expertiseCoursesAreAtMostFourDistinctAndNotEmpty() throws Exception {
        // Opened directly: no main screen is needed for these checks.
        Activity screen = open(ExpertiseCourseActivity.class, null);
        // Adding with an empty field gives the empty message and saves nothing.
        expect("您还没有输入", screen, R.id.add);
        enter(screen, R.id.content, "a");
        screen.findViewById(R.id.add).performClick();
        waitFor(() -> "a".equals(s(teacher(), "skills")));
        // Adding "a" again gives the duplicate message; the stored value stays "a".
        expect("这个标签已经存在了", screen, R.id.add);
        for (String tag : new String[]{"b", "c", "d"}) {
            enter(screen, R.id.content, tag);
            screen.findViewById(R.id.add).performClick();
            // Each add appends with a comma, so the newest tag ends the stored string.
            waitFor(() -> s(teacher(), "skills").endsWith(tag));
        }
        enter(screen, R.id.content, "e");
        // A fifth tag is refused on the screen, and the store still holds the four.
        expect("已经有4个,不能添加了", screen, R.id.add);
        waitFor(() -> "a,b,c,d".equals(s(teacher(), "skills")));
        // The backend refuses five tags by itself: a direct teacher/edit call with five answers
        // code 400.
        assertEquals(400, call(RetrofitUtils.getInstance().getToken(), "teacher/edit", "key", "skills", "value", "a,b,c,d,e").get("code").getAsInt());
    }

    @Test
    public void j53_setPersonalLabels() throws Exception {
        LabelActivity screen = showcase("个性标签", LabelActivity.class);
        // Personal labels go to the labels field in the same comma-joined way as skills: a
        // suggestion first, then a typed one.
        waitFor(() -> tapText(screen.findViewById(R.id.recyclerView_skills), "耐心细致"));
        waitFor(() -> "耐心细致".equals(s(teacher(), "labels")));
        enter(screen, R.id.content, "准时");
        screen.findViewById(R.id.add).performClick();
        waitFor(() -> "耐心细致,准时".equals(s(teacher(), "labels")));
    }

    @Test
    public void j54_writeASelfIntroduction() throws Exception {
        SelfProfileActivity screen = showcase("自我简介", SelfProfileActivity.class);
        enter(screen, R.id.content, "十年私教经验");
        // wordNum counts the six characters of 十年私教经验 against the limit of 130.
        assertEquals("6/130", text(screen, R.id.wordNum));
        screen.findViewById(R.id.btn_more).performClick();
        // The save finishes the screen once the intro is stored.
        waitFor(screen::isFinishing);
        assertEquals("十年私教经验", s(teacher(), "intro"));

        Activity again = open(SelfProfileActivity.class, null);
        waitFor(() -> "十年私教经验".equals(text(again, R.id.content)));
        // The reopened screen shows the saved text; emptying it and saving gives the empty
        // message.
        enter(again, R.id.content, "");
        expect("内容不能为空", again, R.id.btn_more);
        // A char[131] of '\0' turned into 131 copies of 字, one over the 130 limit, so the backend
        // answers 400 to the direct call.
        assertEquals(400, call(RetrofitUtils.getInstance().getToken(), "teacher/edit", "key", "intro", "value", new String(new char[131]).replace('\0', '字')).get("code").getAsInt());
    }

    @Test
    public void j55_uploadAndDeleteWallPhotos() throws Exception {
        DisplayWallActivity screen = showcase("形象照上传", DisplayWallActivity.class);
        // The wall grid has six cells; an empty cell starts the photo sheet.
        android.widget.GridView grid = screen.findViewById(R.id.gridView);
        for (int i = 0; i < 2; i++) {
            final int slot = i;
            waitFor(() -> grid.getChildCount() == 6);
            // Slot 0, then slot 1, each empty before its pick; showPic grows by one per upload.
            grid.performItemClick(grid.getChildAt(slot), slot, slot);
            pick(screen);
            waitFor(() -> teacher() != null && teacher().getAsJsonArray("showPic").size() == slot + 1);
        }
        // The first photo's fileId, to tell which one is left after the delete.
        String first = s(teacher().getAsJsonArray("showPic").get(0).getAsJsonObject(), "fileId");
        // A filled cell shows its shadow overlay and delete button; cell 2 stays empty.
        waitFor(() -> grid.getChildAt(1).findViewById(R.id.shadow).getVisibility() == View.VISIBLE);
        // two cells a row, side by side; an empty slot shows no 删除
        assertTrue(grid.getChildAt(1).getLeft() >= grid.getChildAt(0).getRight() && grid.getChildAt(2).getTop() >= grid.getChildAt(0).getBottom());
        assertFalse(grid.getChildAt(2).findViewById(R.id.delete).isShown());
        // Deleting cell 0 removes the first photo, so the one left has a different fileId.
        grid.getChildAt(0).findViewById(R.id.delete).performClick();
        waitFor(() -> teacher().getAsJsonArray("showPic").size() == 1);
        assertTrue(!first.equals(s(teacher().getAsJsonArray("showPic").get(0).getAsJsonObject(), "fileId")));
    }

    @Test
    public void j56_addAndRemoveCertifications() throws Exception {
        RelatedCertificationActivity screen = showcase("相关认证", RelatedCertificationActivity.class);
        // nums counts certifications against the limit of five.
        waitFor(() -> "0/5".equals(text(screen, R.id.nums)));
        ((ViewGroup) screen.findViewById(R.id.ll_images)).getChildAt(0).performClick();
        // The picked picture belongs to the next certification added.
        pick(screen);
        enter(screen, R.id.content, "国家职业资格证");
        screen.findViewById(R.id.add).performClick();
        // The field is cleared once an add is taken, which marks it done before the next entry.
        waitFor(() -> text(screen, R.id.content).isEmpty());
        enter(screen, R.id.content, "急救证");
        screen.findViewById(R.id.add).performClick();
        waitFor(() -> teacher().getAsJsonArray("authentication").size() == 2);
        JsonArray list = teacher().getAsJsonArray("authentication");
        assertEquals("国家职业资格证", s(list.get(0).getAsJsonObject(), "name"));
        // The first certification holds the one picture picked before it was added.
        assertEquals(1, list.get(0).getAsJsonObject().getAsJsonArray("pic").size());
        assertEquals("2/5", text(screen, R.id.nums));

        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() == 2);
        // Deleting asks for confirmation; its positive button removes the first entry on the
        // backend.
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> teacher().getAsJsonArray("authentication").size() == 1);
        assertEquals("急救证", s(teacher().getAsJsonArray("authentication").get(0).getAsJsonObject(), "name"));
    }

    @Test
    public void certificationsNeedATitleAndAreAtMostFive() throws Exception {
        Activity screen;
        // a tap before the list has come does nothing (it crashed); the backend, held, answers after it
        synchronized (server) {
            // Inside the block the backend holds its answers, so the screen opens and the add is
            // tapped before the list has loaded.
            screen = open(RelatedCertificationActivity.class, null);
            enter(screen, R.id.content, "证书1");
            screen.findViewById(R.id.add).performClick();
        }
        // Once the backend answers, the count is 0/5: the early tap added nothing.
        waitFor(() -> "0/5".equals(text(screen, R.id.nums)));
        enter(screen, R.id.content, "");
        // An empty title is refused with its message.
        expect("标题不能为空", screen, R.id.add);
        for (int i = 1; i <= 5; i++) {
            enter(screen, R.id.content, "证书" + i);
            screen.findViewById(R.id.add).performClick();
            waitFor(() -> text(screen, R.id.content).isEmpty());
        }
        // After five, a sixth add is refused, and the backend holds five.
        expect("已经有5个了", screen, R.id.add);
        waitFor(() -> teacher().getAsJsonArray("authentication").size() == 5);
    }

    @Test
    public void j57_showTwoStudentCases() throws Exception {
        // The case screen loads the cases it holds behind a loading dialog, waited out next.
        CaseActivity screen = showcase("学员案例", CaseActivity.class);
        // the cases it holds come first (they would replace the pictures picked before them)
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Case 1's before and after images, then case 2's before image only.
        int[] images = {R.id.image_left_1, R.id.image_right_1, R.id.image_left_2};
        for (int i = 0; i < images.length; i++) {
            screen.findViewById(images[i]).performClick();
            pick(screen);
        }
        enter(screen, R.id.et_input_1, "三个月减脂十公斤");
        enter(screen, R.id.et_input_2, "体态改善");
        // Saving through tv_save_2 shows the success message and stores both cases.
        expect("保存成功", screen, R.id.tv_save_2);
        JsonArray cases = teacher().getAsJsonArray("case");
        assertEquals(2, cases.size());
        JsonObject one = cases.get(0).getAsJsonObject(), two = cases.get(1).getAsJsonObject();
        assertEquals("三个月减脂十公斤 体态改善", s(one, "intro") + " " + s(two, "intro"));
        // Case 2 has a before but no after, since only its left image was picked.
        assertTrue(s(one, "before") != null && s(one, "after") != null && s(two, "before") != null && s(two, "after") == null);
    }

    @Test
    public void j58_listShowcaseGymsEachWithItsOwnMapPick() throws Exception {
        // The geocoder answer for the first map pick; the second is set before its own pick.
        shadowOf(PoiSearch.getGeocoder(app())).setFromLocation(Arrays.asList(
                place("南山健身中心", "南山区科技园1号", 22.54, 113.95)));
        ResidentGymActivity screen = showcase("常驻健身房", ResidentGymActivity.class);
        // Showcase gyms, like certifications, count against five.
        waitFor(() -> "0/5".equals(text(screen, R.id.nums)));
        screen.findViewById(R.id.position_icon).performClick();
        // Each gym added takes the address from the map pick just before it.
        mapPick(screen, "南山");
        enter(screen, R.id.content, "一号馆");
        screen.findViewById(R.id.add).performClick();
        // Changed before the second pick so the search for 福田 finds 福田健身中心.
        shadowOf(PoiSearch.getGeocoder(app())).setFromLocation(Arrays.asList(
                place("福田健身中心", "福田区中心路2号", 22.53, 114.05)));
        screen.findViewById(R.id.position_icon).performClick();
        mapPick(screen, "福田");
        enter(screen, R.id.content, "二号馆");
        screen.findViewById(R.id.add).performClick();
        waitFor(() -> teacher() != null && teacher().getAsJsonArray("gyms").size() == 2);
        JsonArray gyms = teacher().getAsJsonArray("gyms");
        // location is stored as longitude then latitude: 113.95,22.54.
        assertEquals("一号馆 南山区科技园1号 113.95,22.54", s(gyms.get(0).getAsJsonObject(), "name") + " "
                + s(gyms.get(0).getAsJsonObject(), "address") + " " + s(gyms.get(0).getAsJsonObject(), "location"));
        assertEquals("二号馆 福田区中心路2号", s(gyms.get(1).getAsJsonObject(), "name") + " " + s(gyms.get(1).getAsJsonObject(), "address"));
        // a third without a new map pick
        enter(screen, R.id.content, "三号馆");
        // The picked address is used up by the add, so a third without a new pick is refused and
        // the count stays 2/5.
        expect("您没有选择地址", screen, R.id.add);
        assertEquals("2/5", text(screen, R.id.nums));
    }

    @Test
    public void j59_setTheCoverFromTheEmptyPage() throws Exception {
        CoachCoverActivity screen = fromMyTab(R.id.my_ll_cover, CoachCoverActivity.class);
        // With no cover, the screen shows an empty page whose 去设置 opens the editor.
        waitFor(() -> tapText(screen.getWindow().getDecorView(), "去设置"));
        // Saving without a background picture is refused.
        expect("缺少背景图", screen, R.id.btn_save);
        RecyclerView pics = screen.findViewById(R.id.rv_pics);
        for (int i = 0; i < 2; i++) {
            final int n = i;
            // Each pick goes to the last position, and the list then holds one more item than
            // pictures: two after the first pick, three after the second.
            waitFor(() -> pics.findViewHolderForAdapterPosition(n) != null);
            pics.findViewHolderForAdapterPosition(i).itemView.performClick();
            pick(screen);
            waitFor(() -> pics.getAdapter().getItemCount() == n + 2);
        }
        // Two pictures but no text are still refused.
        expect("内容不能为空", screen, R.id.btn_save);
        EditText content = screen.findViewById(R.id.et_content);
        // the user taps into the text, which takes the focus (the host keeps it for the activity)
        assertTrue(content.requestFocus());
        shadowOf(screen).setCurrentFocus(content);
        content.setText("欢迎来上课");
        // The counter shows the five characters of 欢迎来上课 against 300.
        assertEquals("5/300", text(screen, R.id.tv_content_count));
        screen.findViewById(R.id.btn_save).performClick();
        // A successful save switches the screen to ll_data, which shows the saved text.
        waitFor(() -> screen.findViewById(R.id.ll_data).getVisibility() == View.VISIBLE);
        assertEquals("欢迎来上课", text(screen, R.id.tv_content));
        JsonObject cover = server.db.get("cover", user.getUserId());
        // The backend's cover row for this coach holds both pictures.
        assertEquals(2, cover.getAsJsonArray("pictures").size());

        CoachCoverActivity again = open(CoachCoverActivity.class, null);
        waitFor(() -> again.findViewById(R.id.ll_data).getVisibility() == View.VISIBLE);
        // A reopened screen loads the saved cover and pages through the two pictures.
        assertEquals(2, ((android.support.v4.view.ViewPager) again.findViewById(R.id.viewpager)).getAdapter().getCount());
        // edit and save again without touching the text: no view holds the focus
        again.findViewById(R.id.btn_edit).performClick();
        again.findViewById(R.id.btn_save).performClick();
        waitFor(() -> again.findViewById(R.id.ll_data).getVisibility() == View.VISIBLE);
    }
}
