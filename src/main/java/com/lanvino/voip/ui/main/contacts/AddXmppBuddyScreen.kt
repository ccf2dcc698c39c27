/*
 * Screen for adding an XMPP buddy: the user types a username and a display name, and
 * AddXmppBuddyPresenter does the save and reports back through events. The Save menu item trims
 * both fields and passes them to the presenter. The SaveStart and SaveEnd events show and hide the
 * progress bar, and BuddySaved replaces this screen with the buddy display screen for the new
 * buddy's key. Typed text survives recreation through onSaveState and onCreate. Presenter events
 * are received only between onStart and onStop.
 */
package com.lanvino.voip.ui.main.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.kotlin.ensure
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.R
import com.lanvino.voip.databinding.AddXmppBuddyScreenPBinding
import com.lanvino.voip.ui.main.misc.EMainScreenList

class AddXmppBuddyScreen :
    AbstractScreen<AddXmppBuddyPresenter, AddXmppBuddyScreenPBinding>() {

    private val usernameField get() = binding.addXmppBuddyUsernameField
    private val displayNameField get() = binding.addXmppBuddyDisplaynameField
    private val progressBar get() = binding.addXmppBuddyProgress

    override fun getPresenterClass(): Class<out AddXmppBuddyPresenter> = AddXmppBuddyPresenter::class.java

    override fun getMenuId(): Int = R.menu.edit_menu

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): AddXmppBuddyScreenPBinding {
        return AddXmppBuddyScreenPBinding.inflate(inflater)
    }

    override fun onPresenterEvent(presenterEvent: PresenterEvent) {
        // The event type is cast to AddXmppBuddyPresenter.Events, so an event of any other type
        // throws ClassCastException here.
        ensure exhaustive when (val event = presenterEvent.type as AddXmppBuddyPresenter.Events) {
            AddXmppBuddyPresenter.Events.SaveStart -> { progressBar.visibility = View.VISIBLE }
            AddXmppBuddyPresenter.Events.SaveEnd -> { progressBar.visibility = View.GONE }
            is AddXmppBuddyPresenter.Events.BuddySaved -> {
                val buddyDisplayBundle = Bundle()
                // The buddy's key goes into a new bundle under a literal key string, and that
                // bundle is passed with the display screen id to goToReplaceTop.
                buddyDisplayBundle.putString("XmppBuddyDisplayPresenter.KEY_BUDDY_ID", event.buddy.buddyKey)
                coordinator.flow2().goToReplaceTop(EMainScreenList.XMPP_BUDDY_DISPLAY, buddyDisplayBundle)
            }
            is AddXmppBuddyPresenter.Events.ShowMessage -> showSnack(event.message)
            is AddXmppBuddyPresenter.Events.UpdateImAddress -> usernameField.setText(event.imAddress)
        }
    }

    override fun getTitle(): String = getString(R.string.tAddBuddy)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(savedInstanceState != null) {
            // A "USER_NAME" entry marks a bundle written by onSaveState, and both fields are
            // restored from it. Any other bundle goes to presenter.parseBundle. A null bundle
            // leaves the fields as inflated.
            if(savedInstanceState.containsKey("USER_NAME")) {
                usernameField.setText(savedInstanceState.getString("USER_NAME"))
                displayNameField.setText(savedInstanceState.getString("DISPLAY_NAME"))
            } else {
                presenter.parseBundle(savedInstanceState)
            }
        }
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        presenter.subscribe(this)
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.colorProgressBar(progressBar, ESetting.ColorBrandDefault)
    }

    override fun onStop(isFinishing: Boolean) {
        super.onStop(isFinishing)
        presenter.unsubscribe(this)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mi_edit_discard -> coordinator.flow().goUp()
            R.id.mi_edit_save -> {
                // The predicate strips every leading and trailing character with a code at or
                // below a space, including tabs and control characters. For example, "  alice\t"
                // becomes "alice".
                val userName = usernameField.text.toString().trim { it <= ' ' }
                val displayName = displayNameField.text.toString().trim { it <= ' ' }
                presenter.saveButtonClicked(userName, displayName)
            }
        }
        // Every click, including discard and save, still reaches the base class, and its return
        // value decides whether the click counts as handled.
        return super.onMenuItemClick(item)
    }

    override fun onSaveState(outState: Bundle) {
        // The raw, untrimmed text is saved; trimming happens only when Save is pressed.
        outState.putString("USER_NAME", usernameField.text.toString())
        outState.putString("DISPLAY_NAME", displayNameField.text.toString())
        super.onSaveState(outState)
    }
}
