/*
 * Shows one contact's details and routes the user's actions on them. onCreate hides every detail
 * view and passes the received bundle to the presenter. onStart subscribes the presenter, then the
 * presenter's view model streams, which rebuild the toolbar menu, avatar, presence, name, company,
 * IM, phone and email rows on each emission. Presenter events drive toasts, the phone action
 * sheet, navigation and the edit screens, which open as dialogs in tablet mode and as flow screens
 * otherwise. Deleting needs WRITE_CONTACTS; when the permission must be requested, the
 * confirmation is reopened from onRequestPermissionsResult using request code 142.
 */
package com.lanvino.voip.ui.main.contacts

import android.Manifest.permission.WRITE_CONTACTS
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lanvino.common.controller.contacts.ldap.LdapContactDataObject
import com.lanvino.common.controller.contacts.local.Contact
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.kotlin.ensure
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.Avatar
import com.lanvino.common.ui.getGlideSafe
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ContactDisplayScreenPBinding
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.google.android.material.snackbar.Snackbar
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Each view property below is a getter that reads binding on every access rather than holding the
 * view.
 */
class ContactDisplayScreen : AbstractScreen<ContactDisplayPresenter, ContactDisplayScreenPBinding>() {
    /**
     * Read from BriaGraph on each access instead of being stored in this screen.
     */
    private val branding: Branding get() = BriaGraph.branding

    /**
     * Progress bar
     */
    private val progress get() = binding.contactDisplayScreenProgress

    /**
     * Contacts info
     */
    private val contactPhoto get() = binding.contactDisplayScreenContactImage
    /**
     * Its visibility, icon and content description are all taken from the view model on each
     * emission.
     */
    private val presenceImage get() = binding.contactDisplayScreenPresenceImage
    private val contactName get() = binding.contactDisplayScreenName
    private val company get() = binding.contactDisplayScreenCompany

    /**
     * Send invite to add as friend UI
     */
    private val addFriendButton get() = binding.contactDisplayScreenAddFriend

    /**
     * Send IM button UI
     */
    private val sendImTitle get() = binding.contactDisplayScreenSendImTitle
    /**
     * Title, button and divider share the single sendIMVisible flag, so the IM section appears or
     * hides as a whole.
     */
    private val sendImButton get() = binding.contactDisplayScreenSendImButton
    private val sendImDivider get() = binding.contactDisplayScreenSendImDivider

    /**
     * Emails
     */
    private val emailTitle get() = binding.contactDisplayScreenMailTitle
    private val emailContainer get() = binding.contactDisplayScreenMailItems
    private val emailDivider get() = binding.contactDisplayScreenMailDivider

    /**
     * Phone list
     */
    private val phonesContainer get() = binding.contactDisplayScreenPhonesFakeList
    /**
     * Shown only when the phone list is not empty, as decided in updatePhoneList.
     */
    private val phonesBottomDivider get() = binding.contactDisplayScreenDivider

    override fun getPresenterClass(): Class<ContactDisplayPresenter> = ContactDisplayPresenter::class.java
    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = ContactDisplayScreenPBinding.inflate(inflater)

    override fun getMenuId(): Int = R.menu.contact_display_menu

