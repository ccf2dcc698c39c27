package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable;
import com.lanvino.common.uiframework.activities.AbstractActivity;
import com.lanvino.common.uiframework.screens.AbstractScreen;
import com.lanvino.voip.ui.main.MainActivity;
import com.lanvino.voip.ui.ptt.PttActivity;
import com.rendator.sdk.CpPushToTalk;
import com.rendator.sdk.CpPushToTalkApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Push-to-talk: a provisioned user with the channel "Office" enables it, opens it, talks, hears
 * another endpoint on it, mutes push-to-talk and ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class PushToTalkTest {
    @Test
    public void userTalksAndListensOnAChannel() throws Exception {
        UserDriver.start();
        Settings settings = BriaGraph.INSTANCE.getSettings();
        // a provisioned build with push-to-talk, as the developer screen's "Set up PTT" makes it
        settings.set(ESetting.FeatureProvisioning, true);
        settings.set(ESetting.FeatureProvisioningLoginOptions, true);
        settings.set(ESetting.FeaturePushToTalk, true);
        settings.set(ESetting.PushToTalkEnabled, true); // the user's push-to-talk switch, as provisioning sets it
        BriaGraph.INSTANCE.getProvisioning().skipLogin();
        UserDriver.idle();
        BriaGraph.INSTANCE.getProvisioning().logOut();
        UserDriver.idle(30);
        UserDriver.passWizard();
        UserDriver.tapId(R.id.login_screen_skip);
        UserDriver.idle(30);
        UserDriver.passWizard();
        // the user's channels, as provisioning gives them
        settings.set(ESetting.PttChannels, new ArrayList<>(Collections.singletonList("Office")));
        UserDriver.idle(30);
        assertTrue(UserDriver.current() instanceof MainActivity);

        UserDriver.tap(UserDriver.described(UserDriver.app().getString(R.string.tTabContacts)));
        UserDriver.tapText(UserDriver.app().getString(R.string.tPttChannels));
        assertTrue(UserDriver.texts().contains("All channels are disabled"));
        longPress(UserDriver.findText("Office"));
        chooseFromPopup("PTT_TAB_SCREEN", R.id.ptt_enable_channel);
        UserDriver.idle(20);
        assertTrue(UserDriver.texts().toString(), !UserDriver.texts().contains("All channels are disabled"));
        UserDriver.tapText("Office");
        UserDriver.idle(20);
        assertTrue(UserDriver.current() instanceof PttActivity);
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
        UserDriver.idle(20);
        assertTrue(UserDriver.texts().toString(), UserDriver.texts().contains(UserDriver.app().getString(R.string.tPttUserIsTalking, "Bob")));

        UserDriver.tapId(R.id.ptt_coordinator_mute);
        assertTrue(UserDriver.screens().contains("PTT_MUTE_CHOICES"));
        UserDriver.tapId(R.id.ptt_mute_5_button);
        assertTrue(BriaGraph.INSTANCE.getPttMute().isMuted());
        network.endIncomingTransmission(incoming);
        UserDriver.idle(20);

        UserDriver.tapId(R.id.ptt_coordinator_end_broadcast);
        UserDriver.idle(20);
        assertTrue(UserDriver.current() instanceof MainActivity);
        assertTrue(UserDriver.texts().contains("Push-to-talk is muted"));
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }

    /** Finger down or up on the view. */
    private static void touch(View view, int action) throws Exception {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 5, 5, 0));
        UserDriver.idle(20);
    }

    private static void longPress(View view) throws Exception {
        while (!view.isLongClickable()) view = (View) view.getParent();
        view.performLongClick();
        UserDriver.idle();
    }

    /** Chooses a shown item of the popup menu the screen opened, as a tap on it does. */
    private static void chooseFromPopup(String screen, int itemId) throws Exception {
        Field field = AbstractScreen.class.getDeclaredField("mPopupMenu");
        field.setAccessible(true);
        PopupMenu popup = (PopupMenu) field.get(((AbstractActivity) UserDriver.current()).getNewScreenManager().findScreenByName(screen));
        assertTrue(popup.getMenu().findItem(itemId).isVisible());
        popup.getMenu().performIdentifierAction(itemId, 0);
        UserDriver.idle();
    }
}
