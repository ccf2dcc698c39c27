/*
 * Pairs a nullable SIP URI string with an Avatar as read-only properties.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.ui.Avatar

class PttContactData(

        val sipUri: String?,

        val avatar: Avatar
)
