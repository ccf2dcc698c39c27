/*
 * Collects usage events from across the app and posts them through the native
 * business-intelligence SDK (CpBIEventsApi) as a header plus a list of typed name/value pairs. The
 * single instance is set up once by initializeBIEvent, which stores the app's repositories and
 * managers, creates and configures the SDK handle and subscribes to settings, account and message
 * streams. Reporting turns on only when the SDK calls back onServerInfo, which sets mInitialized
 * and sends the CLHEL event, which in turn starts a periodic CLPNG event. Each public report
 * method checks canReportBI, builds a header with createHeader and pairs with createBIPair, then
 * calls post while holding mBIEventLock; closeBIEvent sends CLBYE and tears the handle down.
 */
package com.lanvino.common.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver;
import com.lanvino.common.controller.calllog.repository.CallLogRepository;
import com.lanvino.common.controller.contacts.buddy.Buddies;
import com.lanvino.common.controller.contacts.buddy.Buddy;
import com.lanvino.common.controller.contacts.buddy.XmppBuddies;
import com.lanvino.common.controller.contacts.local.ContactsApi;
import com.lanvino.common.controller.contacts.local.favorites.FavoritesApiImpl;
import com.lanvino.common.controller.im.ImData;
import com.lanvino.common.controller.im.roomdb.ChatRepoImpl;
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom;
import com.lanvino.common.controller.im.roomdb.entities.Message;
import com.lanvino.common.controller.im.storiodb.entities.FileTransferExtensionsKt;
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData;
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData;
import com.lanvino.common.controller.presence.OwnPresenceManager;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EPublicPushType;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.android.BackgroundOrForegroundState;
import com.lanvino.common.network.NetworkStateReceiver;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.util.AndroidLog;
import com.lanvino.common.util.CpcExceptionHandler;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SipAddressUtils;
import com.lanvino.common.util.Utils;
import com.lanvino.common.util.kotlin.ListUtils;
import com.rendator.sdk.CpBIEventsApi;
import com.rendator.sdk.android.SipPhoneAndroid;
import com.rendator.sdk.handler.CpBIEventsHandler;
import com.rendator.sdk.pb.Bievents;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 *          -----  BUSINESS INTELLIGENCE API GUIDELINES  -----
 *
 * - Always wrap native SDK calls with synchronized block mBIEventLock and nothing else.
 * - This should be the last call made, do not call code that takes this lock inside of synchronized
 */
public class BIAnalytics {

    /**
     * Values accepted by reportProvisioningState; any int other than 0 or 1 is reported the same
     * as PROVISIONING_ERROR.
     */
    public static final int PROVISIONING_LOGGED_IN = 0;
    public static final int PROVISIONING_LOGGED_OUT = 1;
    public static final int PROVISIONING_ERROR = 2;

    /**
     * Reason codes sent in the CAEND event; reportCallEnd picks CANCEL first, then BYE, and falls
     * back to HUP.
     */
    public static final int CALL_END_REASON_CODE_HUP = 0;
    public static final int CALL_END_REASON_CODE_BYE = 1;
    public static final int CALL_END_REASON_CODE_CANCEL = 2;

    /**
     * String forms of booleans for pairs that the server gets as string-typed values rather than
     * bool-typed ones.
     */
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    /**
     * Set to true only by onServerInfo and back to false by closeBIEvent; while false, every
     * report method except closeBIEvent returns without posting.
     */
    private boolean mInitialized;
    private Context mContext;
    private CpBIEventsApi mBIEventApi;
    /**
     * Handle from mBIEventApi.Create(); every SDK call after creation passes it, so it is only
     * meaningful between doInitialize and closeBIEvent.
     */
    private int mBIEventHandle;
    /**
     * Id received from the server in onServerInfo and sent as the "druid" pair in CLHEL, CLPNG and
     * CLBYE; empty before that and after close.
     */
    private String mDruid = "";
    /**
     * Fixed context and group numbers written into every header by createHeader.
     */
    private static final int BIEVENT_CONTEXT = 1000;
    private static final int BIEVENT_GROUP = 2000;

    /**
     * Seconds since the epoch at the last PiP start, used by reportPiPModeChange to work out how
     * long PiP lasted; stays 0 until a start is reported.
     */
    private int mStartPipTime = 0;

    private Settings mSettings;
    private IAccounts mAccounts;
    private ImData mImData;
    private ChatRepoImpl mChatRepo;
    private CallLogRepository mCallLogRepo;
    private Buddies mBuddies;
    private ContactsApi mContactsApi;
    private XmppBuddies mXmppBuddies;
    private FavoritesApiImpl mFavoritesApi;
    private OwnPresenceManager mOwnPresenceManager;
    private PowerManager mPowerManager;

    public static final String DIAL_FROM_CALL_LOG_LISTING = "dial-from-CallLog-listing";

    private static final String TAG = "BIAnalytics";
    /**
     * Static lock that guards all native SDK calls, following the rules in the class comment;
     * since the class has one instance, static and instance scope act the same here.
     */
    private static final Object mBIEventLock = new Object();

