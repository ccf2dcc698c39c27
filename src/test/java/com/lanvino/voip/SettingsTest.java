package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.app;
import static com.lanvino.voip.UserDriver.crashes;
import static com.lanvino.voip.UserDriver.current;
import static com.lanvino.voip.UserDriver.findText;
import static com.lanvino.voip.UserDriver.idle;
import static com.lanvino.voip.UserDriver.dialogTexts;
import static com.lanvino.voip.UserDriver.findId;
import static com.lanvino.voip.UserDriver.layout;
import static com.lanvino.voip.UserDriver.menu;
import static com.lanvino.voip.UserDriver.screens;
import static com.lanvino.voip.UserDriver.start;
import static com.lanvino.voip.UserDriver.tap;
import static com.lanvino.voip.UserDriver.tapText;
import static com.lanvino.voip.UserDriver.texts;
import static com.lanvino.voip.UserDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.rarepebble.colorpicker.ColorPickerView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Settings from the main screen's Settings tab: each item of the list opens its own screen, About
 * shows the version, and a change on Preferences and one on Advanced settings are in the settings
 * store the program reads at its next start. On Preferences a colour saved from the colour picker
 * is kept and applied, an integer setting is typed on digits, and the switches that the screen reads
 * as switches (a provisioned user's) work. The provider's announcement shows unread on the list and
 * stays unread through a failed check.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final int GREEN = 0xFF2E7D32;

    private static HttpServer ssm;
    private static final AtomicInteger ssmChecks = new AtomicInteger();
    private static final AtomicInteger ssmFailed = new AtomicInteger();
    private static final AtomicBoolean ssmFailNext = new AtomicBoolean();

    @After
    public void stopServer() {
        UserDriver.stopProvisioning();
        if (ssm != null) ssm.stop(0);
    }

    /**
     * The provider's announcement server on 127.0.0.1: each check gets announcement 7, except one
     * answered with a server error once asked for (ssmFailNext); returns its URL.
     */
    private static String serveAnnouncements() throws Exception {
        ssm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ssm.createContext("/ssm", exchange -> {
            int check = ssmChecks.incrementAndGet();
            boolean fail = ssmFailNext.getAndSet(false);
            if (fail) ssmFailed.set(check);
            byte[] body = (fail ? "error" : "[{\"id\": 7, \"content_url\": \"/news.html\"}]").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fail ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        ssm.start();
        return "http://127.0.0.1:" + ssm.getAddress().getPort() + "/ssm";
    }

    /** The texts of the current list's row with this title (its badge among them), the list scrolled until it shows. */
    private static List<String> rowTexts(String title) throws Exception {
        View row = findRow(current().getWindow().getDecorView(), title);
        List<String> out = new ArrayList<>();
        if (row != null) UserDriver.texts((View) row.getParent(), out);
        return out;
    }

    @Test
    public void itemsOpenTheirScreensAndChangesAreKept() throws Exception {
        start();
        openSettings();
        assertOpens(app().getString(R.string.tAccounts), "ACCOUNT_LIST");
        assertOpens(app().getString(R.string.tAboutApp), "ABOUT_SCREEN");
        assertTrue(texts().toString(), textsFromTop().stream().anyMatch(t -> t.contains("6.5.1.1")));

        assertOpens(app().getString(R.string.tAdvancedSettings), "ADVANCED");
        assertFalse(texts().toString(), texts().contains("Contact image"));
        Settings settings = BriaGraph.INSTANCE.getSettings();
        boolean vad = settings.getBool(ESetting.Vad);
        tapRow("Voice activity detection");
        assertEquals(!vad, settings.getBool(ESetting.Vad));

        assertOpens(app().getString(R.string.tPreferences), "PREFERENCES");
        assertFalse(texts().toString(), texts().contains("Voice activity detection"));
        boolean contactImage = settings.getBool(ESetting.ContactImage);
        tapRow("Contact image");
        assertEquals(!contactImage, settings.getBool(ESetting.ContactImage));

        // Custom color → Nav bar: the colour picked and saved is kept, and the tool bars take it
        tapRow("Custom color");
        tapRow("Nav bar");
        ((ColorPickerView) findId(R.id.single_color_picker_screen_color_picker_view)).setColor(GREEN);
        menu(R.id.mi_single_color_picker_save);
        assertEquals("#FF2E7D32", settings.getStr(ESetting.ColorNavBar));
        assertEquals(GREEN, ((ColorDrawable) UserDriver.screen("COLOR_PICKER").getToolbar().getBackground()).getColor());
        back();

        // Decline options: the call reminder's delay is typed on a keyboard of digits
        tapRow("Decline options");
        tapRow("Call reminder enabled");
        tapRow("Call reminder delay");
        EditText delay = (EditText) findId(android.R.id.edit);
        assertEquals(InputType.TYPE_CLASS_NUMBER, delay.getInputType() & InputType.TYPE_MASK_CLASS);
        delay.setText("45");
        tapText(app().getString(android.R.string.ok));
        assertEquals(45, settings.getInt(ESetting.CallReminderDelay));
        back();

        // Call forwarding: a plain user name is a valid number to forward to, taken without a warning
        tapRow("Forward calls");
        tapRow("Forward to number");
        ((EditText) findId(android.R.id.edit)).setText("alice");
        tapText(app().getString(android.R.string.ok));
        idle();
        assertEquals("alice", settings.getStr(ESetting.ForwardToNumber));
        assertFalse(dialogTexts().toString(), dialogTexts().contains(app().getString(R.string.tInvalidForwardToNumberFormat)));

        // the store writes changes within a second; the next start reads them from there
        Thread.sleep(2500);
        Settings atNextStart = new Settings(app());
        assertEquals(!vad, atNextStart.getBool(ESetting.Vad));
        assertEquals(!contactImage, atNextStart.getBool(ESetting.ContactImage));

        // a provider's provisioning document turns call recording and the provisioned user's
        // options on: auto record switches, and biometric authentication shows its waiver; it
        // also names the provider's announcement server, checked each second
        String ssmUrl = serveAnnouncements();
        UserDriver.provision("<core_data_list><data name=\"FeatureProvisioning\" value=\"true\"/>"
                + "<data name=\"CallRecordingEnabled\" value=\"true\"/>"
                + "<data name=\"FeatureSimplifiedServiceMessages\" value=\"true\"/><data name=\"SsmEnabled\" value=\"true\"/>"
                + "<data name=\"SsmQueryServerUrl\" value=\"" + ssmUrl + "\"/><data name=\"SsmBaseServerUrl\" value=\"" + ssmUrl + "\"/>"
                + "<data name=\"SsmCheckInterval\" value=\"1\"/></core_data_list>", "sip", "Office", "localhost");
        assertOpens(app().getString(R.string.tPreferences), "PREFERENCES");
        tapRow("Enable biometric authentication");
        assertTrue(dialogTexts().toString(), dialogTexts().contains(app().getString(R.string.tWarning)));
        tapText(app().getString(R.string.tOk));
        boolean autoRecord = settings.getBool(ESetting.AutoRecordCalls);
        tapRow("Auto record calls");
        assertEquals(!autoRecord, settings.getBool(ESetting.AutoRecordCalls));
        // View recordings has no screen here: a tap tells so and leaves Preferences open
        tapRow("View recordings");
        assertTrue(screens().toString(), screens().contains("PREFERENCES"));

        // the server's announcement shows unread on the Settings list; a check that fails (a server
        // error) leaves it unread, as the next check finds it
        openSettings();
        waitFor("the announcement unread", () -> rowTexts("Announcements").contains("!"));
        ssmFailNext.set(true);
        waitFor("a failed check and the next one", () -> ssmFailed.get() > 0 && ssmChecks.get() >= ssmFailed.get() + 2);
        idle();
        assertTrue(rowTexts("Announcements").toString(), rowTexts("Announcements").contains("!"));

        // About's logo (three taps, three long presses) turns developer mode on; the dialer's code
        // *5*3# opens the developer settings, where a number setting given a word keeps its value
        assertOpens(app().getString(R.string.tAboutApp), "ABOUT_SCREEN");
        View logo = findId(R.id.about_screen_company_logo);
        for (int i = 0; i < 3; i++) tap(logo);
        for (int i = 0; i < 3; i++) FavoritesTest.longPress(logo);
        CallHistoryTest.openTab(R.string.tTabDial);
        CallsTest.dial("*5*3#");
        idle();
        assertTrue(screens().toString(), screens().contains("DEVELOPER_SETTINGS"));
        int frequency = settings.getInt(ESetting.AnalyticsReportingFrequency);
        tapRow("Analytics Reporting Frequency");
        ((EditText) findText(String.valueOf(frequency))).setText("four");
        tapText(app().getString(R.string.tSave));
        assertEquals(frequency, settings.getInt(ESetting.AnalyticsReportingFrequency));
        assertTrue(screens().toString(), screens().contains("DEVELOPER_SETTINGS"));

        assertTrue("crashes: " + crashes, crashes.isEmpty());
    }

    /** The Settings tab of the main screen. */
    static void openSettings() throws Exception {
        // the tab shows the screen last opened in it (a new user without accounts lands on the
        // account list); back leads up to the list
        for (int i = 0; i < 4 && !screens().contains("SETTINGS"); i++) {
            tap(UserDriver.described(app().getString(R.string.tTabSettings)));
            idle();
            if (!screens().contains("SETTINGS")) back();
        }
        assertTrue(screens().toString(), screens().contains("SETTINGS"));
    }

    static void assertOpens(String item, String screen) throws Exception {
        openSettings();
        tapRow(item);
        layoutLists(current().getWindow().getDecorView());
        assertTrue(item + " opened " + screens(), screens().contains(screen));
    }

    static void back() throws Exception {
        current().onBackPressed();
        idle();
    }

    /** Taps a row of the current window's list (settings items, preferences) by its title. */
    static void tapRow(String title) throws Exception {
        tapRow(current().getWindow().getDecorView(), title);
    }

    /**
     * Taps a row of a list in the window (the activity's or a dialog's) by its title: a long list binds only
     * the rows in sight, so the user scrolls it from its top down, most of a page at a time, until the row shows.
     */
    static void tapRow(View window, String title) throws Exception {
        View row = findRow(window, title);
        assertNotNull(title + " not in " + texts() + " dialog " + dialogTexts(), row);
        tap(row);
        idle();
    }

    /** The view reading the title in a list of the window, scrolled from its top down until it shows, or null. */
    static View findRow(View window, String title) throws Exception {
        layoutLists(window);
        View row = findText(title);
        for (int i = 0; row == null && i < 60; i++) {
            scrollLists(window, i == 0 ? -1 : 1);
            layoutLists(window);
            row = findText(title);
        }
        return row;
    }

    /** The texts of the current window with its lists scrolled back to their tops, as the user reads them. */
    static List<String> textsFromTop() {
        View window = current().getWindow().getDecorView();
        scrollLists(window, -1);
        layoutLists(window);
        return texts();
    }

    /** Scrolls each shown list in the view up to its top (direction -1) or down by two thirds of its height (1). */
    static void scrollLists(View view, int direction) {
        if (!view.isShown()) return;
        if (view instanceof RecyclerView) {
            view.scrollBy(0, direction < 0 ? -1_000_000 : view.getHeight() * 2 / 3);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) scrollLists(((ViewGroup) view).getChildAt(i), direction);
        }
    }

    static void layoutLists(View view) {
        if (!view.isShown()) return;
        if (view instanceof RecyclerView) {
            layout(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) layoutLists(((ViewGroup) view).getChildAt(i));
        }
    }
}
