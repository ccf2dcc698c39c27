/*
 * Chat participant key holding a single string, compared by value.
 */
package com.lanvino.common.controller.im

data class SmsApiChatParticipantKey(val x: String) : ChatParticipantKey()
