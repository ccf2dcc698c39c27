package com.lanvino.common.controller.im

import java.util.concurrent.Callable

/** A callable that returns a new exception carrying the given error message. */
internal class ChatApiInitCollabChatErrorSupplier(private val errorMsg: String) : Callable<Throwable> {
	/**
	 * Each call builds a fresh exception, so every failure gets its own stack trace.
	 */
	override fun call(): Throwable = Exception(errorMsg)
}
