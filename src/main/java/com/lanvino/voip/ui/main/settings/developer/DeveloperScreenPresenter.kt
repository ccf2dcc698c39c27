/*
 * Builds the list shown on a developer settings screen and runs the chosen entry's action. On
 * construction it fills a mutable list with a random number of filler rows and sorts them by name.
 * It then inserts one row per bound function in devItems at the front, each named from the
 * function name split at camel case. The view reads items, and call invokes a row's function by
 * reflection and shows a toast naming it. The actions write feature flags and test values through
 * Settings from BriaGraph, or drive other BriaGraph components directly.
 */
package com.lanvino.voip.ui.main.settings.developer

import com.lanvino.common.controller.accounts.core.registration.channels.public_push.PublicPushUtils
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallLogEntity
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallType
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttSessionType
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.ConversationMessageId
import com.lanvino.common.controller.provisioning.core.Provisioning
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.AccountTemplate
import com.lanvino.common.controller.settings.branding.EAccTemplateType
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.android.BackgroundOrForegroundState
import com.lanvino.common.modules.android.Toaster
import com.lanvino.common.pushtotalk.aina.AinaPttVoiceResponder
import com.lanvino.common.pushtotalk.aina.IAinaPttVoiceResponder
import com.lanvino.common.sns.SnsCommandHandler
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.util.Log
import com.lanvino.common.util.ThreadExecutors
import com.lanvino.common.util.Utils
import com.lanvino.voip.R
import kotlin.reflect.KFunction
import org.threeten.bp.Duration

class DeveloperScreenPresenter : AbstractPresenter() {

    /**
     * One list row; func is null for the random filler rows and set only for the handpicked
     * actions, and name can be changed while icon and func cannot.
     */
    class Item(
        var name: String,
        val icon: Int,
        val func: KFunction<Unit>?
    )

    /**
     * Each access reads BriaGraph again instead of caching, so the presenter uses whatever
     * instance the graph holds at that moment.
     */
    private val settings: Settings
        get() = BriaGraph.settings

    private val provisioning: Provisioning
        get() = BriaGraph.provisioning

    private val toaster: Toaster
        get() = BriaGraph.toaster

    /**
     * Bound references to this presenter's own methods, so call can invoke them with no arguments;
     * their order here decides the reversed order in which they appear in the list.
     */
    private val devItems: List<KFunction<Unit>> = listOf(
        this::startADownload,
        this::doSettingsBenchmark,
        this::setUpPtt,
        this::addOfficeChannelToPtt,
        this::setUpEmergencyButton,
        this::simulatePttHardButtonDelayed5Seconds,
        this::useAinaBespokeDriver,
        this::useAinaSppDriver,
        this::useAinaRxDriver,
        this::simulateAinaPtt1Button,
        this::setupSns,
        this::snsRefresh,
        this::snsLogout,
        this::snsPostQuery,
        this::enableGroupChat,
        this::triggerProvisioningRefresh,
        this::setUpLuckySmsApiAccount,
        this::simulateBackground,
        this::addBrandedAccountTemplates,
        this::addFakePttCallHistory
    )
    private val mutableItems: MutableList<Item> = ArrayList()

    val items: List<Item>
        get() = mutableItems

    init {
        // Math.random() is in [0, 1), so numItems ranges from 200 to 1199.
        val numItems = (200 + Math.random() * 1000).toInt()
        val icons = listOf(
            R.drawable.ic_asterisk,
            R.drawable.ic_action_microphone,
            R.drawable.ic_company_logo
        )

        // add some random dev items
        for (i in 0 until numItems) {
            // The index floor(r*26) lies in 0..25 and picks a letter A to Z; a row might read "K)
            // Random [7] - 12345.0", since the floored Double keeps its decimal when turned into
            // text.
            var name = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"[Math.floor(Math.random() * 26).toInt()]
                .toString() + ") Random [" + i + "] - " + Math.floor(Math.random() * 30000)
            val icon = icons[(Math.random() * icons.size).toInt()]
            mutableItems.add(Item(name, icon, null))
        }
        // Sorting happens before the handpicked rows are added, so only the filler rows are
        // ordered by name.
        mutableItems.sortBy { it.name }

        // add handpicked dev items
        for (func in devItems) {
            val name: String = Utils.Text.splitCamelCase(func.name)
            // Inserting each at index 0 reverses devItems: addFakePttCallHistory ends up first and
            // startADownload last among the handpicked rows, all above the filler.
            addItemAt(0, Item(name, R.drawable.ic_asterisk, func))
        }
    }