    /**
     * Holds the two message-stream subscriptions and every CLPNG timer so closeBIEvent can cancel
     * them together.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * SDK callback handler, registered in doInitialize; only onServerInfo changes state, the other
     * callbacks just log.
     */
    private CpBIEventsHandler mBiEventHandler = new CpBIEventsHandler() {
        @Override
        public void onServerInfo(CpBIEventsApi instance, Bievents.onServerInfoEvent params) {
            // mDruid and mInitialized are set before reportCLHEL because that method checks
            // canReportBI and sends mDruid.
            mDruid = params.getDruId();
            mInitialized = true;
            // Runs on the SDK's callback thread and does not take mBIEventLock, so the CLHEL post
            // and timer start happen outside the lock.
            reportCLHEL();
            Log.d(TAG, "Initialized.");
        }

        @Override
        public void onError(CpBIEventsApi instance, Bievents.onErrorEvent params) {
            Log.e(TAG, "errorType:" + params.getErrorType() + " errorMessage:"
                    + params.getErrorMessage());
        }

        @Override
        public void onEventSuccess(CpBIEventsApi instance, Bievents.onPostSuccessEvent params) {
            Log.d(TAG, "id:" + params.getId());
        }

        @Override
        public void onEventFailure(CpBIEventsApi instance, Bievents.onPostFailureEvent params) {
            Log.e(TAG, "id:" + params.getId());
        }
    };

    /**
     * For each updated account whose PublicPushMode setting changed, sends a PUSHM event with the
     * account's int id and the enum constant's name, e.g. a mode constant named X becomes regMode
     * "X".
     */
    private IAccountsChangeObserver mAccountsChangeObserver = changeInfo -> {
        if (changeInfo.hasUpdatedAccounts()) {
            for (final Account account : changeInfo.getUpdatedAccounts()) {
                Set<EAccountSetting> changeSet = changeInfo.getChangedSettings(account);
                if (changeSet.contains(EAccountSetting.PublicPushMode)) {
                    final EPublicPushType mode = account.getEnum(EAccountSetting.PublicPushMode,
                            EPublicPushType.class);
                    reportPushMode(account.getId(), mode.name());
                }
            }
        }
    };

    /**
     * Registered in doInitialize for only the two settings in reportedSettings; each change sends
     * the setting's new boolean value.
     */
    private ISettingsObserver mSettingsObserver = new ISettingsObserver() {

        @Override
        public void onSettingsChanged(Set<ESetting> settings) {
            // Read back from mSettings instead of the change set, which carries only which
            // settings changed, not their values.
            if (settings.contains(ESetting.ShareAnonymousUsageData)) {
                reportBIReportStatus(mSettings.getBool(ESetting.ShareAnonymousUsageData));
            }
            if (settings.contains(ESetting.EnableBiometricAuthentication)) {
                reportTouchIdSettingStatus(mSettings
                        .getBool(ESetting.EnableBiometricAuthentication));
            }
        }

    };

    /**
     * Initialization-on-demand holder: the JVM builds mInstance once, thread-safely, the first
     * time get() touches LazyHolder.
     */
    private static class LazyHolder {
        static final BIAnalytics mInstance = new BIAnalytics();
    }

    private BIAnalytics() {
    }

    /**
     * Returns the one shared instance; its fields stay null until initializeBIEvent has run.
     */
    public static BIAnalytics get() {
        return LazyHolder.mInstance;
    }

    /**
     * Static entry point that forwards every dependency to the singleton; it must run before any
     * report method, because those read mSettings and the other fields.
     */
    public static void initializeBIEvent(Context context, SipPhoneAndroid sipPhone,
                                         Settings settings, IAccounts accounts, ImData imData,
                                         ChatRepoImpl chatRepo, CallLogRepository callLogRepo,
                                         Buddies buddies, ContactsApi contactsApi,
                                         XmppBuddies xmppBuddies, FavoritesApiImpl favoritesApi,
                                         OwnPresenceManager ownPresenceManager,
                                         PowerManager powerManager) {
        get().doInitialize(context, sipPhone, settings, accounts, imData, chatRepo, callLogRepo,
                buddies, contactsApi, xmppBuddies, favoritesApi, ownPresenceManager, powerManager);
    }

