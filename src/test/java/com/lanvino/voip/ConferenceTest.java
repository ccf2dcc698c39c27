/*
 * Exercises the call screen's local conference. Incoming calls are raised on the SDK account, and
 * ConferenceTest.answer answers the first from its notification. The later calls are answered by
 * swiping on the ringing screen, after which the merge and split buttons are tapped. Each step
 * waits for the visible texts and for which of the merge or split buttons is present. incomingCall
 * and answer are shared with other tests.
 */
package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.branding.AccountTemplate;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable;
import com.lanvino.voip.ui.call.CallActivity;
import com.rendator.sdk.SipConversationApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

/** Local conference: two answered calls merged on the call screen, then split again; with a third call merged, hang-up ends all three. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {
    @Test
    public void twoCallsMergedAndSplit() throws Exception {
        UserDriver.start();
        Account account = CallsTest.addAccount();
        // The first call is answered from its notification because no call screen exists yet; the
        // later calls ring on the open call screen and are answered by swiping.
        incomingCall(account, "sip:bob@localhost", "Bob");
        answer();
        assertTrue(UserDriver.current() instanceof CallActivity);
        incomingCall(account, "sip:carol@localhost", "Carol");
        UserDriver.waitFor("the ringing screen", () -> UserDriver.texts().contains("Incoming audio call"));
        CallsTest.swipeAnswerView(true);
        // The merge button is offered only once a second call is up, so its presence is part of
        // the wait.
        UserDriver.waitFor("the second call answered, merge offered", () -> UserDriver.texts().containsAll(List.of("In call", "carol Carol"))
                && UserDriver.findId(R.id.merge_call_button) != null);

        UserDriver.tapId(R.id.merge_call_button);
        UserDriver.waitFor("the conference", () -> UserDriver.texts().containsAll(List.of("Conference", "Bob and Carol"))
                && UserDriver.findId(R.id.split_call_button) != null);
        // While merged, the call screen offers split but not merge.
        assertEquals(null, UserDriver.findId(R.id.merge_call_button));

        UserDriver.tapId(R.id.split_call_button);
        UserDriver.waitFor("the calls split", () -> UserDriver.texts().containsAll(List.of("In call", "carol Carol")));
        // After the split the two calls are separate again, so the split button is gone.
        assertEquals(null, UserDriver.findId(R.id.split_call_button));

        // A third call answered; the three merged are one conference, and hang-up ends all of it.
        incomingCall(account, "sip:dave@localhost", "Dave");
        UserDriver.waitFor("the ringing screen", () -> UserDriver.texts().contains("Incoming audio call"));
        CallsTest.swipeAnswerView(true);
        UserDriver.waitFor("the third call answered, merge offered", () -> UserDriver.texts().containsAll(List.of("In call", "dave Dave"))
                && UserDriver.findId(R.id.merge_call_button) != null);
        UserDriver.tapId(R.id.merge_call_button);
        // The three-call merge does not check the participants' line, only that it is a conference
        // with the split button offered.
        UserDriver.waitFor("the three-call conference", () -> UserDriver.texts().contains("Conference")
                && UserDriver.findId(R.id.split_call_button) != null);
        assertEquals(null, UserDriver.findId(R.id.merge_call_button));
        CallsTest.hangUp();
        // Checking the calls API rather than the screen proves that one hang-up ended all three
        // calls, not only the visible one.
        UserDriver.waitFor("no call left", () -> BriaGraph.INSTANCE.getPhoneCtrl().getCallsApi().getCalls().isEmpty());
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }

    /** A call to the account, as the network brings it. */
    static void incomingCall(Account account, String from, String name) throws Exception {
        // The raised call is only queued on the SDK; flushing the phone's events delivers it. The
        // wait accepts either the notification or the ringing screen, since the call may show
        // either way.
        SipConversationApi.get(account.getSdkSipAccount()).raiseIncomingCall(from, name);
        SipStackManagerInstanceObservable.INSTANCE.getObservable().blockingFirst().getSipPhone().flushEvents();
        UserDriver.waitFor("the incoming call", () -> CallsTest.notification("Incoming audio call") != null
                || UserDriver.texts().contains("Incoming audio call"));
    }

    /** Answer on the incoming call's notification, as the user taps it in the shade. */
    static void answer() throws Exception {
        // Searches every posted notification for an action whose title equals the Answer string
        // and fires its PendingIntent. contentEquals is used because the title is a CharSequence.
        // The method fails when no such action exists.
        NotificationManager nm = UserDriver.app().getSystemService(NotificationManager.class);
        String answer = UserDriver.app().getString(R.string.tAnswer);
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            if (n.actions == null) continue;
            for (Notification.Action a : n.actions) {
                if (answer.contentEquals(a.title)) {
                    a.actionIntent.send();
                    UserDriver.idle(20);
                    return;
                }
            }
        }
        throw new AssertionError("no incoming call notification to answer");
    }
}
