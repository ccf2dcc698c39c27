/*
 * Logs in with the push-to-talk document and walks a channel's life from the Contacts tab: enable
 * it by long press, pin it by its star, and open it into PttActivity. It then talks through
 * touch(), which sends finger down and up to the mic button. An incoming transmission is raised on
 * the SDK's push-to-talk API for the running phone. The test then mutes, picks an audio output and
 * ends the session back on MainActivity. PTT is a format string that PushToTalkOnlyTest also fills
 * with its own core data.
 */
package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable;
import com.lanvino.voip.ui.main.MainActivity;
import com.lanvino.voip.ui.ptt.PttActivity;
import com.rendator.sdk.CpPushToTalk;
import com.rendator.sdk.CpPushToTalkApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Push-to-talk, as a brand with provisioning has it: a user whose provisioning document turns
 * push-to-talk on with the channel "Office" enables it from its menu, pins it, opens it, talks (holding
 * the talk button), hears another endpoint on it, opens the debug screen from the mute choices and
 * dismisses it, mutes push-to-talk, chooses the audio output and ends the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProvisioningLoginTest.Brand.class)
public class PushToTalkTest {
    /** Core data and push-to-talk data of a provisioning document: push-to-talk on, the user's channel "Office". */
    static final String PTT = "<core_data_list><data name=\"PushToTalkEnabled\" value=\"true\"/>%s</core_data_list>"
            + "<ptt_data_list><data name=\"Channels\" value='[\"Office\"]'/></ptt_data_list>";

    @After
    public void stopServer() {
        UserDriver.stopProvisioning();
    }

    @Test
    public void userTalksAndListensOnAChannel() throws Exception {
        // An empty %s leaves PushToTalkEnabled as the only core data.
        String url = UserDriver.serveProvisioning(String.format(PTT, ""), "sip", "alice", "localhost", new ArrayList<>());
        UserDriver.start();
        UserDriver.logIn(url);
        assertTrue(UserDriver.screens().toString(), UserDriver.current() instanceof MainActivity);

        UserDriver.tap(UserDriver.described(UserDriver.app().getString(R.string.tTabContacts)));
        UserDriver.tapText(UserDriver.app().getString(R.string.tPttChannels));
        // The channel from the document starts out disabled.
        assertTrue(UserDriver.texts().contains("All channels are disabled"));
        View tile = UserDriver.findText("Office");
        while (!tile.isLongClickable()) tile = (View) tile.getParent();
        FavoritesTest.longPress(tile);
        UserDriver.tapText("Enable channel");
        UserDriver.waitFor("the channel enabled", () -> !UserDriver.texts().contains("All channels are disabled"));
        // its tile's star pins it: the pinned row shows it too
        UserDriver.tap(((View) UserDriver.findText("Office").getParent()).findViewById(R.id.ptt_channel_pin_star));
        UserDriver.waitFor("the channel pinned", () -> UserDriver.texts().contains("Pinned"));
        UserDriver.tapText("Office");
        UserDriver.waitFor("the channel's call screen", () -> UserDriver.current() instanceof PttActivity);
        // The call screen must be the only screen shown.
        assertEquals("[PTT_CALL_SCREEN]", UserDriver.screens().toString());

        View mic = UserDriver.findId(R.id.ptt_coordinator_mic_button);
        touch(mic, MotionEvent.ACTION_DOWN);
        assertTrue(UserDriver.texts().toString(), UserDriver.texts().contains(UserDriver.app().getString(R.string.tPttSpeakNow)));
        touch(mic, MotionEvent.ACTION_UP);
        assertTrue(UserDriver.texts().toString(), UserDriver.texts().contains(UserDriver.app().getString(R.string.tPttPressAndHoldToTalk)));

        // another endpoint talks on the channel
        CpPushToTalkApi network = CpPushToTalkApi.get(SipStackManagerInstanceObservable.INSTANCE.getObservable().blockingFirst().getSipPhone());
        CpPushToTalk incoming = network.raiseIncomingTransmission("Office", "bob@example.com", "Bob");
        assertNotNull(incoming);
        UserDriver.waitFor("Bob talking", () -> UserDriver.texts().contains(UserDriver.app().getString(R.string.tPttUserIsTalking, "Bob")));

        UserDriver.tapId(R.id.ptt_coordinator_mute);
        assertTrue(UserDriver.screens().contains("PTT_MUTE_CHOICES"));
        // quick taps on the mute choices open the debug screen, whose Dismiss stays in the window below its text
        for (int i = 0; i < 30 && !UserDriver.screens().contains("PTT_DEBUG_SCREEN"); i++) UserDriver.tapId(R.id.ptt_mute_choices_root);
        UserDriver.tapId(R.id.ptt_debug_screen_dismiss);
        assertTrue(UserDriver.screens().toString(), !UserDriver.screens().contains("PTT_DEBUG_SCREEN"));
        UserDriver.tapId(R.id.ptt_mute_5_button);
        // The ptt_mute_5_button choice turns the mute on, as read back from BriaGraph.
        assertTrue(BriaGraph.INSTANCE.getPttMute().isMuted());
        network.endIncomingTransmission(incoming);
        // Idles so the end of Bob's transmission reaches the call screen before the settings are
        // opened.
        UserDriver.idle(20);
        // the audio output: the choice of outputs, one chosen
        UserDriver.tapId(R.id.ptt_coordinator_settings);
        UserDriver.tapText(UserDriver.app().getString(R.string.tAudioOutput_Speaker));
        // Picking Speaker closes the output choice.
        assertTrue(UserDriver.screens().toString(), !UserDriver.screens().contains("PTT_AUDIO_DEVICE_CHOICE"));

        UserDriver.tapId(R.id.ptt_coordinator_end_broadcast);
        UserDriver.waitFor("the main screen", () -> UserDriver.current() instanceof MainActivity);
        // The main screen then tells the user that push-to-talk is still muted.
        assertTrue(UserDriver.texts().contains("Push-to-talk is muted"));
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }

    /** Finger down or up on the middle of the view, as a user holds or lets go of it (refused where a user could not reach it). */
    private static void touch(View view, int action) throws Exception {
        String why = UserDriver.unusable(view);
        // unusable returns null when a user could reach the view, and otherwise the reason, which
        // the failure message carries.
        assertTrue("a user cannot hold " + view + ": " + why, why == null);
        // Uses down time 0, event time now, the view's centre and no modifier keys; for a 200 by
        // 80 button the touch lands at (100, 40).
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        // Idles after each touch so the button's text has changed before the caller reads it.
        UserDriver.idle(20);
    }
}
