package com.lanvino.common.controller.im.articles

/**
 * The preview of a web page linked from a message; messageId is the key the lookup was made
 * with. A failed lookup has isSuccess false and no title.
 */
data class ArticleResult(
    val messageId: String,
    val url: String,
    val isSuccess: Boolean,
    val title: String? = null,
    val details: String? = null,
    val photoUrl: String? = null,
)
