/*
 * Consumer used on the conversation-removed stream after ConvPresenterCurrentConversationFilter;
 * it ignores the data itself and only tells the presenter to navigate up.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.im.storiodb.entities.ImConversationData

import io.reactivex.functions.Consumer

internal class ConvPresenterConversationRemovedHandler(
        private val setup: ConversationSetup
) : Consumer<ImConversationData> {

    /**
     * A matching conversation event closes the screen by firing GO_UP.
     */
    override fun accept(data: ImConversationData) {
        setup.presenter.firePresenterEvent(ConvPresenter.Events.GO_UP)
    }
}