    /**
     * Dependencies are stored before the feature check, so they are set even when business
     * intelligence is turned off; in that case no SDK handle is made and mInitialized stays false.
     */
    private void doInitialize(Context context, SipPhoneAndroid sipPhone, Settings settings,
                              IAccounts accounts, ImData imData, ChatRepoImpl chatRepo,
                              CallLogRepository callLogRepo, Buddies buddies,
                              ContactsApi contactsApi, XmppBuddies xmppBuddies,
                              FavoritesApiImpl favoritesApi, OwnPresenceManager ownPresenceManager,
                              PowerManager powerManager) {

        mContext = context;
        mAccounts = accounts;
        mImData = imData;
        mChatRepo = chatRepo;
        mCallLogRepo = callLogRepo;
        mBuddies = buddies;
        mContactsApi = contactsApi;
        mXmppBuddies = xmppBuddies;
        mFavoritesApi = favoritesApi;
        mOwnPresenceManager = ownPresenceManager;
        mPowerManager = powerManager;

        // mSettings is assigned inside the lock because closeBIEvent reads it under the same lock.
        synchronized (mBIEventLock) {
            mSettings = settings;

            // With FeatureBusinessIntel off, the method returns before Create, so mBIEventApi
            // stays null and canReportBI stays false.
            if (!mSettings.getBool(ESetting.FeatureBusinessIntel)) {
                return;
            }
            // The handler is added after Create so the onServerInfo callback, which turns
            // reporting on, can reach this class.
            mBIEventApi = CpBIEventsApi.get(sipPhone);
            mBIEventHandle = mBIEventApi.Create();
            mBIEventApi.addHandler(mBiEventHandler);

            // Server URL and credentials come from settings; the HTTP auth and user name fields
            // are sent as empty strings.
            Bievents.BIEventsSettings settings2 = new Bievents.BIEventsSettings();
            settings2.setServerLocationURL(mSettings.getStr(ESetting.BIServerUrl));
            settings2.setAuthUser(mSettings.getStr(ESetting.BIUsername));
            settings2.setAuthPass(mSettings.getStr(ESetting.BIPassword));
            settings2.setHttpAuthUser("");
            settings2.setHttpAuthPasswd("");
            settings2.setStrettoUserNameOrID("");
            // The SDK is given the app's private files directory to keep its event cache.
            settings2.setCacheDirectory(mContext.getFilesDir().getAbsolutePath());
            mBIEventApi.ConfigureSettings(mBIEventHandle, settings2);
            // PurgeCache runs before Enable, so the SDK's cached events are cleared before
            // reporting starts.
            mBIEventApi.PurgeCache(mBIEventHandle);
            mBIEventApi.Enable(mBIEventHandle);

            EnumSet<ESetting> reportedSettings = EnumSet.of(ESetting.ShareAnonymousUsageData,
                    ESetting.EnableBiometricAuthentication);
            // Only ShareAnonymousUsageData and EnableBiometricAuthentication changes reach
            // mSettingsObserver.
            mSettings.attachWeakObserver(mSettingsObserver, reportedSettings);
            mAccounts.attachChangeObserver(mAccountsChangeObserver);

            // New one-on-one messages are handled on the computation scheduler, so
            // reportClientImOneOnOne runs off the emitting thread; stream errors go to
            // CrashInDebug instead of ending the app.
            mDisposables.add(mImData.getMessagesAdded()
                    .observeOn(Schedulers.computation())
                    .subscribe(messages -> reportClientImOneOnOne(messages),
                            e -> CrashInDebug.with(TAG, e)));

            // Chat-room messages follow the same path through reportClientImChatRoom; both
            // subscriptions are kept in mDisposables for closeBIEvent.
            mDisposables.add(chatRepo.getOnMessageAddedObservable()
                    .observeOn(Schedulers.computation())
                    .subscribe(message -> reportClientImChatRoom(message),
                            e -> CrashInDebug.with(TAG, e)));
        }
    }

    /**
     * Shuts reporting down in a fixed order: CLBYE is posted while the handle is still enabled,
     * then observers are detached, then the handle is disabled and destroyed.
     */
    public void closeBIEvent() {
        synchronized (mBIEventLock) {
            if (!mSettings.getBool(ESetting.FeatureBusinessIntel)) {
                return;
            }

            // This bundle holds no "timestamp" key, so report() gets 0 from getLong and the CLBYE
            // header carries 0 as its time.
            Bundle message = new Bundle();
            message.putString("druid", mDruid);
            // Posted without the canReportBI check, so CLBYE goes out whenever the feature flag is
            // on, whatever the opt-in setting.
            report("CLBYE", message);
            mAccounts.detachChangeObserver(mAccountsChangeObserver);
            mSettings.detachObserver(mSettingsObserver);

            // Disable and Destroy come after the last post; mInitialized is cleared at the same
            // time so later report calls return early.
            mBIEventApi.Disable(mBIEventHandle);
            mBIEventApi.Destroy(mBIEventHandle);
            mInitialized = false;
            mDruid = "";

            // Cancels the message subscriptions and every CLPNG timer; in RxJava a disposed
            // CompositeDisposable also disposes anything added to it afterwards.
            mDisposables.dispose();
        }
    }

    /**
     * Builds the header shared by every event: the fixed context and group, the source from the
     * BISource setting, the event code as type, the given time in epoch milliseconds, an empty
     * summary and one fixed label.
     */
    private Bievents.BIEventHeader createHeader(String event, long timestampInMs) {
        Bievents.BIEventHeader header = new Bievents.BIEventHeader();
        header.setContext(BIEVENT_CONTEXT);
        header.setGroup(BIEVENT_GROUP);
        header.setSource(mSettings.getStr(ESetting.BISource));
        header.setType(event);
        header.setMillisSinceEpoch(timestampInMs);
        header.setSummary("");
        header.setLabels(new String[]{"Android Bria Mobile"});

        return header;
    }

