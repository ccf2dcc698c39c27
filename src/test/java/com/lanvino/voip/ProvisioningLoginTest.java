package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.app;
import static com.lanvino.voip.UserDriver.crashes;
import static com.lanvino.voip.UserDriver.screens;
import static com.lanvino.voip.UserDriver.start;
import static com.lanvino.voip.UserDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.modules.BriaGraph;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Login by provisioning, as a brand that turns provisioning on (its branding raw file says
 * FeatureProvisioning) has it: the login screen comes first; the user types the server URL (a
 * server on 127.0.0.1), user name and password and taps Login; the program POSTs its login and
 * takes the account and settings from the answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProvisioningLoginTest.Brand.class)
public class ProvisioningLoginTest {
    static final String BRANDING = "{ \"FeatureProvisioning\": true }";

    private final List<String> logins = new CopyOnWriteArrayList<>();

    @After
    public void stopServer() {
        UserDriver.stopProvisioning();
    }

    @Test
    public void loginTakesAccountAndSettingsFromTheAnswer() throws Exception {
        String url = UserDriver.serveProvisioning(
                "<core_data_list><data name=\"WebUrl\" value=\"https://help.example.com/\"/></core_data_list>",
                "sip", "Office", "sip.example.com", logins);
        start();
        assertTrue(BriaGraph.INSTANCE.getSettings().getBool(ESetting.FeatureProvisioning));
        assertTrue(screens().toString(), screens().contains("LOGIN_SCREEN"));
        assertTrue(texts().toString(), texts().contains(app().getString(R.string.tVersion) + " 6.5.1.1"));
        // the password's eye has no description: a screen reader reads none, not "null:off"
        CharSequence eye = UserDriver.findId(R.id.login_screen_password_eye).getContentDescription();
        assertNull(String.valueOf(eye), eye);

        UserDriver.logIn(url);

        assertEquals(1, logins.size());
        assertTrue(logins.get(0), logins.get(0).contains("alice") && logins.get(0).contains("build=\"6.5.1.1."));
        Account account = null;
        for (Account a : BriaGraph.INSTANCE.getAccounts().getAccounts()) {
            if ("alice".equals(a.getStr(EAccountSetting.UserName))) account = a;
        }
        assertNotNull("no account from the answer: " + BriaGraph.INSTANCE.getAccounts().getAccounts(), account);
        assertEquals("sip.example.com", account.getStr(EAccountSetting.Domain));
        assertEquals("https://help.example.com/", BriaGraph.INSTANCE.getSettings().getStr(ESetting.WebUrl));
        assertTrue(screens().toString(), !screens().contains("LOGIN_SCREEN"));
        assertTrue("crashes: " + crashes, crashes.isEmpty());
    }

    /** The brand's branding raw file. */
    @Implements(Resources.class)
    public static class Brand extends UserDriver.BrandResources {
        @Override
        protected String branding() {
            return BRANDING;
        }
    }
}
