/*
 * Holds the shared steps that other account tests import (add, enter, close, read through), plus
 * one test that walks a SIP account from creation to edit. Each step acts through UserDriver,
 * tapping views by id or text. Views are laid out before they are searched, so Robolectric shows
 * their current content.
 */
package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.dialog;
import static com.lanvino.voip.UserDriver.findId;
import static com.lanvino.voip.UserDriver.layout;
import static com.lanvino.voip.UserDriver.tapId;
import static com.lanvino.voip.UserDriver.tapText;
import static com.lanvino.voip.UserDriver.texts;
import static com.lanvino.voip.UserDriver.type;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;
import java.util.List;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The accounts job: from the account list (where a new user lands) a user adds a SIP account from
 * the SIP template in the account details, it registers, and an edit of it is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /** Opens the account details of a new account of this template (the add button, then the template). */
    static Dialog addAccount(String template) throws Exception {
        // The templates list is laid out before tapping by text, so its rows exist to be found.
        tapId(R.id.account_list_add_account);
        layout(findId(R.id.account_templates_list));
        tapText(template);
        return dialog();
    }

    /** Types a value into the entry with this title, in the dialog the entry opens. */
    static void enter(Dialog details, String title, String value) throws Exception {
        // The decor view is laid out on each call, so the entry rows are present before
        // SettingsTest.tapRow looks for the title.
        layout(details.getWindow().getDecorView());
        SettingsTest.tapRow(details.getWindow().getDecorView(), title);
        // The value goes into the editor's android.R.id.edit field, and tapping OK confirms it.
        type(android.R.id.edit, value);
        tapText("OK");
    }

    /** Closes the account details (back), which stores them. */
    static void close(Dialog details) throws Exception {
        // Back on the details stores them, and idling lets that work finish before the list is
        // laid out and read.
        details.onBackPressed();
        UserDriver.idle();
        layout(findId(R.id.account_list_accounts));
    }

    /** The texts the user reads scrolling the window's list from its top to its end, a page at a time. */
    static List<String> readThrough(View window) {
        List<String> read = new ArrayList<>();
        // Scrolls to the top first, then lays out, reads and scrolls one page up to 20 times. A
        // longer list is read only in part, and a short one repeats its last texts.
        SettingsTest.scrollLists(window, -1);
        for (int page = 0; page < 20; page++) {
            SettingsTest.layoutLists(window);
            UserDriver.texts(window, read);
            SettingsTest.scrollLists(window, 1);
        }
        return read;
    }

    @Test
    public void userAddsASipAccountItRegistersAndEditsIt() throws Exception {
        UserDriver.start();
        Dialog details = addAccount("SIP");
        enter(details, "Nickname", "alice@example.test");
        enter(details, "User name", "alice");
        enter(details, "Password", "secret");
        enter(details, "SIP domain", "example.test");
        enter(details, "Voice mail number", "*97");
        close(details);
        assertTrue(texts().toString(), texts().contains("Primary account registered"));
        assertTrue(texts().toString(), texts().contains("alice@example.test"));

        // The account is reopened by its nickname to enter a display name. After closing, it is
        // opened once more so the kept values can be read.
        tapText("alice@example.test");
        Dialog edit = dialog();
        enter(edit, "Display name", "Alice");
        close(edit);
        tapText("alice@example.test");
        List<String> shown = readThrough(dialog().getWindow().getDecorView());
        // containsAll ignores order and repeats, both of which readThrough may produce.
        assertTrue(shown.toString(), shown.containsAll(List.of("Alice", "alice", "example.test", "*97")));
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