    /**
     * Events of any other type are ignored. event.data is cast according to the event: a String
     * for the toasts, a nullable Bundle for phone select, conversation and dialer, and a non-null
     * Bundle for both edit events. Data of another type would throw ClassCastException at the
     * cast.
     */
    override fun onPresenterEvent(event: PresenterEvent) {
        if (event.type !is ContactDisplayPresenter.Events) {
            return
        }

        val events = event.type as ContactDisplayPresenter.Events
        Log.i("ContactDisplayScreen", "Presenter Event: ${events.name}")
        when (events) {
            ContactDisplayPresenter.Events.SHOW_INFO_SHORT -> toastShort(event.data as String)
            ContactDisplayPresenter.Events.SHOW_INFO_LONG -> toastLong(event.data as String)
            ContactDisplayPresenter.Events.PHONE_SELECT -> {
                showDialog(PHONE_NUMBER_ACTIONS_DIALOG, event.data as Bundle?)
            }
            ContactDisplayPresenter.Events.SHOW_IM_CONVERSATION -> {
                coordinator.flow(event.data as Bundle?).goTo(EMainScreenList.CONVERSATION)
            }
            ContactDisplayPresenter.Events.SHOW_DIALER -> {
                coordinator.flow(event.data as Bundle?).goTo(EMainScreenList.DIALER)
            }
            ContactDisplayPresenter.Events.GO_TO_CLASSIC_EDIT -> {
                val data = event.data as Bundle
                goToClassicContactEdit(data)
            }
            ContactDisplayPresenter.Events.GO_TO_GENBAND_FRIEND_EDIT -> {
                val data = event.data as Bundle
                goToGenbandFriendEdit(data)
            }
            // When this screen is hosted inside a dialog, going up closes that holder dialog;
            // otherwise it steps up the navigation flow.
            ContactDisplayPresenter.Events.GO_UP -> {
                if (isInsideDialog) {
                    dismissScreenHolderDialog()
                } else {
                    coordinator.flow().goUp()
                }
            }
            ContactDisplayPresenter.Events.CALL_ENDED -> dismissDialog(14536705)
            else -> {}
        }
    }

