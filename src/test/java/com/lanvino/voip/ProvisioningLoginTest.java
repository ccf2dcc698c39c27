package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.app;
import static com.lanvino.voip.UserDriver.crashes;
import static com.lanvino.voip.UserDriver.idle;
import static com.lanvino.voip.UserDriver.screens;
import static com.lanvino.voip.UserDriver.startAtWizard;
import static com.lanvino.voip.UserDriver.passWizard;
import static com.lanvino.voip.UserDriver.tapId;
import static com.lanvino.voip.UserDriver.texts;
import static com.lanvino.voip.UserDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.modules.BriaGraph;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Login by provisioning, as a brand that turns provisioning on (its branding raw file says
 * FeatureProvisioning) has it: the login screen comes first; the user types the server URL (a
 * server on 127.0.0.1), user name and password and taps Login; the program POSTs its login and
 * takes the account and settings from the answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProvisioningLoginTest.BrandResources.class)
public class ProvisioningLoginTest {
    /** The brand's branding raw file. */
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
        startAtWizard();
        passWizard();
        assertTrue(BriaGraph.INSTANCE.getSettings().getBool(ESetting.FeatureProvisioning));
        assertTrue(screens().toString(), screens().contains("LOGIN_SCREEN"));
        assertTrue(texts().toString(), texts().contains(app().getString(R.string.tVersion) + " 6.5.1.1"));

        type(R.id.login_screen_url, url);
        type(R.id.login_screen_username, "alice");
        type(R.id.login_screen_password, "secret");
        tapId(R.id.login_screen_login);
        idle(50);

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

    /** The device's resources with the brand's branding raw file in place of the generic build's. */
    @Implements(Resources.class)
    public static class BrandResources extends ShadowResources {
        @RealObject Resources real;

        @Implementation
        protected InputStream openRawResource(int id) {
            if (id == R.raw.branding) {
                return new ByteArrayInputStream(BRANDING.getBytes(StandardCharsets.UTF_8));
            }
            return reflector(RawResources.class, real).openRawResource(id);
        }
    }

    @ForType(Resources.class)
    interface RawResources {
        @Direct
        InputStream openRawResource(int id);
    }
}
