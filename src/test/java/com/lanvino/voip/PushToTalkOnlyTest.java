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

/**
 * Push-to-talk only, as a provisioning document makes it (PushToTalkOnly): the user's screen is the
 * channels list, and its tool bar's menu opens the preferences.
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
        String url = UserDriver.serveProvisioning(String.format(PushToTalkTest.PTT, "<data name=\"PushToTalkOnly\" value=\"true\"/>"),
                "sip", "alice", "localhost", new ArrayList<>());
        UserDriver.start();
        UserDriver.logIn(url);
        // the push-to-talk coordinator shows its screens in its own frame (they are not among the visible screens it names)
        AbstractScreen<?, ?> channels = shown("PTT_ONLY_CHANNELS");
        assertTrue(UserDriver.texts().toString(), UserDriver.texts().contains("Office"));

        channels.getToolbar().getMenu().performIdentifierAction(R.id.mi_ptt_settings, 0);
        UserDriver.idle();
        shown("PTT_ONLY_PREFERENCE");
        assertTrue(UserDriver.texts().toString(), UserDriver.texts().contains("Play PTT tone"));
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }

    /** The screen with this name, shown in the current activity. */
    private static AbstractScreen<?, ?> shown(String name) throws Exception {
        AbstractScreen<?, ?> screen = ((AbstractActivity) UserDriver.current()).getNewScreenManager().findScreenByName(name);
        assertTrue(name + " not shown: " + UserDriver.texts(), screen != null && screen.getLayout().isShown());
        return screen;
    }
}
