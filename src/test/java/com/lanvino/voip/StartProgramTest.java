package com.lanvino.voip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.lanvino.common.uiframework.activities.AbstractActivity;
import com.lanvino.common.uiframework.screens.AbstractScreen;
import com.lanvino.voip.ui.shared.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The start command (README "Start"): Robolectric creates the application class from the manifest,
 * then the launcher activity; the program is followed through the services and activities it
 * starts until nothing new happens, and the activity, its visible screens and texts are printed.
 * Run: mvn -B test -Dtest=StartProgramTest -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgramTest {
    static final List<String> crashes = new CopyOnWriteArrayList<>();

    /** Starts the program and follows it; returns the activity it settles on. */
    static Activity start() throws Exception {
        // a crash on one of the program's own threads (controller and SDK init) is printed and fails the test
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            crashes.add(thread.getName() + ": " + e);
            System.out.println("Crash on thread " + thread.getName() + ":");
            e.printStackTrace(System.out);
        });
        Application app = ApplicationProvider.getApplicationContext();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        int startId = 0;
        for (int quiet = 0; quiet < 50; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100); // the program's worker threads post back to the main looper
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && ours(app, service)) {
                // a running service gets the next command, as Android gives it
                services.computeIfAbsent(service.getComponent().getClassName(), name -> {
                    try {
                        return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create();
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }).withIntent(service).startCommand(0, ++startId);
                quiet = 0;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && ours(app, next)) {
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                quiet = 0;
            }
        }
        return current;
    }

    /** An intent for another program (a system screen, a browser) is only printed. */
    static boolean ours(Application app, Intent intent) {
        boolean ours = intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName());
        if (!ours) System.out.println("Leaves the program: " + intent);
        return ours;
    }

    /** The screens the activity's screen manager shows now. */
    static List<String> visibleScreens(Activity activity) throws Exception {
        List<String> names = new ArrayList<>();
        if (!(activity instanceof AbstractActivity)) return names;
        Object manager = ((AbstractActivity) activity).getNewScreenManager();
        Field screens = manager.getClass().getDeclaredField("mScreens");
        screens.setAccessible(true);
        for (Object s : (Collection<?>) screens.get(manager)) {
            if (((AbstractScreen<?, ?>) s).isVisible()) names.add(((AbstractScreen<?, ?>) s).getName());
        }
        return names;
    }

    static void texts(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void programSettlesOnAScreen() throws Exception {
        Activity activity = start();
        List<String> screens = visibleScreens(activity);
        List<String> shown = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), shown);
        System.out.println("Activity: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("Screens:  " + screens);
        System.out.println("Texts:    " + shown);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("Dialog:   " + dialogTexts);
        }
        assertTrue("crashes: " + crashes, crashes.isEmpty());
        assertNotEquals(SplashActivity.class, activity.getClass());
        assertFalse(activity.isFinishing());
        assertFalse(screens.isEmpty());
    }
}
