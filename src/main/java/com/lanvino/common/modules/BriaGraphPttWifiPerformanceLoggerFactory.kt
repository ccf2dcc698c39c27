/*
 * Builds a new logger on each call from the PTT conversations and system services, and registers
 * nothing for shutdown.
 */
package com.lanvino.common.modules

import com.lanvino.common.pushtotalk.PttWifiPerformanceLogger

/**
 * Reads pttConversations, so building this logger also builds the conversations and their
 * dependencies.
 */
internal object BriaGraphPttWifiPerformanceLoggerFactory : () -> PttWifiPerformanceLogger {
  override fun invoke(): PttWifiPerformanceLogger = PttWifiPerformanceLogger(BriaGraph.pttConversations, BriaGraph.systemServices)
}
