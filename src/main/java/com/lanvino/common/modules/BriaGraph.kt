/*
 * Holds the app's object graph as one process-wide object. Each component is a lazily created
 * property whose initializer builds it from other graph properties, so reading one entry first
 * builds whatever it depends on. initialize must store the application before any entry that reads
 * it is touched. The creation of each singleton entry is timed per thread, and
 * dumpInstrumentationToLog can print those times. Components that need cleanup push a callback
 * onto a stack when they are created, and shutdown pops and runs those callbacks in reverse order
 * of creation. Helper methods pass graph entries into top-level functions and build notification
 * use cases on each call.
 */
package com.lanvino.common.modules

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.hardware.SensorManager
import android.os.Build

import androidx.appcompat.widget.PopupMenu
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable
import com.lanvino.common.uiframework.helpers.CallUiActive
import androidx.core.app.NotificationManagerCompat

import com.lanvino.common.BriaApplication
import com.lanvino.common.airtimesharing.AccountBalanceModule
import com.lanvino.common.analytics.BackgroundVsForegroundAnalytics
import com.lanvino.common.analytics.TrackTelecomFrameworkIntegration
import com.lanvino.common.analytics.cp.CpAnalytics
import com.lanvino.common.analytics.reportHistoricalProcessExitReasons
import com.lanvino.common.analytics.sendMessagingAccountsAnalytics
import com.lanvino.common.androidcontacts.AndroidContactsChangeNotifier
import com.lanvino.common.androidcontacts.AndroidContactsRepository
import com.lanvino.common.androidcontacts.Brace13538Fix
import com.lanvino.common.authentication.BiometricAuthentication
import com.lanvino.common.authentication.ThirdPartyLauncherSupport
import com.lanvino.common.briaapi.WebApiController
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.Accounts
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.cloudconnector.CloudServicesManager
import com.lanvino.common.controller.accounts.core.mwi.Mwi
import com.lanvino.common.controller.accounts.core.registration.channels.xmpp_jsonproxy.XmppProxyAccounts
import com.lanvino.common.controller.billing.BillingCtrl
import com.lanvino.common.controller.broadworks.BroadworksModule
import com.lanvino.common.controller.callhead.CallHeadController
import com.lanvino.common.controller.calllog.CallReminders
import com.lanvino.common.controller.calllog.db.CallLogDatabase
import com.lanvino.common.controller.calllog.remote.CallLogRemoteStorage
import com.lanvino.common.controller.calllog.repository.CallLogRepository
import com.lanvino.common.controller.calllog.repository.PttCallLogRepo
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.contacts.CommonNameFormatterHolder
import com.lanvino.common.controller.contacts.buddy.Buddies
import com.lanvino.common.controller.contacts.buddy.BuddyRequests
import com.lanvino.common.controller.contacts.buddy.SipBuddies
import com.lanvino.common.controller.contacts.buddy.SipBuddyAccounts
import com.lanvino.common.controller.contacts.buddy.SipBuddyNameFormatterHolder
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.buddy.XmppBuddyNameFormatterHolder
import com.lanvino.common.controller.contacts.genband.GenbandContactModule
import com.lanvino.common.controller.contacts.genband.GenbandNameFormatterHolder
import com.lanvino.common.controller.contacts.ldap.LdapContactNameFormatterHolder
import com.lanvino.common.controller.contacts.ldap.LdapModule
import com.lanvino.common.controller.contacts.local.Contact
import com.lanvino.common.controller.contacts.local.ContactNameFormatter
import com.lanvino.common.controller.contacts.local.ContactNameFormatterHolder
import com.lanvino.common.controller.contacts.local.ContactsApi
import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.controller.contacts.local.data.ContactsDB
import com.lanvino.common.controller.contacts.local.favorites.FavoritesApiImpl
import com.lanvino.common.controller.contacts.local.findContactByNumber
import com.lanvino.common.controller.contacts.local.findContactByNumberAndName
import com.lanvino.common.controller.contacts.local.getContactById
import com.lanvino.common.controller.coordinatedevents.CoordinatedEventAggregator
import com.lanvino.common.controller.coordinatedevents.ICoordinatedEventAggregatorListenerSide
import com.lanvino.common.controller.coordinatedevents.ICoordinatedEventAggregatorPublishSide
import com.lanvino.common.controller.gooddynamics.GoodController
import com.lanvino.common.controller.im.ChatApi
import com.lanvino.common.controller.im.DraftInstantMessages
import com.lanvino.common.controller.im.GroupChat
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.IsComposingSource
import com.lanvino.common.controller.im.adapter.ImListAdapterMentionsHelper
import com.lanvino.common.controller.im.chatroom.ChatRoomApiImpl
import com.lanvino.common.controller.im.filetransfer.FileDownloads
import com.lanvino.common.controller.im.filetransfer.FileTransferApi
import com.lanvino.common.controller.im.filetransfer.FileUpload
import com.lanvino.common.controller.im.remotestorage.xmppsync.XmppSyncModule
import com.lanvino.common.controller.im.remotestorage.xmppsync.XmppSyncUiHelper
import com.lanvino.common.controller.im.roomdb.ChatRepoImpl
import com.lanvino.common.controller.im.sip.SipChatApi
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.license.LicenseController
import com.lanvino.common.controller.onboarding.OnboardingModule
import com.lanvino.common.controller.phone.CallBlockingHelper
import com.lanvino.common.controller.phone.CallControlByDeviceOrientation
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.presence.OwnPresenceManager
import com.lanvino.common.controller.presence.OwnPresenceRepository
import com.lanvino.common.controller.presence.PresenceStatusChangeEnabledProvider
import com.lanvino.common.controller.presence.PresenceStatuses
import com.lanvino.common.controller.presence.SipBuddyPresenceController
import com.lanvino.common.controller.provisioning.core.Provisioning
import com.lanvino.common.controller.remotedebug.RemoteDebugController
import com.lanvino.common.controller.settings.branding.GuiVisibilityStore
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.controller.ssm.SsmController
import com.lanvino.common.controller.video.VideoController
import com.lanvino.common.crashlytics.ICrashlytics
import com.lanvino.common.emergency.handleEmergencyButton
import com.lanvino.common.fileupload.UseCaseFileUploadCanceled
import com.lanvino.common.localization.LocaleChangedObservable
import com.lanvino.common.logoutwhencharging.LogoutWhenCharging
import com.lanvino.common.logoutwhencharging.LogoutWhenChargingWarningDialog
import com.lanvino.common.mdm.Factories
import com.lanvino.common.mdm.IOFactory
import com.lanvino.common.messagingandpresence.ChatRooms
import com.lanvino.common.messagingandpresence.MessagingAndPresence
import com.lanvino.common.messagingandpresence.SendSipImOverHttp
import com.lanvino.common.messagingandpresence.SendSipMessageOverSip
import com.lanvino.common.messagingandpresence.SipMessageType
import com.lanvino.common.messagingandpresence.Sms
import com.lanvino.common.messagingandpresence.UseCaseChatRoomNotificationDismissed
import com.lanvino.common.messagingandpresence.UseCaseHandleErrorDeliveredByFcmForSipMessageSend
import com.lanvino.common.messagingandpresence.UseCaseIncomingFileTransferDeclined
import com.lanvino.common.messagingandpresence.UseCaseMarkReadChatRoomFromNotification
import com.lanvino.common.messagingandpresence.UseCaseMarkReadOneOnOneConversationFromNotification
import com.lanvino.common.messagingandpresence.UseCaseMultipleConversationsNotificationDismissed
import com.lanvino.common.messagingandpresence.UseCaseOneOnOneConversationNotificationDismissed
import com.lanvino.common.messagingandpresence.UseCaseReplyToChatRoomFromNotification
import com.lanvino.common.messagingandpresence.UseCaseReplyToGroupChatFromNotification
import com.lanvino.common.messagingandpresence.UseCaseReplyToOneOnOneConversationFromNotification
import com.lanvino.common.messagingandpresence.resolveIncomingSipMessageType
import com.lanvino.common.modules.android.AndroidSoundInfo
import com.lanvino.common.modules.android.BackgroundOrForegroundObservable
import com.lanvino.common.modules.android.LivingActivitiesTracker
import com.lanvino.common.modules.android.SmartWatchDetector
import com.lanvino.common.modules.android.SystemServices
import com.lanvino.common.modules.android.Toaster
import com.lanvino.common.modules.store.GoodReviewDriver
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.network.NetworkTrafficMonitor
import com.lanvino.common.notification.AvatarAndDisplayNameForNotifications
import com.lanvino.common.notification.NotificationActionDispatcher
import com.lanvino.common.notification.NotificationBriaApi
import com.lanvino.common.notification.NotificationBuddyRequest
import com.lanvino.common.notification.NotificationChannelGroups
import com.lanvino.common.notification.NotificationFileUpload
import com.lanvino.common.notification.NotificationInCall
import com.lanvino.common.notification.NotificationPtt
import com.lanvino.common.notification.NotificationStatus
import com.lanvino.common.notification.NotificationVM
import com.lanvino.common.notification.NotificationsHandler
import com.lanvino.common.notification.getAvatarAndDisplayNameForNotifications
import com.lanvino.common.permission.PermissionChecker
import com.lanvino.common.permission.PermissionsObservable
import com.lanvino.common.pushtotalk.PttAudioDevice
import com.lanvino.common.pushtotalk.PttCallHead
import com.lanvino.common.pushtotalk.PttChannels
import com.lanvino.common.pushtotalk.PttChannelsUi
import com.lanvino.common.pushtotalk.PttConversations
import com.lanvino.common.pushtotalk.PttDebug
import com.lanvino.common.pushtotalk.PttExecutor
import com.lanvino.common.pushtotalk.PttMute
import com.lanvino.common.pushtotalk.PttService
import com.lanvino.common.pushtotalk.PttWifiPerformanceLogger
import com.lanvino.common.pushtotalk.PushToTalk
import com.lanvino.common.pushtotalk.UseCasePttNotificationDismissed
import com.lanvino.common.pushtotalk.aina.AinaPttVoiceResponderAdapter
import com.lanvino.common.pushtotalk.aina.AinaPttVoiceResponderBespokeLe
import com.lanvino.common.pushtotalk.aina.AinaPttVoiceResponderRxLe
import com.lanvino.common.pushtotalk.aina.AinaPttVoiceResponderSpp
import com.lanvino.common.rx.Optional
import com.lanvino.common.sdkwrapper.MediaEncryption
import com.lanvino.common.sns.SnsCommandHandler
import com.lanvino.common.sns.SnsHttpApi
import com.lanvino.common.sns.StrettoNotificationService
import com.lanvino.common.sns.UseCaseHandleSnsPushMessage
import com.lanvino.common.teams.TeamsModule
import com.lanvino.common.threads.SingleThreadScheduledAndLoggedExecutor
import com.lanvino.common.ui.CallActivityStarter
import com.lanvino.common.ui.ConfigurationChangeNotifier
import com.lanvino.common.ui.prepareAudioDeviceSelectionPopup
import com.lanvino.common.uiframework.activities.AbstractActivity
import com.lanvino.common.uiframework.activities.ActivityResolver
import com.lanvino.common.uiframework.activities.Orion
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.helpers.BriaShortcutManager
import com.lanvino.common.uiframework.helpers.ProximityManager
import com.lanvino.common.uiframework.helpers.UiStorage
import com.lanvino.common.uiframework.presenters.PresenterManager
import com.lanvino.common.util.AccountsFlowable
import com.lanvino.common.util.AccountsRx
import com.lanvino.common.util.Brace15128Fix
import com.lanvino.common.util.BrandedStrings
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.DeviceFeatures
import com.lanvino.common.util.Log
import com.lanvino.common.util.ScreenRecorderUI
import com.lanvino.common.util.Utils
import com.lanvino.common.util.device.Device
import com.lanvino.common.util.phone.SingleTouchToCallHelper
import com.lanvino.common.util.rx.AccountRegistrationStateTracker
import com.lanvino.common.util.rx.RxSettingsOwner
import com.lanvino.common.videocall.BlockSendingOfVideoWhenScreenIsOff
import com.lanvino.common.videocall.canUseVideoWithAccount
import com.lanvino.common.wizard.WizardManager
import com.lanvino.common.xmpp.XmppRosterEventAggregator
import com.lanvino.common.xmpp.XmppSdkAccountSampleDependant
import com.lanvino.common.xmpp.XmppVCardEventAggregator
import com.lanvino.common.xmpp.xmppSdkAccountHasBeenCreated
import com.rendator.sdk.XmppAccount

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

