/*
 * Holds one conference's settings for an account. It is built either from an SDK config event or
 * from a Parcel, and writeToParcel writes the fields in the same order the Parcel constructor
 * reads them. convertToRequest splits it into a values object and a flags object that mark which
 * of those values the request carries.
 */
package com.lanvino.common.controller.collaboration.rx.entities

import android.os.Parcel
import android.os.Parcelable

import com.rendator.sdk.pb.VccsConference

data class ConferenceConfig(
    var accId: Int = -1,
    var isModerated: Boolean = false,
    var overrunMinutes: Int = 0,
    var participantPin: String = "",
    var moderatorPin: String = "",
    var dropboxToken: String = ""
) : Parcelable {

    /**
     * Copies the event's fields one for one; accId is not read from the event and comes from the
     * caller instead.
     */
    constructor(event: VccsConference.ConferenceConfigEvent, accId: Int) :
            this(
                accId = accId,
                isModerated = event.isModerated,
                overrunMinutes = event.noModeratorOverrunMinutes,
                participantPin = event.participantPin,
                moderatorPin = event.moderatorPin,
                dropboxToken = event.dropBoxToken
            )

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A null string read back
     * becomes empty, and any nonzero byte means moderated.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
    }

    fun convertToRequest(): Pair<ConferenceConfigValues, ConferenceConfigFlags> {

        val config = ConferenceConfigValues(
            participantPin = this.participantPin,
            moderatorPin = this.moderatorPin,
            isModerated = this.isModerated,
            overrunMinutes = this.overrunMinutes,
            dropBoxToken = this.dropboxToken
        )

        // Flags participantPin, moderatorPin, isModerated and overrunMinutes as set. dropBoxToken
        // is copied into the values but flagged false, as are the settings this class does not
        // hold.
        val cfgFlags = ConferenceConfigFlags(
            participantPin = true,
            moderatorPin = true,
            videoLayout = false,
            frameRate = false,
            isModerated = true,
            overrunMinutes = true,
            dropBoxToken = false,
            sendSummaryEmail = false,
            recordAudioOnly = false,
            autoRecord = false
        )

        return Pair(config, cfgFlags)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(accId)
        // Stores the Boolean as a single byte, 1 or 0, which the Parcel constructor turns back
        // into a Boolean with a != 0 check.
        parcel.writeByte(if (isModerated) 1 else 0)
        parcel.writeInt(overrunMinutes)
        parcel.writeString(participantPin)
        parcel.writeString(moderatorPin)
        parcel.writeString(dropboxToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ConferenceConfig> {
        override fun createFromParcel(parcel: Parcel): ConferenceConfig {
            return ConferenceConfig(parcel)
        }

        override fun newArray(size: Int): Array<ConferenceConfig?> {
            return arrayOfNulls(size)
        }
    }

}
