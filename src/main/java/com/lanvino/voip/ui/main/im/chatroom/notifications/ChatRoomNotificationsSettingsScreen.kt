/*
 * Shows and edits a chat room's notification level through ChatRoomNotificationsSettingsPresenter,
 * with a mute switch and a popup that chooses between all messages and mentions. onStart hands the
 * room id from the bundle to the presenter. User choices are written into the presenter, and its
 * UPDATE_SCREEN events redraw the views. Save calls actionSave, and the GO_UP event that follows
 * goes back with the room id.
 */
package com.lanvino.voip.ui.main.im.chatroom.notifications

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu

import com.lanvino.common.controller.im.roomdb.entities.ChatRoomNotificationLevel
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uireusable.onMenuItemClickWithCatch
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ChatRoomNotificationSettingsBinding
import com.lanvino.voip.ui.main.im.chatroom.notifications.ChatRoomNotificationsSettingsPresenter.Events
import com.lanvino.voip.ui.main.im.chatroom.notifications.ChatRoomNotificationsSettingsPresenter.Events.GO_UP
import com.lanvino.voip.ui.main.im.chatroom.notifications.ChatRoomNotificationsSettingsPresenter.Events.UPDATE_SCREEN

class ChatRoomNotificationsSettingsScreen : AbstractScreen<ChatRoomNotificationsSettingsPresenter, ChatRoomNotificationSettingsBinding>() {

  companion object {
    /**
     * Bundle key whose long value onStart passes to the presenter as the chat room id.
     */
    const val KEY_CHAT_ROOM_ID = "KEY_CHAT_ROOM_ID"
  }

  private val muteSwitch: Switch get() = binding.chatRoomNotificationSettingsMute
  private val levelContainer: ViewGroup get() = binding.chatRoomNotificationSettingLevelContainer
  private val levelValue: TextView get() = binding.chatRoomNotificationSettingLevelValue

  override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) =
    ChatRoomNotificationSettingsBinding.inflate(inflater)

  override fun getPresenterClass() = ChatRoomNotificationsSettingsPresenter::class.java
  override fun getMenuId() = R.menu.edit_menu
  override fun getTitle() = getString(R.string.tNotifications)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    mToolbar = binding.toolbarLeft.screenToolbarLeft

    levelContainer.onClick { showLevels(levelContainer) }
  }

  override fun onStart(savedInstanceState: Bundle?) {
    super.onStart(savedInstanceState)
    // Subscribing before setChatId lets the UPDATE_SCREEN fired after the room loads reach this
    // screen. Without an id, the views are drawn at once from the presenter's current level.
    presenter.subscribe(this)
    if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CHAT_ROOM_ID)) {
      val id = savedInstanceState.getLong(KEY_CHAT_ROOM_ID)
      presenter.setChatId(id)
    } else {
      updateScreen()
    }
  }

  override fun onStop(isFinalStopBeforeDestroy: Boolean) {
    // Unsubscribing here stops presenter events from reaching the screen while it is stopped.
    presenter.unsubscribe(this)
    super.onStop(isFinalStopBeforeDestroy)
  }

  override fun updateMenuItems(menu: Menu, key: String?) {
    super.updateMenuItems(menu, key)
    // Of the edit menu, only the save action is left for this screen.
    menu.removeItem(R.id.mi_edit_discard)
  }

  private fun showLevels(view: View) {
    // Only ALL and MENTIONS are offered here, since MUTE is set through the switch. Each choice
    // assigns activeLevel, whose setter fires UPDATE_SCREEN to redraw.
    PopupMenu(activity, view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply {

      inflate(R.menu.chat_room_notifications_level)

      onMenuItemClickWithCatch { item: MenuItem ->
        when (item.itemId) {
          R.id.chat_room_notifications_all ->
            presenter.activeLevel = ChatRoomNotificationLevel.ALL

          R.id.chat_room_notifications_mentions ->
            presenter.activeLevel = ChatRoomNotificationLevel.MENTIONS
        }
      }
      showPopupMenu(this)
    }
  }

  override fun onMenuItemClick(item: MenuItem): Boolean = when (item.itemId) {

    R.id.mi_edit_save -> {
      presenter.actionSave(); true
    }
    else -> super.onMenuItemClick(item)
  }

  override fun onPresenterEvent(event: PresenterEvent) {
    val events = event.type as Events
    Log.d("ChatRoomNotificationsSettingsScreen", "OnPresenterEvent " + events.name)
    when (events) {
      UPDATE_SCREEN -> updateScreen()
      GO_UP -> {
        val bundle = Bundle(1)
        // Passes the room id back under the CHAT_ROOM key, or -1 if no room was loaded.
        bundle.putLong("CHAT_ROOM", presenter.id)
        coordinator.flow(bundle).goBack()
      }
    }
  }

  private fun updateScreen() {
    // The listener is removed while isChecked is set from the level, so this redraw does not call
    // setMute and loop back into the presenter. It is reattached at the end.
    muteSwitch.setOnCheckedChangeListener(null)
    when (presenter.activeLevel) {
      ChatRoomNotificationLevel.ALL -> {
        muteSwitch.isChecked = false
        levelValue.text = getString(R.string.tAllNewMessages)
        levelContainer.setVisible(true)
      }

      ChatRoomNotificationLevel.MENTIONS -> {
        muteSwitch.isChecked = false
        levelValue.text = getString(R.string.tMentions)
        levelContainer.setVisible(true)
      }

      // For MUTE the level row is hidden, and its text keeps whatever it last showed.
      ChatRoomNotificationLevel.MUTE -> {
        muteSwitch.isChecked = true
        levelContainer.setVisible(false)
      }
    }
    muteSwitch.setOnCheckedChangeListener { _, isChecked ->
      presenter.setMute(isChecked)
    }
  }
}
