/*
 * Drives the account list UI under Robolectric through UserDriver and the AccountsTest helpers,
 * then reads back the list texts, the switch state and the latest toast.
 */
package com.lanvino.voip;

import static com.lanvino.voip.AccountsTest.addAccount;
import static com.lanvino.voip.AccountsTest.close;
import static com.lanvino.voip.AccountsTest.enter;
import static com.lanvino.voip.UserDriver.findId;
import static com.lanvino.voip.UserDriver.layout;
import static com.lanvino.voip.UserDriver.tap;
import static com.lanvino.voip.UserDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The accounts controller's mandatory-field check, met from the account list: a SIP account saved
 * without a user name stays disabled, and enabling it shows the controller's message.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountMandatoryFieldTest {

    @Test
    public void sipAccountWithoutUserNameStaysDisabled() throws Exception {
        // UserDriver.start runs first, because every helper below acts on the UI it launched.
        UserDriver.start();
        Dialog details = addAccount("SIP");
        enter(details, "Nickname", "bob");
        enter(details, "Password", "secret");
        enter(details, "SIP domain", "example.test");
        // close stores the details and lays out the account list again, so texts() sees the new
        // row.
        close(details);
        assertTrue(texts().toString(), texts().contains("Primary SIP account disabled"));

        SwitchCompat enabled = (SwitchCompat) findId(R.id.account_item_switch);
        assertFalse(enabled.isChecked());
        // Tapping the switch triggers the mandatory-field check, whose message arrives as a toast;
        // its exact wording is asserted.
        tap(enabled);
        assertEquals("A mandatory field is missing: User name", ShadowToast.getTextOfLatestToast());
        // The list is laid out again after the tap, so the switch and texts read next reflect the
        // state after the refusal.
        layout(findId(R.id.account_list_accounts));
        assertFalse(((SwitchCompat) findId(R.id.account_item_switch)).isChecked());
        assertTrue(texts().toString(), texts().contains("Primary SIP account disabled"));
        // Any crash UserDriver recorded fails the test, even when every UI assertion passed.
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