import java.util.ArrayDeque
import java.util.Deque
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.regex.Pattern

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

object BriaGraph {

    /**
     * Used as the tag for the init-timing dump and for reporting shutdown callbacks that throw.
     */
    private const val LOG_TAG = "BriaGraph"

    /**
     * Set only by initialize. Any initializer or getter that reads it before initialize has run
     * throws UninitializedPropertyAccessException, so initialize must come first at process start.
     */
    lateinit var application: BriaApplication

    /**
     * Holds the callbacks added by both registerForShutdown forms. push adds at the head and pop
     * takes from the head, so the most recently registered callback runs first in shutdown.
     */
    private val stack: Deque<() -> Unit> = ArrayDeque()
    /**
     * Fetched from Factories on every read rather than cached. settings reads it only once, when
     * its initializer runs, so a different factory returned later does not move the settings
     * storage.
     */
    private val ioFactory: IOFactory
        get() = Factories.getIOFactory()

    /**
     * Recomputed through Utils.getDevice on every read. licenseController keeps whatever value was
     * read when it was created.
     */
    val device: Device
        get() = Utils.getDevice(application)

    //region Graph

    val appScope by singleton(AppScopeProvider)

    /**
     * Like every singleton entry, this block runs once, on the first read, inside a synchronized
     * lazy, and its run time is added to the timing records. Every later read returns the same
     * instance.
     */
    val presenterManager by singleton {
        PresenterManager()
    }

    val coloring by singleton {
        Coloring()
    }

