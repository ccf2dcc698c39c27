/*
 * Drives the phone's own contacts through the program's contacts screens: adding, listing, calling
 * from, editing, searching and deleting a contact. Shared helpers open the Contacts list and grant
 * its permission, add and open Alice, and fill numbered phone rows. FavoritesTest reuses them.
 * listed() reads the list's texts after forcing a layout, so polls see the current rows.
 */
package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The contacts job: the phone's own contacts, kept by the device's contacts provider
 * (its stand-in in stubs/), added, listed, edited and deleted on the program's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Test
    public void contactIsSavedListedEditedAndDeleted() throws Exception {
        // Saving an empty form must fail with the name toast and leave the user on the edit
        // screen.
        start();
        CallsTest.addAccount();
        openContacts();
        tapId(R.id.contact_tab_screen_add_button);
        menu(R.id.mi_edit_save);
        assertEquals(app().getString(R.string.tSaveContactFailedName), ShadowToast.getTextOfLatestToast());
        assertTrue(screens().toString(), screens().contains("CONTACT_EDIT"));
        fillAliceAndSave();
        openAlice();
        waitFor("Alice's details", () -> texts().contains("5551234") && texts().contains("alice@example.com"));
        // the number's row offers its actions; the call goes out from them
        tapId(R.id.phone_list_item_holder);
        // The number's row opens a dialog of actions; the wait reads the dialog's texts, not the
        // screen's.
        waitFor("the number's actions", () -> dialogTexts().contains("Call number 5551234"));
        tapText("Call number 5551234");
        waitFor("5551234 in call", () -> current() instanceof com.lanvino.voip.ui.call.CallActivity
                && texts().contains("In call") && texts().stream().anyMatch(t -> t.contains("5551234")));
        CallsTest.hangUp();
        waitFor("Alice's details again", () -> texts().contains("alice@example.com"));
        menu(R.id.miContactDetailsEdit);
        waitFor("the edit screen", () -> screens().contains("CONTACT_EDIT"));
        tapId(R.id.contact_edit_p_phone_add);
        // Row 1 is the second phone row, created by the add tap just above; row 0 still holds
        // 5551234.
        typeNumber(1, "5559876");
        menu(R.id.mi_edit_save);
        waitFor("the edit saved", () -> !screens().contains("CONTACT_EDIT"));
        openAlice();
        waitFor("Alice's two numbers", () -> texts().contains("5551234") && texts().contains("5559876"));
        current().onBackPressed();
        idle();

        // the list's search finds her by a part of her name, and no one by another
        menu(R.id.contact_root_search);
        // "Smi" is part of the last name only, so the match must come from a part of the name, not
        // from its start.
        type(R.id.search_elevated_box, "Smi");
        waitFor("Alice found", () -> listed().contains("Alice Smith"));
        type(R.id.search_elevated_box, "Bob");
        waitFor("no one found", () -> !listed().contains("Alice Smith"));
        tapId(R.id.search_elevated_back);
        openAlice();

        menu(R.id.miContactDetailsDelete);
        // Deletion is confirmed in a dialog before the list is shown again.
        tapText(app().getString(R.string.tYes));
        waitFor("the contacts list", () -> screens().contains("CONTACT_ROOT_SCREEN"));
        waitFor("Alice gone", () -> !listed().contains("Alice Smith"));
        assertTrue("crashes: " + crashes, crashes.isEmpty());
    }

    /**
     * The Contacts tab of the main screen, then its contacts list's tab (push-to-talk channels, when on,
     * come first); the contacts permission asked for on its list and granted.
     */
    static void openContacts() throws Exception {
        // The permission button is found beside its explanation text, through the explanation's
        // parent, and the request it starts is then granted.
        tap(described(app().getString(R.string.tTabContacts)));
        tapText(app().getString(R.string.tSwitchToContacts));
        View explanation = findText(app().getString(R.string.tContactsListPermissionRequestExplanation));
        tap(((View) explanation.getParent()).findViewById(R.id.request_permission_layout_button));
        grantRequestedPermissions();
        idle();
    }

    /** Adds Alice Smith, mobile 5551234, alice@example.com, and saves her. */
    static void addAlice() throws Exception {
        // Expects the Contacts list to be open; saving leaves the details flow to its caller.
        tapId(R.id.contact_tab_screen_add_button);
        fillAliceAndSave();
    }

    private static void fillAliceAndSave() throws Exception {
        type(R.id.contact_edit_p_name, "Alice");
        type(R.id.contact_edit_p_last_name, "Smith");
        tapId(R.id.contact_edit_p_phone_add);
        typeNumber(0, "5551234");
        tapId(R.id.contact_edit_email_add);
        type(R.id.contact_email_edit_item_email, "alice@example.com");
        menu(R.id.mi_edit_save);
        idle();
    }

    /**
     * Phone rows are children of the phones container in order. Focusing before setting the text
     * mirrors a user typing, and the short idle lets the screen react before the next step.
     */
    private static void typeNumber(int row, String number) throws Exception {
        ViewGroup phones = (ViewGroup) findId(R.id.contact_edit_p_phones_container);
        EditText field = phones.getChildAt(row).findViewById(R.id.contacts_edit_item_etNumber);
        field.requestFocus();
        field.setText(number);
        idle(3);
    }

    static void openAlice() throws Exception {
        // Waits until the list shows her before tapping, since the list may still be loading after
        // a save.
        waitFor("Alice listed", () -> listed().contains("Alice Smith"));
        tapText("Alice Smith");
        idle(20);
    }

    /** The texts of the contacts list, laid out. */
    private static List<String> listed() throws Exception {
        // Returns an empty list when the recycler isn't on screen yet, so a wait simply polls
        // again instead of failing.
        List<String> out = new java.util.ArrayList<>();
        View list = findId(R.id.contact_tab_screen_recycler);
        if (list != null) {
            layout(list);
            texts(list, out);
        }
        return out;
    }
}
