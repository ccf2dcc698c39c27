package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.app;
import static com.lanvino.voip.UserDriver.findId;
import static com.lanvino.voip.UserDriver.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.license.LicenseController;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The licence job: from the start the program asks the Market licence check, which the licence
 * stand-in refuses; its grace (MarketLicenseFailuresTreshold) keeps it usable while it rechecks,
 * and once the refusals reach the threshold it says so and enables no account.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    @Test
    public void refusedLicenceIsGracedUntilTheRechecksRunOutThenNoAccountEnables() throws Exception {
        UserDriver.start();
        Settings settings = BriaGraph.INSTANCE.getSettings();
        LicenseController licence = BriaGraph.INSTANCE.getLicenseController();
        // The threshold is read from the settings rather than fixed, so the loop below follows
        // whatever the program is set to.
        int threshold = settings.getInt(ESetting.MarketLicenseFailuresTreshold);

        // asked at the start and refused once: still within the grace, the program is usable
        assertEquals(1, settings.getInt(ESetting.MarketLicenseFailures));
        // The test needs at least one recheck left after the first refusal.
        assertTrue(1 < threshold);
        assertTrue(licence.isLicensed());
        assertNull(ShadowToast.getTextOfLatestToast());
        Account account = CallsTest.addAccount();
        // Within the grace an account still registers normally.
        assertEquals(ERegistrationState.Registered, account.getState());

        // the program rechecks after each interval; every refusal counts, the last one ends the grace
        for (int failures = 2; failures <= threshold; failures++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(settings.getInt(ESetting.MarketLicenseFailuresRecheckInterval)));
            UserDriver.idle();
            assertEquals(failures, settings.getInt(ESetting.MarketLicenseFailures));
            assertEquals(failures < threshold, licence.isLicensed());
        }
        assertEquals(app().getString(R.string.tLicenseErrorGeneric), ShadowToast.getTextOfLatestToast());

        // the user turns the account off and on again in the account list: it stays off
        layout(findId(R.id.account_list_accounts));
        // The first tap turns the account off; the second asks to turn it on, and the refused
        // licence keeps it off and shows the verification toast.
        toggle(R.id.account_item_switch);
        assertFalse(account.isEnabled());
        layout(findId(R.id.account_list_accounts));
        toggle(R.id.account_item_switch);
        assertFalse(account.isEnabled());
        assertEquals(app().getString(R.string.tLicenseVerificationDidNotPass), ShadowToast.getTextOfLatestToast());
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }

    /** One tap on a switch. */
    private static void toggle(int id) throws Exception {
        UserDriver.tapId(id);
    }
}
