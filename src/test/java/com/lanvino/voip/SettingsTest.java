package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.app;
import static com.lanvino.voip.UserDriver.crashes;
import static com.lanvino.voip.UserDriver.current;
import static com.lanvino.voip.UserDriver.findText;
import static com.lanvino.voip.UserDriver.idle;
import static com.lanvino.voip.UserDriver.layout;
import static com.lanvino.voip.UserDriver.screens;
import static com.lanvino.voip.UserDriver.start;
import static com.lanvino.voip.UserDriver.tap;
import static com.lanvino.voip.UserDriver.tapText;
import static com.lanvino.voip.UserDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings from the main screen's Settings tab: each item of the list opens its own screen, About
 * shows the version, and a change on Preferences and one on Advanced settings are in the settings
 * store the program reads at its next start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void itemsOpenTheirScreensAndChangesAreKept() throws Exception {
        start();
        openSettings();
        assertOpens(app().getString(R.string.tAccounts), "ACCOUNT_LIST");
        assertOpens(app().getString(R.string.tAboutApp), "ABOUT_SCREEN");
        assertTrue(texts().toString(), texts().stream().anyMatch(t -> t.contains("6.5.1.1")));

        assertOpens(app().getString(R.string.tAdvancedSettings), "ADVANCED");
        assertFalse(texts().toString(), texts().contains("Contact image"));
        Settings settings = BriaGraph.INSTANCE.getSettings();
        boolean vad = settings.getBool(ESetting.Vad);
        tapRow("Voice activity detection");
        assertEquals(!vad, settings.getBool(ESetting.Vad));

        assertOpens(app().getString(R.string.tPreferences), "PREFERENCES");
        assertFalse(texts().toString(), texts().contains("Voice activity detection"));
        boolean contactImage = settings.getBool(ESetting.ContactImage);
        tapRow("Contact image");
        assertEquals(!contactImage, settings.getBool(ESetting.ContactImage));

        // the store writes changes within a second; the next start reads them from there
        Thread.sleep(2500);
        Settings atNextStart = new Settings(app());
        assertEquals(!vad, atNextStart.getBool(ESetting.Vad));
        assertEquals(!contactImage, atNextStart.getBool(ESetting.ContactImage));
        assertTrue("crashes: " + crashes, crashes.isEmpty());
    }

    /** The Settings tab of the main screen. */
    static void openSettings() throws Exception {
        // the tab shows the screen last opened in it (a new user without accounts lands on the
        // account list); back leads up to the list
        for (int i = 0; i < 4 && !screens().contains("SETTINGS"); i++) {
            tap(UserDriver.described(app().getString(R.string.tTabSettings)));
            idle();
            if (!screens().contains("SETTINGS")) back();
        }
        assertTrue(screens().toString(), screens().contains("SETTINGS"));
    }

    static void assertOpens(String item, String screen) throws Exception {
        openSettings();
        layoutLists(current().getWindow().getDecorView());
        tapText(item);
        idle();
        layoutLists(current().getWindow().getDecorView());
        assertTrue(item + " opened " + screens(), screens().contains(screen));
    }

    static void back() throws Exception {
        current().onBackPressed();
        idle();
    }

    /** Taps a preference row by its title, with the preference list laid out. */
    static void tapRow(String title) throws Exception {
        layoutLists(current().getWindow().getDecorView());
        View row = findText(title);
        assertNotNull(title + " not in " + texts(), row);
        tap(row);
        idle();
    }

    private static void layoutLists(View view) {
        if (!view.isShown()) return;
        if (view instanceof RecyclerView) {
            layout(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) layoutLists(((ViewGroup) view).getChildAt(i));
        }
    }
}
