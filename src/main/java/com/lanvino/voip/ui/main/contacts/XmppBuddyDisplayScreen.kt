/*
 * Shows one buddy's details and lets the user edit its display name, open its links, send email,
 * pick a phone action, place softphone or push-to-talk calls and start an IM conversation. All
 * data comes from XmppBuddyDisplayPresenter: a bundle is handed to it in onCreate or onNewConfig,
 * the screen subscribes to it in onStart and unsubscribes in onStop, and its events trigger
 * updateUi, updatePresence, toasts, a dialog or navigation. The email list and the re-request
 * button's visibility arrive through streams tied to mStartStopDisposables. The trimmed display
 * name is passed to saveChanges on both back and up navigation.
 */
package com.lanvino.voip.ui.main.contacts

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.Avatar
import com.lanvino.common.ui.loadAvatar
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ViewVcardScreenBinding
import com.lanvino.voip.ui.main.misc.EMainScreenList

/**
 * Every view property below is a getter over binding, so each access reads the current binding and
 * no view reference is kept by the screen itself.
 */
class XmppBuddyDisplayScreen : AbstractScreen<XmppBuddyDisplayPresenter, ViewVcardScreenBinding>() {
    /**
     * PHONE_ITEM_ACTIONS_DIALOG_ID is the value onPresenterEvent passes to showDialog and the
     * value createDialog matches to build the phone action sheet.
     */
    companion object {
        // dialog IDs
        private const val PHONE_ITEM_ACTIONS_DIALOG_ID = 1
        /**
         * Tag for the null-bundle CrashInDebug report and the unhandled-dialog warning.
         */
        private const val TAG = "BuddyDisplayScreen"
    }

    /**
     * Read from BriaGraph on each access and used for the ripples added to the dynamically
     * inflated phone and email rows.
     */
    private val branding: Branding
        get() = BriaGraph.branding
    private val phonesContainer: LinearLayout
        get() = binding.viewVcardPhonesContainer
    private val phonesDivider: View
        get() = binding.viewVcardPhonesDivider
    //! View holds information about avatar/picture
    private val avatar: ImageView
        get() = binding.viewVcardAvatar
    private val mContactNameInfo: TextView
        get() = binding.viewVcardTvContactNameInfo
    private val mPresenceIcon: ImageView
        get() = binding.viewVcardIvPresenceImage
    private val mDisplayNameTitle: TextView
        get() = binding.viewVcardTvDisplayName
    /**
     * The only editable field; updateUi overwrites its text from screenData each time it runs, and
     * its trimmed text is what gets saved on leaving.
     */
    private val mDisplayName: EditText
        get() = binding.viewVcardEtDisplayName
    private val sendIMTitle: TextView
        get() = binding.viewVcardSendImTitle
    private val sendIMButton: TextView
        get() = binding.viewVcardSendImButton
    private val sendIMDivider: View
        get() = binding.viewVcardSendImDivider
    private val emailTitle: TextView
        get() = binding.viewVcardScreenEmailTitle
    private val emailContainer: LinearLayout
        get() = binding.viewVcardScreenEmailContainer
    private val vccsLinkTitle: TextView
        get() = binding.viewVcardVccsTitle
    private val vccsLinkButton: TextView
        get() = binding.viewVcardVccsButton
    private val vccsLinkDivider: View
        get() = binding.viewVcardVccsDivider
    private val urlLinkTitle: TextView
        get() = binding.viewVcardUrlTitle
    private val urlLinkButton: TextView
        get() = binding.viewVcardUrlButton
    private val urlLinkDivider: View
        get() = binding.viewVcardUrlDivider
    private val softphoneTitle: TextView
        get() = binding.viewVcardSoftphoneTitle
    private val softphoneButton: TextView
        get() = binding.viewVcardSoftphoneButton
    private val softphoneDivider: View
        get() = binding.viewVcardSoftphoneDivider

    //! View contains buddy's username
    private val mUsernameTitle: TextView
        get() = binding.viewVcardTvUsernameTitle
    private val mUsername: TextView
        get() = binding.viewVcardTvUsername
    private val mCompany: TextView
        get() = binding.viewVcardTvContactCompany
    private val pttOneAtOneLabel: View
        get() = binding.viewVcardPttOneAtOneLabel
    private val pttOneAtOneButton: TextView
        get() = binding.viewVcardPttOneAtOneButton
    private val pttOneAtOneDivider: View
        get() = binding.viewVcardPttOneAtOneDivider
    /**
     * Its visibility is driven only by the presenter's reRequestPresenceAuthorizationVisible
     * stream, not by updateUi.
     */
    private val reRequestPresenceAuthorization: View
        get() = binding.viewVcardScreenReRequestPresenceAuthorization