    /**
     * Turns every key in the bundle into a string-typed pair; each value must be a String because
     * of the cast below, and the "timestamp" key, if present, also sets the header time.
     */
    private void report(String event, Bundle message) {
        // Bundle.getLong returns 0 when the key is missing.
        Bievents.BIEventHeader header = createHeader(event, message.getLong("timestamp"));
        ArrayList<Bievents.BIPair> vec = new ArrayList<>();
        for (String key : message.keySet()) {
            Bievents.BIPair pair = new Bievents.BIPair();
            pair.name = key;
            pair.value = new Bievents.BIValue();
            pair.value.valueType = Bievents.BIValueType.BIValueType_string;
            // A null bundle value is stored as null here, unlike createBIPair(String, String),
            // which turns null into "".
            pair.value.stringValue = (String) message.get(key);
            vec.add(pair);
        }
        post(header, vec);
    }

    /**
     * Sends the CLHEL event with the druid, a crash flag, app name, device model, app version and
     * OS version, then starts the periodic CLPNG timer.
     */
    private void reportCLHEL() {
        if (!canReportBI()) {
            return;
        }
        Bievents.BIEventHeader header = createHeader("CLHEL", System.currentTimeMillis());
        ArrayList<Bievents.BIPair> vec = new ArrayList<>();

        // Stays false when the crash handler is disabled, so CLHEL then reports "false" without
        // checking.
        boolean crashed = false;

        if (Utils.Build.isCpcCrashHandlerEnabled(mContext)) {
            crashed = CpcExceptionHandler.checkIfCrashed(mContext);
        }

        // mDruid was set by onServerInfo just before this method was called.
        vec.add(createBIPair("druid", mDruid));
        if (crashed) {
            vec.add(createBIPair("crashed", "true"));
        } else {
            vec.add(createBIPair("crashed", "false"));
        }

        String appName = Utils.Build.getApplicationName(mContext) + " (" +
                Utils.Build.getLongApplicationName(mContext) + ")";
        String deviceModel = Utils.getDevice(mContext).getDeviceModelVerbose();
        String appVersion = Utils.Build.getFullVersion(mContext);
        String osVersion = "Android " + Utils.getDevice(mContext).getFirmwareVersion() +
                " (API Level " + Build.VERSION.SDK_INT + ")";

        vec.add(createBIPair("appName", appName));
        vec.add(createBIPair("device", deviceModel));
        vec.add(createBIPair("version", appVersion));
        vec.add(createBIPair("os", osVersion));
        // CLHEL is posted before the timer starts, so the first CLPNG always comes after it.
        post(header, vec);

        // CLPNG has to start 10s after CLHEL and then report every 5 minutes while in foreground.
        mDisposables.add(Observable
                .interval(10, 300, TimeUnit.SECONDS, Schedulers.computation())
                .subscribe(aLong -> {
                    // The foreground check happens at each tick, so ticks that fall while the app
                    // is in the background send nothing and the timer keeps running.
                    if (BriaGraph.INSTANCE.getBackgroundOrForegroundObservable()
                            .getCurrentState() == BackgroundOrForegroundState.Foreground) {
                        reportCLPNG();
                    }
                }, e -> CrashInDebug.with(TAG, e))
        );
    }

