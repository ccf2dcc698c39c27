package com.lanvino.common.pushtotalk

import android.widget.ImageView
import android.widget.Toast
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class PttConnectionStatus constructor(
        private val getString: (Int) -> String,
        private val pushToTalk: PushToTalk,
        private val pttService: PttService
) {
    /**
     * Set in onCreate; onStart must not run first, or the subscriber will throw on the
     * uninitialized property.
     */
    private lateinit var imageView: ImageView

    fun onCreate(imageView: ImageView) {
        this.imageView = imageView
    }

    fun onStart(startStopDisposables: CompositeDisposable) {
        // Recomputes the icon, description and toast whenever either network support or service
        // status changes.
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

                    // String lookups happen here on the computation thread so the subscriber only
                    // applies ready values to the view.
                    return@map Triple(
                            statusToDrawableRes(
                                    status = serviceStatus.status,
                                    ptt = ptt
                            ),
                            statusToContentDescription(
                                    getString = getString,
                                    status = serviceStatus.status,
                                    ptt = ptt
                            ),
                            getToastText(
                                    getString = getString,
                                    event =  serviceStatus.event,
                                    ptt =  ptt
                            )
                    )
                }
        subscribeOnStart(data, startStopDisposables) {
            val drawable = it.first
            val description = it.second
            val toastText = it.third

            imageView.setImageResource(drawable)
            imageView.contentDescription = description
            // The click listener is replaced on every emission so a tap always toasts the text for
            // the latest status.
            imageView.onClick {
                Toast.makeText(imageView.context, toastText, Toast.LENGTH_LONG).show()
            }
        }
    }
}
