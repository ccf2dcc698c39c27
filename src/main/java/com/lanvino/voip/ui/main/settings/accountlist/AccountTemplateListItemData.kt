/*
 * Models the rows of the account template list as a closed set of item kinds, which the adapter's
 * type checks match against. Template holds only display text and an icon reference. Its secondary
 * constructor resolves the name through AndroidUtils.replaceStringResource and also keeps the
 * source AccountTemplate.
 */
package com.lanvino.voip.ui.main.settings.accountlist

import android.content.Context

import com.lanvino.common.controller.settings.branding.AccountTemplate
import com.lanvino.common.util.AndroidUtils

sealed class AccountTemplateListItemData {
    /**
     * equals and hashCode use only text and iconUri. Two items built from different
     * AccountTemplates with the same name and icon therefore compare equal.
     */
    data class Template(
            val text: String, val iconUri: String
    ) : AccountTemplateListItemData() {
        // Only set when the item is created from an AccountTemplate
        lateinit var accountTemplate: AccountTemplate

        constructor(context: Context, accountTemplate: AccountTemplate) : this(
                AndroidUtils.replaceStringResource(context, accountTemplate.name), accountTemplate.iconUrl
        ) {
            // On an item built with the primary constructor, this lateinit is never set, and
            // reading it throws.
            this.accountTemplate = accountTemplate
        }
    }

    data class Info(val text: String) : AccountTemplateListItemData()
    data class Header(val text: String) : AccountTemplateListItemData()
    data class HeaderWithProgress(
            val text: String, val showProgressIndicator: Boolean
    ) : AccountTemplateListItemData()
}
