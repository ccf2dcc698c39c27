/*
 * Times named blocks of work, writing each duration to the debug log and, once firebaseIsOk has
 * been called, also recording it as a Firebase Performance trace. startTrace builds a Trace, which
 * stamps its start time on construction. log, logR and logWithBudget each run a block between
 * startTrace and stop, and logWithBudget then checks the measured time against a budget. Traces
 * started before firebaseIsOk carry no Firebase trace.
 */
package com.lanvino.common.metrics

import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.google.firebase.perf.FirebasePerformance
import org.threeten.bp.Duration

object PerfLog {

	/**
	 * Set only by firebaseIsOk and never cleared here.
	 */
	private var useFirebase = false

	fun firebaseIsOk() {
		useFirebase = true
		val firebaseInstance = FirebasePerformance.getInstance()
		firebaseInstance.isPerformanceCollectionEnabled = true
	}

	@Suppress("MemberVisibilityCanBePrivate")
	fun startTrace(what: String): Trace {
		var firebaseTrace: com.google.firebase.perf.metrics.Trace? = null
		if (useFirebase) {
			try {
				// Firebase trace names must be non-empty and at most 100 characters
				val name = what.trim().let {
					if (it.isEmpty()) "a_unknown".also {
						Log.fail("PerfLog", "No trace name.")
					} else it
				}.let {
					// A 150-character name is cut to its first 100 characters, but the local Trace
					// keeps the full what for its log message.
					if (it.length <= 100) it else it.substring(0, 100)
				}
				firebaseTrace = FirebasePerformance.getInstance().newTrace(name).apply {
					start()
				}
			}
			catch (e: Exception) {
				// If creating or starting the Firebase trace fails, the failure is logged and
				// timing continues with a null Firebase trace.
				Log.fail("PerfLog", "", e)
			}
		}
		return Trace(what, firebaseTrace)
	}

	fun log(what: String, block: () -> Unit) {
		val trace = startTrace(what)
		block()
		trace.stop()
	}

	fun <R> logR(what: String, block: () -> R): R {
		val trace = startTrace(what)
		val r = block()
		trace.stop()
		return r
	}

	fun <R> logWithBudget(what: String, budget: Duration, block: () -> R): R {
		val trace = startTrace(what)
		val r = block()
		trace.stop()
		// Only a strictly longer duration is reported: with a 200 ms budget, 200 ms passes and 201
		// ms triggers CrashInDebug.
		if ((trace.durationMillis ?: 0) > budget.toMillis()) {
			CrashInDebug.with(what, "Budget was ${budget}, operation took ${trace.durationMillis}")
		}
		return r
	}

	class Trace(
		private val what: String,
		private val firebaseTrace: com.google.firebase.perf.metrics.Trace?,
	) {
		private val started: Long = System.currentTimeMillis()
		var durationMillis: Long? = null
			private set

		fun stop() {
			durationMillis = System.currentTimeMillis() - started
			val msg = "Work: $what took $durationMillis ms"
			when {
				// Over 500 ms logs a warning, 101 to 500 ms logs info, and 100 ms or less goes to
				// the plain debug log.
				durationMillis!! > 500 -> Log.wInDebug("PerfLog", msg)
				durationMillis!! > 100 -> Log.iInDebug("PerfLog", msg)
				else -> Log.inDebug("PerfLog", msg)
			}
			firebaseTrace?.stop()
		}

		fun stopAndPrintToLog() {
			stop()
			Log.d("PerfLog", "Work: $what took $durationMillis ms")
		}
	}

}
