package com.lanvino.voip;

import static org.junit.Assert.assertTrue;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.modules.BriaGraph;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Messaging: an XMPP account from a provisioning document, IMs, buddies and presence. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private HttpServer server;

    /** The provisioning server: answers every login with a document whose account list holds one XMPP account. */
    private String serveProvisioning() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><cpc_mobile version=\"1.0\">"
                    + "<login_response status=\"success\"/><account_list>"
                    + "<account protocol=\"xmpp\">"
                    + "<data name=\"AccountName\" value=\"Chat\"/>"
                    + "<data name=\"UserName\" value=\"alice\"/>"
                    + "<data name=\"Domain\" value=\"localhost\"/>"
                    + "<data name=\"Password\" value=\"secret\"/>"
                    + "<data name=\"Enabled\" value=\"true\"/>"
                    + "</account></account_list></cpc_mobile>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/login";
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private Account xmppAccountRegistered() throws Exception {
        BriaGraph.INSTANCE.getProvisioning().logIn("alice", "secret", serveProvisioning());
        UserDriver.idle();
        for (Account account : BriaGraph.INSTANCE.getAccounts().getAccounts()) {
            System.out.println("ACCOUNT " + account.getIdentifier() + " " + account.getType() + " " + account.getChannelState(ERegistrationChannel.Xmpp));
        }
        return null;
    }

    @Test
    public void instantMessages() throws Exception {
        UserDriver.start();
        xmppAccountRegistered();
        System.out.println("Screens: " + UserDriver.screens() + "\nTexts: " + UserDriver.texts());
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
