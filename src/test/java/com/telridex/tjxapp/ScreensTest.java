/*
 * Starts every activity that the manifest declares under the app's own package, except those in
 * DEAD, through Robolectric's full setup, and records the root cause of each failure. Before the
 * loop it starts the test backend, registers each declared service's binder for binding, signs in
 * a coach, and builds a student with an appointment for the launch intents. Controllers are kept
 * and destroyed only after every screen has run.
 */
package com.telridex.tjxapp;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Every screen of the manifest is created with its layout. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The orphan that nothing opens and that can't run: the first group monitor (its layout is the live one's). */
    private static final List<String> DEAD = Arrays.asList(BuildConfig.APPLICATION_ID + ".activity.GroupDataActivity1");

    @Test
    public void everyActivityOfTheManifestIsCreated() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(BuildConfig.APPLICATION_ID, PackageManager.GET_ACTIVITIES);
        TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // A bound service hands its binder over, as on a device
        for (ServiceInfo s : app.getPackageManager().getPackageInfo(BuildConfig.APPLICATION_ID, PackageManager.GET_SERVICES).services) {
            // Each service is created for real, and its onBind result is what binding to that
            // service's intent hands back.
            Class<? extends Service> c = Class.forName(s.name).asSubclass(Service.class);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c), new ComponentName(app, c),
                    Robolectric.buildService(c).create().get().onBind(new Intent(app, c)));
        }
        // a signed-in coach (the screens' calls need the token), and the student and slot that the callers hand on
        TestBackend.coach();
        Student student = GsonUtils.gson().fromJson("{realName:'张三',appointment:{orderBeginDate:'2026-12-17 09:00:00',orderEndDate:'2026-12-17 10:00:00'}}", Student.class);
        List<String> failed = new ArrayList<>();
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        for (ActivityInfo a : info.activities) {
            // Activities outside the app's package come from libraries and are not checked.
            if (!a.name.startsWith(BuildConfig.APPLICATION_ID) || DEAD.contains(a.name)) continue;
            // Every screen gets the same extras, whether it reads them or not; the begin and end
            // dates match the student's appointment slot.
            Intent intent = new Intent(app, Class.forName(a.name)).putExtra("student", student)
                    .putExtra("orderBeginDate", "2026-12-17 09:00:00").putExtra("orderEndDate", "2026-12-17 10:00:00");
            try {
                screens.add(Robolectric.buildActivity(Class.forName(a.name).asSubclass(Activity.class), intent).setup());
                // Finishing right after setup keeps the screen from staying on top; its controller
                // is destroyed at the end.
                screens.get(screens.size() - 1).get().finish();
            } catch (Throwable e) {
                // The innermost cause is kept so the report names the real error, not the
                // exception wrapping it.
                Throwable c = e;
                while (c.getCause() != null) c = c.getCause();
                failed.add(a.name + ": " + c);
                c.printStackTrace();
            }
        }
        for (ActivityController<? extends Activity> screen : screens) screen.destroy();
        // The joined list is empty only when every screen started; otherwise the failure message
        // shows one line per failing screen.
        assertEquals("", String.join("\n", failed));
    }
}
