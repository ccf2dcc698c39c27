/*
 * Exercises the call history tab. An outgoing call is hung up and an incoming one is declined from
 * its notification; both are then listed, one is deleted by long press and the other is called
 * back from its row. The static helpers read the history by the texts of the list's child views,
 * and other tests use them too. historyTexts tolerates a hidden list, while historyList and row
 * fail with a description of what is shown.
 */
package com.lanvino.voip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanvino.common.controller.accounts.core.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Call history: the calls made and missed are listed; one is deleted; another is called back from its row. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {

    /** Opens the main screen's tab that the user knows by its description. */
    static void openTab(int description) throws Exception {
        // The tab is found by its content description, which is resolved here from the string
        // resource.
        UserDriver.tap(UserDriver.described(UserDriver.app().getString(description)));
    }

    /** The call history's list, laid out as on the device. */
    static android.view.ViewGroup historyList() throws Exception {
        View list = UserDriver.findId(R.id.call_log_master_screen_recycler_view);
        // Fails with the current screens, so a missing list shows where the program was.
        if (list == null) throw new AssertionError("no call history shown: " + UserDriver.screens());
        UserDriver.layout(list);
        // Two layout passes before the children are read; the rows returned are the views the list
        // has placed.
        UserDriver.layout(list);
        return (android.view.ViewGroup) list;
    }

    /** The texts of the history's rows (none while the list is hidden for being empty). */
    static java.util.List<String> historyTexts() throws Exception {
        java.util.List<String> out = new java.util.ArrayList<>();
        // The list is looked up first so that an absent list gives an empty result instead of
        // historyList's error.
        if (UserDriver.findId(R.id.call_log_master_screen_recycler_view) == null) return out;
        android.view.ViewGroup list = historyList();
        for (int i = 0; i < list.getChildCount(); i++) UserDriver.texts(list.getChildAt(i), out);
        return out;
    }

    /** The history row that shows this text. */
    static View row(String text) throws Exception {
        android.view.ViewGroup list = historyList();
        for (int i = 0; i < list.getChildCount(); i++) {
            java.util.List<String> texts = new java.util.ArrayList<>();
            UserDriver.texts(list.getChildAt(i), texts);
            // The first row holding the exact text wins; texts are compared whole, not by prefix.
            if (texts.contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no history row " + text + ": " + historyTexts());
    }

    @Test
    public void historyListsDeletesAndCallsBack() throws Exception {
        UserDriver.start();
        Account account = CallsTest.addAccount();
        openTab(R.string.tTabDial);
        CallsTest.dial("1234");
        UserDriver.tapId(R.id.dialer_fab);
        UserDriver.waitFor("the call screen", () -> UserDriver.findId(R.id.call_screen_hangup) != null);
        UserDriver.tapId(R.id.call_screen_hangup);
        UserDriver.idle(20);
        CallsTest.incomingCall(account);
        // Declining from the notification leaves the incoming call in the history as well.
        CallsTest.tapAction(CallsTest.notification("Incoming audio call"), "Decline");

        openTab(R.string.tTabCallHistory);
        // The All filter lists the outgoing call and the declined call together.
        UserDriver.tapText(UserDriver.app().getString(R.string.tCallLogFilterAll));
        assertTrue(historyTexts().toString(), historyTexts().containsAll(java.util.List.of("1234", "Bob")));

        FavoritesTest.longPress(row("1234").findViewById(R.id.calllog_list_item_group_card));
        UserDriver.tapText(UserDriver.app().getString(R.string.tDelete));
        // Deletion is seen once the row's text no longer appears among the rows.
        UserDriver.waitFor("1234 deleted", () -> !historyTexts().contains("1234"));

        UserDriver.tap(row("Bob").findViewById(R.id.calllog_list_item_group_call_button));
        UserDriver.waitFor("the call to bob", () -> UserDriver.current() instanceof com.lanvino.voip.ui.call.CallActivity
                && UserDriver.texts().contains("In call"));
        // The call screen shows the callee's address, and it begins with the user part.
        assertTrue(UserDriver.texts().toString(), UserDriver.texts().stream().anyMatch(t -> t.startsWith("bob")));
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
