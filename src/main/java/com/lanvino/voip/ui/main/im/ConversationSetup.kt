/*
 * Gives code that runs after a conversation is set up a narrow view of that setup, which exposes
 * only its presenter.
 */
package com.lanvino.voip.ui.main.im

/**
 * What the follow-up closures of a conversation's initialization read: the presenter whose
 * conversation was set up (ConvPresenterInitConversationHandler hands itself over).
 */
internal interface ConversationSetup {
    val presenter: ConvPresenter
}