    private fun startEmailActivity(email: String) {
        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.fromParts("mailto", email, null)
            putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        }
        val intentChooser = Intent.createChooser(emailIntent, getString(R.string.contact_view_button_send_email))
        activity.let { activity ->
            if (intentChooser.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intentChooser)
            } else {
                Snackbar.make(emailTitle, R.string.tInvalidEmailClient, Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Every detail view starts hidden so nothing appears before the first view model; the view
     * model subscription in onStart makes each view visible as its flags allow.
     */
    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        contactPhoto.setVisible(false)

        presenceImage.setVisible(false)

        contactName.setVisible(false)
        company.setVisible(false)

        addFriendButton.setVisible(false)
        sendImTitle.setVisible(false)
        sendImButton.setVisible(false)
        sendImDivider.setVisible(false)

        phonesContainer.setVisible(false)
        phonesBottomDivider.setVisible(false)

        emailTitle.setVisible(false)
        emailContainer.setVisible(false)
        emailDivider.setVisible(false)

        // The presenter reads the bundle given to this screen, such as one built by the companion
        // functions below.
        presenter.handleBundle(savedState)
    }

    override fun onStart(state: Bundle?) {
        super.onStart(state)

        // Subscribed before the presenter's streams are observed, and paired with unsubscribe in
        // onStop.
        presenter.subscribe(this)

        // combineLatest emits once both sources have emitted, then on every later emission of
        // either. The 50 ms debounce merges bursts: a menu update and a model update 20 ms apart
        // produce one menu rebuild, 50 ms after the second.
        Flowables.combineLatest(menuUpdateFlowable, presenter.getViewModel())
                .debounce(50, TimeUnit.MILLISECONDS, Schedulers.computation())
                .subscribeOnStart(mStartStopDisposables) {
                    // Only the view model is used; an emission of the menu flowable just triggers
                    // a rebuild with the latest model.
                    val model = it.second
                    val menu = toolbar!!.menu

                    // A new click handler bound to the current model is set on each pass, so a
                    // click acts on the latest model rather than an older one.
                    menu?.findItem(R.id.miContactDetailsEdit)?.apply {
                        isVisible = model.editVisible
                        onClick(ContactDisplayScreenEditClickHandler(model))
                    }

                    // Only visibility is set here; clicks on delete are handled in
                    // onMenuItemClick.
                    menu.findItem(R.id.miContactDetailsDelete)?.apply {
                        isVisible = model.deleteVisible
                    }

                    menu?.findItem(R.id.miContactDetailsAddToNative)?.apply {
                        isVisible = model.addToNativeAddressBookVisible
                        onClick(ContactDisplayScreenAddToAddressBookClickHandler(model))
                    }

                    menu?.findItem(R.id.miContactDetailsToggleFavorite)?.apply {
                        isVisible = model.toggleFavoriteVisible
                        setIcon(model.toggleFavoriteIcon)
                        onClick(ContactDisplayScreenToggleFavoriteClickHandler(model))
                    }

                    // Runs after the icons are set, so an icon just swapped by setIcon, such as
                    // the favorite toggle, is recolored as well.
                    recolorToolbar(toolbar!!)
                }

        // Shows the progress bar while the presenter reports loading and hides it otherwise.
        presenter.isLoadingProcessor.subscribeOnStart(mStartStopDisposables) {
            progress.setVisible(it)
        }

        // Each view model emission rewrites the whole detail area, so the views always match the
        // latest model.
        presenter.getViewModel().subscribeOnStart(mStartStopDisposables) { viewModel ->
            toolbar!!.title = viewModel.name
            toolbar!!.subtitle = viewModel.subtitle

            // Clears the previous image first, so an earlier avatar does not remain while a new
            // one is set or loaded.
            contactPhoto.setImageDrawable(null)
            contactPhoto.setVisible(true)

            // None uses the default avatar. Uri is loaded with Glide, with the default avatar as
            // fallback, placeholder and error image. Bitmap is set directly.
            ensure exhaustive when (val avatar = viewModel.avatar) {
                Avatar.None -> contactPhoto.setImageResource(R.drawable.default_avatar)
                is Avatar.Uri -> contactPhoto.getGlideSafe().load(avatar.uri)
                        .fallback(R.drawable.default_avatar)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(contactPhoto)
                is Avatar.Bitmap -> contactPhoto.setImageBitmap(avatar.bitmap)
            }

            presenceImage.setVisible(viewModel.presenceVisible)
            presenceImage.setImageResource(viewModel.presenceIcon)
            presenceImage.contentDescription = viewModel.presenceContentDescription

            contactName.text = viewModel.name
            contactName.setVisible(viewModel.nameVisible)

            company.text = viewModel.company
            company.setVisible(viewModel.companyVisible)

            addFriendButton.setVisible(viewModel.addAsFriendVisible)
            // The handler is replaced on every emission with one built from the current model.
            addFriendButton.onClick(ContactDisplayScreenAddFriendClickHandler(viewModel))

            sendImTitle.setVisible(viewModel.sendIMVisible)
            sendImButton.setVisible(viewModel.sendIMVisible)
            sendImButton.onClick(ContactDisplayScreenSendImClickHandler(viewModel))
            sendImDivider.setVisible(viewModel.sendIMVisible)

            // Phone rows get the contact name so a selected number can be passed to the presenter
            // together with it.
            updatePhoneList(viewModel.phones, viewModel.name)
            updateEmails(viewModel.emailAddresses)
        }
    }

    /**
     * Tints the progress bar with the brand tint and gives the IM button a bounded selection
     * ripple.
     */
    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.run {
            colorProgressBar(progress, ESetting.ColorBrandTint)
            rippleOnTouchBounded(sendImButton, ESetting.ColorSelection)
        }
    }

    /**
     * Unsubscribes from the presenter before the base class stops the screen.
     */
    override fun onStop(stopIfFinishing: Boolean) {
        presenter.unsubscribe(this)
        super.onStop(stopIfFinishing)
    }

    /**
     * A new configuration bundle is passed to the presenter in the same way as the one received in
     * onCreate.
     */
    override fun onNewConfig(state: Bundle?) {
        super.onNewConfig(state)

        presenter.handleBundle(state)
    }

    /**
     * Delete opens the confirmation only when the permission is already granted. Otherwise the
     * dialog is opened later from onRequestPermissionsResult. The click is reported as handled in
     * either case.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.miContactDetailsDelete -> {
                // 142 is the request code for the contacts permission needed to delete
                if (checkOrRequestContactsPermission(142)) {
                    showDialog(DELETE_CONTACT_DIALOG)
                }
                true
            }
            else -> super.onMenuItemClick(item)
        }
    }

    /**
     * In tablet mode the edit screen opens as an overlay dialog carrying the same bundle;
     * otherwise the flow moves to the edit screen.
     */
    private fun goToClassicContactEdit(data: Bundle) {
        if (isInTabletMode) {
            showDialog(CLASIC_CONTACT_EDIT_OVERLAY, data)
        } else {
            coordinator.flow(data).goTo(EMainScreenList.CONTACT_EDIT)
        }
    }