    /**
     * This method can be called from the timer thread and from reportAppState and
     * reportConnectionState. It checks mInitialized and the opt-in, and checks mInitialized again
     * once it holds the lock.
     */
    private void reportCLPNG() {
        try {
            if (!canReportBI()) {
                return;
            }

            // mInitialized is checked again inside the lock because closeBIEvent may have run
            // between canReportBI and taking the lock; without that, post could reach a destroyed
            // handle.
            synchronized (mBIEventLock) {
                if (!mInitialized) {
                    return;
                }
                Bievents.BIEventHeader header = createHeader("CLPNG", System.currentTimeMillis());
                ArrayList<Bievents.BIPair> list = new ArrayList<>();
                list.add(createBIPair("druid", mDruid));
                String state = BriaGraph.INSTANCE.getBackgroundOrForegroundObservable()
                        .getCurrentState() == BackgroundOrForegroundState.Foreground ? "ACTIVE"
                        : "INACTIVE";
                list.add(createBIPair("state", state));

                // Report from 0 to 10000 inclusive
                int callLogCount = mCallLogRepo.getCount().blockingGet();
                // blockingGet above waits for the repository count on this thread while the lock
                // is held; e.g. 12,345 call log entries are reported as 10000.
                callLogCount = Math.min(callLogCount, 10000);
                list.add(createBIPair("historyRec", callLogCount));
                // A non-interactive PowerManager state is sent as screenLock true.
                boolean isScreenLocked = !mPowerManager.isInteractive();
                list.add(createBIPair("screenLock", isScreenLocked));

                // The one buddy snapshot is filtered twice, so buddyOnline and buddyOffline always
                // add up to the size of the same collection.
                Collection<Buddy> allBuddies = mBuddies.getAllBuddies();
                List<Buddy> onlineBuddies = ListUtils.filter(allBuddies, b -> b.isOnline());
                int onlineBuddiesCount = onlineBuddies.size();
                list.add(createBIPair("buddyOnline", onlineBuddiesCount));

                // Report from 0 to 10000 inclusive
                int contactsCount = Math.min(mContactsApi.count() + mXmppBuddies.getAllBuddies().size(), 10000);
                // The sum of local contacts and XMPP buddies is capped, e.g. 9,000 + 2,000 is sent
                // as 10000.
                list.add(createBIPair("contactsNum", contactsCount));
                List<Buddy> offlineBuddies = ListUtils.filter(allBuddies, b -> !b.isOnline());
                int offlineBuddiesCount = offlineBuddies.size();
                list.add(createBIPair("buddyOffline", offlineBuddiesCount));

                // Report from 0 to 10000 inclusive
                int favoritesCount = Math.min(mFavoritesApi.getAllFavoritesByCurrentOwner().size(),
                        10000);
                list.add(createBIPair("favuritesNum", favoritesCount));

                // Maps the user's own presence onto five codes: OFFLINE, AVAILABLE, IDLE, DND or
                // PHONE; any status not listed falls to UKN.
                String presenceStatus;
                switch (mOwnPresenceManager.getPresence().getStatus()) {
                    case Offline:
                    case AppearOffline:
                        presenceStatus = "OFFLINE";
                        break;
                    case Available:
                    case Connected:
                        presenceStatus = "AVAILABLE";
                        break;
                    case BeRightBack:
                    case Away:
                    case Idle:
                    case OnHoliday:
                    case OnVacation:
                    case OutToLunch:
                        presenceStatus = "IDLE";
                        break;
                    case DoNotDisturb:
                    case Busy:
                        presenceStatus = "DND";
                        break;
                    case OnThePhone:
                        presenceStatus = "PHONE";
                        break;
                    // Covers status values not named above, so every presence sends some code.
                    default:
                        presenceStatus = "UKN";
                }
                list.add(createBIPair("presenceStatus", presenceStatus));

                Log.d(TAG, "Client ping. state: " + state + " call log count: " + callLogCount +
                        " screen lock: " + isScreenLocked + " online buddies: " + onlineBuddiesCount +
                        " all contacts count: " + contactsCount + " offline buddies:" +
                        offlineBuddiesCount + " favorites count: " + favoritesCount +
                        " presence status: " + presenceStatus);

                post(header, list);
            }
        } catch (Exception e) {
            CrashInDebug.with(TAG, e);
        }
    }

    /**
     * Sends APPST, where 0 means OPEN and any other value means CLOSE, then a CLPNG so the server
     * also gets a fresh state snapshot.
     */
    public void reportAppState(int appState) {
        if (!canReportBI()) {
            return;
        }
        String state;
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("APPST", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            // Only 0 is treated as open, so a negative or unexpected value is reported as CLOSE.
            if (appState == 0) {
                state = "OPEN";
                list.add(createBIPair("Appstate", state));
            } else {
                state = "CLOSE";
                list.add(createBIPair("Appstate", state));
            }
            post(header, list);
        }
        // Called after the synchronized block has been left, in line with the class rule that
        // nothing taking the lock runs inside it; reportCLPNG takes the lock itself.
        reportCLPNG();
    }

    /**
     * Sends PRVSN with State LOGIN, LOGOUT or FAILURE, chosen from the PROVISIONING_ constants.
     */
    public void reportProvisioningState(int provState) {
        if (!canReportBI()) {
            return;
        }
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("PRVSN", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            // Any value other than the logged-in and logged-out constants, not just
            // PROVISIONING_ERROR, reports FAILURE.
            if (provState == PROVISIONING_LOGGED_IN) {
                list.add(createBIPair("State", "LOGIN"));
            } else if (provState == PROVISIONING_LOGGED_OUT) {
                list.add(createBIPair("State", "LOGOUT"));
            } else {
                list.add(createBIPair("State", "FAILURE"));
            }
            post(header, list);
        }
    }

    /**
     * Sends CONST with the network type as a code, then a CLPNG outside the lock, as
     * reportAppState does.
     */
    public void reportConnectionState(NetworkStateReceiver.NetworkEvent network) {
        if (!canReportBI()) {
            return;
        }
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("CONST", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            // NONE, MOBILE and WIFI map to NONE, CELLKNOWN and WIFI.
            switch (network.getNetworkType()) {
                case NONE:
                    list.add(createBIPair("ConState", "NONE"));
                    break;
                case MOBILE:
                    list.add(createBIPair("ConState", "CELLKNOWN"));
                    break;
                case WIFI:
                    list.add(createBIPair("ConState", "WIFI"));
                    break;
                // Other network types add no pair, so the CONST event is still posted, but with an
                // empty body.
                default:
                    break;
            }
            post(header, list);
        }
        // Runs only after the lock is released, because reportCLPNG takes mBIEventLock on its own.
        reportCLPNG();
    }


    /**
     * Sends UICLK with the given target name, for example DIAL_FROM_CALL_LOG_LISTING.
     */
    public void reportUIClick(String target) {
        // The target is logged before the opt-in check, so it shows in debug logs even when
        // nothing is posted.
        Log.inDebug(TAG, target);
        if (!canReportBI()) {
            return;
        }
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("UICLK", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            list.add(createBIPair("Target", target));
            post(header, list);
        }
    }