    override fun getPresenterClass(): Class<XmppBuddyDisplayPresenter> {
        return XmppBuddyDisplayPresenter::class.java
    }

    override fun getTitle(): String {
        return getString(R.string.tBuddyDetails)
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): ViewVcardScreenBinding {
        return ViewVcardScreenBinding.inflate(inflater)
    }

    /**
     * event.type is cast to Events, so an event of any other type would throw ClassCastException
     * here.
     */
    override fun onPresenterEvent(event: PresenterEvent) {
        when (event.type as XmppBuddyDisplayPresenter.Events) {
            XmppBuddyDisplayPresenter.Events.DATA_UPDATED -> updateUi()
            XmppBuddyDisplayPresenter.Events.PRESENCE_UPDATED -> updatePresence()
            XmppBuddyDisplayPresenter.Events.SHOW_MESSAGE_SHORT -> toastShort(event.data as String)
            // Long toasts and GO_UP are acted on only while the screen is RESUMED; in any other
            // state they are dropped, not queued.
            XmppBuddyDisplayPresenter.Events.SHOW_MESSAGE_LONG -> if (state == AbstractScreen.EScreenState.RESUMED) {
                toastLong(event.data as String)
            }

            // event.data must be a Bundle; it reaches createDialog as extras and is passed on to
            // the phone-action screen.
            XmppBuddyDisplayPresenter.Events.SHOW_PHONE_ITEM_ACTIONS_DIALOG -> showDialog(
                PHONE_ITEM_ACTIONS_DIALOG_ID, event.data as Bundle
            )

            // The event's Bundle becomes the flow data for the conversation screen.
            XmppBuddyDisplayPresenter.Events.GO_TO_IM_CONVERSATION -> coordinator.flow(event.data as Bundle)
                .goTo(EMainScreenList.CONVERSATION)

            XmppBuddyDisplayPresenter.Events.GO_UP -> if (state == AbstractScreen.EScreenState.RESUMED) {
                coordinator.flow().goUp()
            }
        }
    }

    private fun startEmailActivity(emailAddress: String) {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.setData(Uri.fromParts("mailto", emailAddress, null))

        if (AndroidUtils.canHandleIntent(emailIntent, activity)) {
            activity.startActivity(emailIntent)
        } else {
            toastShort(R.string.tInvalidEmailClient)
        }
    }

    /**
     * On restore, the subtitle is reset to the unknown text until updatePresence replaces it with
     * the presence note, and the saved bundle is parsed. The fixed click listeners are set once
     * here, while the link listeners are reset in each updateUi.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            toolbar!!.setSubtitle(getString(R.string.tUnknown))
            parseBundle(savedInstanceState)
        }

        sendIMButton.onClick {
            presenter.sendImButtonClicked()
        }
        softphoneButton.onClick {
            presenter.callSoftphone()
        }
        pttOneAtOneButton.onClick {
            presenter.startPttCall()
        }

        reRequestPresenceAuthorization.onClick {
            presenter.reRequestPresenceAuthorization()
        }
    }

    /**
     * A null extras bundle is ignored here, whereas parseBundle itself treats null as fatal for
     * the screen.
     */
    override fun onNewConfig(extras: Bundle?) {
        super.onNewConfig(extras)
        if (extras != null) {
            parseBundle(extras)
        }
    }

    /**
     * The presenter subscription is made before the two streams are attached, so events and stream
     * values both arrive between onStart and onStop.
     */
    override fun onStart(screenStartData: Bundle?) {
        super.onStart(screenStartData)
        presenter.subscribe(this)

        presenter.emails.subscribeOnStart(mStartStopDisposables) {
            updateEmails(it)
        }

        presenter.reRequestPresenceAuthorizationVisible
            .subscribeOnStart(mStartStopDisposables) {
                reRequestPresenceAuthorization.setVisible(it)
            }
    }

    /**
     * A null bundle is reported in debug builds and aborts the screen. A bundle that fails
     * validBundle is silently ignored, leaving any earlier buddy data in place, while a valid
     * bundle that prepareBuddyData rejects aborts the screen.
     */
    private fun parseBundle(bundle: Bundle?) {
        bundle ?: run {
            CrashInDebug.with(
                TAG, "Null bundle."
            )
            abortScreenCreation()
            return
        }
        if (presenter.validBundle(bundle)) {
            if (!presenter.prepareBuddyData(bundle)) {
                abortScreenCreation()
            }
        }
    }

