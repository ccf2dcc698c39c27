/*
 * Wraps BriaGraph.findContactByNumberAndName as a two-argument Kotlin function reference bound to
 * one graph. It carries the arity, owner, name and JVM signature that a FunctionReferenceImpl
 * needs for reflection.
 */
package com.lanvino.voip.ui.call.presenters

import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.modules.BriaGraph
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function reference bound to the graph, so invoke always delegates to that instance's lookup.
 */
internal class AbstractCallPresenterContactFinder(graph: BriaGraph) :
	FunctionReferenceImpl(2, graph, BriaGraph::class.java, "findContactByNumberAndName", "findContactByNumberAndName(Ljava/lang/String;Ljava/lang/String;)Lcom/lanvino/common/controller/contacts/local/FindContactResult;", 0),
	Function2<String, String, Any?> {
	/**
	 * The first argument is the number and the second the name, in that order.
	 */
	override fun invoke(p1: String, p2: String): FindContactResult? {
		// The cast relies on the receiver being the graph given to the constructor. The nullable
		// return type lets the lookup's result pass through as null.
		val graph = this.receiver as BriaGraph
		return graph.findContactByNumberAndName(p1, p2)
	}
}
