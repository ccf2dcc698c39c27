package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.rendator.sdk.SipLdapApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * Directory search (issue 13): the LDAP directory the program's settings point at (held by the SDK
 * stand-in, filled here as its administrator would) is searched from the Directory tab of Contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    @Test
    public void directorySearchFindsTheEntry() throws Exception {
        SipLdapApi.putDirectoryEntry("127.0.0.1:3890", "cn=Bob Jones,ou=people,dc=example,dc=com", Map.of(
                "objectClass", "person", "cn", "Bob Jones", "givenName", "Bob", "sn", "Jones",
                "mobile", "5550100", "mail", "bob@example.com"));
        SipLdapApi.putDirectoryEntry("127.0.0.1:3890", "cn=Carol White,ou=people,dc=example,dc=com", Map.of(
                "objectClass", "person", "cn", "Carol White", "givenName", "Carol", "sn", "White",
                "mobile", "5550200", "mail", "carol@example.com"));

        // The directory as an administrator provisions it, before the program starts.
        Settings settings = BriaGraph.INSTANCE.getSettings();
        settings.set(ESetting.LdapEnabled, true);
        settings.set(ESetting.LdapServer, "ldap://127.0.0.1:3890");
        settings.set(ESetting.LdapRootDN, "dc=example,dc=com");
        settings.set(ESetting.LdapSearchBaseDN, "(objectClass=person)");
        settings.set(ESetting.LdapSearchOnDemand, true);
        settings.set(ESetting.DisplayName, "cn");
        settings.set(ESetting.FirstName, "givenName");
        settings.set(ESetting.LastName, "sn");
        settings.set(ESetting.MobilePhone, "mobile");
        settings.set(ESetting.Email, "mail");
        start();

        tap(described(app().getString(R.string.tTabContacts)));
        tapText(app().getString(R.string.tDirectory));
        menu(R.id.contact_root_search);
        type(R.id.search_elevated_box, "Bob");
        idle(30);
        layout(findId(R.id.ldap_tab_layout_recycler));
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.contains("Bob Jones"));
        assertFalse(shown.toString(), shown.contains("Carol White"));
        assertTrue("crashes: " + crashes, crashes.isEmpty());
    }
}