    /**
     * Sends CASTR with the call id as a string and the direction as a bool pair.
     */
    public void reportCallStart(boolean incoming, int callId) {
        if (!canReportBI()) {
            return;
        }
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("CASTR", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            list.add(createBIPair("id", String.valueOf(callId)));
            list.add(createBIPair("incoming", incoming));
            post(header, list);
        }
    }

    /**
     * Derives an end reason from the call data and sends CAEND with the call id as a string and
     * the reason as an int pair.
     */
    public void reportCallEnd(CallData cdata) {
        if (!canReportBI()) {
            return;
        }
        // A cancelled call gives CANCEL (2), whatever its direction; otherwise direction 1 gives
        // BYE (1), and any other direction keeps HUP (0).
        int reason = CALL_END_REASON_CODE_HUP;
        if (cdata.getCallCancelled()) {
            reason = CALL_END_REASON_CODE_CANCEL;
        } else if (cdata.getDirection() == 1) {
            reason = CALL_END_REASON_CODE_BYE;
        }

        int id = cdata.getCallId();
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("CAEND", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            list.add(createBIPair("id", String.valueOf(id)));
            list.add(createBIPair("reason", reason));
            post(header, list);
        }
    }

    /**
     * Sends CAINF with the call id as an int pair and the account identifier; the state argument
     * is not used in the event.
     */
    public void reportCallInfo(int callId, Account acct, ECallStates state) {
        if (!canReportBI()) {
            return;
        }
        // A null account is sent as an empty account string.
        String accountId = (acct == null ? "" : acct.getIdentifier());
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("CAINF", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            list.add(createBIPair("id", callId));
            list.add(createBIPair("account", accountId));
            post(header, list);
        }
    }

