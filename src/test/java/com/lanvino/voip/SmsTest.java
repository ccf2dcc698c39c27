/*
 * Adds a SIP account through the account dialog, opens the SMS tab's picker, and checks that free
 * text is refused as a recipient while digits are accepted. After the send, the test polls the
 * message store until exactly one SMS conversation exists whose last message is marked sent. It
 * then raises an incoming message on the account's SIP API with an X-Message-Type header of sms,
 * and waits for the reply in the conversation's list. The final counts show the reply joined the
 * existing SMS conversation and no SIP chat was created.
 */
package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.dialogTexts;
import static com.lanvino.voip.UserDriver.findId;
import static com.lanvino.voip.UserDriver.idle;
import static com.lanvino.voip.UserDriver.layout;
import static com.lanvino.voip.UserDriver.screens;
import static com.lanvino.voip.UserDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.im.ImData;
import com.lanvino.common.controller.im.roomdb.entities.ChatType;
import com.lanvino.common.controller.im.storiodb.entities.ImStatusData;
import com.lanvino.common.modules.BriaGraph;
import com.rendator.sdk.SipInstantMessageApi;
import com.rendator.sdk.pb.Account.SipHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SMS over a SIP account (IM and SMS both on): Messaging, SMS, New; a number chosen in the SMS
 * picker (an entry that is no number refused); an SMS sent; the reply, which the server marks as an
 * SMS, lands in the same conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {

    /** Types into the picker's search field and presses the keyboard's action key, as a user ends an entry. */
    private static void enterNumber(String entry) throws Exception {
        // The search field is taken as the second child of the chips view, so this depends on the
        // layout's child order.
        EditText field = (EditText) ((ViewGroup) findId(R.id.sms_picker_screen_chips_view)).getChildAt(1);
        field.setText(entry);
        idle();
        // Sent as if the keyboard's action key were pressed, with idle after each step so the
        // picker's filtering and any resulting view finish first.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    @Test
    public void smsSentAndReceivedInOneConversation() throws Exception {
        UserDriver.start();
        Dialog details = AccountsTest.addAccount("SIP");
        AccountsTest.enter(details, "Nickname", "alice@example.test");
        AccountsTest.enter(details, "User name", "alice");
        AccountsTest.enter(details, "Password", "secret");
        AccountsTest.enter(details, "SIP domain", "example.test");
        AccountsTest.close(details);
        // Leaves the account screen so the main screen's tabs can be reached.
        UserDriver.current().onBackPressed();
        idle();

        UserDriver.tap(UserDriver.described("Messaging"));
        UserDriver.tapText("SMS");
        UserDriver.tapId(R.id.fab_plus);
        // The permissions asked for on opening the picker are granted before it is checked.
        UserDriver.grantRequestedPermissions();
        idle();
        assertTrue(screens().toString(), screens().contains("SMS_PICKER"));
        // Letters, a space and an apostrophe make no number, so the picker shows no match and
        // offers no send row for this entry.
        enterNumber("alice's phone");
        assertTrue(dialogTexts().toString(), dialogTexts().contains("No matches found"));
        assertFalse(dialogTexts().toString(), dialogTexts().contains("Send to alice's phone"));
        enterNumber("5551234");
        assertTrue("the number is chosen: " + dialogTexts(), dialogTexts().contains("Send to 5551234"));
        UserDriver.menu(R.id.picker_screen_menu_item_done);
        assertTrue(screens().toString(), screens().contains("CONVERSATION"));

        UserDriver.type(R.id.message_text_input, "Meet at noon?");
        UserDriver.tapId(R.id.send_message);
        ImData imData = BriaGraph.INSTANCE.getImData();
        // Polled because the send finishes asynchronously. Both the single conversation and the
        // OUTGOING_SENT status must hold.
        UserDriver.waitFor("the SMS sent", () -> {
            var sent = MessagingTest.query(() -> imData.getAllConversationsByType(ChatType.SMS));
            // get(0) runs only once size is 1, because && skips its second operand when the first
            // is false.
            return sent.size() == 1 && MessagingTest.query(() -> imData.getLastMessageForConversation(sent.get(0).getId())).getStatus()
                    == ImStatusData.OUTGOING_SENT;
        });

        // The network's side: the number answers; the server marks the message as an SMS.
        Account account = BriaGraph.INSTANCE.getAccounts().getAccounts().get(0);
        // The sender is the number chosen earlier at the account's domain, and the header marks
        // the message as an SMS.
        SipInstantMessageApi.get(account.getSdkSipAccount()).raiseIncomingMessage("sip:5551234@example.test", "Yes, at noon",
                new SipHeader().setHeader("X-Message-Type").setValue("sms"));
        UserDriver.waitFor("the reply shown", () -> {
            // The conversation list is laid out on each poll so a newly added row is bound and its
            // text becomes visible to texts().
            layout(findId(R.id.conversation_screen_recycler_view));
            return texts().contains("Yes, at noon");
        });
        assertTrue(texts().toString(), texts().contains("Meet at noon?"));
        // Still one SMS conversation, so the reply did not open a second one.
        assertEquals(1, MessagingTest.query(() -> imData.getAllConversationsByType(ChatType.SMS)).size());
        assertTrue("filed as an IM", MessagingTest.query(() -> imData.getAllConversationsByType(ChatType.SIP)).isEmpty());
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
