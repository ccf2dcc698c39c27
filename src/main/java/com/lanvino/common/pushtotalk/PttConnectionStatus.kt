/*
 * Keeps a push-to-talk connection indicator up to date by merging whether the current network
 * supports PTT with the service status. From each pair it derives a drawable, an accessibility
 * description and diagnostic toast text, then applies all three to the view. onCreate must supply
 * the view before onStart subscribes. The top-level mappers are pure functions of the status and
 * network values, while the toast text also turns the SDK's numeric transport and reason codes
 * into constant names by reflection.
 */
package com.lanvino.common.pushtotalk

import android.widget.ImageView
import android.widget.Toast
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import com.lanvino.common.R
import com.lanvino.common.pushtotalk.PttService.Status
import com.rendator.sdk.pb.PushToTalk.PushToTalkEvents.PttServiceStatusChangedEvent
import com.rendator.sdk.pb.nano.Networkchangemanager
import java.lang.reflect.Field

class PttConnectionStatus constructor(
        private val getString: (Int) -> String,
        private val pushToTalk: PushToTalk,
        private val pttService: PttService
) {
    /**
     * Set only by onCreate; the subscriber reads it, so an emission before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var imageView: ImageView

    fun onCreate(imageView: ImageView) {
        this.imageView = imageView
    }

    /**
     * The subscription's lifetime is bound to the disposables passed in, so clearing them stops
     * updates to the view.
     */
    fun onStart(startStopDisposables: CompositeDisposable) {
        // combineLatest waits until both sources have emitted once, then emits on every change of
        // either one. The 20 ms debounce keeps only the last of a burst, so two changes 5 ms apart
        // produce a single render. The mapping then runs on the computation scheduler.
        val data = Flowables
                .combineLatest(
                        pushToTalk.networkConnectionTypeSupportsPttFlowable,
                        pttService.serviceStatusFlowable
                )
                .debounce(20, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(Schedulers.computation())
                .map {
                    val ptt = it.first
                    val serviceStatus = it.second

                    return@map Triple(
                            statusToDrawableRes(
                                    pttServiceStatus = serviceStatus.status,
                                    networkConnectionSupportsPtt = ptt
                            ),
                            statusToContentDescription(
                                    getString = getString,
                                    status = serviceStatus.status,
                                    networkConnectionSupportsPtt = ptt
                            ),
                            getToastText(
                                    getString = getString,
                                    event =  serviceStatus.event,
                                    networkConnectionSupportsPtt =  ptt
                            )
                    )
                }
        // Every emission rewrites the image and description and registers the click handler again,
        // so the toast always captures the newest text.
        subscribeOnStart(data, startStopDisposables) {
            val drawable = it.first
            val description = it.second
            val toastText = it.third

            imageView.setImageResource(drawable)
            imageView.contentDescription = description
            imageView.onClick {
                Toast.makeText(imageView.context, toastText, Toast.LENGTH_LONG).show()
            }
        }
    }
}

/**
 * Disabled, Disconnected and Failure are red, and the transitional states are yellow. Green
 * requires both Ready and a network that supports PTT; Ready on an unsupported network stays
 * yellow.
 */
fun statusToDrawableRes(pttServiceStatus: PttService.Status, networkConnectionSupportsPtt: PushToTalk.NetworkConnectionSupportsPtt): Int {
    return when (pttServiceStatus) {
        Status.Disabled -> R.drawable.ptt_connection_red
        Status.Connecting -> R.drawable.ptt_connection_yellow
        Status.Authenticating -> R.drawable.ptt_connection_yellow
        Status.Connected -> R.drawable.ptt_connection_yellow
        Status.Ready -> {
            when (networkConnectionSupportsPtt) {
                PushToTalk.NetworkConnectionSupportsPtt.Yes -> R.drawable.ptt_connection_green
                is PushToTalk.NetworkConnectionSupportsPtt.No -> R.drawable.ptt_connection_yellow
            }
        }
        Status.Disconnecting -> R.drawable.ptt_connection_yellow
        Status.Disconnected -> R.drawable.ptt_connection_red
        Status.Failure -> R.drawable.ptt_connection_red
    }
}

/**
 * The status's own string is used in every case except Ready on an unsupported network, where the
 * network's message explains why the indicator is not green.
 */
fun statusToContentDescription(getString: (Int) -> String, status: Status, networkConnectionSupportsPtt: PushToTalk.NetworkConnectionSupportsPtt): String {
    return when (status) {
        Status.Ready -> {
            when (networkConnectionSupportsPtt) {
                PushToTalk.NetworkConnectionSupportsPtt.Yes -> getString(status.stringRes)
                is PushToTalk.NetworkConnectionSupportsPtt.No -> getString(networkConnectionSupportsPtt.messageId)
            }
        }
        else -> getString(status.stringRes)
    }
}

/**
 * Status, transport and reason lines are always written, and each line ends with a newline, the
 * last one included. The status here comes from the event's raw serviceStatus through
 * fromSdkValue, not from the combined status used for the icon.
 */
fun getToastText(getString: (Int) -> String, event: PttServiceStatusChangedEvent, networkConnectionSupportsPtt: PushToTalk.NetworkConnectionSupportsPtt): String {
    val builder = StringBuilder()
    builder.append("Status: ").append(Status.fromSdkValue(event.serviceStatus)).append('\n')
    builder.append("Transport: ").append(decodeTransport(event.transport)).append('\n')
    builder.append("Reason: ").append(decodeReason(event.serviceReason)).append('\n')

    // An empty statusDescription adds no Message line.
    event.statusDescription.takeIf { it.isNotEmpty() }?.let {
        builder.append("Message: ").append(event.statusDescription).append('\n')
    }

    if (networkConnectionSupportsPtt is PushToTalk.NetworkConnectionSupportsPtt.No) {
        builder.append(getString(networkConnectionSupportsPtt.messageId)).append('\n')
    }

    return builder.toString()
}

private const val TAG = "PttConnectionStatus"

/**
 * Reason names are looked up among the fields of the SDK's PushToTalk class that start with
 * "PttServiceReason_".
 */
private fun decodeReason(code: Int) = decodeField(code, com.rendator.sdk.pb.PushToTalk::class.java, "PttServiceReason_")

private fun decodeTransport(code: Int) = decodeField(code, Networkchangemanager.NetworkChangeManagerEvents::class.java, "NetworkTransport_")

// Finds the prefixed static int constant whose value equals code and returns its name without the prefix,
// or the number itself if there is no such constant.
private fun decodeField(code: Int, klazz: Class<*>, prefix: String): String {
    // Only declared fields with the given prefix are considered, so constants under other prefixes
    // in the same class can never match.
    val fields = klazz.declaredFields.filter { it.name.startsWith(prefix) }.toList()
    // getInt(null) reads each field as a static value. If several constants share the code, the
    // first in declaredFields order wins.
    val field = fields.find { it.getInt(null) == code }
    // For example, a match named "PttServiceReason_X" yields "X"; a code with no matching
    // constant, such as 7, yields "7".
    return field?.name?.replace(prefix, "") ?: code.toString()
}
