package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.lanvino.common.controller.collaboration.rx.impl.ParticipantManager;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable;
import com.lanvino.voip.ui.main.MainActivity;
import com.rendator.sdk.SipVccsConferenceApi;
import com.rendator.sdk.pb.VccsConference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collaboration, as a brand that has it (its branding raw file) and a user provisioned for it have it: the
 * user's conference settings from the conference server; a conference link opened from another app, joined
 * with its PIN, participants listed, one joins and one leaves, mute, leave; logged out, a link opened as a guest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CollaborationTest.Brand.class)
public class CollaborationTest {
    @After
    public void stopServer() {
        UserDriver.stopProvisioning();
    }

    @Test
    public void joinWithPinListMuteLeave() throws Exception {
        String url = UserDriver.serveProvisioning("<core_data_list><data name=\"CollaborationEnabled\" value=\"true\"/>"
                + "<data name=\"CollabHostConferenceLink\" value=\"https://localhost/team42\"/></core_data_list>",
                "sip", "alice", "localhost", new ArrayList<>());
        UserDriver.start();
        UserDriver.logIn(url);
        SipVccsConferenceApi.openConference("team42", "Team meeting", "1234");

        // Settings, Conference settings: the user's conference and its PIN, from the conference server
        SettingsTest.assertOpens(UserDriver.app().getString(R.string.tCollabConferenceSettings), "COLLAB_SETTINGS");
        UserDriver.waitFor("the conference's settings", () -> UserDriver.texts().contains("1234"));
        assertTrue(UserDriver.texts().toString(), UserDriver.texts().contains(UserDriver.app().getString(R.string.tCollab_ConferenceModerationUnmoderated)));
        SettingsTest.back();

        // the conference link, opened from another app, comes to the main activity
        SipVccsConferenceApi.raiseParticipantJoined("team42", "Bob");
        UserDriver.openFromOtherApp(new Intent(Intent.ACTION_VIEW, Uri.parse("lanvinocollab://localhost/team42")));
        flush();
        assertTrue(UserDriver.texts().toString(), UserDriver.texts().contains("PIN passcode required"));
        for (int id : new int[] {R.id.pin_button_1, R.id.pin_button_2, R.id.pin_button_3, R.id.pin_button_4}) UserDriver.tapId(id);
        UserDriver.tapId(R.id.pin_button_check);
        flush();
        assertTrue(UserDriver.texts().toString(), UserDriver.texts().containsAll(List.of("In call", "Team meeting")));
        // the participant list (the call's video page on a phone, closed while the video item is unpaid) as the program holds it
        assertEquals(List.of("Bob", "alice@localhost"), participants());
        SipVccsConferenceApi.raiseParticipantJoined("team42", "Carol");
        flush();
        assertEquals(List.of("Bob", "Carol", "alice@localhost"), participants());
        SipVccsConferenceApi.raiseParticipantLeft("team42", "Bob");
        flush();
        assertEquals(List.of("Bob (left)", "Carol", "alice@localhost"), participants());

        UserDriver.tapId(R.id.button_mute_vccs_container);
        flush();
        assertTrue(BriaGraph.INSTANCE.getPhoneCtrl().isMicrophoneMuted());
        UserDriver.tapId(R.id.call_screen_hangup);
        flush();
        assertEquals(null, BriaGraph.INSTANCE.getCollaborationController().getMonitoredConference());
        assertTrue(UserDriver.screens().toString(), UserDriver.current() instanceof MainActivity);

        // logged out, the user opens a link that names no server, as a guest: the login screen tells why it fails
        UserDriver.menu(R.id.default_menu_logout);
        UserDriver.openFromOtherApp(new Intent(Intent.ACTION_VIEW, Uri.parse("lanvinocollab:///team42?displayname=Carol")));
        UserDriver.passWizard();
        UserDriver.tapText(UserDriver.app().getString(R.string.tContinueButton));
        assertEquals(UserDriver.app().getString(R.string.tCollab_CannotParseLink), ShadowToast.getTextOfLatestToast());
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }

    /** The brand's branding raw file: provisioning and collaboration on, with guest access. */
    @Implements(Resources.class)
    public static class Brand extends UserDriver.BrandResources {
        @Override
        protected String branding() {
            return "{ \"FeatureProvisioning\": true, \"FeatureCollaboration\": true, \"FeatureCollabGuestAccess\": true }";
        }
    }

    /** Names of the participants in the conference (call status 0) and, marked, of those who left it. */
    private static List<String> participants() {
        List<String> names = new ArrayList<>();
        for (VccsConference.ParticipantStatus p : ParticipantManager.getParticipants(true)) names.add(p.getName() + (p.getCallStatus() == 0 ? "" : " (left)"));
        Collections.sort(names);
        return names;
    }

    private static void flush() throws Exception {
        for (int i = 0; i < 3; i++) {
            SipStackManagerInstanceObservable.INSTANCE.getObservable().blockingFirst().getSipPhone().flushEvents();
            UserDriver.idle(10);
        }
    }
}
