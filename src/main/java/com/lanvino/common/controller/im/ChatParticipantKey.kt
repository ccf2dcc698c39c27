/*
 * Empty sealed base class for chat participant keys, declaring no shared members.
 */
package com.lanvino.common.controller.im

sealed class ChatParticipantKey {
}