    /**
     * The storage folder is chosen once, when the entry is first read. If the IO factory supports
     * XML storage or a file tree, the folder is the factory's raw files folder (fetched with
     * false). Otherwise it is the application's private files folder. For example, a factory with
     * supportXmlStorage false and supportFileTree true still takes the factory folder.
     */
    val settings: Settings by singleton {
        IOFactory.getSettingsStorage(
                if (ioFactory.supportXmlStorage || ioFactory.supportFileTree) ioFactory.getSafeRawFilesDir(false)
                else application.filesDir
        )
    }

    val androidSoundInfo: AndroidSoundInfo by singleton {
        AndroidSoundInfo(application)
    }

    /**
     * Reading this entry creates settings and systemServices first if they do not exist yet. Their
     * timing records are added after this one, in the same thread's list.
     */
    val blockSendingOfVideoWhenScreenIsOff: BlockSendingOfVideoWhenScreenIsOff by singleton {
        BlockSendingOfVideoWhenScreenIsOff(settings, systemServices.keyguardManager)
    }

    /**
     * track() runs right after construction, so tracking starts on the first read of this entry,
     * not at process start. The shutdown flag is passed as a lambda, so the tracker sees the
     * flag's value at each check rather than its value at creation.
     */
    val livingActivitiesTracker by singleton {
        LivingActivitiesTracker(application, backgroundOrForegroundObservable, { application.isApplicationShuttingDown }).also { it.track() }
    }

    val networkStateReceiver by singleton(BriaGraphNetworkStateReceiverFactory)

    val localeChangedObservable by singleton(BriaGraphLocaleChangedObservableFactory)

    /**
     * The contact finder wraps the graph itself. Contact lookups therefore go back through the
     * graph when the finder is used, not when the shortcut manager is built.
     */
    val shortcutManager by singleton {
        BriaShortcutManager(application, callLogRepo, settings, messagingAndPresence, BriaGraphShortcutManagerContactFinder(this), localeChangedObservable)
    }

    val orion by singleton {
        Orion(application)
    }

    val goodReviewDriver by singleton(BriaGraphGoodReviewDriverFactory)

    /**
     * Compiled once and then shared. It matches text such as "comexample.app.call": a literal
     * prefix, a dot, one or more word characters, a dot, then one of the three listed suffixes.
     * The pattern has no anchors, so whether a match must cover the whole string depends on the
     * caller using matches() or find().
     */
    val cpcCallingSchemesPattern by singleton {
        Pattern.compile("comexample\\.\\w+\\.(call|ctd|ctcs)")
    }

    val notificationManager: NotificationManagerCompat by singleton(BriaGraphNotificationManagerFactory)

    val notificationsHandler by singleton {
        // Creating the handler forces the creation of all ten listed dependencies, including
        // accounts, chatApi and imData, if they have not been read yet.
        NotificationsHandler(application, settings, accounts, notificationManager, ownPresenceManager, ownPresenceRepository, chatApi, imData, localeChangedObservable, branding)
    }

    /**
     * Not cached here. Each read goes through notificationsHandler, so the first read also creates
     * the handler.
     */
    val notificationInCall: NotificationInCall
        get() = notificationsHandler.notificationInCall

    val notificationStatus: NotificationStatus by singleton {
        // Gets string lookup as a bound reference to getString and locale changes as a raw Rx
        // stream, so it reads the current application resources at each lookup.
        NotificationStatus(application, ::getString, localeChangedObservable.rxObservable, settings, notificationManager, accounts, networkStateReceiver)
    }

    val notificationVM: NotificationVM by singleton(BriaGraphNotificationVMFactory)

    val notificationBuddyRequests: NotificationBuddyRequest by singleton(BriaGraphNotificationBuddyRequestsFactory)

    val presenceStatuses: PresenceStatuses by singleton {
        PresenceStatuses(settings, accounts)
    }

    /**
     * AccountsDestroyer is pushed onto the shutdown stack only once, when this lazy first runs.
     * Components registered after that point are shut down before the accounts.
     */
    val accounts: IAccounts by singleton {
        Accounts.get(application).registerForShutdown(AccountsDestroyer)
    }

    val provisioning: Provisioning by singleton {
        Provisioning(application, settings, networkStateReceiver)
    }

    val thirdPartyLauncherSupport: ThirdPartyLauncherSupport by singleton {
        // phoneCtrl.callsApi and collaborationController are wrapped in lambdas, so neither is
        // built when this entry is created; they are read only when the lambdas are called. The
        // third lambda starts the service class that ModuleClassFinder reports, using
        // AndroidUtils.startServiceCompat.
        ThirdPartyLauncherSupport(settings, { phoneCtrl.callsApi }, { collaborationController }, { AndroidUtils.startServiceCompat(application, Intent(application, ModuleClassFinder.instance.serviceClass), LOG_TAG) }, provisioning)
    }

    val videoController: VideoController by singleton(BriaGraphVideoControllerFactory)

    val licenseController by singleton {
        LicenseController(application, device)
    }

    val sipBuddyPresenceController by singleton {
        // The presence controller shares generalPurposeSingleThreadExecutor with other components,
        // so its queued tasks run one at a time, in order with theirs.
        SipBuddyPresenceController(::getString, settings, sipBuddyAccounts, accounts, ownPresenceManager, licenseController, generalPurposeSingleThreadExecutor, contactsDB)
    }

    val callLogRepo: CallLogRepository by singleton(CallLogRepositoryProvider)

    val callLogDatabase by singleton {
        CallLogDatabase.create(application, settings)
    }

    /**
     * All three DAOs come from the single callLogDatabase instance, so remote sync and the local
     * call log work on the same database.
     */
    val remoteCallLogStorage by singleton {
        CallLogRemoteStorage(settings, accounts, callLogDatabase.callLogDao(), callLogDatabase.hardDeleteDao(), callLogDatabase.syncDao(), application, backgroundOrForegroundObservable)
    }

    val xmppSyncModule: XmppSyncModule by singleton {
        XmppSyncModule(application, accounts, imData, settings, generalPurposeSingleThreadExecutor)
    }

    val xmppSyncUiHelper by singleton {
        XmppSyncUiHelper()
    }

    val androidContactsChangeNotifier by singleton {
        AndroidContactsChangeNotifier(contentResolver, permissionsObservable)
    }

    val contactsApi by singleton(ContactsApiProvider)

    /**
     * A getter, so each read builds a new combined stream. combineLatest emits only after both the
     * arrangement and the sort order have emitted once; after that, each change to either one
     * yields a newly mapped formatter.
     */
    val contactNameFormatter: Observable<ContactNameFormatter>
        get() = Observables.combineLatest(
                commonNameFormatterHolder.contactNamesArrangement,
                commonNameFormatterHolder.contactsSortBy
        ).map(ContactNameFormatterMapper)

    val pttCallLog by singleton {
        PttCallLogRepo(callLogDatabase, settings, rxSettingsOwner)
    }

    val favoritesApi by singleton(FavoritesApiProvider)

    /**
     * One worker thread shared by sipBuddyPresenceController, xmppSyncModule, sipChatApi and
     * snsHttpApi. A slow task from any of them delays the others' tasks.
     */
    val generalPurposeSingleThreadExecutor: Executor by singleton {
        Executors.newSingleThreadExecutor()
    }

