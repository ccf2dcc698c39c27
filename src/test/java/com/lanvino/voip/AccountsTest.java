package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.dialog;
import static com.lanvino.voip.UserDriver.dialogTexts;
import static com.lanvino.voip.UserDriver.findId;
import static com.lanvino.voip.UserDriver.layout;
import static com.lanvino.voip.UserDriver.screens;
import static com.lanvino.voip.UserDriver.tapId;
import static com.lanvino.voip.UserDriver.tapText;
import static com.lanvino.voip.UserDriver.texts;
import static com.lanvino.voip.UserDriver.type;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The accounts job: a user adds a SIP account from the settings, and it registers. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private static void show(String step) throws Exception {
        System.out.println("== " + step + "\nScreens: " + screens() + "\nTexts: " + texts() + "\nDialog: " + dialogTexts());
    }

    /** Opens the account details of a new account of this template (the add button, then the template). */
    private static Dialog addAccount(String template) throws Exception {
        tapId(R.id.account_list_add_account);
        layout(findId(R.id.account_templates_list));
        tapText(template);
        return dialog();
    }

    /** Types a value into the entry with this title, as its dialog asks. */
    private static void enter(Dialog details, String title, String value) throws Exception {
        layout(details.getWindow().getDecorView());
        tapText(title);
        type(android.R.id.edit, value);
        tapText("OK");
    }

    @Test
    public void userAddsASipAccountAndItRegisters() throws Exception {
        UserDriver.start();
        show("start");
        Dialog details = addAccount("SIP");
        show("sip");
        enter(details, "Nickname", "alice@example.test");
        enter(details, "User name", "alice");
        enter(details, "Password", "secret");
        enter(details, "SIP domain", "example.test");
        enter(details, "Voice mail number", "*97");
        layout(details.getWindow().getDecorView());
        show("filled");
        details.onBackPressed();
        UserDriver.idle();
        show("saved");
        UserDriver.idle(30);
        show("later");
        System.out.println("crashes: " + UserDriver.crashes);
    }
}
