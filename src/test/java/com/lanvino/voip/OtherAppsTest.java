/*
 * Hands the running app intents as another app would, through UserDriver.openFromOtherApp, and
 * waits for the screen each one should bring up. The image share is never sent; it is only
 * resolved against the package manager.
 */
package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What other apps hand the program, as the manifest's filters offer it to them: a dial link opens the
 * dialer with its number, shared text opens the conversation list to share it into, and a shared image
 * (which the program can't take) is not offered to the program.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {
    @Test
    public void dialLinkAndSharedTextReachTheirScreens() throws Exception {
        UserDriver.start();
        UserDriver.openFromOtherApp(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5551234")));
        UserDriver.waitFor("the dialer", () -> UserDriver.screens().contains("DIALER"));
        // The number from the tel: link must land unchanged in the dialer's number field.
        assertEquals("5551234", CallsTest.numberField().getText().toString());

        UserDriver.openFromOtherApp(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "See you at 5"));
        UserDriver.waitFor("the conversation list", () -> UserDriver.screens().contains("CONVERSATION_LIST"));

        Intent image = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/1"));
        // resolveActivity returns null when no activity's filter matches. MATCH_DEFAULT_ONLY
        // counts only filters with the default category, which is what an implicit start uses.
        assertNull(UserDriver.app().getPackageManager().resolveActivity(image, PackageManager.MATCH_DEFAULT_ONLY));
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
