/*
 * Presenter for the push-to-talk call screen, reading every collaborator from BriaGraph on each
 * access. Session data from the conversations module is combined with contact lookup to decide
 * whether a one-to-one two-way call can be offered, and to start it. The volume slider maps a 0–1
 * value onto the stream that fits the resolved PTT output device, routes audio there, and plays a
 * sample tone so the user hears the new level. Reading the slider position also switches
 * speakerphone or Bluetooth SCO on as a side effect.
 */
package com.lanvino.voip.ui.ptt

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri

import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.local.ContactsApi
import com.lanvino.common.controller.phone.EPhoneAudioOutput
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.notification.NotificationPtt
import com.lanvino.common.pushtotalk.PttCallHead
import com.lanvino.common.pushtotalk.PttConversations
import com.lanvino.common.pushtotalk.PttConversations.PttSession
import com.lanvino.common.pushtotalk.PttConversations.PttSession.Some.SessionKind.Channel
import com.lanvino.common.pushtotalk.PttConversations.PttSession.Some.SessionKind.OneToOne
import com.lanvino.common.pushtotalk.PttMute
import com.lanvino.common.pushtotalk.PushToTalk
import com.lanvino.common.pushtotalk.getPttContactData
import com.lanvino.common.rx.Optional
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.util.Log
import com.lanvino.voip.R

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

class PttCallPresenter : AbstractPresenter() {

    /**
     * These getters have no backing field, so each access reads the current instance from
     * BriaGraph.
     */
    private val pushToTalk: PushToTalk
        get() = BriaGraph.pushToTalk

    val pttCallHead: PttCallHead
        get() = BriaGraph.pttCallHead

    val pttConversations: PttConversations
        get() = BriaGraph.pttConversations

    val pttMute: PttMute
        get() = BriaGraph.pttMute

    val contactsApi: ContactsApi
        get() = BriaGraph.contactsApi

    val notificationPtt: NotificationPtt
        get() = BriaGraph.notificationPtt

    val xmppBuddies: XmppBuddies
        get() = BriaGraph.xmppBuddies

    /**
     * A function reference passed to getPttContactData so the contact lookup can resolve a bare
     * number.
     */
    private val findContactByNumber
        get() = BriaGraph::findContactByNumber

    private val audioManager: AudioManager
        get() = BriaGraph.systemServices.audioManager

    fun onStart() {
        Log.d("PttCallPresenter", "onStart, dismissing notification.")
        notificationPtt.dismissNotification()
    }

    /**
     * Each session emission is turned into the peer's SIP URI on the computation scheduler; the
     * value is missing when the contact data has no sipUri.
     */
    private val remotePartyPhoneNumber: Observable<Optional<String>>
        get() = pttConversations
            .getSessionObservable()
            .observeOn(Schedulers.computation())
            .map { session -> getPttContactData(session, xmppBuddies, findContactByNumber) }
            .map { buddyOrNumberData -> Optional.fromNullable(buddyOrNumberData.sipUri) }

    /**
     * Emits the URI only for a OneToOne session. No session or a Channel session gives missing, so
     * the two-way call option is absent for group channels. Both sources come from the same
     * session observable, so each session change can emit again after either side updates.
     */
    fun getSipUriForTwoWayCall(): Observable<Optional<String>> {
        return Observables
            .combineLatest(pttConversations.getSessionObservable(), remotePartyPhoneNumber)
            .map { (session, contact) ->
                when (session) {
                    PttSession.None     -> Optional.missing<String>()
                    is PttSession.Some  -> when (session.sessionKind) {
                        is Channel   -> Optional.missing<String>()
                        is OneToOne  -> contact
                    }
                }
            }
    }

    fun startTwoWayCall(sipUri: String) {
        Log.d("PttCallPresenter", "Two way call requested.")

        // This is to guard against extra events from the button while the call happens.
        if (pttConversations.getSessionObservable().blockingFirst().isLocalUserTalking()) {
            Log.w("PttCallPresenter", "Outgoing and talking. Let's ignore this tap.")
            return
        }

        pttConversations.startTwoWayCall(sipUri)
    }

    fun isMuteAllowed()= pttMute.isAllowed()

    fun getCallHeadsButtonVisible(): Flowable<Boolean> {
        return pushToTalk.pttCallHeadsAllowedFlowable
    }

