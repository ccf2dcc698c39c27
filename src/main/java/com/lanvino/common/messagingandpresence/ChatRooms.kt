/*
 * Decides whether persistent chat rooms are usable from three boolean settings, all of which must
 * be true. One property streams that decision and the other reads it once.
 */
package com.lanvino.common.messagingandpresence

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.util.rx.BoolSettingFlowable
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers

class ChatRooms(private val settings: Settings) {
    private val imPresenceFlowable = BoolSettingFlowable(settings, ESetting.ImPresence)
    private val persistentChatRoomsEnabledFlowable = BoolSettingFlowable(settings, ESetting.PersistentChatRoomsEnabled)

    /**
     * Only ImPresence and PersistentChatRoomsEnabled are observed. FeaturePersistentChatRooms is
     * read on each emission, so changing it alone emits nothing until one of the other two
     * changes. Each access builds a new stream.
     */
    val areEnabledFlowable: Flowable<Boolean>
        get() = Flowables
                .combineLatest(
                        imPresenceFlowable.flowable,
                        persistentChatRoomsEnabledFlowable.flowable)
                .observeOn(Schedulers.computation())
                .map { (imPresenceEnabled, persistentChatRoomsEnabled) ->
                    // All these settings must be true in order for chat rooms to be used.
                    imPresenceEnabled && settings.getBool(ESetting.FeaturePersistentChatRooms) && persistentChatRoomsEnabled
                }
    val areEnabled: Boolean
        get() = settings.getBool(ESetting.ImPresence) && settings.getBool(ESetting.FeaturePersistentChatRooms) && settings.getBool(ESetting.PersistentChatRoomsEnabled)
}
