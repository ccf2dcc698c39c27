/*
 * anonymousMode is a TEXT column, so renaming a constant breaks rows saved under the old name;
 * reordering does not.
 */
package com.lanvino.common.controller.im.roomdb.entities

/**
 * Who may see the real JIDs of a chat room's occupants (XMPP MUC): everyone (non-anonymous), only
 * moderators (semi-anonymous), or nobody (fully anonymous); stored by name.
 */
enum class ChatRoomAnonymousMode {
    NON_ANONYMOUS,
    SEMI_ANONYMOUS,
    FULL_ANONYMOUS
}