    /**
     * The device check must run before playback so the tone comes out where the call audio goes.
     * Voice-communication usage puts the tone on the call stream that the slider just set.
     */
    private fun playSampleTone(){
        val resId: Int = R.raw.sample_volume
        val mediaUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId)
        var ringtone: Ringtone? = null

        if (BriaGraph.pttAudioDevice.resolvedAudioDevice === EPhoneAudioOutput.eSpeakerPhone) {
            audioManager.setSpeakerphoneOn(true)

        } else if (BriaGraph.pttAudioDevice.resolvedAudioDevice === EPhoneAudioOutput.eBluetooth) {
            audioManager.setBluetoothScoOn(true)
        }

        ringtone = RingtoneManager.getRingtone(BriaGraph.application, mediaUri)
        ringtone!!.setAudioAttributes(AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build())

        ringtone.play()

    }

    /**
     * Scales the 0–1 value to the chosen stream's range and never goes below 1. For example, with
     * max 5, 0.5 gives 2 (2.5 truncated) and 0.0 gives 1. Flags 0 means the system shows no volume
     * UI, so the sample tone at the end is the only feedback.
     */
    fun volumeAdjustedBySlider(volumeZeroToOne: Float) {
        var newVolume: Int
        var maxVolume: Int
        if (BriaGraph.pttAudioDevice.resolvedAudioDevice === EPhoneAudioOutput.eSpeakerPhone) {
            audioManager.setSpeakerphoneOn(true)
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
            newVolume = Math.max(1, (volumeZeroToOne * maxVolume).toInt())
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolume, 0)
        } else if (BriaGraph.pttAudioDevice.resolvedAudioDevice === EPhoneAudioOutput.eBluetooth) {
            audioManager.setBluetoothScoOn(true)
            // 6 is the Bluetooth SCO stream
            maxVolume = audioManager.getStreamMaxVolume(6)
            newVolume = Math.max(1, (volumeZeroToOne * maxVolume).toInt())
            audioManager.setStreamVolume(6, newVolume, 0)
        } else {
            // Any other resolved device falls back to the voice call stream without changing
            // routing.
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
            newVolume = Math.max(1, (volumeZeroToOne * maxVolume).toInt())
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolume, 0)
        }
        Log.d("PttCallPresenter", "New volume: " + newVolume)
        Log.d("PttCallPresenter", "Max volume: " + maxVolume)
        Log.d("PttCallPresenter", "pttAudioDevice.deviceSelectedByUser: " + BriaGraph.pttAudioDevice.deviceSelectedByUser)
        Log.d("PttCallPresenter", "pttAudioDevice.getResolvedAudioDevice: " + BriaGraph.pttAudioDevice.resolvedAudioDevice)
        playSampleTone()
    }

    /**
     * Starts from the voice call stream and replaces those values for speaker or Bluetooth. Any
     * other device keeps the defaults.
     */
    fun getVolumeZeroToOneForSlider(): Float {
        var maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
        var currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)

        if (BriaGraph.pttAudioDevice.resolvedAudioDevice === EPhoneAudioOutput.eSpeakerPhone) {
            audioManager.setSpeakerphoneOn(true)
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
        } else if (BriaGraph.pttAudioDevice.resolvedAudioDevice === EPhoneAudioOutput.eBluetooth) {
            audioManager.setBluetoothScoOn(true)
            // 6 is the Bluetooth SCO stream
            maxVolume = audioManager.getStreamMaxVolume(6)
            currentVolume = audioManager.getStreamVolume(6)
        }
        Log.d("PttCallPresenter", "Current volume: " + currentVolume)
        Log.d("PttCallPresenter", "Max volume: " + maxVolume)
        Log.d("PttCallPresenter", "pttAudioDevice.deviceSelectedByUser: " + BriaGraph.pttAudioDevice.deviceSelectedByUser)
        Log.d("PttCallPresenter", "pttAudioDevice.getResolvedAudioDevice(): " + BriaGraph.pttAudioDevice.resolvedAudioDevice)
        // Converting to float avoids integer division. For example, current 3 over max 5 returns
        // 0.6 rather than 0.
        return currentVolume / maxVolume.toFloat()
    }
}
