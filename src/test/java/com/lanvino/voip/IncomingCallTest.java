package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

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
     * there gives a missed call whose action calls bob back; with Auto answer calls ticked in Preferences
     * a call answers itself.
     */
    @Test
    public void incomingCall() throws Exception {
        UserDriver.start();
        Account account = CallsTest.addAccount();
        CallsTest.incomingCall(account);
        CallsTest.openRingingScreen();
        assertTrue(UserDriver.texts().toString(), UserDriver.texts().containsAll(java.util.List.of("Incoming audio call", "bob Bob")));
        CallsTest.swipeAnswerView(true);
        UserDriver.waitFor("the call answered", () -> UserDriver.texts().contains("In call"));
        assertEquals(null, CallsTest.notification("Incoming audio call"));
        UserDriver.tapId(R.id.button_mute);
        UserDriver.grantRequestedPermissions();
        UserDriver.waitFor("the microphone muted", () -> BriaGraph.INSTANCE.getPhoneCtrl().isMicrophoneMuted());
        UserDriver.tapId(R.id.button_mute);
        UserDriver.waitFor("the microphone unmuted", () -> !BriaGraph.INSTANCE.getPhoneCtrl().isMicrophoneMuted());
        CallsTest.hangUp();

        CallsTest.incomingCall(account);
        CallsTest.openRingingScreen();
        CallsTest.swipeAnswerView(false);
        UserDriver.waitFor("the main screen", () -> UserDriver.current() instanceof com.lanvino.voip.ui.main.MainActivity);
        android.app.Notification missed = CallsTest.notification("Single missed call");
        assertTrue(CallsTest.notificationTitles().toString(), missed != null);
        CallsTest.tapAction(missed, UserDriver.app().getString(R.string.callLog));
        UserDriver.passWizard(); // a new main screen asks again for what the user skipped (call heads)
        assertTrue(UserDriver.current() instanceof CallActivity);
        assertTrue(UserDriver.texts().toString(), UserDriver.texts().contains("bob"));
        CallsTest.hangUp();

        SettingsTest.assertOpens(UserDriver.app().getString(R.string.tPreferences), "PREFERENCES");
        tapPreference("Auto answer calls");
        com.rendator.sdk.SipConversationApi.get(account.getSdkSipAccount()).raiseIncomingCall("sip:bob@localhost", "Bob");
        com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable.INSTANCE.getObservable().blockingFirst().getSipPhone().flushEvents();
        UserDriver.waitFor("the call answered by itself", () -> UserDriver.current() instanceof CallActivity
                && UserDriver.texts().containsAll(java.util.List.of("In call", "bob Bob")));
        CallsTest.hangUp();
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }

    /** Taps the preference row with this title, scrolling the list down from its top a part of a page at a time as the user does. */
    private static void tapPreference(String title) throws Exception {
        androidx.recyclerview.widget.RecyclerView list = find(UserDriver.screen("PREFERENCES").getLayout());
        UserDriver.layout(list);
        list.scrollToPosition(0);
        UserDriver.layout(list);
        for (int i = 0; i < 60 && UserDriver.findText(title) == null; i++) {
            list.scrollBy(0, list.getHeight() / 2);
            UserDriver.layout(list);
        }
        View row = UserDriver.findText(title);
        assertTrue(title + " not in " + UserDriver.texts(), row != null);
        UserDriver.tap(row);
    }

    private static androidx.recyclerview.widget.RecyclerView find(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) return (androidx.recyclerview.widget.RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
