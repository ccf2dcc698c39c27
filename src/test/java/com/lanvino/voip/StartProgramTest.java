/*
 * Opens the program at its wizard through UserDriver and prints the activity it settled on, its
 * screen names, its texts and any dialog's texts. It then asserts that no crash was recorded, that
 * the splash activity has been left, and that the final activity is not finishing and shows at
 * least one screen. The printed lines are for reading by hand; only the assertions decide the
 * result.
 */
package com.lanvino.voip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanvino.voip.ui.shared.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start command (README "Start"): Robolectric creates the application class from the manifest,
 * then {@link UserDriver} opens the launcher activity and follows the program through the services
 * and activities it starts until nothing new happens; the activity, its visible screens and texts
 * are printed.
 * Run: mvn -B test -Dtest=StartProgramTest -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgramTest {
    @Test
    public void programSettlesOnAScreen() throws Exception {
        Activity activity = UserDriver.startAtWizard();
        List<String> screens = UserDriver.screens();
        List<String> shown = UserDriver.texts();
        System.out.println("Activity: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("Screens:  " + screens);
        System.out.println("Texts:    " + shown);
        if (UserDriver.dialog() != null) System.out.println("Dialog:   " + UserDriver.dialogTexts());
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
        // Settling on the splash activity would mean the start never moved past it.
        assertNotEquals(SplashActivity.class, activity.getClass());
        assertFalse(activity.isFinishing());
        assertFalse(screens.isEmpty());
    }
}
