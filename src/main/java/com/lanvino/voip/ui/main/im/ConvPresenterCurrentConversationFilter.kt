/*
 * Predicate for the conversation-removed stream that reads the presenter's conversation at test
 * time, so a record loaded after subscription is still compared.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.im.storiodb.entities.ImConversationData

import io.reactivex.functions.Predicate

/**
 * Matches only the conversation record this presenter holds; false when none is loaded.
 */
internal class ConvPresenterCurrentConversationFilter(
        private val setup: ConversationSetup
) : Predicate<ImConversationData> {

    override fun test(it: ImConversationData): Boolean {
        return it.id == setup.presenter.imConversationData?.id
    }
}
