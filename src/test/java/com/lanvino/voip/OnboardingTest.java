/*
 * Launches the app through the wizard with UserDriver and checks where a new user lands: the main
 * activity, the phone-state permission granted, and the phone portrait coordinator among the
 * screens. It then checks that a tap on the Dial tab brings up the dialer, with no crash recorded
 * along the way.
 */
package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The onboarding job: a new user passes the wizard and reaches the main screen, whose Dial tab opens the dialer. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    @Test
    public void newUserPassesTheWizardToTheMainScreen() throws Exception {
        UserDriver.start();
        // Prints the activity, screens and texts first, so a failed assertion below still leaves
        // the state in the test output.
        System.out.println("Activity: " + UserDriver.current() + "\nScreens: " + UserDriver.screens() + "\nTexts: " + UserDriver.texts());
        assertEquals("com.lanvino.voip.ui.main.MainActivity", UserDriver.current().getClass().getName());
        assertEquals(PackageManager.PERMISSION_GRANTED, UserDriver.app().checkSelfPermission(Manifest.permission.READ_PHONE_STATE));
        assertTrue(UserDriver.screens().toString(), UserDriver.screens().contains("PHONE_PORTRAIT_COORDINATOR"));
        // the tab bar: the Dial tab, known by its icon's description, opens the dialer
        UserDriver.tap(UserDriver.described(UserDriver.app().getString(R.string.tTabDial)));
        assertTrue(UserDriver.screens().toString(), UserDriver.screens().contains("DIALER"));
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
