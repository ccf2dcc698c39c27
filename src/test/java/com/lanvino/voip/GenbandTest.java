/*
 * Drives the app through a provisioned Genband login and checks its address book, directory
 * search, click-to-call and friend index bar against a local HTTP server that answers SOAP
 * requests under /sopi/. The test starts that server, seeds three directory entries for its URL
 * through SipGenbandSopiApi, then serves a provisioning document whose data items point the
 * account at the URL. Once the account registers, each step waits on the screen state the one
 * before leaves, so the steps must run in this order. stopServers tears down both servers after
 * the test.
 */
package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.modules.BriaGraph;
import com.rendator.sdk.SipGenbandSopiApi;
import com.rendator.sdk.pb.Genbandsopi;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Genband, as a brand with FeatureGenband in its branding file has it: the provisioned
 * account names its SOPI server (here a SOAP server on 127.0.0.1, whose address book and directory the
 * SDK stand-in holds); friends are added, edited and deleted in the server's address book, the
 * Directory tab searches its global directory, and calls go out by click-to-call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GenbandTest.Brand.class)
public class GenbandTest {
    /**
     * Kept in a field so that stopServers can stop it; it stays null if the test fails before
     * creating it.
     */
    private HttpServer sopi;

    @After
    public void stopServers() {
        UserDriver.stopProvisioning();
        // stop(0) closes the server at once without waiting for open exchanges.
        if (sopi != null) sopi.stop(0);
    }

