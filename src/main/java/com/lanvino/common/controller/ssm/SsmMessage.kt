package com.lanvino.common.controller.ssm

/**
 * One service message of the SSM server: its id and the path of its content, relative to the SSM
 * base server URL.
 */
data class SsmMessage(
    val messageId: Int,
    val contentUrl: String
)
