/*
 * Captures the target and the callback at construction, and neither can change afterwards.
 */
package com.lanvino.common.modules

/**
 * Wraps a target and its one-argument callback as a no-argument function that a shutdown list can
 * run.
 */
internal class BriaGraphBoundShutdownCallback<T>(private val target: T, private val callback: (T) -> Unit) : () -> Unit {
  override fun invoke(): Unit {
    // Nothing guards against repeat calls, so each invoke runs the callback on the same target
    // again.
    callback(target)
  }
}
