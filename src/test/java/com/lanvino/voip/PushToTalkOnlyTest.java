/*
 * Logs in with the push-to-talk document plus PushToTalkOnly, then opens each menu item from the
 * channels list's tool bar and goes back between them. shown() looks each screen up by name in the
 * current activity's screen manager instead of through screens(), and requires its layout to be
 * shown.
 */
package com.lanvino.voip;

import static org.junit.Assert.assertTrue;

import com.lanvino.common.uiframework.activities.AbstractActivity;
import com.lanvino.common.uiframework.screens.AbstractScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Push-to-talk only, as a provisioning document makes it (PushToTalkOnly): the user's screen is the
 * channels list, and its tool bar's menu opens the push-to-talk settings and the advanced settings, each
 * with the push-to-talk rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProvisioningLoginTest.Brand.class)
public class PushToTalkOnlyTest {
    @After
    public void stopServer() {
        UserDriver.stopProvisioning();
    }

    @Test
    public void menuOpensPreferences() throws Exception {
        // The format's %s slot puts PushToTalkOnly into the core data next to PushToTalkEnabled;
        // the account is named alice here, while its channel is Office.
        String url = UserDriver.serveProvisioning(String.format(PushToTalkTest.PTT, "<data name=\"PushToTalkOnly\" value=\"true\"/>"),
                "sip", "alice", "localhost", new ArrayList<>());
        UserDriver.start();
        UserDriver.logIn(url);
        // the push-to-talk coordinator shows its screens in its own frame (they are not among the visible screens it names)
        shown("PTT_ONLY_CHANNELS");
        assertTrue(UserDriver.texts().toString(), UserDriver.texts().contains("Office"));

        // the tool bar's menu: the push-to-talk settings, and the advanced settings, each list the push-to-talk rows
        ChatRoomTest.chooseFromIncludedToolbar(R.id.mi_ptt_settings);
        shown("PTT_ONLY_PREFERENCE");
        assertTrue(UserDriver.texts().toString(), UserDriver.texts().contains("Play PTT tone"));
        // Going back from the preferences must land on the channels list again before the next
        // menu item is chosen.
        SettingsTest.back();
        shown("PTT_ONLY_CHANNELS");
        ChatRoomTest.chooseFromIncludedToolbar(R.id.mi_ptt_only_advance_settings);
        shown("PTT_ONLY_ADVANCED_SETTINGS_SCREEN");
        assertTrue(UserDriver.texts().toString(), UserDriver.texts().containsAll(List.of("Play PTT tone", "Vibrate PTT")));
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }

    /** The screen with this name, shown in the current activity. */
    private static AbstractScreen<?, ?> shown(String name) throws Exception {
        AbstractScreen<?, ?> screen = ((AbstractActivity) UserDriver.current()).getNewScreenManager().findScreenByName(name);
        // isShown needs the layout and all its ancestors visible, so a screen that exists but sits
        // hidden fails too; the failure message lists the texts on screen.
        assertTrue(name + " not shown: " + UserDriver.texts(), screen != null && screen.getLayout().isShown());
        return screen;
    }
}
