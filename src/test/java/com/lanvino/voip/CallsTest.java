package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.branding.AccountTemplate;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.uiframework.screens.AbstractScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The outgoing call from the dialer through the call screen. Its static helpers (the account, the
 * dialer's keys, notifications) serve the other call jobs' tests too; each job has its own class,
 * since the program starts once a JVM.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = CallsTest.Brand.class)
public class CallsTest {

    /** The account a user would add in the settings (here through the accounts controller), enabled. */
    static Account addAccount() throws Exception {
        IAccounts accounts = BriaGraph.INSTANCE.getAccounts();
        AccountTemplate generic = BriaGraph.INSTANCE.getSettings().getAccountTemplatesProvider().getGenericTemplate(EAccountType.Sip);
        AccountTemplate template = new AccountTemplate(generic.getId(), generic);
        template.set(EAccountSetting.AccountName, "alice");
        template.set(EAccountSetting.UserName, "alice");
        template.set(EAccountSetting.Password, "secret");
        template.set(EAccountSetting.Domain, "localhost");
        template.set(EAccountSetting.VMNumber, "*97");
        IAccounts.CreateAccountResult result = accounts.createAccount(template);
        assertEquals(null, result.error);
        accounts.setPrimaryAccount(result.account);
        accounts.enableAccount(result.account);
        UserDriver.waitFor("the account registered", () -> result.account.getState() == ERegistrationState.Registered);
        return result.account;
    }

    /** The dialer's number field (the screen builds it without an id). */
    static EditText numberField() throws Exception {
        AbstractScreen<?, ?> dialer = dialer();
        return find(dialer.getLayout(), EditText.class);
    }

    /** The dialer shown on the current activity (the main screen's tab or the call screen's). */
    static AbstractScreen<?, ?> dialer() throws Exception {
        Object manager = ((com.lanvino.common.uiframework.activities.AbstractActivity) UserDriver.current()).getNewScreenManager();
        java.lang.reflect.Field screens = manager.getClass().getDeclaredField("mScreens");
        screens.setAccessible(true);
        for (Object s : (java.util.Collection<?>) screens.get(manager)) {
            AbstractScreen<?, ?> screen = (AbstractScreen<?, ?>) s;
            if (screen instanceof com.lanvino.voip.ui.main.dialer.DialerScreen && screen.getLayout() != null && screen.getLayout().isShown()) return screen;
        }
        throw new AssertionError("no dialer shown: " + UserDriver.screens());
    }

