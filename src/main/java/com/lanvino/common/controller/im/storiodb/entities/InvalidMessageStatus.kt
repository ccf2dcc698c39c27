/*
 * Fallback status that fromStatusId returns when an id matches no known prefix or flag.
 */
package com.lanvino.common.controller.im.storiodb.entities

class InvalidMessageStatus : MessageStatus(prefix = MessagePrefix.INVALID_PREFIX, flag = MessageFlag.OUT_PENDING)