    @Test
    public void friendsDirectoryAndClickToCall() throws Exception {
        // Copy-on-write because the handler adds from the server's threads while the test thread
        // polls the size.
        List<String> soapRequests = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, read back below to build the URL; backlog 0
        // takes the system default.
        sopi = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sopi.createContext("/sopi/", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each entry is the request path, a space, then the body, so the asserts below can
            // check the service path by prefix.
            soapRequests.add(exchange.getRequestURI() + " " + request);
            // Only a request naming 5550100 as an element value succeeds; the call to 5550199
            // below gets a SOAP fault with status 500 instead.
            boolean known = request.contains(">5550100<");
            String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                    + (known ? "<subscriberClickToCallResponse/>"
                    : "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>Unknown party</faultstring></soapenv:Fault>")
                    + "</soapenv:Body></soapenv:Envelope>";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The body is complete before sending, so its exact length goes in the header.
            exchange.sendResponseHeaders(known ? 200 : 500, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        sopi.start();
        // The URL ends in /sopi/ so that service paths such as /sopi/ClickToCallUserService fall
        // under the context created above.
        String sopiUrl = "http://127.0.0.1:" + sopi.getAddress().getPort() + "/sopi/";
        SipGenbandSopiApi.putDirectoryEntry(sopiUrl, new Genbandsopi.AddressBookEntry().setNickName("jsmith")
                .setFirstName("John").setLastName("Smith").setPrimaryContact("5550101"));
        SipGenbandSopiApi.putDirectoryEntry(sopiUrl, new Genbandsopi.AddressBookEntry().setNickName("asmith")
                .setFirstName("Anna").setLastName("Smith").setPrimaryContact("5550102"));
        SipGenbandSopiApi.putDirectoryEntry(sopiUrl, new Genbandsopi.AddressBookEntry().setNickName("bjones")
                .setFirstName("Bob").setLastName("Jones").setPrimaryContact("5550103"));

        // The account's data items carry the SOPI URL and the mobile number 5551000, which later
        // appears as the ctcFromParty of the click-to-call request.
        String url = UserDriver.serveProvisioning("", "sip", "Genband", "localhost",
                data("GenbandAccSopiServer", sopiUrl) + data("GenbandAccEnablePersonalAddressBook", "true")
                        + data("GenbandAccEnableClickToCall", "true")
                        + data("GenbandMobileDn", "5551000") + data("GenbandAccEnableWifiCM", "true")
                        + data("GenbandAccWifiCallingMode", "101"),
                new CopyOnWriteArrayList<>());
        start();
        logIn(url);
        // The tabs are used only after registration, since the friend and directory features
        // depend on the account being up.
        waitFor("the Genband account registered", () -> {
            Account account = BriaGraph.INSTANCE.getAccounts().getPrimaryAccount();
            return account != null && account.getState() == ERegistrationState.Registered;
        });

        // Friends: the personal address book on the SOPI server.
        tap(described(app().getString(R.string.tTabContacts)));
        tapText(app().getString(R.string.tSwitchToBuddies));
        waitFor("an empty friend list", () -> texts().contains(app().getString(R.string.tFriendsEmpty)));
        tapId(R.id.friend_list_add_button);
        type(R.id.friend_edit_p_name, "Carol");
        type(R.id.friend_edit_p_last_name, "White");
        type(R.id.friend_edit_p_nickName, "cwhite");
        type(R.id.friend_edit_item_etNumber, "5550100");
        menu(R.id.mi_edit_save);
        waitFor("Carol saved and listed", () -> app().getString(R.string.tSaveContactSuccessfull).equals(ShadowToast.getTextOfLatestToast())
                && listed(R.id.friend_tab_screen_layout_recycler, "Carol White"));
        tapText("Carol White");
        menu(R.id.miContactDetailsEdit);
        type(R.id.friend_edit_p_last_name, "Black");
        menu(R.id.mi_edit_save);
        waitFor("Carol's edit listed", () -> listed(R.id.friend_tab_screen_layout_recycler, "Carol Black"));
        tapText("Carol Black");
        menu(R.id.miContactDetailsDelete);
        // Any permission the delete requested is granted and the looper idled, so the confirmation
        // dialog is up before its positive button (button1) is tapped.
        grantRequestedPermissions();
        idle();
        tap(dialog().findViewById(android.R.id.button1));
        waitFor("no friends", () -> texts().contains(app().getString(R.string.tFriendsEmpty)));

        // The directory tab searches the server's global directory.
        tapText(app().getString(R.string.tDirectory));
        menu(R.id.contact_root_search);
        type(R.id.search_elevated_box, "smith");
        waitFor("two hits", () -> listed(R.id.friend_directory_layout_recycler, "Anna Smith")
                && texts().contains("John Smith"));
        // Bob Jones matches neither word of "smith", so his absence shows the list holds only the
        // search's hits.
        assertFalse(texts().contains("Bob Jones"));
        type(R.id.search_elevated_box, "nobody");
        waitFor("no hits", () -> texts().contains(app().getString(R.string.tNoResults)));

        // Calls go by click-to-call (the account's Wi-Fi calling mode): the SOPI server places them.
        tap(described(app().getString(R.string.tTabDial)));
        CallsTest.dial("5550100");
        tapId(R.id.dialer_fab);
        // Waits until the server has logged one request, the one this dial produced.
        waitFor("the click-to-call request", () -> soapRequests.size() == 1);
        assertTrue(soapRequests.get(0), soapRequests.get(0).startsWith("/sopi/ClickToCallUserService ")
                && soapRequests.get(0).contains(">5551000</ctcFromParty>") && soapRequests.get(0).contains(">5550100</ctcToParty>"));
        waitFor("the call told in progress", () -> app().getString(R.string.tCallInProgressWait).equals(ShadowToast.getTextOfLatestToast()));
        CallsTest.dial("5550199");
        tapId(R.id.dialer_fab);
        waitFor("the fault told", () -> app().getString(R.string.tFailedClickToCall).equals(ShadowToast.getTextOfLatestToast()));
        // The failed call still reached the server, so two requests are logged in all.
        assertEquals(2, soapRequests.size());

        // Friends added while the Friends tab is shown: with more than ten, the index bar along the list's right
        // edge holds their first letters (A, B, C, D, E, Z), and touching B brings Ben to the top.
        tap(described(app().getString(R.string.tTabContacts)));
        // Leaves the search mode left over from the directory search before switching back to
        // friends.
        tapId(R.id.search_elevated_back);
        tapText(app().getString(R.string.tSwitchToBuddies));
        waitFor("the empty friend list", () -> texts().contains(app().getString(R.string.tFriendsEmpty)));
        // Eleven names, one more than ten, so the index bar appears; Abe comes last to show a late
        // entry is still sorted under A.
        String[] names = {"Ada", "Al", "Amy", "Ann", "Ben", "Bo", "Cy", "Dan", "Eve", "Zoe", "Abe"};
        for (int i = 0; i < names.length; i++) {
            // The toast count is taken before each save so the wait needs a new toast; otherwise
            // the previous save's success toast would satisfy it at once.
            int toasts = ShadowToast.shownToastCount();
            tapId(R.id.friend_list_add_button);
            type(R.id.friend_edit_p_name, names[i]);
            type(R.id.friend_edit_p_last_name, "Lee");
            type(R.id.friend_edit_p_nickName, names[i].toLowerCase());
            // Gives each friend its own number, 5550210 for Ada up to 5550220 for Abe.
            type(R.id.friend_edit_item_etNumber, "55502" + (10 + i));
            menu(R.id.mi_edit_save);
            waitFor(names[i] + " saved", () -> ShadowToast.shownToastCount() > toasts
                    && app().getString(R.string.tSaveContactSuccessfull).equals(ShadowToast.getTextOfLatestToast()));
        }
        RecyclerView friends = (RecyclerView) findId(R.id.friend_tab_screen_layout_recycler);
        waitFor("eleven friends listed", () -> friends.getAdapter().getItemCount() == names.length);
        // Lays out the list so its width, height and rows are set before the touch is placed.
        layout(friends);
        // x lies 10 dp inside the list's right edge, where the index bar sits.
        float x = friends.getWidth() - 10 * friends.getResources().getDisplayMetrics().density;
        // With six letters spread down the height, B's slot spans 1/6 to 2/6 and 1.5/6 is its
        // middle; for a height of 600, y is 150.
        float y = friends.getHeight() * 1.5f / 6;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap on the bar.
        friends.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        friends.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        layout(friends);
        // After the jump the first bound row is the first B name in sorted order, Ben ahead of Bo.
        assertEquals("Ben Lee", ((TextView) friends.getChildAt(0).findViewById(R.id.friend_tab_item_name)).getText().toString());
        assertTrue("crashes: " + crashes, crashes.isEmpty());
    }

    /** Whether the list (laid out, so that its rows are bound) shows the text. */
    private static boolean listed(int listId, String text) throws Exception {
        // The list can be absent when its screen is not shown; then only the texts already on
        // screen are searched.
        View list = findId(listId);
        if (list != null) layout(list);
        return texts().contains(text);
    }

    /**
     * Builds one provisioning data element; the value is inserted as given.
     */
    private static String data(String name, String value) {
        return "<data name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    /** The brand's branding raw file. */
    @Implements(Resources.class)
    public static class Brand extends UserDriver.BrandResources {
        @Override
        protected String branding() {
            // Turns on provisioning, so login goes through the served document, and the Genband
            // features the test uses.
            return "{ \"FeatureProvisioning\": true, \"FeatureGenband\": true }";
        }
    }
}
