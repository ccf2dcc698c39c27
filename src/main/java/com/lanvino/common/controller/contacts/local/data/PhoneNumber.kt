/*
 * Holds one contact phone number or SIP address with its subtype code and optional custom label,
 * turns the subtype into a localized label, and moves the data through Android Parcels.
 * getCombinedNumberLabel builds on getSubTypeString and puts the softphone label in front for SIP
 * addresses. The companion getNumber trims the raw number for display. writeToParcel and the
 * protected Parcel constructor must keep the same field order: main type ordinal, subtype, number,
 * label.
 */
package com.lanvino.common.controller.contacts.local.data

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.provider.ContactsContract
import android.text.TextUtils
import com.lanvino.common.R

class PhoneNumber : Parcelable {
    var mainType: MainType
    var subType: Int
    var number: String
    var subtypeLabel: String?
        private set
    /**
     * The wrapped string is a ContactsContract MIME item type and is what toString returns.
     * Parcels store only the ordinal, so reordering these constants changes how existing parcels
     * decode.
     */
    enum class MainType(private val mType: String) {
        PHONE_NUMBER("vnd.android.cursor.item/phone_v2"),
        SIP_ADDRESS("vnd.android.cursor.item/sip_address");

        override fun toString(): String {
            return mType
        }
    }

    /**
     * No constructor sets this and writeToParcel skips it, so copies and unparceled instances
     * always start with false.
     */
    var sipNumberStoredInAndroid = false

    constructor(type: MainType, subType: Int, number: String) {
        this.mainType = type
        this.subType = subType
        this.number = number
        subtypeLabel = null
    }

    constructor(mainType: MainType, subType: Int, number: String, subtypeLabel: String?) {
        this.mainType = mainType
        this.subType = subType
        this.number = number
        this.subtypeLabel = subtypeLabel
    }

    constructor(other: PhoneNumber) {
        mainType = other.mainType
        subType = other.subType
        number = other.number
        subtypeLabel = other.subtypeLabel
    }

    fun setSubTypeLabel(subTypeLabel: String?) {
        subtypeLabel = subTypeLabel
    }

    fun getNumber(showDomain: Boolean): String {
        return getNumber(number, showDomain)
    }

    /**
     * For a phone number typeString stays empty and the subtype label is returned alone. For a SIP
     * address with a Home subtype the result is the softphone label, a slash, then the Home label.
     * If both strings are equal, the text appears only once.
     */
    fun getCombinedNumberLabel(context: Context): String {
        val subTypetring = getSubTypeString(context)
        val subTypeNullChecked = if (TextUtils.isEmpty(subTypetring)) "" else subTypetring
        var typeString = ""

        when (mainType) {
            MainType.PHONE_NUMBER -> {}
            MainType.SIP_ADDRESS -> typeString = context.resources.getString(R.string.tPhoneTypeSoftphone)
        }

        return if (typeString == subTypeNullChecked)
            typeString
        else if (typeString.isNotEmpty())
            "$typeString/$subTypeNullChecked"
        else subTypeNullChecked
    }

    fun getSubTypeString(context: Context): String {
        if (mainType == MainType.PHONE_NUMBER) {
            // Codes 1 to 6 and 12 match the ContactsContract.Phone constants for home, mobile,
            // work, work fax, home fax, pager and main. Code 0 is TYPE_CUSTOM, for which
            // getTypeLabel returns subtypeLabel.
            return when (subType) {
                0 -> ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                    context.resources,
                    subType,
                    subtypeLabel
                ).toString()
                1 -> context.getString(R.string.tPhoneTypeHome)
                2 -> context.getString(R.string.tPhoneTypeMobile)
                3 -> context.getString(R.string.tPhoneTypeWork)
                4 -> context.getString(R.string.tWorkFax)
                5 -> context.getString(R.string.tHomeFax)
                6 -> context.getString(R.string.tPager)
                12 -> context.getString(R.string.tPhoneTypeMain)
                SOFTPHONE_CODE -> context.getString(R.string.tPhoneTypeSoftphone)
                else -> context.getString(R.string.tPhoneTypeOther)
            }
        } else if (mainType == MainType.SIP_ADDRESS) {
            // Only home, work and other get the system label. Any other code, including 0 or
            // SIP_ADDRESS_CODE (-888), falls back to the generic SIP label.
            return if (subType == ContactsContract.CommonDataKinds.SipAddress.TYPE_HOME || subType == ContactsContract.CommonDataKinds.SipAddress.TYPE_WORK || subType == ContactsContract.CommonDataKinds.SipAddress.TYPE_OTHER) ContactsContract.CommonDataKinds.SipAddress.getTypeLabel(context.resources, subType, subtypeLabel).toString() else context.getString(R.string.tSipAddressLabel)
        }
        return ""
    }

    val isCustom: Boolean
        get() = mainType == MainType.PHONE_NUMBER && subType == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM || mainType == MainType.SIP_ADDRESS


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(mainType.ordinal)
        dest.writeInt(subType)
        dest.writeString(number)
        dest.writeString(subtypeLabel)
    }

    protected constructor(`in`: Parcel) {
        // The stored ordinal indexes values(), so an out-of-range int throws instead of returning
        // null.
        mainType = MainType.values()[`in`.readInt()]
        subType = `in`.readInt()
        // writeToParcel always writes the non-null number field, which makes this !! hold for
        // parcels it produced.
        number = `in`.readString()!!
        subtypeLabel = `in`.readString()
    }

    companion object {
        const val SIP_ADDRESS_CODE = -888
        const val SOFTPHONE_CODE = -999

        private const val TAG = "PhoneNumber"

        // Without the domain, cuts the number at '@'; with it, cuts only trailing ';' parameters.
        fun getNumber(number: String, showDomain: Boolean): String {
            var returnStr = number

            if (!TextUtils.isEmpty(number)) {
                if (!showDomain) {
                    val i = number.indexOf("@")
                    if (i > 0) {
                        returnStr = number.substring(0, i)
                    }
                } else {
                    val i = number.indexOf(";")
                    if (i > 0) {
                        returnStr = number.substring(0, i)
                    }
                }
            }
            return returnStr
        }


        @JvmField
        val CREATOR: Parcelable.Creator<PhoneNumber> = object : Parcelable.Creator<PhoneNumber> {
            override fun createFromParcel(source: Parcel): PhoneNumber {
                return PhoneNumber(source)
            }

            override fun newArray(size: Int): Array<PhoneNumber?> {
                return arrayOfNulls(size)
            }
        }
    }
}
