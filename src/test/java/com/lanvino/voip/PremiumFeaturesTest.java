package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.app;
import static com.lanvino.voip.UserDriver.findId;
import static com.lanvino.voip.UserDriver.findText;
import static com.lanvino.voip.UserDriver.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.lanvino.common.controller.license.features.EFeature;
import com.lanvino.common.modules.BriaGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The billing check: billing is unavailable here (the store never answers), so the premium items
 * on Settings -> Premium features show as not purchased and a try to buy one is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumFeaturesTest {
    @Test
    public void premiumCodecShowsNotPurchasedAndCannotBeBought() throws Exception {
        UserDriver.start();
        UserDriver.current().onBackPressed();
        UserDriver.idle();
        UserDriver.tapText(app().getString(R.string.tPremiumFeatures));
        assertTrue(UserDriver.screens().toString(), UserDriver.screens().contains("PREMIUM_FEATURES"));
        layout(findId(R.id.premium_features_list));

        View g729 = findText(app().getString(R.string.tG729codec));
        assertNotNull("premium items: " + UserDriver.texts(), g729);
        View row = (View) g729.getParent();
        assertFalse(row.findViewById(R.id.premium_features_item_purchased).isShown());

        UserDriver.tap(row);
        assertEquals(app().getString(R.string.tInAppBillingNotSupported), ShadowToast.getTextOfLatestToast());
        assertFalse(BriaGraph.INSTANCE.getLicenseController().checkFeature(EFeature.G729));
        layout(findId(R.id.premium_features_list));
        assertFalse(((ViewGroup) findText(app().getString(R.string.tG729codec)).getParent())
                .findViewById(R.id.premium_features_item_purchased).isShown());
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