    /**
     * Reads account fields from the bundle by fixed keys and sends them as ACCIN; keys that are
     * missing give null, which createBIPair sends as "".
     */
    public void reportAccountInfo(Bundle accountData) {
        if (!canReportBI()) {
            return;
        }
        synchronized (mBIEventLock) {
            // These reads happen inside the lock, but they only touch the bundle; the SDK is
            // called only in post.
            String id = accountData.getString("accountName");
            String status = accountData.getString("accountStatus");
            String type = accountData.getString("accountType");
            String domain = accountData.getString("accountDomain");
            String transport = accountData.getString("transport");
            String pushEnable = accountData.getString("pushEnabled");

            Bievents.BIEventHeader header = createHeader("ACCIN", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            list.add(createBIPair("id", id));
            list.add(createBIPair("type", type));
            list.add(createBIPair("domain", domain));
            list.add(createBIPair("transport", transport));
            list.add(createBIPair("pushEnabled", pushEnable));
            post(header, list);
        }
    }

    /**
     * Sends ACCST with the caller's identifier and status strings as given.
     */
    public void reportAccountStatus(String identifier, String status) {
        if (!canReportBI()) {
            return;
        }
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("ACCST", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            list.add(createBIPair("id", identifier));
            list.add(createBIPair("status", status));
            post(header, list);
        }
    }

    /**
     * Sends PSHTR with the account and the new and previous push server names.
     */
    public void reportPushServerTransit(String accountName, String serverOld, String serverNew) {
        if (!canReportBI()) {
            return;
        }
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("PSHTR", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            list.add(createBIPair("accountid", accountName));
            list.add(createBIPair("currentServer", serverNew));
            list.add(createBIPair("previousServer", serverOld));
            post(header, list);
        }
    }


    /**
     * Sends PUSHS with the account and its push registration state string.
     */
    public void reportPushStatus(String account, String regstate) {
        if (!canReportBI()) {
            return;
        }
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("PUSHS", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            list.add(createBIPair("accountid", account));
            list.add(createBIPair("STATUS", regstate));
            post(header, list);
        }
    }

    // User opt in/out of BIEvent reporting
    private void reportBIReportStatus(boolean optIn) {
        // Checks only mInitialized, not canReportBI, so the change is sent even when the user has
        // just turned sharing off.
        if (!mInitialized) {
            return;
        }
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("BIOPT", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            list.add(createBIPair("optin", optIn ? TRUE : FALSE));
            post(header, list);
        }
    }


    /**
     * Sends BAOPT with the new biometric setting as a string and a fixed type "Touch"; like
     * reportBIReportStatus, it ignores the opt-in setting.
     */
    private void reportTouchIdSettingStatus(boolean optIn) {
        if (!mInitialized) {
            return;
        }
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("BAOPT", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            list.add(createBIPair("optin", optIn ? TRUE : FALSE));
            list.add(createBIPair("type", "Touch"));
            post(header, list);
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * digits; returns "" only if the MD5 digest is unavailable.
     */
    private static String md5(String str) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(str.getBytes());

            byte[] bytes = instance.digest();
            // The signum 1 makes the digest read as a positive number, and %032x pads with leading
            // zeros, so a digest starting with a zero byte still gives 32 characters.
            return String.format("%032x", new BigInteger(1 /* positive */, bytes));
        } catch (NoSuchAlgorithmException e) {
            AndroidLog.w(TAG, "md5hash failed", e);
        }
        return "";
    }

    /**
     * Builds "account_" + user + "@" + realm + "_ID", hashes it and appends "_1"; e.g. user 100
     * and realm pbx hash "account_100@pbx_ID" and yield 32 hex digits followed by "_1".
     */
    public static String calcAccountId(String sipUserName, String sipRealm) {
        String accountId = "account_" + sipUserName + "@" + sipRealm + "_ID";
        return md5(accountId) + "_1";
    }

    /**
     * Runs on the computation scheduler for each batch of added one-on-one messages, and sends one
     * CLIMS event per message whose conversation is found.
     */
    private void reportClientImOneOnOne(List<InstantMessageData> messages) {
        try {
            for (InstantMessageData message : messages) {
                // Messages whose conversation lookup returns null are skipped without any event.
                final ImConversationData conv = mImData.getConversationById(message.getConversationId());
                if (conv != null) {
                    String accountId = conv.getAccountId();
                    // The stored account id is split into SIP user and domain and replaced with
                    // the hashed form from calcAccountId, so the event carries the hash, not the
                    // address.
                    accountId = calcAccountId(SipAddressUtils.getUser(accountId),
                            SipAddressUtils.getDomain(accountId));
                    // A null message body counts as length 0, e.g. a file transfer with no text.
                    final int data_len =
                            message.getMessage() != null ? message.getMessage().length() : 0;
                    reportClientIM(FileTransferExtensionsKt.isImageTransfer(message), accountId,
                            message.isIncoming(), data_len,
                            FileTransferExtensionsKt.isFileTransfer(message));
                }
            }
        } catch (Exception e) {
            CrashInDebug.with(TAG, e);
        }
    }

    /**
     * Sends one CLIMS event for a chat-room message when its room is found; MMS and fileTransfer
     * are always false here.
     */
    private void reportClientImChatRoom(Message message) {
        try {
            final ChatRoom chatRoom = mChatRepo.getChatRoom(message.getChatId());
            if (chatRoom != null) {
                String accountId = chatRoom.getAccountId();
                accountId = calcAccountId(SipAddressUtils.getUser(accountId),
                        SipAddressUtils.getDomain(accountId));
                // The length is the number of UTF-16 chars from String.length, not the byte count.
                final int data_len = message.getText().length();
                reportClientIM(false, accountId, message.isIncoming(), data_len, false);
            }
        } catch (Exception e) {
            CrashInDebug.with(TAG, e);
        }
    }

    // called by reportClientImOneOnOne and reportClientImChatRoom
    private void reportClientIM(boolean isMms, String accountID, boolean incoming, int data_len, boolean isFileTransfer) {
        // The whole body is in try/catch because it runs from Rx subscribers on the computation
        // scheduler; an exception goes to CrashInDebug, not up the stream.
        try {
            if (!canReportBI()) {
                return;
            }

            synchronized (mBIEventLock) {
                Bievents.BIEventHeader header = createHeader("CLIMS", System.currentTimeMillis());
                ArrayList<Bievents.BIPair> list = new ArrayList<>();
                list.add(createBIPair("MMS", isMms));
                list.add(createBIPair("accountID", accountID));
                // Direction is sent as IN or OUT, while MMS and fileTransfer are sent as bool
                // pairs and the length as an int pair.
                String direction = incoming ? "IN" : "OUT";
                list.add(createBIPair("direction", direction));
                list.add(createBIPair("message_len", data_len));
                list.add(createBIPair("fileTransfer", isFileTransfer));

                Log.d(TAG, "Client IM event. MMS: " + isMms + " accountID: " + accountID + " direction: " +
                        direction + " message length: " + data_len + " file transfer: " + isFileTransfer);

                post(header, list);
            }
        } catch (Exception e) {
            CrashInDebug.with(TAG, e);
        }
    }

    /**
     * Sends BALOG with success as the "true" or "false" string and a fixed type "Touch";
     * String.valueOf returns that same string.
     */
    public void reportTouchIdLogin(boolean success) {
        if (!canReportBI()) {
            return;
        }
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("BALOG", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            list.add(createBIPair("success", String.valueOf(success ? TRUE : FALSE)));
            list.add(createBIPair("type", "Touch"));
            post(header, list);
        }
    }


    /**
     * Sends RTCHG with the ringtone string as given; null becomes "".
     */
    public void reportRingtoneChanged(String ring_tone) {
        if (!canReportBI()) {
            return;
        }
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("RTCHG", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            list.add(createBIPair("RingTone", ring_tone));
            post(header, list);
        }
    }

    /**
     * Sends NETAT with whether the network-lost warning is shown, as a string.
     */
    public void reportNetworkLostIndicator(boolean showWarning) {
        if (!canReportBI()) {
            return;
        }
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("NETAT", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            list.add(createBIPair("value", showWarning ? TRUE : FALSE));
            post(header, list);
        }
    }

    /**
     * Sends GDCRT with an empty body; the event code and header time carry all the data.
     */
    public void reportGoodCallRater() {
        if (!canReportBI()) {
            return;
        }
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("GDCRT", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();

            post(header, list);
        }
    }

    /**
     * Sends FTSOK with an empty body.
     */
    public void reportFireTransferSent() {
        if (!canReportBI()) {
            return;
        }
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("FTSOK", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();

            post(header, list);
        }
    }

    /**
     * Posts the FTSOK code with an empty body, the same as reportFireTransferSent, so the server
     * cannot tell the two calls apart.
     */
    public void reportFireTransferReceived() {
        if (!canReportBI()) {
            return;
        }
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("FTSOK", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();

            post(header, list);
        }
    }

    /**
     * Sends WEARC with the count as an int pair.
     */
    public void reportWearableCount(int count) {
        if (!canReportBI()) {
            return;
        }
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("WEARC", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            list.add(createBIPair("count", count));
            post(header, list);
        }
    }

    /**
     * Sends PIPMD with PiPStatus started or finished; the duration in whole seconds is sent only
     * on finish, and a start always sends 0.
     */
    public void reportPiPModeChange(boolean inPipMode) {
        if (!canReportBI()) {
            return;
        }
        long timestamp = System.currentTimeMillis();
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("PIPMD", timestamp);
            String status = "finished";
            int inPipModeTime = 0;
            if (inPipMode) {
                status = "started";
                // Epoch milliseconds divided by 1000 give whole seconds, which are cast to int.
                mStartPipTime = (int) (timestamp / 1000);
            } else {
                // E.g. start at 5,000,000 ms stores 5000 and finish at 5,090,500 ms gives 5090 -
                // 5000 = 90; with no start recorded, mStartPipTime is 0 and the full epoch seconds
                // are sent.
                inPipModeTime = (int) (timestamp / 1000) - mStartPipTime;
            }

            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            list.add(createBIPair("PiPStatus", status));
            list.add(createBIPair("timeInPiPMode", inPipModeTime));
            post(header, list);
        }
    }

