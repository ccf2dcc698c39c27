/*
 * Walks four incoming calls from bob, one after another, on a single account added by CallsTest.
 * The first is answered, muted, unmuted and hung up; the second is declined and its missed-call
 * action calls bob back. The third is declined after missed-call notifications are turned off, and
 * the fourth arrives after Auto answer is turned on. Each call is ended before the next is raised,
 * and the two Preferences changes stay in force for the calls after them, so the order of the
 * steps matters.
 */
package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.voip.ui.call.CallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The incoming call: its notification opens the ringing screen, where the call is answered or
 * declined; the missed-call notification and its action; Auto answer calls ticked in Preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    /**
     * A call from bob answered on the ringing screen, muted and unmuted, hung up; the next one declined
     * there gives a missed call whose action calls bob back; with missed-call notifications unticked in
     * Preferences a declined call posts none; with Auto answer calls ticked in Preferences a call answers
     * itself.
     */
    @Test
    public void incomingCall() throws Exception {
        UserDriver.start();
        Account account = CallsTest.addAccount();
        CallsTest.incomingCall(account);
        CallsTest.openRingingScreen();
        UserDriver.waitFor("bob's call on the ringing screen", () -> UserDriver.texts().containsAll(java.util.List.of("Incoming audio call", "bob Bob")));
        CallsTest.swipeAnswerView(true);
        UserDriver.waitFor("the call answered", () -> UserDriver.texts().contains("In call"));
        // Answering must take away the incoming-call notification.
        assertEquals(null, CallsTest.notification("Incoming audio call"));
        UserDriver.tapId(R.id.button_mute);
        // The first mute may ask for the microphone permission, which is granted at once.
        UserDriver.grantRequestedPermissions();
        UserDriver.waitFor("the microphone muted", () -> BriaGraph.INSTANCE.getPhoneCtrl().isMicrophoneMuted());
        UserDriver.tapId(R.id.button_mute);
        UserDriver.waitFor("the microphone unmuted", () -> !BriaGraph.INSTANCE.getPhoneCtrl().isMicrophoneMuted());
        CallsTest.hangUp();

        CallsTest.incomingCall(account);
        CallsTest.openRingingScreen();
        CallsTest.swipeAnswerView(false);
        // Declining closes the ringing screen and returns to the main screen.
        UserDriver.waitFor("the main screen", () -> UserDriver.current() instanceof com.lanvino.voip.ui.main.MainActivity);
        UserDriver.waitFor("the missed call's notification", () -> CallsTest.notification("Single missed call") != null);
        // The missed-call notification's call-log action is what places the call back.
        CallsTest.tapAction(CallsTest.notification("Single missed call"), UserDriver.app().getString(R.string.callLog));
        UserDriver.passWizard(); // a new main screen asks again for what the user skipped (call heads)
        UserDriver.waitFor("bob called back", () -> UserDriver.current() instanceof CallActivity && UserDriver.texts().contains("bob"));
        CallsTest.hangUp();

        // missed-call notifications unticked in Preferences: the next declined call posts none
        SettingsTest.assertOpens(UserDriver.app().getString(R.string.tPreferences), "PREFERENCES");
        // The tap flips the missed-call notification setting, which the next declined call relies
        // on being off.
        SettingsTest.tapRow("Notifications missed call enabled");
        CallsTest.incomingCall(account);
        CallsTest.openRingingScreen();
        CallsTest.swipeAnswerView(false);
        UserDriver.waitFor("the main screen", () -> UserDriver.current() instanceof com.lanvino.voip.ui.main.MainActivity);
        // An absence cannot be waited for, so the program is given some idle time to post a late
        // notification before the titles are checked.
        UserDriver.idle(50);
        assertTrue("missed-call notification despite the setting: " + CallsTest.notificationTitles(),
                CallsTest.notificationTitles().stream().noneMatch(t -> t.toLowerCase().contains("missed call")));

        SettingsTest.assertOpens(UserDriver.app().getString(R.string.tPreferences), "PREFERENCES");
        SettingsTest.tapRow("Auto answer calls");
        // The call is raised straight on the account's SDK SIP account and the stack's phone
        // flushed, with no ringing screen opened, so only the Auto answer setting can answer it.
        com.rendator.sdk.SipConversationApi.get(account.getSdkSipAccount()).raiseIncomingCall("sip:bob@localhost", "Bob");
        com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable.INSTANCE.getObservable().blockingFirst().getSipPhone().flushEvents();
        UserDriver.waitFor("the call answered by itself", () -> UserDriver.current() instanceof CallActivity
                && UserDriver.texts().containsAll(java.util.List.of("In call", "bob Bob")));
        CallsTest.hangUp();
        // Crashes gathered over all four calls are checked once at the end.
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