    /**
     * Same choice as goToClassicContactEdit, for the friend edit screen.
     */
    private fun goToGenbandFriendEdit(data: Bundle) {
        if (isInTabletMode) {
            showDialog(GENBAND_FRIEND_EDIT_OVERLAY, data)
        } else {
            coordinator.flow(data).goTo(EMainScreenList.FRIEND_EDIT_SCREEN)
        }
    }

    /**
     * Updates "list" of email adreses
     *
     * @param emails email addreses
     */
    private fun updateEmails(emails: List<String>) {
        // Title, container and divider all follow whether the list is empty. The container is
        // cleared first so rows from an earlier model are not kept.
        emailTitle.setVisible(emails.isNotEmpty())

        emailContainer.setVisible(emails.isNotEmpty())
        emailContainer.removeAllViews()

        val inflater = LayoutInflater.from(activity)

        // One row per address; with two addresses the container holds two rows, and each opens the
        // email chooser for its own address. Rows are inflated without attaching and then added
        // explicitly.
        emails.forEach { email ->
            (inflater.inflate(R.layout.email_item, emailContainer, false) as TextView).apply {
                text = email
                onClick {
                    startEmailActivity(email)
                }
                branding.rippleOnTouchBounded(this, ESetting.ColorSelection)
            }.also {
                emailContainer.addView(it)
            }
        }

        emailDivider.setVisible(emails.isNotEmpty())
    }

    /**
     * Rebuilds the phone rows from scratch. A click on a row passes that row's holder and the
     * contact name to presenter.phoneSelected.
     */
    private fun updatePhoneList(phones: List<ContactDisplayPresenter.PhoneNumberHolder>, contactDisplayName: String) {
        phonesContainer.setVisible(phones.isNotEmpty())
        phonesContainer.removeAllViews()

        val inflater = LayoutInflater.from(activity)

        phones.forEach { phone ->
            val v = inflater.inflate(R.layout.phone_list_item, phonesContainer, false) as RelativeLayout

            val typeText: TextView = v.findViewById(R.id.phone_list_item_type)
            val numberText: TextView = v.findViewById(R.id.phone_list_item_number)

            v.onClick {
                presenter.phoneSelected(phone, contactDisplayName)
            }
            // Each row gets the same bounded selection ripple as the email rows.
            branding.rippleOnTouchBounded(v, ESetting.ColorSelection)

            typeText.text = phone.type
            numberText.text = phone.number

            phonesContainer.addView(v)
        }

        phonesBottomDivider.setVisible(phones.isNotEmpty())
    }