    /**
     * Shifts later rows down by one; index must be in 0..size or ArrayList throws.
     */
    fun addItemAt(index: Int, dataItem: Item) {
        mutableItems.add(index, dataItem)
    }

    @Suppress("unused")
    fun removeItemAt(index: Int) {
        // Shifts later rows up by one; index must be in 0 until size or ArrayList throws.
        mutableItems.removeAt(index)
    }

    /**
     * A call with no arguments works because each devItems entry is bound to this presenter; the
     * parameter is non-null, so filler rows with a null func cannot be passed. If the function
     * throws, the toast is not shown.
     */
    fun call(func: KFunction<Unit>) {
        func.call()
        toaster.toastLongWhenInForeground("${func.name} executed.")
    }

    @Suppress("unused")
    fun doSettingsBenchmark() {
        // encrypt and decrypt a sample body and check that the round trip is lossless
        val encrypted = PublicPushUtils.encryptBody(
            "{ \"User\": \"username\", \"Pwd\": \"password\", \"Login\": true }",
            "1234567890ABCDEF"
        )
        val decrypted = PublicPushUtils.decryptBody(encrypted, "1234567890ABCDEF")
        // Success is judged by exact string equality with the original body, and the result goes
        // only to the debug log, not to the user.
        if ("{ \"User\": \"username\", \"Pwd\": \"password\", \"Login\": true }" == decrypted) {
            Log.d("DeveloperScreenPresenter", "123qwe Encryption test PASSED")
        } else {
            Log.d("DeveloperScreenPresenter", "123qwe Encryption test FAILED")
        }
    }

    fun setUpPtt() {
        settings.set(ESetting.FeatureProvisioning, true)
        settings.set(ESetting.FeatureProvisioningLoginOptions, true)
        settings.set(ESetting.FeaturePushToTalk, true)
    }

    fun addOfficeChannelToPtt() {
        // Reads the stored list, appends to it, and writes the whole list back; each call adds
        // another "Office" even if one is already present.
        val channels = settings.getList<String>(ESetting.PttChannels, String::class.java)
        channels.add("Office")
        settings.set(ESetting.PttChannels, channels)
    }

    fun simulateAinaPtt1Button() {
        BriaGraph.ainaAdapter.handleAinaButtons(setOf(IAinaPttVoiceResponder.Button.PTT1))
        // The handler gets the same one-button set twice, once now and once from a ThreadExecutors
        // task five seconds later.
        ThreadExecutors.scheduleWorkWithDelay(Duration.ofSeconds(5), Runnable {
            BriaGraph.ainaAdapter.handleAinaButtons(setOf(IAinaPttVoiceResponder.Button.PTT1))
        })
    }

    fun useAinaBespokeDriver() {
        settings.set(ESetting.PttAinaImplementation, 0)
    }

    fun useAinaSppDriver() {
        settings.set(ESetting.PttAinaImplementation, 1)
    }

    fun useAinaRxDriver() {
        settings.set(ESetting.PttAinaImplementation, 2)
    }

    fun setUpEmergencyButton() {
        settings.set(ESetting.EmergencyButtonEnabled, true)
        settings.set(ESetting.EmergencyButtonNumber, "555555555555555")
        settings.set(ESetting.EmergencyButtonUrl, "https://www.vendor.example/test")
    }

    fun setupSns() {
        settings.set(ESetting.FeatureStrettoNotificationService, true)
        settings.set(ESetting.StrettoNotificationServiceEnabled, true)
        settings.set(ESetting.SnsWebSocketUrl, "wss://imap.sync-host.example:8082/notification/subscription")
    }

    fun snsLogout() {
        BriaGraph.snsCommandHandler.handleProvisioningNotification(SnsCommandHandler.Command.Logout)
    }
    fun snsRefresh() {
        BriaGraph.snsCommandHandler.handleProvisioningNotification(SnsCommandHandler.Command.Refresh)
    }
    fun snsPostQuery() {
        // Passes an empty payload map to the push handler.
        BriaGraph.snsHttpApi.handlePushMessage(emptyMap())
    }

