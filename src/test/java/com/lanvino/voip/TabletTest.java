/*
 * Runs under a tablet configuration, landscape 1280 by 800dp with a smallest width of 800dp, under
 * which the main screen is the tablet coordinator. It reuses the SettingsTest helpers to open
 * About, Advanced settings and Preferences, then adds an account and checks the pane geometry
 * before a call from the dial tab. After the hang-up, it checks that the account name has no
 * background of its own and reaches a contrast ratio of at least 4.5 against the tool bar's
 * colour.
 */
package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.app;
import static com.lanvino.voip.UserDriver.crashes;
import static com.lanvino.voip.UserDriver.findId;
import static com.lanvino.voip.UserDriver.screens;
import static com.lanvino.voip.UserDriver.start;
import static com.lanvino.voip.UserDriver.tap;
import static com.lanvino.voip.UserDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The program on a tablet: a new user passes the wizard to the tablet's main screen (tabs above a
 * master pane beside a details pane), opens Settings and About, and places a call whose screen
 * draws and ends from its hang-up button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-xlarge-land-mdpi")
public class TabletTest {

    @Test
    public void mainScreenSettingsAndACall() throws Exception {
        start();
        assertTrue(screens().toString(), screens().contains("TABLET_COORDINATOR"));
        // from another tab, the Settings tab opens the settings list, and About from it
        tap(UserDriver.described(app().getString(R.string.tTabContacts)));
        // Settings must be gone after the Contacts tab, so assertOpens reaches the list by tapping
        // the Settings tab rather than finding it already open.
        assertFalse(screens().toString(), screens().contains("SETTINGS"));
        SettingsTest.assertOpens(app().getString(R.string.tAboutApp), "ABOUT_SCREEN");
        // About rolls its credits to the end; the user scrolls back to its top, where the version is
        ((RecyclerView) findId(R.id.about_screen_recycler)).scrollToPosition(0);
        // Lets the scroll to position 0 bind the top rows before the texts are read.
        UserDriver.idle();
        assertTrue(texts().toString(), texts().stream().anyMatch(t -> t.contains("6.5.1.1")));
        // Preferences opened after Advanced settings shows the user preferences in the details pane
        SettingsTest.assertOpens(app().getString(R.string.tAdvancedSettings), "ADVANCED");
        SettingsTest.assertOpens(app().getString(R.string.tPreferences), "PREFERENCES");
        assertTrue(texts().toString(), texts().contains("Contact image") && !texts().contains("Voice activity detection"));

        CallsTest.addAccount();
        // Each of the three areas must have a height above zero, showing it was laid out and not
        // collapsed.
        for (int id : new int[] {R.id.tabs, R.id.main_master_container, R.id.main_tablet_details_container}) {
            assertTrue(app().getResources().getResourceName(id), findId(id).getHeight() > 0);
        }
        View master = findId(R.id.main_master_container);
        View separator = findId(R.id.tablet_coordinator_separator);
        // The separator is one pixel wide, and the details pane starts one pixel right of the
        // master pane's right edge. For example, a master right edge of 400 gives a details left
        // edge of 401, leaving room only for the separator.
        assertEquals(1, separator.getWidth());
        assertEquals(master.getRight() + 1, findId(R.id.main_tablet_details_container).getLeft());

        // the dial tab opens the dialer over the panes
        tap(UserDriver.described(app().getString(R.string.tTabDial)));
        CallsTest.call("5550199");
        assertTrue(findId(R.id.call_activity_main_container).getHeight() > 0);
        CallsTest.hangUp();
        // back on the main screen, the account's name reads on the tool bar, where it stands
        android.widget.TextView name = (android.widget.TextView) findId(R.id.coordinator_toolbar_account_name);
        // The parent must have no background, so the tool bar's colour is what the text sits on,
        // and their contrast ratio must be at least 4.5.
        assertTrue(((View) name.getParent()).getBackground() == null && androidx.core.graphics.ColorUtils.calculateContrast(name.getCurrentTextColor(),
                ((android.graphics.drawable.ColorDrawable) findId(R.id.screen_toolbar_left).getBackground()).getColor()) >= 4.5);
        assertTrue("crashes: " + crashes, crashes.isEmpty());
    }
}
