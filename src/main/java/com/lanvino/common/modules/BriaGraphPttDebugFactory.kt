/*
 * Each call constructs a new PttDebug, and this object keeps no instance.
 */
package com.lanvino.common.modules

import com.lanvino.common.pushtotalk.PttDebug

/**
 * Factory for PttDebug, which needs no dependencies and registers no shutdown hook.
 */
internal object BriaGraphPttDebugFactory : () -> PttDebug {
  override fun invoke(): PttDebug = PttDebug()
}