    /**
     * Creates dialogs for screen
     *
     * @param which Dialog id
     * @param data Dialog data
     *
     * @return Dialog instance
     */
    override fun createDialog(which: Int, data: Bundle?): Dialog? = when (which) {
        // Tablet overlay that hosts the contact edit screen inside a dialog with the bundle passed
        // to showDialog.
        CLASIC_CONTACT_EDIT_OVERLAY -> ScreenHolderDialog.builder(activity)
                .screen(EMainScreenList.CONTACT_EDIT)
                .style(4)
                .bundle(data)
                .build()
        GENBAND_FRIEND_EDIT_OVERLAY -> ScreenHolderDialog.builder(activity)
                .screen(EMainScreenList.FRIEND_EDIT_SCREEN)
                .style(4)
                .bundle(data)
                .build()
        // Cannot be dismissed by back or outside touch. Yes reads the current view model with
        // blockingFirst, which blocks until a model is available, then calls its deleteAction. No
        // only closes the dialog.
        DELETE_CONTACT_DIALOG -> AlertDialog.Builder(activity)
                .setMessage(getString(R.string.tAreYouSureDialog))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.tYes)) { _, _ ->
                    presenter.getViewModel().blockingFirst().deleteAction()
                }
                .setNegativeButton(getString(R.string.tNo), null)
                .create()
        // Bottom sheet for the phone action screen, opened with the bundle from the PHONE_SELECT
        // event.
        PHONE_NUMBER_ACTIONS_DIALOG -> ScreenHolderDialog.builder(activity)
                .screen(EMainScreenList.PHONE_ACTION_SELECT)
                .bottomSheet()
                .bundle(data)
                .build()
        else -> super.createDialog(which, data)
    }

    /**
     * Checks permissions to modify device contact
     *
     * @param permissionCode Request code if permission are not granted
     * @return true if permission are granted
     */
    private fun checkOrRequestContactsPermission(permissionCode: Int): Boolean {
        // Only the already-granted case returns true. If the user chose never to ask again, a long
        // toast explains the missing permission. Otherwise the permission is requested with the
        // given code. Both of these cases return false.
        return when {
            checkPermission(WRITE_CONTACTS) -> true
            isPermissionNeverAskChecked(WRITE_CONTACTS) -> {
                toastLong(getString(R.string.tContactsNoPermission))
                false
            }
            else -> {
                requestPermission(WRITE_CONTACTS, permissionCode, getString(R.string.tPermissionContacts))
                false
            }
        }
    }

    /**
     * No fixed title; the toolbar title and subtitle are set from each view model instead.
     */
    override fun getTitle(): String? = null

    /**
     * Only the first grant result is checked. An empty result array, as from a cancelled request,
     * does nothing. Code 142 reopens the delete confirmation; any other code is ignored here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults[0] == PERMISSION_GRANTED) {
            when (requestCode) {
                142 -> showDialog(DELETE_CONTACT_DIALOG)
            }
        }
    }

    /**
     * Dialog ids used as showDialog and createDialog keys; they must stay distinct, since
     * createDialog chooses the dialog by id.
     */
    companion object {
        private const val DELETE_CONTACT_DIALOG = 0xD00001
        private const val PHONE_NUMBER_ACTIONS_DIALOG = 0xAD0001
        private const val CLASIC_CONTACT_EDIT_OVERLAY = 0xCE0001
        private const val GENBAND_FRIEND_EDIT_OVERLAY = 0xCE0002

        /**
         * Uses only the contact's id.
         */
        fun bundleForAndroidContact(contact: Contact) = bundleForAndroidContact(contact.id)

        /**
         * Every bundle built here has a CONTACT_KIND and a CONTACT_ID string. For example,
         * bundleForAndroidContact("42") gives kind AndroidContact with id "42".
         */
        fun bundleForAndroidContact(id: String) = Bundle().apply {
            putSerializable("CONTACT_KIND", ContactDisplayPresenter.ContactKind.AndroidContact)
            putString("CONTACT_ID", id)
        }

        /**
         * For LDAP contacts, the nickname serves as the CONTACT_ID.
         */
        fun bundleForLdapContact(ldapContactDataObject: LdapContactDataObject) =
                bundleForLdapContact(ldapContactDataObject.nickName)

        fun bundleForLdapContact(nickname: String) = Bundle().apply {
            putSerializable("CONTACT_KIND", ContactDisplayPresenter.ContactKind.Ldap)
            putString("CONTACT_ID", nickname)
        }

        /**
         * Broadworks contacts are keyed by the id passed in.
         */
        fun bundleForBroadworksContact(id: String) = Bundle().apply {
            putSerializable("CONTACT_KIND", ContactDisplayPresenter.ContactKind.Broadworks)
            putString("CONTACT_ID", id)
        }

        /**
         * Genband contacts use their friend key as CONTACT_ID.
         */
        fun bundleForGenbandContact(friendKey: String) = Bundle().apply {
            putSerializable("CONTACT_KIND", ContactDisplayPresenter.ContactKind.Genband)
            putString("CONTACT_ID", friendKey)
        }
    }
}
