/*
 * Drives a message-waiting indication through the app. After an account is added, the SDK's MWI
 * API raises a count of 3 and the phone's events are flushed. The test then waits for the dialer
 * tab's badge and expects a "Voice mail" notification that carries the count. It sends that
 * notification's intent, expects *97 in the number field and clears it. Finally it taps the
 * dialer's Voice mail key and places the call, checking that the call screen shows the number.
 */
package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable;
import com.rendator.sdk.SipMwiApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Voicemail: the server's count shows on the dialer and in a notification, which opens the dialer with the voicemail number; the voice-mail key calls the account's voicemail. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailTest {
    @Test
    public void countShownAndVoiceMailKeyDialsTheVoicemailNumber() throws Exception {
        UserDriver.start();
        Account account = CallsTest.addAccount();
        SipMwiApi.get(account.getSdkSipAccount()).raiseMessageWaiting(3, 1);
        // Flushes the phone's queued events so that the indication reaches the app before the wait
        // below.
        SipStackManagerInstanceObservable.getObservable().blockingFirst().getSipPhone().flushEvents();
        UserDriver.waitFor("the dialer tab's badge 3", () -> {
            // Gathers every text under the navigation tabs, and the badge counts as shown once one
            // of them is exactly "3".
            java.util.List<String> tabTexts = new java.util.ArrayList<>();
            UserDriver.texts(UserDriver.current().findViewById(R.id.main_navigation_tabs), tabTexts);
            return tabTexts.contains("3");
        });
        android.app.Notification voicemail = CallsTest.notification("Voice mail");
        assertTrue(CallsTest.notificationTitles().toString(), voicemail != null);
        // The notification's text doubles as the failure message, so a wrong count shows what was
        // posted.
        assertTrue(String.valueOf(voicemail.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)),
                String.valueOf(voicemail.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).contains("3"));

        // the notification, tapped in the shade, opens the dialer with the voice mail number typed; the user clears it
        voicemail.contentIntent.send();
        UserDriver.waitFor("the dialer with the voice mail number", () -> "*97".contentEquals(CallsTest.numberField().getText()));
        // Three taps of the delete key, one per character of "*97", empty the field, so the next
        // check sees only what the Voice mail key enters.
        for (int i = 0; i < 3; i++) UserDriver.tap(UserDriver.described(UserDriver.app().getString(R.string.tDelete)));

        CallHistoryTest.openTab(R.string.tTabDial);
        // The key must be at least 48 dp tall, converted to pixels by the display density; at
        // density 1.5 that means at least 72 px.
        assertTrue("the voice mail key a key's height", UserDriver.findText("Voice mail").getHeight() >= 48 * UserDriver.app().getResources().getDisplayMetrics().density);
        UserDriver.tapText("Voice mail");
        // Tapping the key only fills in the number, and the call is placed by the FAB afterwards.
        assertEquals("*97", CallsTest.numberField().getText().toString());
        UserDriver.tapId(R.id.dialer_fab);
        UserDriver.waitFor("the call to *97", () -> UserDriver.current() instanceof com.lanvino.voip.ui.call.CallActivity
                && UserDriver.texts().contains("In call"));
        // Some text on the call screen must begin with the dialed number.
        assertTrue(UserDriver.texts().toString(), UserDriver.texts().stream().anyMatch(t -> t.startsWith("*97")));
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
