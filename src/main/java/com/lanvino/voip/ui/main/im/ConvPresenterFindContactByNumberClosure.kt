package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.modules.BriaGraph

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to BriaGraph.findContactByNumber that takes one argument, with the graph held as
 * receiver.
 */
internal class ConvPresenterFindContactByNumberClosure(
        graph: BriaGraph
) : FunctionReferenceImpl(
        1,
        graph,
        BriaGraph::class.java,
        "findContactByNumber",
        "findContactByNumber(Ljava/lang/String;)Lcom/lanvino/common/controller/contacts/local/FindContactResult;",
        0
), (String?) -> FindContactResult? {

    /**
     * Nullable number passes straight through to the graph lookup; the override returns a non-null
     * result type.
     */
    override fun invoke(p1: String?): FindContactResult {
        return (receiver as BriaGraph).findContactByNumber(p1)
    }
}
