/*
 * Presenter with no members of its own, named by PushToTalkCoordinatorScreen.getPresenterClass.
 */
package com.lanvino.voip.ui.main.coordinator

import com.lanvino.common.uiframework.presenters.AbstractPresenter

class PushToTalkCoordinatorPresenter : AbstractPresenter()