    /** Taps the dialer's keys for these digits. */
    static void dial(String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            View key = findKey(dialer().getLayout(), String.valueOf(c));
            UserDriver.tap(key);
        }
    }

    private static View findKey(View v, String label) {
        if (v instanceof TextView && !(v instanceof EditText) && v.getTag() instanceof Integer && label.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findKey(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The posted notification with this title, or null. */
    static android.app.Notification notification(String title) {
        android.app.NotificationManager nm = UserDriver.app().getSystemService(android.app.NotificationManager.class);
        for (android.app.Notification n : org.robolectric.Shadows.shadowOf(nm).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))) return n;
        }
        return null;
    }

    static java.util.List<String> notificationTitles() {
        java.util.List<String> out = new java.util.ArrayList<>();
        android.app.NotificationManager nm = UserDriver.app().getSystemService(android.app.NotificationManager.class);
        for (android.app.Notification n : org.robolectric.Shadows.shadowOf(nm).getAllNotifications()) {
            StringBuilder b = new StringBuilder(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
            if (n.actions != null) for (android.app.Notification.Action a : n.actions) b.append(" [").append(a.title).append("]");
            out.add(b.toString());
        }
        return out;
    }

    /** Taps the notification's action button with this title, as the user does in the shade. */
    static void tapAction(android.app.Notification n, String title) throws Exception {
        for (android.app.Notification.Action a : n.actions) {
            if (title.contentEquals(a.title)) {
                a.actionIntent.send();
                UserDriver.idle(20);
                return;
            }
        }
        throw new AssertionError("no action " + title);
    }

    /** Opens the ringing screen as the user taps the incoming call's notification in the shade. */
    static void openRingingScreen() throws Exception {
        notification("Incoming audio call").contentIntent.send();
        UserDriver.waitFor("the ringing screen", () -> UserDriver.findId(R.id.call_screen_answer_view) != null);
    }

    /**
     * Drags the ringing screen's thumb onto its answer (right) option, or its decline (left) one, and
     * lets go, as the user does; refused where a user could not see or reach the answer widget.
     */
    static void swipeAnswerView(boolean answer) throws Exception {
        View view = UserDriver.findId(R.id.call_screen_answer_view);
        if (view == null) throw new AssertionError("no ringing screen: " + UserDriver.screens() + " " + UserDriver.texts());
        String why = UserDriver.unusable(view);
        if (why != null) throw new AssertionError("a user cannot drag the answer widget: " + why);
        // where the widget draws its thumb and its options
        java.lang.reflect.Field icons = view.getClass().getDeclaredField("mInactiveIcons");
        icons.setAccessible(true);
        android.graphics.drawable.Drawable[] drawn = (android.graphics.drawable.Drawable[]) icons.get(view);
        android.graphics.Rect thumb = drawn[3].getBounds(), option = drawn[answer ? 1 : 0].getBounds();
        // the thumb over the option, still inside the widget's circle
        float x = option.exactCenterX() + (answer ? -1 : 1) * thumb.width() / 4f, y = option.exactCenterY();
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, thumb.exactCenterX(), thumb.exactCenterY(), 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
        UserDriver.idle(20);
    }

    /** A call from bob to the account, as the network brings it. */
    static void incomingCall(Account account) throws Exception {
        ConferenceTest.incomingCall(account, "sip:bob@localhost", "Bob");
    }

    static void show(String what) throws Exception {
        System.out.println("=== " + what + "\nActivity: " + UserDriver.current() + "\nScreens: " + UserDriver.screens() + "\nTexts: " + UserDriver.texts() + "\nDialog: " + UserDriver.dialogTexts());
    }

    /** The SDK's side of the call in progress (what the network sees). */
    static com.rendator.sdk.SipConversation activeConversation() {
        com.lanvino.common.sdkwrapper.CallManager cm = com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable.getObservable().blockingFirst().getCallManager();
        return cm.getConversation(cm.getCalls().get(0).getCallId());
    }

    /** The call head over other apps (a window of its own), or null while the program shows none. */
    static View callHead() {
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root.findViewById(R.id.call_head_item_photo) != null) return root;
        }
        return null;
    }

    /** The dial plan rule "<00:+>x." (00 becomes +), as a provisioning document writes it. */
    private static final String DIAL_PLAN = "&lt;00:+&gt;x.";
    /** A provisioning dial plan: that rule, and "#1&lt;011:+&gt;x." (011 becomes +) for the first account. */
    private static final String ACCOUNT_DIAL_PLAN = DIAL_PLAN + "|#1&lt;011:+&gt;x.";
    /** The provisioning document's core data: the star code *72 is offered. */
    private static final String STAR_CODES = "<star_code_list><star_code name=\"Call forwarding\" value=\"*72\" enabled=\"1\"/></star_code_list>";

    @org.junit.After
    public void stopServer() {
        UserDriver.stopProvisioning();
    }

    /**
     * Call heads on in Preferences, with drawing over other apps allowed; dial 1234 (history empty):
     * recording on, the call's quality shows, leaving the call screen shows the call head and tapping
     * it comes back (meanwhile Preferences' Delete recordings finds none to delete); hold and resume;
     * DTMF; blind transfer, after which the recorded call keeps its history entry and no temp
     * recording is left. The dialer's Quick start menu calls a star code.
     * Attended transfer of 7301 to 7302 completes, and a next call connects and is hung up; the number
     * is cleared after each. The account comes from the brand's provisioning server: its document's dial plan
     * rule "&lt;00:+&gt;x." makes 0044123 a call to +44123; after the user logs out and in again, a document
     * giving the rule as the account's provisioning dial plan does the same, and a second rule of that plan
     * for the first account, "#1&lt;011:+&gt;x.", makes 011331 a call to +331.
     */
    @Test
    public void outgoingCall() throws Exception {
        String url = UserDriver.serveProvisioning(STAR_CODES, "sip", "alice", "localhost", "<data name=\"VMNumber\" value=\"*97\"/>"
                + "<rule_list><rule match=\"" + DIAL_PLAN + "\" remove=\"\" add=\"\"/></rule_list>", new java.util.ArrayList<>());
        UserDriver.start();
        logIn(url);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        SettingsTest.assertOpens(UserDriver.app().getString(R.string.tPreferences), "PREFERENCES");
        SettingsTest.tapRow("Use call heads");
        CallHistoryTest.openTab(R.string.tTabDial);

        call("1234");
        com.rendator.sdk.SipConversation conversation = activeConversation();
        UserDriver.tapId(R.id.menu_button);
        UserDriver.tapText("Recording on");
        UserDriver.grantRequestedPermissions();
        UserDriver.idle();
        UserDriver.waitFor("the call's quality", () -> UserDriver.texts().contains("Call quality good"));

        assertEquals(View.GONE, callHead().getVisibility());
        UserDriver.current().onBackPressed(); // Back until the call screen is left (a first Back may close what it still shows)
        UserDriver.idle(3);
        if (UserDriver.current() instanceof com.lanvino.voip.ui.call.CallActivity) UserDriver.current().onBackPressed();
        UserDriver.waitFor("the main screen", () -> UserDriver.current() instanceof com.lanvino.voip.ui.main.MainActivity);
        CallHistoryTest.openTab(R.string.tTabSettings); // the tab shows Preferences, opened there last
        UserDriver.idle();
        SettingsTest.tapRow("Delete recordings"); // the call still records: its temp file is no recording to delete
        assertEquals(UserDriver.app().getString(R.string.msgNoRecordingsAvailable), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        CallHistoryTest.openTab(R.string.tTabDial);
        View head = callHead();
        assertEquals(View.VISIBLE, head.getVisibility());
        long t = android.os.SystemClock.uptimeMillis();
        head.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        head.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        UserDriver.waitFor("the call screen", () -> UserDriver.current() instanceof com.lanvino.voip.ui.call.CallActivity);
        assertEquals(View.GONE, head.getVisibility());

        UserDriver.tapId(R.id.button_hold);
        UserDriver.waitFor("the call held", () -> UserDriver.texts().contains("On hold"));
        assertEquals("Hold:on", String.valueOf(UserDriver.findId(R.id.button_hold).getContentDescription()));
        UserDriver.tapId(R.id.button_hold);
        UserDriver.waitFor("the call resumed", () -> UserDriver.texts().contains("In call"));

        UserDriver.tapId(R.id.dtmf_button);
        dial("56");
        assertEquals("56", conversation.getDtmfSent());
        UserDriver.current().onBackPressed();
        UserDriver.idle();

        UserDriver.tapId(R.id.menu_button);
        UserDriver.tapText("Transfer blind");
        dial("777");
        UserDriver.tapId(R.id.dialer_fab);
        transferred();
        assertEquals("", numberField().getText().toString());
        CallHistoryTest.openTab(R.string.tTabCallHistory);
        UserDriver.tapText(UserDriver.app().getString(R.string.tCallLogFilterAll));
        assertTrue(CallHistoryTest.row("1234").findViewById(R.id.calllog_list_item_group_record_indicator).isShown());
        assertEquals(0, com.lanvino.common.util.RecordingUtils.getRecordingTempFiles(UserDriver.app()).length);
        CallHistoryTest.openTab(R.string.tTabDial);

        UserDriver.tapText(UserDriver.app().getString(R.string.tQuickStartMenu));
        UserDriver.layout(UserDriver.dialog().findViewById(R.id.quick_start_list));
        UserDriver.tapText(UserDriver.app().getString(R.string.tStarCodes));
        UserDriver.tapText("Call forwarding");
        inCall("*72");
        hangUp();

        call("7301");
        UserDriver.tapId(R.id.add_call_button);
        call("7302");
        org.robolectric.shadows.ShadowToast.reset();
        UserDriver.tapId(R.id.menu_button);
        UserDriver.tapText("Transfer attended");
        transferred();

        call("1234");
        hangUp();
        assertEquals("", numberField().getText().toString());

        callRewritten("0044123", "+44123");
        UserDriver.menu(R.id.default_menu_logout);
        logIn(UserDriver.serveProvisioning(STAR_CODES, "sip", "alice", "localhost", "<data name=\"ProvisioningDialPlan\" value=\"" + ACCOUNT_DIAL_PLAN + "\"/>", new java.util.ArrayList<>()));
        CallHistoryTest.openTab(R.string.tTabDial);
        callRewritten("0044123", "+44123");
        callRewritten("011331", "+331");
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }

    /** Dials the number from the dialer; the call screen shows the call to the number the dial plan made of it. */
    private static void callRewritten(String number, String dialed) throws Exception {
        dial(number);
        UserDriver.tapId(R.id.dialer_fab);
        UserDriver.waitFor("the call to " + dialed, () -> UserDriver.current() instanceof com.lanvino.voip.ui.call.CallActivity
                && UserDriver.texts().contains("In call") && UserDriver.texts().stream().anyMatch(t -> t.startsWith(dialed)));
        hangUp();
    }

    /** Logs in on the login screen at the provisioning server's URL; returns once its account is registered. */
    private static void logIn(String url) throws Exception {
        UserDriver.logIn(url);
        UserDriver.waitFor("the account registered", () -> BriaGraph.INSTANCE.getAccounts().getAccounts(a -> a.getState() == ERegistrationState.Registered).size() == 1);
    }

    /** Dials the number from the dialer and waits for the call screen to show it in call. */
    static void call(String number) throws Exception {
        dial(number);
        UserDriver.tapId(R.id.dialer_fab);
        inCall(number);
    }

    private static void inCall(String number) throws Exception {
        UserDriver.waitFor(number + " in call", () -> UserDriver.current() instanceof com.lanvino.voip.ui.call.CallActivity
                && UserDriver.texts().containsAll(java.util.List.of("In call", number)));
    }

    static void hangUp() throws Exception {
        UserDriver.tapId(R.id.call_screen_hangup);
        UserDriver.waitFor("the main screen", () -> UserDriver.current() instanceof com.lanvino.voip.ui.main.MainActivity);
    }

    /** Waits for the program to tell the transfer complete and leave the call screen. */
    private static void transferred() throws Exception {
        UserDriver.waitFor("the transfer complete", () -> {
            String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
            return toast != null && toast.startsWith("Transfer complete") && UserDriver.current() instanceof com.lanvino.voip.ui.main.MainActivity;
        });
    }

    /** The brand's branding file: the user logs in by provisioning, and calls may be recorded. */
    @org.robolectric.annotation.Implements(android.content.res.Resources.class)
    public static class Brand extends UserDriver.BrandResources {
        @Override
        protected String branding() {
            return "{ \"FeatureProvisioning\": true, \"CallRecordingEnabled\": true }";
        }
    }
}
