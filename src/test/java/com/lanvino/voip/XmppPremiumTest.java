/*
 * Opens the add-account screen, lays out the template list, taps XMPP and expects the latest toast
 * to be the XMPP premium alert string, with no crash recorded by UserDriver.
 */
package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The premium check on XMPP accounts stays in force. */
@RunWith(RobolectricTestRunner.class)
public class XmppPremiumTest {
    /** The XMPP account template stays behind the premium check: billing answers unpaid, so the program says so. */
    @Test
    public void xmppTemplateShowsThePremiumAlert() throws Exception {
        UserDriver.start();
        UserDriver.tapId(R.id.account_list_add_account);
        // Lays out the list so that its XMPP row exists for tapText to find.
        UserDriver.layout(UserDriver.findId(R.id.account_templates_list));
        UserDriver.tapText("XMPP");
        assertEquals(UserDriver.app().getString(R.string.tXmppPremiumFeatureAlert), ShadowToast.getTextOfLatestToast());
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