    /**
     * Every tappable view gets a bounded ripple in the selection color except the re-request
     * button, which uses the default brand color.
     */
    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.rippleOnTouchBounded(sendIMButton, ESetting.ColorSelection)
        branding.rippleOnTouchBounded(vccsLinkButton, ESetting.ColorSelection)
        branding.rippleOnTouchBounded(urlLinkButton, ESetting.ColorSelection)
        branding.rippleOnTouchBounded(softphoneButton, ESetting.ColorSelection)
        branding.rippleOnTouchBounded(pttOneAtOneButton, ESetting.ColorSelection)
        branding.rippleOnTouchBounded(reRequestPresenceAuthorization, ESetting.ColorBrandDefault)
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        presenter.unsubscribe(this)
    }

    /**
     * If the presenter has no buddy, navigation up is posted with a 50 ms delay and updateUi is
     * skipped, so the screen never renders without a buddy.
     */
    override fun onResume() {
        super.onResume()
        if (!presenter.buddyObjectExists) {
            post(
                Runnable { coordinator.flow().goUp() }, 50
            ) // delays usage of coordinator
            return
        }
        updateUi()
    }

    /**
     * trim with it <= ' ' strips leading and trailing characters whose code is at or below a
     * space, e.g. "  Ann\n" becomes "Ann", before saveChanges receives it.
     */
    override fun onBackPressed(willGoToParent: Boolean): Boolean {
        super.onBackPressed(willGoToParent)

        val displayName = mDisplayName.text.toString().trim { it <= ' ' }
        presenter.saveChanges(displayName)
        return false
    }

    /**
     * Changes are saved before calling super, so the save happens before the up navigation runs.
     */
    override fun onUpNavigationClicked(v: View) {
        val displayName = mDisplayName.text.toString().trim { it <= ' ' }
        presenter.saveChanges(displayName)
        super.onUpNavigationClicked(v)
    }

    /**
     * Rebuilds every section from presenter.screenData; xmppBuddy may be null, in which case
     * Avatar.of receives a null icon. The link listeners set here capture this call's data, so
     * they always use the most recent values.
     */
    private fun updateUi() {
        val data = presenter.screenData
        val buddy = presenter.xmppBuddy
        avatar.loadAvatar(Avatar.of(buddy?.avatarIcon))
        mContactNameInfo.text = data.contactNameInfoText
        mUsername.text = data.usernameText
        mDisplayName.setText(data.displayNameText)
        mDisplayName.clearFocus()

        // Read-only mode removes focus and editing; the editable branch sets focusableInTouchMode,
        // which also makes the view focusable again.
        if (presenter.isReadOnly) {
            mDisplayName.isFocusable = false
            mDisplayName.isEnabled = false
            mDisplayName.isCursorVisible = false
        } else {
            mDisplayName.isCursorVisible = true
            mDisplayName.isEnabled = true
            mDisplayName.isFocusableInTouchMode = true
        }

        mCompany.setVisibility(if (data.companyVisible) View.VISIBLE else View.GONE)
        mCompany.text = data.companyText

        vccsLinkTitle.setVisible(data.vccsFieldVisible)
        vccsLinkButton.setVisible(data.vccsFieldVisible)
        vccsLinkButton.text = data.vccsButtonText
        // Opens vccsButtonText as a URL; if no app can handle it, the tap does nothing.
        vccsLinkButton.onClick {
            val linkUrl = data.vccsButtonText
            val linkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl))
            if (AndroidUtils.canHandleIntent(linkIntent, activity)) {
                activity.startActivity(linkIntent)
            }
        }
        // Long press copies the link text to the clipboard with an empty label and confirms with a
        // long toast.
        vccsLinkButton.onLongClick {
            val clipboard =
                activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("", data.vccsButtonText)
            clipboard!!.setPrimaryClip(clip)
            toastLong(getString(R.string.tLinkCopiedToClipboard))
        }
        vccsLinkDivider.setVisible(data.vccsFieldVisible)

        urlLinkTitle.setVisible(data.urlFieldVisible)
        urlLinkButton.setVisible(data.urlFieldVisible)
        urlLinkButton.text = data.urlButtonText
        // Same open-or-ignore behaviour as the VCCS link, using urlButtonText.
        urlLinkButton.onClick {
            val linkUrl = data.urlButtonText
            val linkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl))
            if (AndroidUtils.canHandleIntent(linkIntent, activity)) {
                activity.startActivity(linkIntent)
            }
        }
        urlLinkButton.onLongClick {
            val clipboard =
                activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("", data.urlButtonText)
            clipboard!!.setPrimaryClip(clip)
            toastLong(getString(R.string.tLinkCopiedToClipboard))
        }
        urlLinkDivider.setVisible(data.urlFieldVisible)

        softphoneTitle.setVisible(data.softphoneFieldVisible)
        softphoneButton.setVisible(data.softphoneFieldVisible)
        // Only text and visibility are set here; the softphone click listener was registered once
        // in onCreate.
        softphoneButton.text = data.softphoneButtonText
        softphoneDivider.setVisible(data.softphoneFieldVisible)

        // Push-to-talk visibility comes from the global one-to-one setting, not from screenData,
        // so it is the same for every buddy.
        pttOneAtOneLabel.setVisible(BriaGraph.pushToTalk.isOneToOneEnabled)
        pttOneAtOneButton.setVisible(BriaGraph.pushToTalk.isOneToOneEnabled)
        pttOneAtOneDivider.setVisible(BriaGraph.pushToTalk.isOneToOneEnabled)

        // Phone rows and presence are refreshed last, after the static fields.
        updatePhoneList()
        updatePresence()
    }

    /**
     * When phones are hidden it returns before clearing, so old rows stay in the hidden container.
     * When visible, rows are rebuilt from scratch; null phoneItems leaves the container empty.
     */
    private fun updatePhoneList() {
        val data = presenter.screenData
        phonesContainer.setVisible(data.phonesVisible)
        phonesDivider.setVisible(data.phonesVisible)
        if (!data.phonesVisible) {
            return
        }

        phonesContainer.removeAllViews()
        val inflater = activity.layoutInflater
        val phones = data.phoneItems ?: return
        for (phone in phones) {
            // Inflated with attachToRoot false so the container's layout params apply, then added
            // explicitly once its texts and listener are set.
            val phoneItemView = inflater.inflate(
                R.layout.view_vcard_screen_phone_item, phonesContainer, false
            ) as LinearLayout
            // The click passes the row's phone number to the presenter, which decides what action
            // follows.
            phoneItemView.onClick {
                presenter.phoneItemClicked(
                    phone.number!!
                )
            }
            branding.rippleOnTouchBounded(phoneItemView, ESetting.ColorSelection)
            val phoneType =
                phoneItemView.findViewById<TextView>(R.id.view_vcard_screen_phone_item_type)
            val phoneNumber =
                phoneItemView.findViewById<TextView>(R.id.view_vcard_screen_phone_item_number)
            phoneType.text = phone.type
            phoneNumber.text = phone.number?.number
            phonesContainer.addView(phoneItemView)
        }
    }

    /**
     * Called on each emission of presenter.emails; an empty list hides both title and container,
     * and rows are always rebuilt so repeated emissions never duplicate entries.
     */
    private fun updateEmails(emails: List<String>) {
        emailTitle.setVisible(emails.isNotEmpty())
        emailContainer.setVisible(emails.isNotEmpty())
        emailContainer.removeAllViews()
        val inflater = LayoutInflater.from(activity)
        emails.forEach {
            val emailView = inflater.inflate(
                R.layout.email_item, emailContainer, false
            ) as TextView
            emailView.text = it
            emailView.onClick {
                startEmailActivity(it)
            }
            branding.rippleOnTouchBounded(emailView, ESetting.ColorSelection)
            emailContainer.addView(emailView)
        }
    }

    /**
     * A resource id of 0 means no icon, so the previous icon is kept; the subtitle is always
     * replaced with the presence note.
     */
    private fun updatePresence() {
        val data = presenter.screenData
        if (data.presenceIconResId != 0) {
            mPresenceIcon.setImageResource(data.presenceIconResId)
        }
        toolbar!!.setSubtitle(data.presenceNoteText)
    }

    /**
     * Only the phone-action id builds a dialog, as a bottom sheet hosting PHONE_ACTION_SELECT with
     * the event's bundle; any other id is logged and passed to super.
     */
    override fun createDialog(which: Int, extras: Bundle?): Dialog? {
        if (which == PHONE_ITEM_ACTIONS_DIALOG_ID) {
            return ScreenHolderDialog.builder(activity).screen(EMainScreenList.PHONE_ACTION_SELECT)
                .bottomSheet().bundle(extras).build()
        }
        Log.w(
            TAG, "createDialog: which [$which] is not handled"
        )
        return super.createDialog(which, extras)
    }

    override fun shouldStayUnderKeyboard(): Boolean {
        return true
    }
}
