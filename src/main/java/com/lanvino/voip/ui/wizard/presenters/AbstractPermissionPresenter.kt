/*
 * Defines the common shape of wizard screens that show a logo, title, description and two labelled
 * buttons; subclasses supply the content, and the two visibility checks read the client
 * configuration on each call.
 */
package com.lanvino.voip.ui.wizard.presenters

import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.settings.branding.EGuiVisibility
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.uiframework.presenters.AbstractPresenter

abstract class AbstractPermissionPresenter : AbstractPresenter() {

    abstract fun getLogo(): Int

    abstract fun getTitle(): String

    abstract fun getDescription(): String

    abstract fun getLabelLeft(): String

    abstract fun getLabelRight(): String

    /**
     * Returns true for every visibility except Hidden, so only an explicit Hidden removes the
     * button.
     */
    fun shouldShowLeftButton(): Boolean {
        val clientConfig = ClientConfig.get()
        return clientConfig.guiVisibilities.get(EGuiElement.WizardLeftButton) != EGuiVisibility.Hidden
    }

    fun shouldShowCheckBoxButton(): Boolean {
        val clientConfig = ClientConfig.get()
        return clientConfig.guiVisibilities.get(EGuiElement.WizardCheckBox) != EGuiVisibility.Hidden
    }
}
