/*
 * Searches a provisioned LDAP directory from the Directory tab of Contacts. Two entries are put
 * into the directory at the address the provisioning names. The provisioning XML then enables LDAP
 * and maps the directory's attributes to the program's contact fields. A search for one name must
 * list that entry only, and its details must show the mapped number.
 */
package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.rendator.sdk.SipLdapApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * Directory search: the LDAP directory the program's settings point at (held by the SDK
 * stand-in, filled here as its administrator would) is searched from the Directory tab of Contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    @Test
    public void directorySearchFindsTheEntry() throws Exception {
        // Entries are keyed by the same host and port that the LdapServer setting names below, so
        // the program's searches reach them.
        SipLdapApi.putDirectoryEntry("127.0.0.1:3890", "cn=Bob Jones,ou=people,dc=example,dc=com", Map.of(
                "objectClass", "person", "cn", "Bob Jones", "givenName", "Bob", "sn", "Jones",
                "mobile", "5550100", "mail", "bob@example.com"));
        SipLdapApi.putDirectoryEntry("127.0.0.1:3890", "cn=Carol White,ou=people,dc=example,dc=com", Map.of(
                "objectClass", "person", "cn", "Carol White", "givenName", "Carol", "sn", "White",
                "mobile", "5550200", "mail", "carol@example.com"));

        // the directory as an administrator provisions it, before the main screen
        startAtWizard();
        // Maps the directory's attributes onto the program's contact fields; DisplayName from cn
        // is what the result rows show and MobilePhone from mobile is what the details show.
        provision("<core_data_list>" + data("LdapEnabled", "true") + data("LdapServer", "ldap://127.0.0.1:3890")
                + data("LdapRootDN", "dc=example,dc=com") + data("LdapSearchBaseDN", "(objectClass=person)")
                + data("LdapSearchOnDemand", "true") + data("DisplayName", "cn") + data("FirstName", "givenName")
                + data("LastName", "sn") + data("MobilePhone", "mobile") + data("Email", "mail") + "</core_data_list>",
                "sip", "Office", "localhost");
        passWizard();

        tap(described(app().getString(R.string.tTabContacts)));
        tapText(app().getString(R.string.tDirectory));
        menu(R.id.contact_root_search);
        // Only one of the two entries matches "Bob", so Carol's absence shows the results are
        // filtered by the query.
        type(R.id.search_elevated_box, "Bob");
        waitFor("Bob Jones found", () -> {
            // The results recycler binds rows only on layout, so each poll lays it out before
            // reading texts.
            layout(findId(R.id.ldap_tab_layout_recycler));
            return texts().contains("Bob Jones");
        });
        assertFalse(texts().toString(), texts().contains("Carol White"));
        // a hit opens his details, with his number
        tapText("Bob Jones");
        waitFor("Bob's details", () -> texts().contains("5550100"));
        assertTrue("crashes: " + crashes, crashes.isEmpty());
    }

    @After
    public void stopServer() {
        stopProvisioning();
    }

    private static String data(String name, String value) {
        // Builds one provisioning data element; the value is inserted into the attribute as given.
        return "<data name=\"" + name + "\" value=\"" + value + "\"/>";
    }
}
