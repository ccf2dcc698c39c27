/*
 * Exposes the graph's toaster as a no-argument function, reading the property on each call.
 */
package com.lanvino.common.modules

import com.lanvino.common.modules.android.Toaster

internal class BriaGraphOneOnOneToasterGetter(private val graph: BriaGraph) : Function0<Toaster> {
  override fun invoke() = graph.toaster
}
