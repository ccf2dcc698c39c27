package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LookAtScreens.Brand.class)
public class LookAtScreens {
    static int n;

    static void look(String name) throws Exception {
        idle();
        View root = current().getWindow().getDecorView();
        draw(root, name);
        if (dialog() != null) draw(dialog().getWindow().getDecorView(), name + "-dialog");
    }

    static void draw(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String dir = System.getProperty("look", "/tmp/look-h6");
        new java.io.File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(String.format("%s/%02d-%s.png", dir, ++n, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder sb = new StringBuilder();
        dump(root, "", sb);
        try (FileOutputStream out = new FileOutputStream(String.format("%s/%02d-%s.txt", dir, n, name))) {
            out.write(sb.toString().getBytes());
        }
    }

    static void dump(View v, String indent, StringBuilder sb) {
        if (v.getVisibility() == View.GONE) return;
        int[] w = new int[2]; v.getLocationInWindow(w);
        if (w[0] >= v.getRootView().getWidth() || w[0] + v.getWidth() <= 0) return;
        float dp = v.getResources().getDisplayMetrics().density;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        String id;
        try { id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = "?"; }
        sb.append(indent).append(v.getClass().getSimpleName()).append(' ').append(id)
          .append(String.format(" @%d,%d %dx%d dp", Math.round(at[0] / dp), Math.round(at[1] / dp), Math.round(v.getWidth() / dp), Math.round(v.getHeight() / dp)))
          .append(v.getVisibility() == View.INVISIBLE ? " INVISIBLE" : "");
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        String why = UserDriver.unusable(v);
        if (why != null && !(v instanceof ViewGroup)) sb.append("   !! ").append(why);
        sb.append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ", sb);
    }

    @After
    public void stopServer() {
        UserDriver.stopProvisioning();
    }

    @Test
    public void look() throws Exception {
        String which = System.getenv("LOOK");
        if ("pttonly".equals(which)) { pttOnly(); return; }
        if ("collab".equals(which)) { collab(); return; }
        String url = UserDriver.serveProvisioning(String.format(PushToTalkTest.PTT, ""), "sip", "alice", "localhost", new ArrayList<>());
        UserDriver.start();
        UserDriver.logIn(url);
        UserDriver.tap(UserDriver.described(UserDriver.app().getString(R.string.tTabContacts)));
        look("contacts");
        UserDriver.tapText(UserDriver.app().getString(R.string.tPttChannels));
        look("channels");
        android.view.View office = UserDriver.findText("Office");
        while (!office.isLongClickable()) office = (android.view.View) office.getParent();
        office.performLongClick();
        UserDriver.idle();
        UserDriver.tapText("Enable channel");
        UserDriver.waitFor("the channel enabled", () -> !UserDriver.texts().contains("All channels are disabled"));
        UserDriver.tap(((View) UserDriver.findText("Office").getParent()).findViewById(R.id.ptt_channel_pin_star));
        UserDriver.waitFor("the channel pinned", () -> UserDriver.texts().contains("Pinned"));
        look("pinned");
        office = ((ViewGroup) UserDriver.findId(R.id.ptt_channels_all_channels)).getChildAt(0);
        office.performLongClick();
        UserDriver.idle();
        for (View p : popupsRoots()) draw(p, "popupwin");
        UserDriver.tapText("Set default");
        UserDriver.idle(20);
        look("default");
        android.view.View scroll = UserDriver.findId(R.id.ptt_channels_all_channels);
        scroll.requestRectangleOnScreen(new android.graphics.Rect(0, 0, scroll.getWidth(), scroll.getHeight()), true);
        look("scrolled");
        UserDriver.tapText("Office");
        UserDriver.waitFor("the channel's call screen", () -> UserDriver.current() instanceof com.lanvino.voip.ui.ptt.PttActivity);
        look("pttcall");
        UserDriver.tapId(R.id.ptt_coordinator_mute);
        look("mute");
        UserDriver.tapId(R.id.ptt_mute_5_button);
        look("muted");
        UserDriver.tapId(R.id.ptt_coordinator_settings);
        look("audio");
        UserDriver.tapText(UserDriver.app().getString(R.string.tAudioOutput_Speaker));
        UserDriver.tapId(R.id.ptt_coordinator_end_broadcast);
        UserDriver.idle(30);
        look("ended");
    }

    void pttOnly() throws Exception {
        String url = UserDriver.serveProvisioning(String.format(PushToTalkTest.PTT, "<data name=\"PushToTalkOnly\" value=\"true\"/>"),
                "sip", "alice", "localhost", new ArrayList<>());
        UserDriver.start();
        UserDriver.logIn(url);
        look("pttonly");
        UserDriver.tap(UserDriver.described("More options"));
        look("menu");
        for (View p : popupsRoots()) draw(p, "menuwin");
        UserDriver.tapText("Ptt only advance settings");
        look("advanced");
        System.out.println("TEXTS " + UserDriver.texts());
    }

    void collab() throws Exception {
        String url = UserDriver.serveProvisioning("<core_data_list><data name=\"CollaborationEnabled\" value=\"true\"/>"
                + "<data name=\"CollabHostConferenceLink\" value=\"https://localhost/team42\"/></core_data_list>",
                "sip", "alice", "localhost", new ArrayList<>());
        UserDriver.start();
        UserDriver.logIn(url);
        com.rendator.sdk.SipVccsConferenceApi.openConference("team42", "Team meeting", "1234");
        SettingsTest.assertOpens(UserDriver.app().getString(R.string.tCollabConferenceSettings), "COLLAB_SETTINGS");
        UserDriver.waitFor("the conference's settings", () -> UserDriver.texts().contains("1234"));
        look("collabsettings");
        SettingsTest.back();
        com.rendator.sdk.SipVccsConferenceApi.raiseParticipantJoined("team42", "Bob");
        UserDriver.openFromOtherApp(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("lanvinocollab://localhost/team42")));
        flush();
        look("pin");
        try {
            for (int id : new int[] {R.id.pin_button_1, R.id.pin_button_2, R.id.pin_button_3, R.id.pin_button_4}) UserDriver.tapId(id);
            UserDriver.tapId(R.id.pin_button_check);
            flush();
            look("incall");
        } catch (Throwable t) { t.printStackTrace(); }
    }

    /** Provisioning, and collaboration for LOOK=collab. */
    @org.robolectric.annotation.Implements(android.content.res.Resources.class)
    public static class Brand extends UserDriver.BrandResources {
        @Override
        protected String branding() {
            return "collab".equals(System.getenv("LOOK")) ? "{ \"FeatureProvisioning\": true, \"FeatureCollaboration\": true }" : ProvisioningLoginTest.BRANDING;
        }
    }

    private static void flush() throws Exception {
        for (int i = 0; i < 3; i++) {
            com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable.INSTANCE.getObservable().blockingFirst().getSipPhone().flushEvents();
            UserDriver.idle(10);
        }
    }

    static java.util.List<android.view.View> popupsRoots() {
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        java.util.List<android.view.View> out = new java.util.ArrayList<>();
        for (String name : windows.getViewRootNames()) {
            android.view.View root = windows.getRootView(name);
            int type = ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).type;
            if (root.isShown() && type >= 1000 && type <= 1999) out.add(root);
        }
        return out;
    }
}
