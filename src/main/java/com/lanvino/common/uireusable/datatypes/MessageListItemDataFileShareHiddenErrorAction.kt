package com.lanvino.common.uireusable.datatypes

/**
 * The action of a hidden error line: there is nothing to do, as it cannot be tapped.
 */
internal object MessageListItemDataFileShareHiddenErrorAction : () -> Unit {
    override operator fun invoke() = Unit
}
