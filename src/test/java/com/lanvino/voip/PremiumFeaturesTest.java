/*
 * Logs in by provisioning as the provisioning brand, with a document that turns BroadWorks on, and
 * checks that the call history tab still shows the plain call log. It then walks Settings to the
 * premium features list and finds the G729 row by its text, checking that its purchased mark is
 * hidden. The row is tapped, and the refusal is read from the latest toast and from the license
 * controller. The list is then laid out again and the mark rechecked.
 */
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The billing check: billing is unavailable here (the store never answers), so the premium items
 * on Settings -> Premium features show as not purchased and a try to buy one is refused. BroadWorks,
 * turned on by the provisioning document, stays locked: the Call history tab is the plain call log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProvisioningLoginTest.Brand.class)
public class PremiumFeaturesTest {
    @After
    public void stopServer() {
        // Stops the provisioning server that serveProvisioning started, also when the test fails,
        // so the next test can serve its own.
        UserDriver.stopProvisioning();
    }

    @Test
    public void premiumCodecShowsNotPurchasedAndCannotBeBought() throws Exception {
        UserDriver.start();
        UserDriver.logIn(UserDriver.serveProvisioning("<core_data_list>"
                + "<data name=\"FeatureBroadWorks\" value=\"true\"/>"
                + "<data name=\"BroadWorksEnabled\" value=\"true\"/>"
                + "<data name=\"BroadWorksEnterpriseCallLog\" value=\"true\"/>"
                + "</core_data_list>", "sip", "Office", "localhost", new ArrayList<>()));
        CallHistoryTest.openTab(R.string.tTabCallHistory);
        assertTrue(UserDriver.screens().toString(), UserDriver.screens().contains("CALL_LOG_LIST"));
        assertFalse(UserDriver.screens().toString(), UserDriver.screens().contains("BROADWORKS_CALL_LOG_LIST"));

        CallHistoryTest.openTab(R.string.tTabSettings);
        UserDriver.tapText(app().getString(R.string.tPremiumFeatures));
        assertTrue(UserDriver.screens().toString(), UserDriver.screens().contains("PREMIUM_FEATURES"));
        // Lays out the list so its rows exist as views before findText looks for one.
        layout(findId(R.id.premium_features_list));

        View g729 = findText(app().getString(R.string.tG729codec));
        assertNotNull("premium items: " + UserDriver.texts(), g729);
        // The text view's parent is the row, which holds the purchased mark and takes the tap.
        View row = (View) g729.getParent();
        assertFalse(row.findViewById(R.id.premium_features_item_purchased).isShown());

        UserDriver.tap(row);
        assertEquals(app().getString(R.string.tInAppBillingNotSupported), ShadowToast.getTextOfLatestToast());
        assertFalse(BriaGraph.INSTANCE.getLicenseController().checkFeature(EFeature.G729));
        // Laid out again so the check below reads the row as the list shows it after the refused
        // purchase.
        layout(findId(R.id.premium_features_list));
        assertFalse(((ViewGroup) findText(app().getString(R.string.tG729codec)).getParent())
                .findViewById(R.id.premium_features_item_purchased).isShown());
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
