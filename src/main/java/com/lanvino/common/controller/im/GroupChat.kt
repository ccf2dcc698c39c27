/*
 * Decides from settings whether group chat is available, and checks whether an existing room has
 * the same members as a chosen participant set.
 */
package com.lanvino.common.controller.im

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.util.im.ParticipantsSet

class GroupChat(private val settings: ISettingsReader<ESetting>) {

  val isEnabled: Boolean
    @JvmName("enabled") get() = isEnabled()

  /**
   * All four flags must be true; the first false one stops the remaining reads.
   */
  fun isEnabled(): Boolean {
    return settings.getBool(ESetting.FeatureImps) &&
      settings.getBool(ESetting.ImPresence) &&
      settings.getBool(ESetting.FeatureGroupChat) &&
      settings.getBool(ESetting.GroupChatEnabled)
  }

  /**
   * Compares the sets of keys left after removeSelf on each side, so order and repeats are
   * ignored: keys [a, b] and [b, a, a] match.
   */
  fun doParticipantsMatch(groupChat: ChatRoom, participantsSet: ParticipantsSet): Boolean {
    val participantIds = groupChat.members.removeSelf().map { it.key }.toSet()
    val selectedIds = participantsSet.removeSelf().map { it.key }.toSet()
    return participantIds == selectedIds
  }

  companion object {
    const val MAX_GROUP_CHAT_PARTICIPANTS = 10
  }
}