    /**
     * Shared by fileTransfer and the notification use cases below.
     * singleThreadScheduledAndLoggedExecutorFactory returns a separate executor on each call
     * instead.
     */
    val imExecutorService: SingleThreadScheduledAndLoggedExecutor by singleton {
        SingleThreadScheduledAndLoggedExecutor.create()
    }

    val imData: ImData by singleton(BriaGraphImDataFactory)

    /**
     * A pass-through getter. The first read creates imData.
     */
    val CHAT_REPO: ChatRepoImpl
        get() = imData.chatRepo

    /**
     * A pass-through getter. The first read creates chatApi.
     */
    val chatRoomApi: ChatRoomApiImpl
        get() = chatApi.chatRoomApi

    val phoneCtrl: PhoneController by singleton(BriaGraphPhoneCtrlFactory)

    val callActivityStarter by singleton {
        CallActivityStarter(application)
    }

    val crashlytics: ICrashlytics by singleton(CrashlyticsProvider)

    val teams by singleton(BriaGraphTeamsModuleFactory)

    val permissionChecker: PermissionChecker by singleton {
        PermissionChecker(application, systemServices)
    }

    /**
     * Kept private so that callers reach it only through one of the two interface views below.
     * Both views return this same instance.
     */
    private val coordinatedEventAggregator by singleton {
        CoordinatedEventAggregator()
    }

    val coordinatedEventAggregatorPublishSide: ICoordinatedEventAggregatorPublishSide
        get() = coordinatedEventAggregator

    val coordinatedEventAggregatorListenerSide: ICoordinatedEventAggregatorListenerSide
        get() = coordinatedEventAggregator

    /**
     * Read from the application once and then cached.
     */
    val contentResolver: ContentResolver by singleton {
        application.contentResolver
    }

    /**
     * Uses plain lazy, not singleton, so its creation is not timed and does not appear in
     * dumpInstrumentationToLog. The same holds for genbandContactModule, broadWorksModule and
     * accountBalanceModule.
     */
    val ldapModule by lazy {
        LdapModule(settings, networkStateReceiver)
    }

    val genbandContactModule by lazy(BriaGraphGenbandContactModuleFactory)

    val broadWorksModule by lazy(BroadWorksModuleProvider)

    val singleTouchToCallHelper by singleton {
        SingleTouchToCallHelper(application, settings, phoneCtrl)
    }

    val imListAdapterMentionsHelper by singleton {
        ImListAdapterMentionsHelper(xmppBuddies)
    }

    val ownPresenceRepository by singleton {
        OwnPresenceRepository(settings)
    }

    val buddyRequests by singleton(BuddyRequestsProvider)

    val sipBuddyAccounts by singleton {
        SipBuddyAccounts(settings, accounts)
    }

    val presenceStatusChangeEnabledProvider by singleton {
        PresenceStatusChangeEnabledProvider(settings, accounts)
    }

    val accountRegistrationStateTracker by singleton(AccountRegistrationStateTrackerProvider)

    val draftInstantMessages by singleton {
        DraftInstantMessages()
    }

    val messagingAndPresence by singleton(BriaGraphMessagingAndPresenceFactory)

    val sms by singleton(BriaGraphSmsFactory)

    val chatApi by singleton(ChatApiProvider)

    val fileTransfer by singleton {
        FileTransferApi(application, settings, accounts, imExecutorService, imData)
    }

    val fileUpload by singleton(FileUploadProvider)

    val fileDownloads by singleton(FileDownloadsProvider)

    internal val sendSipMessageOverSip by singleton {
        SendSipMessageOverSip(imData)
    }

    internal val sendSipImOverHttp by singleton {
        SendSipImOverHttp(application, imData, settings)
    }

    internal val sipChatApi by singleton {
        // Gets the same IsComposingSource instance that the isComposingSource function and
        // property return, and wraps the graph in a message-type resolver that is consulted when
        // the chat API uses it.
        SipChatApi(settings, accounts, imData, generalPurposeSingleThreadExecutor, BriaGraphSipChatApiMessageTypeResolver(this), sendSipMessageOverSip, sendSipImOverHttp, isComposingSource())
    }

    val callHeads by singleton {
        // The contact finder wraps the graph, so call heads look contacts up through the graph at
        // lookup time.
        CallHeadController(application, settings, phoneCtrl, permissionChecker, CallHeadsFindContact(this))
    }

    val deviceFeatures: DeviceFeatures by singleton {
        DeviceFeatures(application, systemServices)
    }

    val cloudServicesManager by singleton(CloudServicesManagerProvider)

    val accountBalanceModule by lazy {
        AccountBalanceModule(application, settings, accounts)
    }

    val brandedStrings by singleton {
        BrandedStrings(settings)
    }

    val xmppProxyAccounts by singleton {
        XmppProxyAccounts(accounts, cloudServicesManager)
    }

    val xmppRosterEventAggregator by singleton {
        XmppRosterEventAggregator()
    }

    val xmppVCardEventAggregator by singleton {
        XmppVCardEventAggregator()
    }

    val callReminders by singleton {
        CallReminders(application, settings, systemServices)
    }

    val buddies by singleton {
        Buddies(accounts, sipBuddies, xmppBuddies)
    }

    val sipBuddies by singleton(BriaGraphSipBuddiesFactory)

    val xmppBuddies by singleton(BriaGraphXmppBuddiesFactory)

    val ownPresenceManager by singleton(BriaGraphOwnPresenceManagerFactory)

    val logoutWhenCharging by singleton {
        LogoutWhenCharging(application, settings, provisioning, appScope)
    }

    val goodController by singleton {
        GoodController(application)
    }

    val onboardingModule by singleton {
        // Subscribes to the process-wide push message stream from PushMessageDispatcher rather
        // than to a graph entry.
        OnboardingModule(application, settings, provisioning, PushMessageDispatcher.observable)
    }

    val ssmController by singleton(BriaGraphSsmControllerFactory)

    val collaborationController by singleton(CollaborationControllerProvider)

    val cpAnalytics by singleton(CpAnalyticsProvider)

    val backgroundVsForegroundAnalytics by singleton(BackgroundVsForegroundAnalyticsProvider)

    val guiVisibilityStore by singleton(BriaGraphGuiVisibilityStoreFactory)

    val wizardManager by singleton(BriaGraphWizardManagerFactory)

    val activityResolver by singleton {
        ActivityResolver(settings, provisioning, wizardManager, phoneCtrl)
    }

    val billingCtrl by singleton {
        BillingCtrl(application)
    }

    val remoteDebugController by singleton {
        RemoteDebugController(application, settings, accounts, phoneCtrl)
    }

    val uiStorage by singleton {
        UiStorage()
    }

    val systemServices by singleton {
        SystemServices(application)
    }


