package com.lanvino.common.pushtotalk

import com.lanvino.common.pushtotalk.aina.IAinaPttVoiceResponder

/** The colour the Aina responder's LED shows for this session (see getAinaLedColor). */
val PttConversations.PttSession.ainaLedColor: IAinaPttVoiceResponder.Led
    get() = getAinaLedColor(this)
