/*
 * Runnable that has the graph write its instrumentation dump to the log.
 */
package com.lanvino.common.modules

internal object InstrumentationDumper : Runnable {
    override fun run() {
        BriaGraph.dumpInstrumentationToLog()
    }
}
