package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvino.common.controller.accounts.core.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The incoming call: the notification's Answer and Decline, the missed-call notification and its action. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    /** A call from bob: Answer on its notification puts it in call; Decline gives a missed call whose action calls bob back. */
    @Test
    public void incomingCall() throws Exception {
        UserDriver.start();
        Account account = CallsTest.addAccount();
        CallsTest.incomingCall(account);
        CallsTest.tapAction(CallsTest.notification("Incoming audio call"), "Answer");
        assertTrue(UserDriver.current() instanceof com.lanvino.voip.ui.call.CallActivity);
        assertTrue(UserDriver.texts().toString(), UserDriver.texts().contains("In call"));
        assertEquals(null, CallsTest.notification("Incoming audio call"));
        UserDriver.tapId(R.id.call_screen_hangup);
        UserDriver.idle(20);

        CallsTest.incomingCall(account);
        CallsTest.tapAction(CallsTest.notification("Incoming audio call"), "Decline");
        assertTrue(UserDriver.current() instanceof com.lanvino.voip.ui.main.MainActivity);
        android.app.Notification missed = CallsTest.notification("Single missed call");
        assertTrue(CallsTest.notificationTitles().toString(), missed != null);
        CallsTest.tapAction(missed, UserDriver.app().getString(R.string.callLog));
        UserDriver.passWizard(); // a new main screen asks again for what the user skipped (call heads)
        assertTrue(UserDriver.current() instanceof com.lanvino.voip.ui.call.CallActivity);
        assertTrue(UserDriver.texts().toString(), UserDriver.texts().contains("bob"));
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