    fun setUpLuckySmsApiAccount() {
        settings.set(ESetting.FeatureRemoteSync, true)
        val genericTemplate = settings.accountTemplatesProvider.getGenericTemplate(EAccountType.SmsApi)
        // Builds a new template from the generic SmsApi one, keeping its id, and the overrides
        // below are set on this new object.
        val template = AccountTemplate(genericTemplate.id, genericTemplate)

        template[EAccountSetting.AccountName] = "Sms Api"
        template[EAccountSetting.DisplayName] = "Sms Api"
        template[EAccountSetting.UserName] = "testuser01"

        template[EAccountSetting.RemoteSyncSupported] = true
        template[EAccountSetting.RemoteSyncEnabled] = true
        template[EAccountSetting.RemoteSyncServer] =
            "wss://imap.sync-host.example:8889/sync/sock/imap.sync-host.example/testuser01@imap.sync-host.example?uuid=UUID_PLACEHOLDER"

        val account = BriaGraph.accounts.createAccount(template)

        // The template sets no password, so the toast asks the user to enter one for the account
        // just created.
        toaster.toastLongWhenInForeground("Set password now!")
    }

    fun addBrandedAccountTemplates() {
        // Registers two branded templates, one Sip and one Xmpp, each under a fixed id.
        val template1 = AccountTemplate("abc")
        template1.accountType = EAccountType.Sip
        template1.templateType = EAccTemplateType.Branded
        template1.name = "brand sip"
        BriaGraph.settings.accountTemplatesProvider.addAccountTemplate(template1)

        val template2 = AccountTemplate("abc2")
        template2.accountType = EAccountType.Xmpp
        template2.templateType = EAccTemplateType.Branded
        template2.name = "brand xmpp"
        BriaGraph.settings.accountTemplatesProvider.addAccountTemplate(template2)
    }

    fun addFakePttCallHistory() {
        val repo = BriaGraph.pttCallLog
        // Each pass inserts two identical MISSED entries, 20 in total. Odd i gives ONE_TO_MANY and
        // even i gives ONE_TO_ONE, so i = 3 yields two ONE_TO_MANY rows for "ID 3". blockingGet
        // makes the calling thread wait for each insert before the next one starts.
        for (i in 1..10) {
            repo.add(
                PttCallLogEntity(
                    owner = BriaGraph.settings.getStr(ESetting.ProvisioningUsername),
                    sessionType = if (i % 2 == 0) PttSessionType.ONE_TO_ONE else PttSessionType.ONE_TO_MANY,
                    callType = PttCallType.MISSED,
                    remoteId = "ID $i",
                    remoteDisplayName = "DISPLAY NAME $i"
                )
            ).blockingGet()
            repo.add(
                PttCallLogEntity(
                    owner = BriaGraph.settings.getStr(ESetting.ProvisioningUsername),
                    sessionType = if (i % 2 == 0) PttSessionType.ONE_TO_ONE else PttSessionType.ONE_TO_MANY,
                    callType = PttCallType.MISSED,
                    remoteId = "ID $i",
                    remoteDisplayName = "DISPLAY NAME $i"
                )
            ).blockingGet()
        }
    }

    fun enableGroupChat() {
        settings.set(ESetting.FeatureGroupChat, true)
        settings.set(ESetting.GroupChatEnabled, true)
    }

    fun triggerProvisioningRefresh() {
        provisioning.triggerRefresh()
    }

    fun simulateBackground() {
        // Only a Background state is sent to observers; this method sends no matching Foreground
        // state.
        BriaGraph.backgroundOrForegroundObservable.notify(BackgroundOrForegroundState.Background)
    }

    fun simulatePttHardButtonDelayed5Seconds() {
        ThreadExecutors.scheduleWorkWithDelay(Duration.ofSeconds(5), Runnable {
            // A new KeyListener is created when the delayed task runs, and only its button-down
            // callback is fired.
            AinaPttVoiceResponder.KeyListener().ain1PttButtonDown()
        })
    }

    fun startADownload() {
        // Starts a download tied to conversation id 0 and message id 0, with a fixed URL and
        // title.
        BriaGraph.fileDownloads.start(
            ConversationId.OneOnOneId(0),
            ConversationMessageId.OneOnOneId(0),
            "https://www.ptt-vendor.example/wp-content/uploads/2020/11/vendor-logo-for-website-191x80px.png",
            "title"
        )
    }
}