    /**
     * Sends PUSHT with the account's int id, the result as a string and the reason text.
     */
    public void reportPushTestStatus(int accountId, boolean success, String message) {
        if (!canReportBI()) {
            return;
        }
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("PUSHT", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            list.add(createBIPair("accountId", accountId));
            list.add(createBIPair("success", success ? TRUE : FALSE));
            list.add(createBIPair("reason", message));
            post(header, list);
        }

    }

    /**
     * Sends PUSHM; it is also called by mAccountsChangeObserver when an account's push mode
     * changes.
     */
    public void reportPushMode(int accountId, String regMode) {
        if (!canReportBI()) {
            return;
        }
        synchronized (mBIEventLock) {
            Bievents.BIEventHeader header = createHeader("PUSHM", System.currentTimeMillis());
            ArrayList<Bievents.BIPair> list = new ArrayList<>();
            list.add(createBIPair("accountId", accountId));
            list.add(createBIPair("regMode", regMode));
            post(header, list);
        }
    }

    /**
     * Builds a string-typed pair; this overload is the one that turns null into "", so callers can
     * pass unchecked bundle or account values.
     */
    private Bievents.BIPair createBIPair(String name, String value) {
        Bievents.BIPair pair = new Bievents.BIPair();
        pair.name = name;
        pair.value = new Bievents.BIValue();
        pair.value.valueType = Bievents.BIValueType.BIValueType_string;
        // The SDK always gets a non-null string from this overload.
        pair.value.stringValue = value != null ? value : "";
        return pair;
    }

    /**
     * Builds an int-typed pair; counts and ids sent this way reach the server as numbers, not
     * strings.
     */
    private Bievents.BIPair createBIPair(String name, int value) {
        Bievents.BIPair pair = new Bievents.BIPair();
        pair.name = name;
        pair.value = new Bievents.BIValue();
        pair.value.valueType = Bievents.BIValueType.BIValueType_int;
        pair.value.intValue = value;
        return pair;
    }

    /**
     * Builds a bool-typed pair, unlike the TRUE and FALSE string pairs used by several events.
     */
    private Bievents.BIPair createBIPair(String name, boolean value) {
        Bievents.BIPair pair = new Bievents.BIPair();
        pair.name = name;
        pair.value = new Bievents.BIValue();
        pair.value.valueType = Bievents.BIValueType.BIValueType_bool;
        pair.value.boolValue = value;
        return pair;
    }

    /**
     * Copies the pairs into an array body and posts it on the current handle; callers must hold
     * mBIEventLock and have passed canReportBI or a mInitialized check, because mBIEventApi is set
     * only when the feature flag is on.
     */
    private void post(Bievents.BIEventHeader hdr, ArrayList<Bievents.BIPair> list) {
        Bievents.BIPair[] array = list.toArray(new Bievents.BIPair[list.size()]);
        Bievents.BIEventBody body = new Bievents.BIEventBody();
        body.setBody(array);
        // The result of the post comes back later through onEventSuccess or onEventFailure in
        // mBiEventHandler, not from this call.
        mBIEventApi.PostEvent(mBIEventHandle, hdr, body);
    }

    /**
     * True only once the server handshake has finished and the user has turned on
     * ShareAnonymousUsageData; the setting is read on every call, so opting out takes effect at
     * once.
     */
    private boolean canReportBI() {
        return mInitialized && mSettings.getBool(ESetting.ShareAnonymousUsageData);
    }
}
