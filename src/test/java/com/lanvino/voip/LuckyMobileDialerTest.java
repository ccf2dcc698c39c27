/*
 * Tests the LuckyMobile build's dialer by swapping its Resources through the Brand shadow. The
 * shadow gives an empty branding file and makes the app_brand string read LuckyMobile, passing
 * every other text id to the real Resources. With an account added, the Dial tab must show the
 * LUCKY_MOBILE_DIALER screen, whose dialer is a LuckyMobileDialerScreen. A call placed from it is
 * then dialled and hung up.
 */
package com.lanvino.voip;

import static org.robolectric.util.reflector.Reflector.reflector;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.lanvino.voip.ui.main.dialer.LuckyMobileDialerScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;


/**
 * The LuckyMobile brand's dialer: its build shows LuckyMobileDialerScreen in the Dial tab, and a
 * call placed from it goes through and ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LuckyMobileDialerTest.Brand.class)
public class LuckyMobileDialerTest {
    @Test
    public void brandDialerPlacesACall() throws Exception {
        UserDriver.start();
        CallsTest.addAccount();
        CallHistoryTest.openTab(R.string.tTabDial);
        // The screen names are the failure message, so a wrong dialer shows which screens were
        // there.
        assertTrue(UserDriver.screens().toString(), UserDriver.screens().contains("LUCKY_MOBILE_DIALER"));
        assertTrue(CallsTest.dialer() instanceof LuckyMobileDialerScreen);

        CallsTest.call("1234");
        CallsTest.hangUp();
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }

    /**
     * The brand's build: the brand name is the build's string resource app_brand (no branding file
     * sets it), given here with the brand's branding raw file.
     */
    @Implements(Resources.class)
    public static class Brand extends UserDriver.BrandResources {
        @Override
        protected String branding() {
            // No branding keys are set, so the brand can only come from app_brand below.
            return "{}";
        }

        @Implementation
        protected CharSequence getText(int id) {
            if (id == R.string.app_brand) return "LuckyMobile";
            // The @Direct reflector call reaches the real Resources.getText and not this override,
            // so other ids read normally and the call does not loop back here.
            return reflector(Text.class, real).getText(id);
        }
    }

    /**
     * The reflector interface through which the shadow calls Resources' own getText.
     */
    @ForType(Resources.class)
    interface Text {
        @Direct
        CharSequence getText(int id);
    }
}