    val proximityManager: ProximityManager by singleton {
        // Both phoneCtrl and its callsApi are passed, so the phone controller is built first. The
        // sensor manager is fetched directly from the application, not through systemServices.
        ProximityManager(application, phoneCtrl, phoneCtrl.callsApi, settings, CallUiActive.observable, application.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
    }

    val rxSettingsOwner by singleton {
        RxSettingsOwner(settings)
    }

    val mediaEncryption by singleton {
        MediaEncryption(accounts)
    }

    val contactsDB by singleton {
        ContactsDB(application)
    }

    val toaster by singleton {
        Toaster(application, backgroundOrForegroundObservable)
    }

    val callBlockingHelper by singleton(CallBlockingHelperProvider)

    val smartWatchDetector by singleton(BriaGraphSmartWatchDetectorFactory)

    val screenRecorderUI by singleton {
        ScreenRecorderUI(application, permissionChecker, systemServices)
    }

    /**
     * The backing instance for both public forms below, which lets SIP and XMPP chat code share
     * one typing state.
     */
    private val isComposingSourceInstance by singleton {
        IsComposingSource()
    }

    /** The one typing-notification source that the SIP and XMPP chat APIs share. */
    fun isComposingSource(): IsComposingSource = isComposingSourceInstance

    /** Property form of [isComposingSource]. */
    val isComposingSource: IsComposingSource
        /**
         * A property named with an is prefix gets a JVM getter named isComposingSource, which
         * would clash with the function above. The JvmName gives the getter a separate JVM name.
         */
        @JvmName("isComposingSourceValue") get() = isComposingSourceInstance

    val mwi by singleton(BriaGraphMwiFactory)

    val accountsRx by singleton(AccountsRxProvider)

    val accountsFlowable by singleton(AccountsFlowableProvider)

    val ainaPttVoiceResponderBespokeLe by singleton {
        AinaPttVoiceResponderBespokeLe(application, systemServices.bluetoothManager)
    }

    val ainaPttVoiceResponderSpp by singleton {
        AinaPttVoiceResponderSpp(application)
    }

    val ainaPttVoiceResponderRxLe by singleton {
        AinaPttVoiceResponderRxLe(application)
    }

    val pushToTalk by singleton(BriaGraphPushToTalkFactory)

    internal val pttExecutor by singleton {
        PttExecutor()
    }

    val pttDebug by singleton(BriaGraphPttDebugFactory)

    val pttService by singleton(BriaGraphPttServiceFactory)

    val pttConversations by singleton(BriaGraphPttConversationsFactory)

    val pttCallHead by singleton {
        PttCallHead(application, systemServices, pushToTalk, settings)
    }

    val pttChannels by singleton(BriaGraphPttChannelsFactory)

    val pttChannelsUi by singleton {
        PttChannelsUi(pttChannels)
    }

    val pttMute by singleton(BriaGraphPttMuteFactory)

    val pttAudioDevice by singleton {
        PttAudioDevice(settings, deviceFeatures, phoneCtrl)
    }

    val pttWifiPerformanceLogger by singleton(BriaGraphPttWifiPerformanceLoggerFactory)

    val notificationPtt by singleton {
        // Receives an intent creator built on this call, which produces the dismiss intents that
        // NotificationActionDispatcher routes to useCasePttNotificationDismissed.
        NotificationPtt(application, settings, notificationManager, useCasePttNotificationDismissedIntentCreator())
    }

    val ainaAdapter by singleton(AinaAdapterProvider)

    val notificationFileUpload by singleton(BriaGraphNotificationFileUploadFactory)

    val notificationChannelGroups by singleton {
        NotificationChannelGroups(::getString, notificationManager)
    }

    val networkTrafficMonitor by singleton(BriaGraphNetworkTrafficMonitorFactory)

    val commonNameFormatterHolder by singleton(CommonNameFormatterHolderProvider)

    val contactNameFormatterHolder by singleton {
        ContactNameFormatterHolder(commonNameFormatterHolder)
    }

    val genbandNameFormatterHolder by singleton {
        GenbandNameFormatterHolder(commonNameFormatterHolder)
    }

    val sipBuddyNameFormatterHolder by singleton {
        SipBuddyNameFormatterHolder(contactNameFormatterHolder)
    }

    val xmppBuddyNameFormatterHolder by singleton {
        XmppBuddyNameFormatterHolder(commonNameFormatterHolder)
    }

    val ldapContactNameFormatterHolder by singleton {
        LdapContactNameFormatterHolder(commonNameFormatterHolder)
    }

    val biometricAuthentication by singleton(BiometricAuthenticationProvider)

    val configurationChangeNotifier by singleton {
        ConfigurationChangeNotifier(application)
    }

    val backgroundOrForegroundObservable by singleton(BackgroundOrForegroundObservableProvider)

    val branding by singleton {
        Branding(settings, coloring)
    }

    val briaApiNotifications by singleton {
        NotificationBriaApi(application, notificationManager, settings)
    }

    val briaServerController by singleton {
        // Building this entry creates up to fifteen other entries on first read, including
        // phoneCtrl, collaborationController and callLogDatabase. The contact finder wraps the
        // graph for later lookups.
        WebApiController(application, accounts, ownPresenceManager, collaborationController, briaApiNotifications, callLogDatabase, phoneCtrl, deviceFeatures, BriaServerControllerFindContact(this), permissionChecker, settings, presenceStatuses, provisioning, systemServices, backgroundOrForegroundObservable)
    }

    internal val chatRooms: ChatRooms by singleton(ChatRoomsProvider)

    val groupChat: GroupChat by singleton {
        GroupChat(settings)
    }

    val callControl: CallControlByDeviceOrientation by singleton {
        // Gets the SIP stack through its own observable rather than through a graph entry. The
        // sensor manager is fetched directly from the application.
        CallControlByDeviceOrientation(application, settings, phoneCtrl, videoController, phoneCtrl.callsApi, application.getSystemService(Context.SENSOR_SERVICE) as SensorManager, SipStackManagerInstanceObservable.getObservable())
    }

    val brace15128Fix: Brace15128Fix by singleton {
        Brace15128Fix(settings, accounts)
    }

    val permissionsObservable by singleton(BriaGraphPermissionsObservableFactory)

    val androidContactsRepository by singleton(AndroidContactsRepositoryProvider)

    val brace13538Fix: Brace13538Fix by singleton {
        Brace13538Fix(application, androidContactsChangeNotifier)
    }

    val trackTelecomFrameworkIntegration by singleton(BriaGraphTrackTelecomFrameworkFactory)

    val snsCommandHandler by singleton {
        // The calls API is passed as a lambda, so the phone controller is not created when this
        // handler is built.
        SnsCommandHandler({ phoneCtrl.callsApi }, collaborationController, provisioning)
    }

    val strettoNotificationService by singleton(BriaGraphStrettoNotificationServiceFactory)

    val snsHttpApi by singleton {
        SnsHttpApi(application, provisioning, settings, generalPurposeSingleThreadExecutor, snsCommandHandler)
    }
    //endregion

    // Lazily created instance whose creation time is recorded for dumpInstrumentationToLog
    private fun <T : Any> singleton(initializer: () -> T): Lazy<T> = lazy { recordExecutionTime(initializer) }

    /**
     * Must run before any entry or helper that touches application. It only stores the reference,
     * so it creates no component.
     */
    fun initialize(application: BriaApplication) {
        this.application = application
    }

    /**
     * With four arguments the call resolves to the imported top-level function, not back to this
     * one-argument member. The current license controller and network state are read on each call.
     */
    fun canUseVideoWithAccount(account: Account?): Boolean = canUseVideoWithAccount(settings, networkStateReceiver, licenseController, account)

    /**
     * Resolves to the imported three-argument function. Creates phoneCtrl on first use.
     */
    fun prepareAudioDeviceSelectionPopup(popupMenu: PopupMenu): Unit = prepareAudioDeviceSelectionPopup(phoneCtrl.callsApi, phoneCtrl, popupMenu)

    /**
     * Resolves to the imported top-level function by its argument count. It reads the application,
     * permissions, local contacts DB and SIP buddies at call time.
     */
    fun getContactById(contactId: String?): Contact? = getContactById(
            application,
            permissionChecker,
            contactsDB,
            sipBuddies,
            contactId
    )

    /**
     * Every argument is read fresh on each call: the current name formatters, a snapshot of all
     * XMPP buddies, and the LDAP and Genband modules, which their lazy delegates create on the
     * first lookup.
     */
    fun findContactByNumber(number: String?): FindContactResult? = findContactByNumber(
            application,
            this::getString, permissionChecker, contactsDB,
            contactNameFormatterHolder.current,
            sipBuddies,
            xmppBuddies.getAllBuddies(),
            settings,
            ldapModule,
            ldapContactNameFormatterHolder.getCurrent(),
            accounts,
            genbandContactModule,
            number
    )

    /**
     * Takes the same sources as findContactByNumber, plus displayName, which is passed as the last
     * argument.
     */
    fun findContactByNumberAndName(number: String?, displayName: String?): FindContactResult? = findContactByNumberAndName(
            application,
            this::getString, permissionChecker, contactsDB,
            contactNameFormatterHolder.current,
            sipBuddies,
            xmppBuddies.getAllBuddies(),
            settings,
            ldapModule,
            ldapContactNameFormatterHolder.getCurrent(),
            accounts,
            genbandContactModule,
            number,
            displayName
    )

    /**
     * Returns a new executor on each call, unlike the shared imExecutorService.
     */
    fun singleThreadScheduledAndLoggedExecutorFactory() = SingleThreadScheduledAndLoggedExecutor.create()

    /**
     * Builds a new dialog for the given activity on each call. All of these dialogs share the one
     * logoutWhenCharging entry.
     */
    fun logoutWhenChargingWarningDialog(abstractActivity: AbstractActivity) = LogoutWhenChargingWarningDialog(abstractActivity, logoutWhenCharging)

    fun sendMessagingAccountsAnalytics(): Unit = sendMessagingAccountsAnalytics(accounts)

    /**
     * Reads the application, strings, presence manager and phone controller at call time.
     * phoneCtrl is created if it does not exist yet.
     */
    fun handleEmergencyButton(): Unit = handleEmergencyButton(application, ::getString, settings, ownPresenceManager, phoneCtrl)

    /**
     * Used as the string lookup by many entries and helpers, so it requires initialize to have
     * run.
     */
    fun getString(stringRes: Int): String = application.getString(stringRes)
    fun reportHistoricalProcessExitReasons(): Unit = reportHistoricalProcessExitReasons(systemServices.activityManager)
    /**
     * Resolves to the imported function, with messagingAndPresence, sms and settings from the
     * graph in front of the caller's arguments.
     */
    fun resolveIncomingSipMessageType(
            resolvedAccount: Account, incomingMsgType: String, incomingNonStandardHeaders: List<com.rendator.sdk.pb.Account.SipHeader>
    ): SipMessageType = resolveIncomingSipMessageType(messagingAndPresence, sms, settings, resolvedAccount, incomingMsgType, incomingNonStandardHeaders)

    /**
     * Builds a new dispatcher on each call. It passes references to the private factory methods
     * below rather than instances, so no use case object is built when the dispatcher is created.
     */
    fun notificationActionDispatcher() = NotificationActionDispatcher(
            useCaseChatRoomNotificationDismissed = ::useCaseChatRoomNotificationDismissed,
            useCaseOneOnOneConversationNotificationDismissed = ::useCaseOneOnOneConversationNotificationDismissed,
            useCaseMultipleConversationsNotificationDismissed = ::useCaseMultipleConversationsNotificationDismissed,
            useCaseMarkReadChatRoomFromNotification = ::useCaseMarkReadChatRoomFromNotification,
            useCaseMarkReadOneOneConversationFromNotification = ::useCaseMarkReadOneOnOneConversationFromNotification,
            useCaseReplyToChatRoomFromNotification = ::useCaseReplyToChatRoomFromNotification,
            useCaseReplyToGroupChatFromNotification = ::useCaseReplyToGroupChatFromNotification,
            useCaseReplyToOneOnOneConversationFromNotification = ::useCaseReplyToOneOnOneConversationFromNotification,
            useCaseIncomingFileTransferDeclined = ::useCaseIncomingFileTransferDeclined,
            useCaseFileUploadCanceled = ::useCaseFileUploadCanceled,
            useCasePttNotificationDismissed = ::useCasePttNotificationDismissed)

    /**
     * Built anew on each call from the application and the ModuleClassFinder instance. Every
     * public IntentCreator helper below wraps one of these.
     */
    private fun notificationActionDispatcherIntentCreator(): NotificationActionDispatcher.IntentCreator {
        return NotificationActionDispatcher.IntentCreator(application, ModuleClassFinder.getInstance())
    }

    /**
     * Each call builds a new use case bound to the shared IM executor and the current chat
     * repository.
     */
    private fun useCaseChatRoomNotificationDismissed() = UseCaseChatRoomNotificationDismissed(imExecutorService, CHAT_REPO)
    fun useCaseChatRoomNotificationDismissedIntentCreator() = UseCaseChatRoomNotificationDismissed.IntentCreator(notificationActionDispatcherIntentCreator())

    private fun useCaseOneOnOneConversationNotificationDismissed() = UseCaseOneOnOneConversationNotificationDismissed(imExecutorService, imData.localStorage)
    fun useCaseOneOnOneConversationNotificationDismissedIntentCreator() = UseCaseOneOnOneConversationNotificationDismissed.IntentCreator(notificationActionDispatcherIntentCreator())

    /**
     * Receives both the chat repository and the local storage from the same imData instance.
     */
    private fun useCaseMultipleConversationsNotificationDismissed() =
            UseCaseMultipleConversationsNotificationDismissed(imExecutorService, imData.chatRepo, imData.localStorage)

    fun useCaseMultipleConversationsNotificationDismissedIntentCreator() =
            UseCaseMultipleConversationsNotificationDismissed.IntentCreator(notificationActionDispatcherIntentCreator())

    fun useCaseMarkReadChatRoomFromNotificationIntentCreator() = UseCaseMarkReadChatRoomFromNotification.IntentCreator(notificationActionDispatcherIntentCreator())
    private fun useCaseMarkReadChatRoomFromNotification() =
            UseCaseMarkReadChatRoomFromNotification(imExecutorService, notificationManager, imData.chatRepo)

    fun useCaseMarkReadOneOnOneConversationFromNotificationIntentCreator() = UseCaseMarkReadOneOnOneConversationFromNotification.IntentCreator(notificationActionDispatcherIntentCreator())
    private fun useCaseMarkReadOneOnOneConversationFromNotification() =
            UseCaseMarkReadOneOnOneConversationFromNotification(imExecutorService, notificationManager, imData)

    fun useCaseReplyToChatRoomFromNotificationIntentCreator() = UseCaseReplyToChatRoomFromNotification.IntentCreator(notificationActionDispatcherIntentCreator())
    /**
     * An empty lambda is passed in that slot. The toaster getter wraps the graph, so the toaster
     * is looked up when the getter is used.
     */
    private fun useCaseReplyToChatRoomFromNotification() = UseCaseReplyToChatRoomFromNotification(
            BriaGraphChatRoomToasterGetter(this),
            ::getString,
            application,
            imExecutorService,
            CHAT_REPO,
            notificationManager,
            {},
            chatApi,
    )

    fun useCaseReplyToGroupChatFromNotificationIntentCreator() = UseCaseReplyToGroupChatFromNotification.IntentCreator(notificationActionDispatcherIntentCreator())
    /**
     * This constructor takes application before getString, the reverse of the chat room and
     * one-on-one versions, so the argument order must follow each class's signature.
     */
    private fun useCaseReplyToGroupChatFromNotification() = UseCaseReplyToGroupChatFromNotification(
            BriaGraphGroupChatToasterGetter(this),
            application,
            ::getString,
            imExecutorService,
            CHAT_REPO,
            notificationManager,
            {},
            chatApi,
    )

    fun useCaseReplyToOneOnOneConversationFromNotificationIntentCreator() =
            UseCaseReplyToOneOnOneConversationFromNotification.IntentCreator(notificationActionDispatcherIntentCreator())

    /**
     * Unlike the group and chat room versions, this one receives the whole imData rather than only
     * the chat repository.
     */
    private fun useCaseReplyToOneOnOneConversationFromNotification() = UseCaseReplyToOneOnOneConversationFromNotification(
            BriaGraphOneOnOneToasterGetter(this),
            ::getString,
            application,
            imExecutorService,
            imData,
            notificationManager,
            {},
            chatApi,
    )

    /**
     * Builds a new use case on each call, using the shared imData and accounts.
     */
    fun useCaseHandleErrorDeliveredByFcmForSipMessageSend() = UseCaseHandleErrorDeliveredByFcmForSipMessageSend(imData, accounts)

    /**
     * Builds a new use case on each call. The first call also creates snsHttpApi, and with it
     * snsCommandHandler.
     */
    fun useCaseHandleSnsPushMessage() = UseCaseHandleSnsPushMessage(snsHttpApi)
    private fun useCaseFileUploadCanceled() = UseCaseFileUploadCanceled(fileUpload)
    fun useCaseFileUploadCanceledIntentCreator() = UseCaseFileUploadCanceled.IntentCreator(notificationActionDispatcherIntentCreator())

    fun useCasePttNotificationDismissedIntentCreator() = UseCasePttNotificationDismissed.IntentCreator(notificationActionDispatcherIntentCreator())
    /**
     * The dispatcher calls this through a function reference; it reads pttConversations when it
     * runs.
     */
    private fun useCasePttNotificationDismissed() = UseCasePttNotificationDismissed(pttConversations)

    fun useCaseIncomingFileTransferDeclinedIntentCreator() = UseCaseIncomingFileTransferDeclined.IntentCreator(notificationActionDispatcherIntentCreator())
    /**
     * Creating this use case also creates fileTransfer if it does not exist yet.
     */
    private fun useCaseIncomingFileTransferDeclined() = UseCaseIncomingFileTransferDeclined(imExecutorService, notificationManager, imData, fileTransfer)
    /**
     * Resolves to the imported function and supplies a new XmppSdkAccountSampleDependant on each
     * call, along with the shared fileUpload.
     */
    fun xmppSdkAccountHasBeenCreated(accountIdentifier: String, xmppAccount: XmppAccount): Unit =
            xmppSdkAccountHasBeenCreated(accounts, accountIdentifier, xmppAccount, XmppSdkAccountSampleDependant(), fileUpload)

    /**
     * Passes findContactByNumber as a reference, so contact lookup for the conversation goes
     * through the graph's current sources.
     */
    fun getAvatarAndDisplayNameForNotifications(imConversationData: ImConversationData): AvatarAndDisplayNameForNotifications =
            getAvatarAndDisplayNameForNotifications(
                    application, this::getString, xmppBuddies, this::findContactByNumber, imConversationData)

    /**
     * Starts empty and is filled only after the initializer returns. A record whose initializer
     * threw stays with an empty name and zero milliseconds.
     */
    private data class TimeRecord(var className: String = "", var millisSpent: Long = 0)

    /**
     * One entry for each thread name, each with its own list of records in creation order.
     * Copy-on-write lists let dumpInstrumentationToLog iterate while other threads are still
     * adding records.
     */
    private val timeRecordsByThread: CopyOnWriteArrayList<Pair<String, CopyOnWriteArrayList<TimeRecord>>> = CopyOnWriteArrayList()

    /**
     * Finds this thread's list by name, or adds a new one, then appends a blank record. The record
     * is placed before the initializer runs, so an outer entry appears ahead of any entries it
     * creates while it is being built.
     */
    private fun addTimeRecord(): TimeRecord {
        val threadName = Thread.currentThread().name
        var listRecordPair = timeRecordsByThread.firstOrNull { it.first == threadName }
        if (listRecordPair == null) {
            listRecordPair = Pair(threadName, CopyOnWriteArrayList<TimeRecord>())
            timeRecordsByThread.add(listRecordPair)
        }

        val timeRecord = TimeRecord()
        listRecordPair.second.add(timeRecord)
        return timeRecord
    }

    /**
     * Time is taken around the whole initializer, so an entry's time includes any nested entries
     * it creates. For example, if A spends 5 ms of its own work and creates B, which takes 20 ms,
     * A's list shows A:25 then B:20. If the initializer throws, the exception propagates and the
     * record keeps its blank defaults.
     */
    internal fun <T : Any> recordExecutionTime(initializer: () -> T): T {
        val timeRecord = addTimeRecord()
        val millisBeforeInitializer = System.currentTimeMillis()
        val r = initializer()
        timeRecord.className = r.javaClass.simpleName
        timeRecord.millisSpent = System.currentTimeMillis() - millisBeforeInitializer
        return r
    }

    /**
     * Flattens every thread's records only to find the longest time, then prints the records
     * grouped under each thread name. Each line holds the class name, the milliseconds, and a bar
     * of # characters, separated by tabs.
     */
    internal fun dumpInstrumentationToLog() {
        // The longest bar is capped at this many characters.
        val maxWidth = 140
        val entireList = mutableListOf<TimeRecord>()
        timeRecordsByThread.forEach {
            entireList += it.second
        }
        // With no records the maximum is 0, and the magnifier stays at 1.0.
        val maxMillisSpent = entireList.map { it.millisSpent }.maxOrNull() ?: 0L
        // Below 140 ms each millisecond gets one #. Otherwise the bars are scaled down: with a
        // maximum of 700 ms the factor is 0.2, so a 350 ms record prints 70 # and the 700 ms one
        // prints 140.
        val magnifier = if (maxMillisSpent < maxWidth) 1.0 else maxWidth.toDouble() / maxMillisSpent
        val sb = StringBuilder()
        sb.appendLine()
        sb.appendLine("Dumping init stats")
        sb.appendLine()
        val formatColumn = { text: String -> "$text\t" }
        val formatValue = { text: String -> "$text\t" }
        // The scaled length is truncated with toInt, so records shorter than one scaled unit print
        // no bar at all.
        val formatBar = { millisSpent: Long -> "#".repeat((millisSpent * magnifier).toInt()) }
        sb.appendLine()
        sb.append(formatColumn("class name"))
        sb.append(formatValue("ms"))
        sb.appendLine()
        // Goes through the live per-thread lists, so records added after the flattening above can
        // appear here without their bar length having been counted in the maximum.
        timeRecordsByThread.forEach { threadPair ->
            sb.appendLine(threadPair.first)
            threadPair.second.forEach { timeRecord ->
                sb.append(formatColumn(timeRecord.className))
                sb.append(formatValue(timeRecord.millisSpent.toString()))
                sb.append(formatBar(timeRecord.millisSpent))
                sb.appendLine()
            }
            sb.appendLine()
        }
        Log.d(LOG_TAG, sb.toString())
    }

    //region Function forms of graph entries, for the Kotlin callers that read them by getter name

    /** The graph itself, for Kotlin callers that reach it the way Java does. */
    val INSTANCE: BriaGraph
        get() = this

    /**
     * In an object, the getter of property accounts already has the JVM name getAccounts, which
     * would clash with this function. The JvmName renames the function, so Java sees getAccountsFn
     * while Kotlin can call getAccounts(). Each Fn function below follows the same pattern and
     * returns the same singleton as its property.
     */
    @JvmName("getAccountsFn")
    fun getAccounts() = accounts

    @JvmName("getApplicationFn")
    fun getApplication() = application

    @JvmName("getBillingCtrlFn")
    fun getBillingCtrl() = billingCtrl

    @JvmName("getBrandingFn")
    fun getBranding() = branding

    @JvmName("getBroadWorksModuleFn")
    fun getBroadWorksModule() = broadWorksModule

    @JvmName("getBuddiesFn")
    fun getBuddies() = buddies

    @JvmName("getCallLogRepoFn")
    fun getCallLogRepo() = callLogRepo

    @JvmName("getCollaborationControllerFn")
    fun getCollaborationController() = collaborationController

    @JvmName("getColoringFn")
    fun getColoring() = coloring

    @JvmName("getCoordinatedEventAggregatorPublishSideFn")
    fun getCoordinatedEventAggregatorPublishSide() = coordinatedEventAggregatorPublishSide

    @JvmName("getGenbandContactModuleFn")
    fun getGenbandContactModule() = genbandContactModule

    @JvmName("getImDataFn")
    fun getImData() = imData

    @JvmName("getLicenseControllerFn")
    fun getLicenseController() = licenseController

    @JvmName("getLivingActivitiesTrackerFn")
    fun getLivingActivitiesTracker() = livingActivitiesTracker

    @JvmName("getNetworkStateReceiverFn")
    fun getNetworkStateReceiver() = networkStateReceiver

    @JvmName("getPermissionCheckerFn")
    fun getPermissionChecker() = permissionChecker

    @JvmName("getPhoneCtrlFn")
    fun getPhoneCtrl() = phoneCtrl

    @JvmName("getProvisioningFn")
    fun getProvisioning() = provisioning

    @JvmName("getPttAudioDeviceFn")
    fun getPttAudioDevice() = pttAudioDevice

    @JvmName("getRxSettingsOwnerFn")
    fun getRxSettingsOwner() = rxSettingsOwner

    @JvmName("getSettingsFn")
    fun getSettings() = settings

    @JvmName("getSystemServicesFn")
    fun getSystemServices() = systemServices

    @JvmName("getToasterFn")
    fun getToaster() = toaster

    @JvmName("getChatApiFn")
    fun getChatApi() = chatApi

    //endregion

    /**
     * Register instance for shutdown and return that instance.
     *
     * All callbacks registered for shutdown are pushed onto the stack.
     * [shutdown] pops each callback and invokes it.
     */
    internal fun <T> T.registerForShutdown(callback: (T) -> Unit): T {
        // The callback is bound to this instance in a no-argument wrapper and pushed onto the
        // stack. The receiver is returned unchanged, so the call can close a singleton
        // initializer, as accounts does.
        val noArgCallback = BriaGraphBoundShutdownCallback(this, callback)
        stack.push(noArgCallback)
        return this
    }

    /**
     * Function form of [registerForShutdown], as the providers call it: registers [cleanup] to
     * run with [target] at shutdown and returns [target].
     */
    @JvmName("registerTargetForShutdown")
    internal fun <T> registerForShutdown(target: T, cleanup: (T) -> Unit): T {
        // The extension form above has the same JVM signature, since its receiver becomes the
        // first parameter. The JvmName on this function keeps the two apart. Registration happens
        // on each call, so a target passed twice is cleaned up twice.
        stack.push(BriaGraphBoundShutdownCallback(target, cleanup))
        return target
    }

    /**
     * Will invoke all callbacks registered for shutdown with registerForShutdown
     */
    fun shutdown() {
        // The stack is checked again before each pop, so a callback that registers something new
        // during shutdown also gets its callback run. When the loop ends the stack is empty, and
        // singletons already created are not registered again, so a second shutdown runs none of
        // them.
        while (stack.isNotEmpty()) {
            val callback = stack.pop()
            // Each callback is isolated: a Throwable is handed to CrashInDebug and the loop goes
            // on to the remaining callbacks.
            try {
                callback.invoke()
            } catch (t: Throwable) {
                CrashInDebug.with(LOG_TAG, t)
            }
        }
    }

    private class BriaComponent(
            directDependency: BriaDependency,
            deferredDependency: () -> BriaDependency,
            observableDependency: Observable<BriaDependency>,
            transientObservableDependency: Observable<Optional<BriaDependency>>,
    )

    private class BriaDependency

    /**
     * Records its cleanup hook in shutdownCallback; shutdown calls the hook if one is set and does
     * nothing when it is null.
     */
    class A {

        var shutdownCallback: (() -> Unit)? = null

        fun shutdown() {
            shutdownCallback?.invoke()
        }
    }

    /**
     * Holds the A instance it was given, so building it through the graph first creates a.
     */
    class BDependsOnA(val a: A) {

        var shutdownCallback: (() -> Unit)? = null

        fun shutdown() {
            shutdownCallback?.invoke()
        }
    }

    /**
     * Registers A::shutdown when first created, below any component created after it.
     */
    val a: A by singleton {
        A().registerForShutdown(A::shutdown)
    }

    /**
     * Reading a inside the initializer registers A's callback first, then B's is pushed. shutdown
     * therefore pops and runs B's shutdown before A's, so the dependent is cleaned up before what
     * it depends on.
     */
    val bDependsOnA: BDependsOnA by singleton {
        BDependsOnA(a).registerForShutdown(BDependsOnA::shutdown)
    }

}
