/*
 * Loads one chat room's notification level, lets the screen change it, and saves it. Every change
 * of activeLevel fires UPDATE_SCREEN, and actionSave fires GO_UP when it is done.
 */
package com.lanvino.voip.ui.main.im.chatroom.notifications

import com.lanvino.common.controller.im.chatroom.ChatRoomApiImpl
import com.lanvino.common.controller.im.roomdb.ChatRepoImpl
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomNotificationLevel
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum

class ChatRoomNotificationsSettingsPresenter : AbstractPresenter() {

  private val chatRoomRepo: ChatRepoImpl
    get() = BriaGraph.CHAT_REPO

  private val chatRoomApi: ChatRoomApiImpl
    get() = BriaGraph.chatRoomApi

  enum class Events : IPresenterEventTypeEnum {
    UPDATE_SCREEN,
    GO_UP
  }

  internal var chatRoom: ChatRoom? = null

  /**
   * The room is read on a background task. Assigning activeLevel through its setter fires
   * UPDATE_SCREEN once the room arrives. An unknown id leaves chatRoom and the level unchanged.
   */
  fun setChatId(id: Long) {
    offloadLightWork {
      val chatRoom = chatRoomRepo.getChatRoom(id)
      if (chatRoom != null) {
        this.chatRoom = chatRoom
        activeLevel = chatRoom.notificationsLevel
      }
    }
  }

  val id: Long
    get() = this.chatRoom?.id ?: -1

  // Remembers the last non-muted level, so that unmuting can restore it
  var activeLevel: ChatRoomNotificationLevel = ChatRoomNotificationLevel.ALL
    set(value) {
      // Only a non-muted old value is kept. For example, ALL then MENTIONS then MUTE leaves
      // previousLevel at MENTIONS, so unmuting restores MENTIONS.
      if(field != ChatRoomNotificationLevel.MUTE) previousLevel = field
      field = value
      firePresenterEvent(Events.UPDATE_SCREEN)
    }

  var previousLevel = ChatRoomNotificationLevel.ALL

  /**
   * The room is reread by id instead of using chatRoom. If none is found, whether because id is -1
   * or unknown, nothing is written and GO_UP is not fired.
   */
  fun actionSave() {
    offloadLightWork {
      val chatRoom = chatRoomRepo.getChatRoom(id)
      if (chatRoom != null) {
        chatRoom.notificationsLevel = activeLevel
        chatRoomRepo.updateChatRoom(chatRoom)
        chatRoomApi.updateNotificationInPrivateData(chatRoom)
        firePresenterEvent(Events.GO_UP)
      }
    }
  }

  fun setMute(checked: Boolean) {
    if (checked) {
      if(activeLevel != ChatRoomNotificationLevel.MUTE) previousLevel = activeLevel
      activeLevel = ChatRoomNotificationLevel.MUTE
    } else {
      activeLevel = previousLevel
    }
  }
}
