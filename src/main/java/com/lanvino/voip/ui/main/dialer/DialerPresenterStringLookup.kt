package com.lanvino.voip.ui.main.dialer

import com.lanvino.common.modules.BriaGraph
import kotlin.reflect.KFunction1

/**
 * The graph's string lookup as a function reference, handed to the toolbar status text and the
 * T9 data provider as their (Int) -> String.
 */
@Suppress("FunctionName")
internal fun DialerPresenterStringLookup(graph: BriaGraph): KFunction1<Int, String> = graph::getString
