/*
 * Checks, under a brand whose branding JSON sets FeatureVideo, that the call screen's menu leaves
 * out "Add video". An account is added, an incoming call from Bob is answered, and the popup
 * opened by menu_button is read through UserDriver, which also records crashes. The shadow Brand
 * swaps in this branding for the Resources shadow that UserDriver.BrandResources provides.
 */
package com.lanvino.voip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.voip.ui.call.CallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Video in a call is a premium item (EBillingItem.VideoFeature): billing answers unpaid, so a call's
 * options offer no "Add video".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoTest.Brand.class)
public class VideoTest {
    @Test
    public void videoIsNotOfferedUnpaid() throws Exception {
        UserDriver.start();
        Account account = CallsTest.addAccount();
        ConferenceTest.incomingCall(account, "sip:bob@localhost", "Bob");
        ConferenceTest.answer();
        // Answering must land on CallActivity, since the menu_button tapped next belongs to that
        // screen.
        assertTrue(UserDriver.current() instanceof CallActivity);
        UserDriver.tapId(R.id.menu_button);
        List<String> options = UserDriver.popupTexts();
        assertFalse(options.toString(), options.contains("Add video"));
        // Checking that an option is present proves the popup was really read, so the missing "Add
        // video" is not merely an empty list.
        assertTrue(options.toString(), options.contains("Transfer blind"));
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }

    /** A brand that has video as a premium item. */
    @Implements(Resources.class)
    public static class Brand extends UserDriver.BrandResources {
        @Override
        protected String branding() {
            // The branding is handed over as JSON text, which the base class's shadow serves in
            // place of the app's own.
            return "{ \"FeatureVideo\": true }";
        }
    }
}
