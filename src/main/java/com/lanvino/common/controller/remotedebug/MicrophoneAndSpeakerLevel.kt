/*
 * Holds the latest microphone and speaker levels along with the highest of each seen since
 * construction; only update changes them.
 */
package com.lanvino.common.controller.remotedebug

class MicrophoneAndSpeakerLevel {

    var currentMicrophoneLevel = 0
        private set
    var maxMicrophoneLevel = 0
        private set
    var currentSpeakerLevel = 0
        private set
    var maxSpeakerLevel = 0
        private set


    /**
     * Peaks start at 0, so negative levels never raise them; for example, updates of 5 and then 3
     * leave current 3 and max 5.
     */
    fun update(currentMicrophoneLevel: Int, currentSpeakerLevel: Int) {
        this.currentMicrophoneLevel = currentMicrophoneLevel
        maxMicrophoneLevel = maxOf(maxMicrophoneLevel, currentMicrophoneLevel)
        this.currentSpeakerLevel = currentSpeakerLevel
        maxSpeakerLevel = maxOf(maxSpeakerLevel, currentSpeakerLevel)
    }
}
