package com.lanvino.common.uireusable.datatypes

import android.content.Context

/**
 * The action of a hidden file-share button: there is nothing to do, as it cannot be clicked.
 */
internal object MessageListItemDataFileShareHiddenButtonAction : (Context) -> Unit {
    override operator fun invoke(context: Context) = Unit
}
