/*
 * Simulates a device and its user around the program under Robolectric, so tests can start it,
 * pass its setup wizard, log in and tap through its screens. Start-up prepares the host (crash
 * capture, device log, device id, contacts provider, install-time grants, network) before opening
 * the launcher intent. From then on, idle() is the pump: it advances the main looper and starts
 * each service and activity the program asks for. It also tears down finished ones, keeping all of
 * this in static state shared by every method. Lookups and taps search popups, the dialog, the
 * visible screens and then the window, and a tap is refused where a real user could not reach the
 * view.
 */
package com.lanvino.voip;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.lanvino.common.controller.provisioning.core.EProvisioningState;
import com.lanvino.common.controller.provisioning.core.Provisioning;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.uiframework.activities.AbstractActivity;
import com.lanvino.common.uiframework.screens.AbstractScreen;
import com.lanvino.voip.ui.wizard.WizardActivity;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives the program as a user does on a device, with Robolectric as the host: the host's part
 * (a Wi-Fi network with internet, a device id, the permission dialog's grant, finished activities
 * torn down), the program's start from the manifest, and taps and typing on its screens.
 * Every job test starts with {@link #start()}.
 */
public final class UserDriver {
    /** Uncaught exceptions on the program's threads (controller and SDK start-up, Rx workers). */
    public static final List<String> crashes = new CopyOnWriteArrayList<>();

    /**
     * The activities started so far, bottom to top: the last one is the foreground activity that
     * current() returns, and open() and finishTop() are the only places that change it.
     */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * One controller per service class name, so a service is created once and each later start of
     * it only delivers another start command.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Identity-based so each network callback is told about the network exactly once, although
     * reportNetwork() runs on every idle round.
     */
    private static final Set<ConnectivityManager.NetworkCallback> reported =
            Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Start ids handed to onStartCommand, counting up across all services from 1.
     */
    private static int startId;
    /**
     * The last permission request that was answered; compared by identity so the same request is
     * not answered twice while the wizard still shows its page.
     */
    private static Object lastGranted;
    /**
     * The running local provisioning server, or null; only one runs at a time.
     */
    private static HttpServer provisioning;
    /**
     * A drawing surface reused across rounds and windows, replaced only when a window is wider or
     * taller than it; its pixels are never read.
     */
    private static Bitmap frame;

    private UserDriver() {
    }

    /**
     * The Robolectric application the program runs in; every device setting below is made on it.
     */
    public static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Starts the program and passes the wizard as a new user; returns the main activity, settled. */
    public static Activity start() throws Exception {
        // Opens the program from its launcher and idles until it settles, normally on the wizard.
        startAtWizard();
        // Walks the wizard pages until the foreground activity is no longer the wizard.
        passWizard();
        return current();
    }

    /** Starts the program from its launcher activity and follows it to the first screen it settles on. */
    public static Activity startAtWizard() throws Exception {
        // Installed first so that failures on threads started during start-up are already recorded
        // in crashes and printed with their stack traces.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            crashes.add(thread.getName() + ": " + e);
            System.out.println("Crash on thread " + thread.getName() + ":");
            e.printStackTrace(System.out);
        });
        // Set up before anything else logs, so the file holds the program's log from its start.
        keepDeviceLog();
        Application app = app();
        // The device id is set before launch, because the program may read it during start-up.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5ca1ab1e0ddba11");
        // Registered before launch so that contact queries made during start-up find a provider.
        registerContactsProvider();
        // Install-time permissions must already be granted when the first activity is created;
        // run-time ones are left for the wizard to ask.
        grantInstallTimePermissions(app);
        // Sets the network's capabilities now; callbacks the program registers later are reported
        // by each idle round.
        reportNetwork();
        // Resolved from the manifest's launcher filter, so the activity started is the one the
        // manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        // A long quiet period (50 rounds) lets controller and SDK start-up finish before the
        // caller looks at the screen.
        idle(50);
        return current();
    }

    /**
     * The device's log, as the host keeps it (what ShadowLog prints, from the program's start), in the
     * file that the surefire run names in DEVICE_LOG, where the logcat stand-in (stubs/bin/logcat) reads it.
     */
    private static void keepDeviceLog() throws Exception {
        // Without DEVICE_LOG set, logging is left as ShadowLog has it and no file is written.
        String file = System.getenv("DEVICE_LOG");
        if (file == null) return;
        // Auto-flush is on so each line reaches the file as it is logged, even if the run ends
        // abruptly.
        PrintStream log = new PrintStream(new FileOutputStream(file), true);
        // Replays the lines logged before the file existed; Android's priorities run from VERBOSE
        // (2) to ASSERT (7), so type minus 2 indexes this letter row, for example ERROR (6) gives
        // index 4, "E".
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) log.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
        // From here on, ShadowLog writes every new log line to the same file.
        ShadowLog.stream = log;
    }

    /** Permissions that Android asks the user for at run time (or in its settings), not at install. */
    private static final Set<String> RUNTIME = Set.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.SYSTEM_ALERT_WINDOW);

    /** The permissions a device grants at install: those the manifest requests that aren't asked at run time. */
    private static void grantInstallTimePermissions(Application app) throws Exception {
        // Reads the permissions the manifest requests, through the package manager as the device
        // would.
        for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions) {
            // Permissions in RUNTIME are skipped here and granted only when an activity asks for
            // them (see grantRequestedPermissions()).
            if (!RUNTIME.contains(permission)) shadowOf(app).grantPermissions(permission);
        }
    }

    /** The device's contacts provider, where the stand-in for it is built (stubs/). */
    private static void registerContactsProvider() {
        // The provider class is loaded by name, so this class compiles and runs whether or not
        // that class is on the class path.
        try {
            Class<? extends ContentProvider> provider = Class.forName("com.lanvino.stubs.contacts.ContactsProviderStandIn")
                    .asSubclass(ContentProvider.class);
            // Registered under the contacts authority, so the program's queries of
            // ContactsContract URIs reach it.
            Robolectric.setupContentProvider(provider, ContactsContract.AUTHORITY);
        } catch (ClassNotFoundException none) {
            // no stand-in: the host has no contacts provider
        }
    }

    /** A Wi-Fi network with internet, reported to each callback the program registered, as Android does. */
    private static void reportNetwork() {
        // All state below goes through Robolectric's shadow of the connectivity manager; no real
        // network is touched.
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        // Wi-Fi transport, internet and validated together make the network look fully usable to
        // checks on any of them.
        shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Re-applied on every call, so the active network keeps these capabilities whatever the
        // program did in between.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
        // Iterates a copy, since a callback may register or unregister callbacks while it is being
        // told about the network.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            // add() returns false for a callback already told, so each callback hears onAvailable
            // and onCapabilitiesChanged once, in that order.
            if (reported.add(callback)) {
                callback.onAvailable(cm.getActiveNetwork());
                callback.onCapabilitiesChanged(cm.getActiveNetwork(), nc);
            }
        }
    }

    /**
     * A provisioning server on 127.0.0.1: answers each login (its body kept in logins) with a document of
     * the given core data and one account; returns the login URL, which the program's login is given.
     */
    public static String serveProvisioning(String coreData, String protocol, String name, String domain,
                                           List<String> logins) throws Exception {
        // Passes an empty string for the extra account data, so the account holds only the five
        // fixed elements.
        return serveProvisioning(coreData, protocol, name, domain, "", logins);
    }

    /** As above, the account with more data elements ({@code <data name=".." value=".."/>}). */
    public static String serveProvisioning(String coreData, String protocol, String name, String domain,
                                           String accountData, List<String> logins) throws Exception {
        // Wraps the single account built by account() into the account list of the served
        // document.
        return serveProvisioningAccounts(coreData, account(protocol, name, domain, accountData), logins);
    }

    /** An account element of a provisioning document: alice's (password secret, enabled), with more data elements. */
    public static String account(String protocol, String name, String domain, String accountData) {
        // Values are concatenated without XML escaping, so callers pass names, domains and data
        // that need none; the password here matches the one provision() logs in with.
        return "<account protocol=\"" + protocol + "\">"
                + "<data name=\"AccountName\" value=\"" + name + "\"/>"
                + "<data name=\"UserName\" value=\"alice\"/>"
                + "<data name=\"Domain\" value=\"" + domain + "\"/>"
                + "<data name=\"Password\" value=\"secret\"/>"
                + "<data name=\"Enabled\" value=\"true\"/>"
                + accountData + "</account>";
    }

    /**
     * Logs in by provisioning, as the program's login does, to a local server whose document carries this
     * core data and one account; returns once the program has taken the document.
     */
    public static void provision(String coreData, String protocol, String name, String domain) throws Exception {
        // A thread-safe list, because the server's handler thread appends to it while this thread
        // reads it in waitFor.
        List<String> logins = new CopyOnWriteArrayList<>();
        // Logs in as alice at the URL of the server just started.
        provision("alice", serveProvisioning(coreData, protocol, name, domain, logins), logins);
    }

    /**
     * Logs in by provisioning as the user (password secret), as the program's login does, at the login URL of a
     * local server that keeps what it gets in logins; returns once the program has taken the document.
     */
    public static void provision(String user, String url, List<String> logins) throws Exception {
        // The provisioning object is taken from the program's shared graph, so the login runs
        // through the program's own code path.
        Provisioning provisioning = BriaGraph.INSTANCE.getProvisioning();
        provisioning.logIn(user, "secret", url);
        // Both conditions are needed: the server must have received a request and the program must
        // report LoggedIn, so a state left over from before this login is not enough.
        waitFor("the provisioning login", () -> !logins.isEmpty() && provisioning.getLoginState() == EProvisioningState.LoggedIn);
    }

    /** Logs in as alice on the login screen of a brand with provisioning, at the server's login URL. */
    public static void logIn(String url) throws Exception {
        // Each type() finds the field among the shown views, replaces its text and idles briefly.
        type(R.id.login_screen_url, url);
        type(R.id.login_screen_username, "alice");
        type(R.id.login_screen_password, "secret");
        // Fails the test if the login button is not shown or a user could not tap it.
        tapId(R.id.login_screen_login);
        // The login counts as answered once the login screen is no longer among the visible
        // screens, whichever screen replaces it.
        waitFor("the login answered", () -> !screens().contains("LOGIN_SCREEN"));
    }

    /**
     * A provisioning server on 127.0.0.1: answers each login (its body kept in logins) with a document of the
     * given core data and account list (its account elements, each with the data it names); returns the login URL.
     */
    public static String serveProvisioningAccounts(String coreData, String accounts, List<String> logins) throws Exception {
        // A server left from an earlier call is stopped first, so only one answers and its port is
        // freed.
        stopProvisioning();
        // Port 0 lets the system pick a free port, read back below for the URL.
        provisioning = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only paths under /login are answered; every request there gets the same document,
        // whatever its body says.
        provisioning.createContext("/login", exchange -> {
            // The request body is recorded before answering, so a caller that sees the response
            // can also find the body in logins.
            logins.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The core data goes between the login response and the account list, inside the root
            // element.
            byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><cpc_mobile version=\"1.0\">"
                    + "<login_response status=\"success\"/>" + coreData + "<account_list>" + accounts
                    + "</account_list></cpc_mobile>").getBytes(StandardCharsets.UTF_8);
            // Status 200 with the exact byte length sends a fixed-length body, which closing the
            // stream then completes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        provisioning.start();
        return "http://127.0.0.1:" + provisioning.getAddress().getPort() + "/login";
    }

    /**
     * Stops the server at once (no delay for open exchanges) and forgets it; calling it with no
     * server running does nothing.
     */
    public static void stopProvisioning() {
        if (provisioning != null) provisioning.stop(0);
        provisioning = null;
    }

    /**
     * Another app opens the intent (no class set): the package manager resolves it from the manifest's
     * filters, as Android does, and the program's activity is started.
     */
    public static void openFromOtherApp(Intent intent) throws Exception {
        // MATCH_DEFAULT_ONLY matches only filters with the default category, as an implicit start
        // from another app requires.
        var found = app().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A null result means no filter of the program takes the intent, which fails the test.
        if (found == null) throw new AssertionError("no activity of the program takes " + intent);
        // The copy is made explicit so that open() can load the class; SINGLE_TOP lets open()
        // reuse an existing instance of that activity instead of stacking a new one.
        app().startActivity(new Intent(intent).setClassName(found.activityInfo.packageName, found.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // The start is only recorded by the application shadow; the idle rounds pick it up and
        // open the activity.
        idle();
    }

    /** Passes the wizard's pages as a new user: allows what it asks, accepts the agreement, skips the rest. */
    public static void passWizard() throws Exception {
        // At most 20 pages are handled, so a wizard that never leaves ends the loop instead of
        // hanging the test.
        for (int page = 0; page < 20 && current() instanceof WizardActivity; page++) {
            List<String> screens = screens();
            // The page is judged by its innermost visible screen; with no screens the name is
            // empty and the page is treated as one to skip.
            String name = screens.isEmpty() ? "" : screens.get(screens.size() - 1);
            // Pages named ...PERMISSION or PHONE_STATE ask for permissions: "Show" makes the
            // activity request them, and the grant answers that request.
            if (name.endsWith("PERMISSION") || name.equals("PHONE_STATE")) {
                tapText("Show");
                grantRequestedPermissions();
            } else if (name.equals("EULA")) {
                // The agreement page is passed with the accept button's text read from the
                // program's own strings.
                tapText(app().getString(R.string.tAcceptWizzardButton));
            } else {
                // Any other page must offer "Skip"; otherwise the test fails, listing the texts
                // shown.
                View skip = findText("Skip");
                if (skip == null) throw new AssertionError("wizard page " + name + " has no way on: " + texts());
                tap(skip);
            }
            // Lets the tap's effects, such as the next page or the main activity starting, happen
            // before the next page is judged.
            idle();
        }
        // A longer quiet period after the wizard, so the main activity is settled when start()
        // returns it.
        idle(30);
    }

    /** The host's permission dialog: grants what the activity asked, and hands the result back to it. */
    public static void grantRequestedPermissions() {
        // Only the foreground activity's request is answered.
        Activity activity = current();
        var request = shadowOf(activity).getLastRequestedPermission();
        // No request, or the same request already answered, leaves everything as it is.
        if (request == null || request == lastGranted) return;
        lastGranted = request;
        // The grant is recorded on the application first, so permission checks made inside the
        // result callback already pass.
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] grants = new int[request.requestedPermissions.length];
        // Every requested permission is reported as granted; no request is partly refused.
        java.util.Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
        // The result is handed back with the request's own code, which is how the activity matches
        // the answer to its request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
    }

    /**
     * Ten quiet rounds: about a second of looper time with nothing new happening.
     */
    public static void idle() throws Exception {
        idle(10);
    }

    /**
     * Runs the main looper in 100 ms steps while the program's worker threads post back; starts each
     * service and activity the program starts and tears down finished activities, until nothing new
     * happens for the given number of rounds.
     */
    public static void idle(int quietRounds) throws Exception {
        Application app = app();
        // A round in which anything happens resets quiet to 0, so after the last event the loop
        // still runs quietRounds - 1 further rounds; for idle(3) that means two rounds without a
        // new event.
        for (int quiet = 0; quiet < quietRounds; quiet++) {
            // Runs the main looper's tasks due within the next 100 ms of looper time, advancing
            // that clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawFrame();
            // Real time for the program's worker threads to run and post their results back to the
            // main looper.
            Thread.sleep(50);
            reportNetwork();
            // Takes at most one started service per round; any others wait for the following
            // rounds, which the reset quiet count ensures.
            Intent service = shadowOf(app).getNextStartedService();
            // Services of other packages are only logged by ours() and not started.
            if (service != null && ours(service)) {
                // The controller is built and created on the first start of a class and reused
                // after, so the service keeps its state between starts.
                services.computeIfAbsent(service.getComponent().getClassName(), name -> {
                    try {
                        return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create();
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }).withIntent(service).startCommand(0, ++startId);
                quiet = 0;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            // Activities started from an activity are recorded on that activity's shadow, so the
            // foreground activity is checked when the application has none.
            if (next == null && !stack.isEmpty()) next = shadowOf(current()).getNextStartedActivity();
            if (next != null && ours(next)) {
                open(next);
                quiet = 0;
            }
            // A finished activity also counts as something new, since the one beneath it comes
            // back.
            if (finishTop()) quiet = 0;
        }
    }

    /**
     * The device draws a frame of each shown window, as its screen does (Robolectric draws none): scrolls in
     * progress, such as a pager turning to its next page, move on as they do on a screen.
     */
    private static void drawFrame() {
        // Every window the window manager holds is visited, including dialogs and popups, not only
        // the activity's.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            // Hidden or not yet laid-out windows are skipped, since a zero-size bitmap cannot be
            // made.
            if (!root.isShown() || root.getWidth() == 0 || root.getHeight() == 0) continue;
            // The bitmap only grows: for example, after a 1080x1920 window a 400x600 popup draws
            // into the same bitmap.
            if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight()) {
                frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            // Drawing runs each view's draw pass, which is what advances scrolls in progress; the
            // image itself is discarded.
            root.draw(new Canvas(frame));
        }
    }

    /** How long a wait may run, in the machine's time: generous, for a machine several times slower than this one. */
    private static final Duration BUDGET = Duration.ofMinutes(3);

    /** Runs the program until the condition holds (the program's workers and debounced lists take a while). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The condition is checked before each idle(), so a condition already true returns at once
        // without running the program.
        for (long end = System.nanoTime() + BUDGET.toNanos(); !condition.call(); idle()) {
            // Measured with nanoTime, which is immune to wall-clock changes; the deadline is three
            // minutes from the first check.
            if (System.nanoTime() > end) {
                // The message lists the visible screens and texts at the moment of giving up.
                throw new AssertionError("timed out waiting for " + what + "; screens " + screens() + " texts " + texts());
            }
        }
    }

    /**
     * Opens the activity the intent names, keeping the stack's life cycles as Android does for the
     * flags this handles.
     */
    private static void open(Intent intent) throws Exception {
        // The intent must name a component; intents with none are filtered out by ours() before
        // they get here, or made explicit by openFromOtherApp().
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // CLEAR_TOP or SINGLE_TOP both mean an existing instance of the same class is reused;
        // either flag triggers the same search.
        boolean reuse = (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0;
        // Searches from the top down, so the topmost instance of the class is the one reused.
        for (int i = stack.size() - 1; reuse && i >= 0; i--) {
            if (stack.get(i).get().getClass() == type) {
                ActivityController<? extends Activity> existing = stack.get(i);
                // True when the instance found lies under other activities, which then have to go.
                boolean stopped = i < stack.size() - 1;
                // The foreground activity is paused and stopped before the ones above the found
                // instance are destroyed.
                if (stopped) stack.get(stack.size() - 1).pause().stop();
                while (stack.size() > i + 1) stack.remove(stack.size() - 1).destroy();
                // A stopped instance is restarted before it gets the new intent's resume; one
                // already on top is only paused, handed the intent and resumed, as Android does
                // for SINGLE_TOP.
                if (stopped) existing.newIntent(intent).restart().resume();
                else existing.pause().newIntent(intent).resume();
                return;
            }
        }
        // Without reuse, the current foreground activity is paused and stopped before the new one
        // appears.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        // setup() takes the new activity through create, start, resume and visible, so it is the
        // settled foreground activity afterwards.
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** A finished activity is paused, stopped and destroyed; the one under it comes back. */
    private static boolean finishTop() {
        // True when at least one finished activity was torn down in this call.
        boolean any = false;
        // Walks from the top down, so removing index i never shifts an index still to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            // isDestroyed excludes activities that the life-cycle calls here have already
            // destroyed.
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                boolean top = i == stack.size() - 1;
                stack.remove(i);
                // Only the foreground activity is still resumed and needs pausing; the ones under
                // it were stopped when they were covered.
                if (top) controller.pause();
                // The one beneath is restarted and resumed before the finished one is stopped, the
                // order Android uses when going back.
                if (top && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                // The finished activity is then stopped and destroyed.
                controller.stop().destroy();
                any = true;
            }
        }
        return any;
    }

    private static boolean ours(Intent intent) {
        // Only explicit intents naming this package count; an implicit intent with no component is
        // treated as leaving the program.
        boolean ours = intent.getComponent() != null && app().getPackageName().equals(intent.getComponent().getPackageName());
        // Intents for other apps are printed rather than followed, so the test log shows where the
        // program sent the user.
        if (!ours) System.out.println("Leaves the program: " + intent);
        return ours;
    }

    /** The activity in the foreground. */
    public static Activity current() {
        // Null before the first activity opens or after the last one finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The visible screens of the current activity's screen manager, outermost first. */
    public static List<String> screens() throws Exception {
        // Screen names in the order visibleScreens() gives them.
        List<String> names = new ArrayList<>();
        for (AbstractScreen<?, ?> screen : visibleScreens()) names.add(screen.getName());
        return names;
    }

    /**
     * Reads the screen manager of the current activity; any activity that is not one of the
     * program's AbstractActivity classes has no screens and gives an empty list.
     */
    public static List<AbstractScreen<?, ?>> visibleScreens() throws Exception {
        List<AbstractScreen<?, ?>> shown = new ArrayList<>();
        if (!(current() instanceof AbstractActivity)) return shown;
        Object manager = ((AbstractActivity) current()).getNewScreenManager();
        // The manager's screens are read from its private mScreens field by reflection;
        // getDeclaredField finds it only when it is declared on the manager's own class, else it
        // throws NoSuchFieldException.
        Field screens = manager.getClass().getDeclaredField("mScreens");
        screens.setAccessible(true);
        // Keeps the field's collection order and drops screens that are not visible.
        for (Object s : (Collection<?>) screens.get(manager)) {
            if (((AbstractScreen<?, ?>) s).isVisible()) shown.add((AbstractScreen<?, ?>) s);
        }
        return shown;
    }

    /** The visible screen with this name (as {@link #screens()} gives it), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractScreen<?, ?>> T screen(String name) throws Exception {
        // The first visible screen with the name; the unchecked cast fails with ClassCastException
        // in the caller if it is not of the type expected there.
        for (AbstractScreen<?, ?> screen : visibleScreens()) if (screen.getName().equals(name)) return (T) screen;
        return null;
    }

    /** The showing dialog, or null. */
    public static Dialog dialog() {
        // Only the most recently created dialog is considered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed or hidden counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The shown popup menus (windows of their own, over the activity's), topmost first, laid out. */
    private static List<View> popups() {
        // Scans every window root, as drawFrame does, to find those of popup type.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        List<View> popups = new ArrayList<>();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            // Sub-window types are the ones attached above another window, such as popup menus.
            int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
            if (root.isShown() && type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                    && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
                // Popups are laid out first, so their rows have positions and sizes for finding
                // and tapping.
                layout(root);
                // Each later root goes in front, giving topmost first, as the window manager lists
                // its roots in the order they were added.
                popups.add(0, root);
            }
        }
        return popups;
    }

    /** Visible texts of the shown popup menus (empty when there is none). */
    public static List<String> popupTexts() {
        // Collected in the same topmost-first order as popups().
        List<String> out = new ArrayList<>();
        for (View popup : popups()) texts(popup, out);
        return out;
    }

    /** The places a user looks: the popup menus and the showing dialog first, then the innermost screens, then the whole window. */
    private static List<View> roots() throws Exception {
        // The popup list is a new mutable list, so the other roots are appended to it.
        List<View> roots = popups();
        // The dialog's decor view covers everything in the dialog's window.
        if (dialog() != null) roots.add(dialog().getWindow().getDecorView());
        List<AbstractScreen<?, ?>> screens = visibleScreens();
        // The innermost screen (the last visible one) comes first; screens without a layout are
        // left out.
        for (int i = screens.size() - 1; i >= 0; i--) if (screens.get(i).getLayout() != null) roots.add(screens.get(i).getLayout());
        // The whole window comes last, so a view found in a popup, dialog or screen wins over the
        // same text elsewhere in the window.
        if (current() != null) roots.add(current().getWindow().getDecorView());
        return roots;
    }

    /** Visible texts of the current activity (its screens and views). */
    public static List<String> texts() {
        // Only the activity's window is read; dialogs and popups have their own methods.
        List<String> out = new ArrayList<>();
        // With no activity there are no texts, giving an empty list.
        if (current() != null) texts(current().getWindow().getDecorView(), out);
        return out;
    }

    /** Visible texts of the showing dialog (empty when there is none). */
    public static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        if (dialog() != null) texts(dialog().getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Depth-first, parents before children; a hidden view hides its whole subtree, and empty texts
     * are left out.
     */
    static void texts(View view, List<String> out) {
        if (!view.isShown()) return;
        // EditText is a TextView, so typed field contents are included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The first shown view reading this text (dialog, then innermost screen, then window), or null. */
    public static View findText(String text) throws Exception {
        // The first root that holds the text decides, in the order roots() gives.
        for (View root : roots()) {
            View found = findText(root, text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Depth-first within one root, returning the first shown match.
     */
    private static View findText(View view, String text) {
        if (!view.isShown()) return null;
        // The match is exact and case-sensitive: "Skip" does not match "skip" or "Skip all".
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown view with this id (dialog, then innermost screen, then window), or null. */
    public static View findId(int id) throws Exception {
        // findViewById gives only the first view with the id in each root; when that one is
        // hidden, the next root is tried.
        for (View root : roots()) {
            View found = root.findViewById(id);
            if (found != null && found.isShown()) return found;
        }
        return null;
    }

    /** The shown view a user knows by its description (an icon-only tab or button). */
    public static View described(String description) {
        // Only the activity's window is searched, not dialogs or popups.
        ArrayList<View> found = new ArrayList<>();
        // Matches content descriptions, not displayed text, which is how icon-only controls are
        // found.
        current().getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            if (view.isShown()) return view;
        }
        // Unlike findText, failure here fails the test at once instead of returning null.
        throw new AssertionError("nothing described as " + description);
    }

    /**
     * Taps the view, or the nearest clickable view that holds it (a list row), as a user does: first scrolled
     * into sight where it lies in a scrolling list or page; refused (the test fails) where a user could not
     * see or reach it (see {@link #unusable}).
     */
    public static void tap(View view) throws Exception {
        // Asks the scrolling parents to bring the whole view into sight immediately, without
        // animation, before its position is checked.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // Runs the work the scroll posted, so the view's position is current for unusable().
        shadowOf(Looper.getMainLooper()).idle();
        String why = unusable(view);
        // The message names the view (class, id and text) and gives the reason.
        if (why != null) throw new AssertionError("a user cannot tap " + name(view) + ": " + why);
        View target = view;
        // Climbs from the view to the nearest clickable ancestor, the way a touch falls through to
        // a row or card.
        while (target != null && !target.isClickable() && target.getParent() instanceof View) {
            // A view directly inside an AbsListView is a row: the list's item click is performed
            // instead, with the row's position and id.
            if (target.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) target.getParent();
                // For example, the third visible row of a list scrolled by ten rows gives position
                // 12.
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            target = (View) target.getParent();
        }
        (target == null ? view : target).performClick();
        // Lets the click's effects, such as new activities or screens, happen before the caller
        // looks.
        idle();
    }

    /**
     * Why a user could not see or tap the view where it is, or null: not shown; no width or height, or an
     * image control under 24 dp a side; outside its window; or drawing nothing.
     */
    static String unusable(View view) {
        // The checks run in order and the first failing one gives the reason.
        if (!view.isShown()) return "not shown";
        int width = view.getWidth(), height = view.getHeight();
        // The density turns dp into pixels: at density 2.0, 24 dp is 48 px.
        float dp = view.getResources().getDisplayMetrics().density;
        if (width == 0 || height == 0) return "it is " + width + "x" + height + " px";
        // Only image views are held to 24 dp: at density 2.0 an ImageView of 40x40 px is 20x20 dp
        // and is refused.
        if (view instanceof ImageView && Math.min(width, height) < 24 * dp) {
            return "an image control of " + Math.round(width / dp) + "x" + Math.round(height / dp) + " dp, under 24 dp a side";
        }
        Rect seen = new Rect();
        int[] at = new int[2];
        // The view's position in its window, used to find its centre.
        view.getLocationInWindow(at);
        // The centre must lie inside the visible part of the view: a 100x50 view at 10,20 must
        // have 60,45 visible.
        if (!view.getGlobalVisibleRect(seen) || !seen.contains(at[0] + width / 2, at[1] + height / 2)) {
            return "it lies outside its window (at " + at[0] + "," + at[1] + ", " + width + "x" + height + " px, window "
                    + view.getRootView().getWidth() + "x" + view.getRootView().getHeight() + ")";
        }
        // The last check: a shown, sized and reachable view must still draw something.
        return drawsNothing(view) ? "it draws nothing (no image, text or background)" : null;
    }

    /** An image view without image or background, a text without text, image or background, a layout whose children all draw nothing. */
    private static boolean drawsNothing(View view) {
        // A hidden view draws nothing; a shown view with a background always draws something.
        if (!view.isShown() || view.getBackground() != null) return !view.isShown();
        if (view instanceof ImageView) return ((ImageView) view).getDrawable() == null;
        if (view instanceof TextView) {
            // A compound drawable beside the text counts as drawing something.
            for (android.graphics.drawable.Drawable d : ((TextView) view).getCompoundDrawables()) if (d != null) return false;
            // A text view with neither text nor hint draws nothing.
            return ((TextView) view).getText().length() == 0 && ((TextView) view).getHint() == null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A layout draws something when any of its children does; a layout with no children
            // draws nothing.
            for (int i = 0; i < group.getChildCount(); i++) if (!drawsNothing(group.getChildAt(i))) return false;
            return true;
        }
        // Of the other view types, only a plain View is taken to draw nothing; any subclass is
        // assumed to draw.
        return view.getClass() == View.class;
    }

    /**
     * Names a view in failure messages: its class, resource entry name and, for text views, its
     * text.
     */
    private static String name(View view) {
        String id;
        try {
            // Views without an id or with an id that has no resource entry throw
            // NotFoundException.
            id = view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException none) {
            id = "(no id)";
        }
        return view.getClass().getSimpleName() + " " + id + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "");
    }

    public static void tapText(String text) throws Exception {
        View view = findText(text);
        // The failure lists the window's and the dialog's texts, to show what was on screen
        // instead.
        if (view == null) throw new AssertionError("no \"" + text + "\" shown; texts: " + texts() + " dialog: " + dialogTexts());
        tap(view);
    }

    public static void tapId(int id) throws Exception {
        View view = findId(id);
        // The id's full resource name makes the message readable; the visible screens show where
        // the test was.
        if (view == null) throw new AssertionError("no view " + app().getResources().getResourceName(id) + " shown; screens: " + screens());
        tap(view);
    }

    /** Types the text into the shown field with this id, replacing what it held. */
    public static void type(int id, String text) throws Exception {
        // Searches popups, the dialog, the screens and the window, as findId does.
        View view = findId(id);
        // A missing view gives null, which fails this check too.
        if (!(view instanceof EditText)) throw new AssertionError("no field " + app().getResources().getResourceName(id));
        // Focus first, as a user's tap on the field gives it, so focus listeners run before the
        // text changes.
        view.requestFocus();
        ((EditText) view).setText(text);
        // A few quiet rounds let text watchers and debounced work react to the new text.
        idle(3);
    }

    /** Chooses an item of the current screens' tool bar or options menu, as the user taps it. */
    public static void menu(int itemId) throws Exception {
        // Screens are tried innermost first, so a nested screen's item wins over an outer one's
        // with the same id.
        List<AbstractScreen<?, ?>> screens = visibleScreens();
        for (int i = screens.size() - 1; i >= 0; i--) {
            var toolbar = screens.get(i).getToolbar();
            if (toolbar != null && toolbar.getMenu().findItem(itemId) != null) {
                // Performs the item as a tap does, with no flags.
                toolbar.getMenu().performIdentifierAction(itemId, 0);
                idle();
                return;
            }
        }
        // Falls back to the activity's options menu; false there means no such item, which fails
        // the test.
        if (!shadowOf(current()).clickMenuItem(itemId)) {
            throw new AssertionError("no menu item " + app().getResources().getResourceName(itemId) + " on " + screens());
        }
        idle();
    }

    /**
     * Lays the window that holds the view out again at the window's own size (the display's, before its first
     * layout), as the device's next frame does, so a list's new rows stand where the user sees them.
     */
    public static void layout(View view) {
        // The whole window is laid out, not just the view, since a list's rows depend on their
        // parents' sizes.
        View root = view.getRootView();
        android.util.DisplayMetrics display = root.getResources().getDisplayMetrics();
        // Before the first layout the window has no size, so the display's size is used, for
        // example 1080x1920.
        int width = root.getWidth() > 0 ? root.getWidth() : display.widthPixels;
        int height = root.getHeight() > 0 ? root.getHeight() : display.heightPixels;
        // EXACTLY forces the window to that size, whatever the views ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Keeps the window's current position and gives it the measured size.
        root.layout(root.getLeft(), root.getTop(), root.getLeft() + width, root.getTop() + height);
        // Runs the work that the layout posted, such as adapters binding their new rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The device's resources with a brand's branding raw file in place of the generic build's: a test
     * of a brand gives its file by a shadow (in its {@code @Config}) that extends this one.
     */
    @Implements(Resources.class)
    public abstract static class BrandResources extends ShadowResources {
        /**
         * The Resources object this shadow stands for, injected by Robolectric.
         */
        @RealObject Resources real;

        /** The brand's branding raw file. */
        protected abstract String branding();

        /**
         * Only openRawResource is replaced; every other Resources method keeps Robolectric's usual
         * behaviour.
         */
        @Implementation
        protected InputStream openRawResource(int id) {
            // The brand's text is served as UTF-8 bytes, a new stream on every call, so each
            // reader starts at the beginning.
            if (id == R.raw.branding) return new ByteArrayInputStream(branding().getBytes(StandardCharsets.UTF_8));
            // Other raw files go to the real implementation through the reflector, which bypasses
            // this shadow and so cannot call back into it.
            return reflector(RawResources.class, real).openRawResource(id);
        }
    }

    /**
     * A reflector view of Resources, used to reach its real methods from inside the shadow.
     */
    @ForType(Resources.class)
    interface RawResources {
        @Direct
        InputStream openRawResource(int id);
    }
}
