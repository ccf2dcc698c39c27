/*
 * Holds canned request messages for a text-based control API, grouped by feature into nested
 * singleton objects. Each function takes no arguments and returns one fixed raw string: a request
 * line with a verb and a path, then header lines, then usually an XML body. Many requests share
 * the /status path and choose what to report through the body's <type> element. Commands such as
 * recording, presence or device selection use their own paths instead. Nothing is built or escaped
 * at runtime, so changing a value means editing the literal, including its Content-Length header,
 * which is never recomputed.
 */
package com.lanvino.common.briaapi

object XmlGenerator {

    /**
     * The two status requests differ only in <type>, and the account request adds <accountType> to
     * narrow it to SIP accounts.
     */
    object PhoneAndAccount {
        /**
         * Has no body and a Content-Length of 0. The closing quotes sit on their own indented
         * line, so the returned text ends with a newline and that indentation.
         */
        fun bringToFront() = """GET/bringToFront
User-Agent: MyApplication
Transaction-ID: AE26f998027
Content-Type: application/xml
Content-Length: 0
        """

        fun getStatusPhone() = """GET/status
User-Agent: MyApplication
Transaction-ID: GF832137
Content-Type: application/xml
Content-Length: 77
<?xml version="1.0" encoding="utf-8" ?>
<status>
<type>phone</type>
</status>
        """

        fun getStatusAccount() = """GET /status
User-Agent: MyApplication
Transaction-ID: GF8002137
Content-Type: application/xml
Content-Length: 110
<?xml version="1.0" encoding="utf-8" ?>
<status>
<type>account</type>
<accountType>sip</accountType>
</status>"""
    }

    /**
     * One request is a /status query of type voiceMail. The other is a /checkVoiceMail command for
     * account 0 with suppressMainWindow set to true.
     */
    object VoiceMail {
        fun getVoiceMail() = """GET/status
User-Agent: MyApplication
Transaction-ID: PI834137
Content-Type: application/xml
Content-Length: 81
<?xml version="1.0" encoding="utf-8" ?>
<status>
<type>voiceMail</type>
</status>"""

        fun getVoiceMailItem() = """GET/checkVoiceMail
User-Agent: MyApplication
Transaction-ID: MI839837
Content-Type: application/xml
Content-Length: 146
<?xml version="1.0" encoding="utf-8" ?>
<checkVoiceMail> 
<accountId>0</accountId>
<suppressMainWindow>true</suppressMainWindow>
</checkVoiceMail>"""
    }

    /**
     * The /status variants choose the data through <type> and can add fields, such as a count of
     * 10 with entryType all, or a single entry id. /showHistory instead takes a <filter> of missed
     * calls matching fixed text.
     */
    object CallHistory {
        fun getHistory() = """GET/showHistory
User-Agent: MyApplication
Transaction-ID: FE881337
Content-Type: application/xml
Content-Length: 104
<?xml version="1.0" encoding="utf-8" ?>
<filter>
<type>missed</type> 
<text>Alex Morgan</text>
</filter>"""

        fun getHistoryCount() = """GET/status
User-Agent: MyApplication
Transaction-ID: CW839937
Content-Type: application/xml
Content-Length: 128
<?xml version="1.0" encoding="utf-8" ?>
<status>
<type>callHistory</type>
<count>10</count>
<entryType>all</entryType>
</status>"""

        fun getHistoryItem() = """GET/status
User-Agent: MyApplication
Transaction-ID: CC8322937
Content-Type: application/xml
Content-Length: 135
<?xml version="1.0" encoding="utf-8" ?>
<status>
   <type>callHistoryItem</type>
   <id>06edd3abe5504ac48eb896cb4b5f4f21</id>
</status>"""

        fun getMissedCall() = """GET/status
User-Agent: MyApplication
Transaction-ID: CC8322937
Content-Type: application/xml
Content-Length: 82
<?xml version="1.0" encoding="utf-8" ?>
<status>
<type>missedCall</type>
</status>"""
    }

    /**
     * Options are read through /status and written by sending /callOptions with four fixed flags.
     * Both requests use GET.
     */
    object Call {
        fun getCallOptions() = """GET /status
User-Agent: MyApplication
Transaction-ID: 86f57847379643b7a64a887d51f47103
Content-Type: application/xml
Content-Length: 82
<?xml version="1.0" encoding="UTF-8"?>
<status>
<type>callOptions</type>
</status>"""

        fun setCallOptions() = """GET /callOptions
User-Agent: MyApplication
Transaction-ID: GF8002137
Content-Type: application/xml
Content-Length: 213
<?xml version="1.0" encoding="utf-8" ?>
<callOptions>
<anonymous>enabled</anonymous>
<lettersToNumbers>enabled</lettersToNumbers>
<autoAnswer>enabled</autoAnswer>
<callWaiting>disabled</callWaiting>
</callOptions>"""

    }

    /**
     * Both are /status requests that differ only in the <type> value.
     */
    object System {
        fun systemInformation() = """GET /status
User-Agent: MyApplication
Transaction-ID: 1000
Content-Type: application/xml
Content-Length: 89
<?xml version="1.0" encoding="utf-8" ?>
<status>
<type>systemInformation</type>
</status>"""

        fun systemSettings() = """GET/status
User-Agent: MyApplication
Transaction-ID: BS398809
Content-Type: application/xml
Content-Length: 86
<?xml version="1.0" encoding="utf-8" ?>
<status>
<type>systemSettings</type>
</status>"""
    }

    /**
     * Sends an <im> element whose type attribute is xmpp, with a fixed address. A blank line
     * separates the headers from the XML body.
     */
    object Chat {
        fun startChat() = """GET /im
User-Agent: MyApplication
Transaction-ID: 4VEZ322
Content-Type: application/xml
Content-Length: 107

<?xml version="1.0" encoding="utf-8" ?>
<im type="xmpp">
<address>alex@voip-sample.example</address>
</im>"""
    }

    /**
     * Start and stop carry the same callId and the same Transaction-ID, so both requests refer to
     * one call.
     */
    object CallRecording {
        /**
         * The backslashes in the filename stay literal, because Kotlin raw strings process no
         * escape sequences.
         */
        fun startCallRecording() = """GET /startCallRecording
User-Agent: MyApplication
Transaction-ID: 1234567890
Content-Type: application/xml
Content-Length: 239

<?xml version="1.0" encoding="utf-8" ?>
<startCallRecording>
 <callId>07efa3a1809e4ec08e46362e8916706d</callId>
 <filename>C:\Users\auser\Documents\MyRecordings\thename</filename>
 <suppressPopup>true</suppressPopup>
</startCallRecording>"""

        fun stopCallRecording() = """GET /stopCallRecording
User-Agent: MyApplication
Transaction-ID: 1234567890
Content-Type: application/xml
Content-Length: 132

<?xml version="1.0" encoding="utf-8" ?>
<stopCallRecording>
 <callId>07efa3a1809e4ec08e46362e8916706d</callId>
</stopCallRecording>"""
    }

    /**
     * Neither request sends a Transaction-ID header. startScreenShare lists two invitees whose
     * address type attributes differ: xmpp and simple.
     */
    object ScreenShare {
        fun getScreenShareInformation() = """GET /status
User-Agent: MyApplication
Content-Type: application/xml
Content-Length: 83
<?xml version="1.0" encoding="utf-8" ?>
<status>
<type>screenShare</type>
</status>"""

        fun startScreenShare() = """GET /startScreenShare
User-Agent: MyApplication
Content-Type: application/xml
Content-Length: 208
<?xml version="1.0" encoding="utf-8" ?>
<invitees>
<invitee>
<address type="xmpp">lee@company.example</address>
</invitee>
<invitee>
<address type="simple">kim@company.example</address>
</invitee>
</invitees>"""
    }

    /**
     * setPresence sends status away with the text lunch, and getContact selects a contact through
     * an <email> element.
     */
    object ContactAndPresence {

        fun getPresence() = """GET /status
User-Agent: MyApplication
Content-Type: application/xml
Content-Length: 80
<?xml version="1.0" encoding="utf-8" ?>
<status>
<type>presence</type>
</status>"""

        fun setPresence() = """GET /setPresence
User-Agent: MyApplication
Content-Type: application/xml
Content-Length: 135
<?xml version="1.0" encoding="utf-8" ?>
<presence>
<presenceStatus>away</presenceStatus>
<presenceText>lunch</presenceText>
</presence>"""

        fun getContact() = """GET /status
User-Agent: MyApplication
Transaction-ID: EO58B
Content-Type: application/xml
Content-Length: 114

<?xml version="1.0" encoding="utf-8" ?>
<status>
<type>contact</type>
<email>qwerty@example.com</email>
</status>"""

        fun getSupportedPresence() = """GET /status
User-Agent: MyApplication
Content-Type: application/xml
Content-Length: 89
<?xml version="1.0" encoding="utf-8" ?>
<status>
<type>supportedPresence</type>
</status>"""
    }

    /**
     * The headers here have no space after each colon. setAudioProperties sends mute enabled,
     * speakerMute disabled, speaker enabled, speaker volume 100 and microphone volume 2.
     */
    object AudioProperties {
        fun getAudioProperites() = """GET/status
User-Agent:MyApplication
Transaction-ID:GF8002137
Content-Type:application/xml
Content-Length:88

<?xml version="1.0" encoding="UTF-8"?>
<status>
<type>audioProperties</type>
</status>"""

        fun setAudioProperties() = """GET /audioProperties
User-Agent:MyApplication
Content-Type:application/xml
Content-Length:835
<?xml version="1.0" encoding="utf-8"?>
<audioProperties>
<mute>enabled</mute>
<speakerMute>disabled</speakerMute>
<speaker>enabled</speaker>
<volume type="speaker">100</volume>
<volume type="microphone">2</volume>
</audioProperties>"""
    }

    object AudioDevice {
        fun getAudioDevices() = """GET /status
User-Agent: MyApplication
Content-Type: application/xml
Content-Length: 84
<?xml version="1.0" encoding="utf-8" ?>
<status>
<type>audioDevices</type>
</status>"""

        /**
         * Lists two <device> entries with the same name and id that differ only in <type>, output
         * and input, and both have the role headset.
         */
        fun setAudioProperties() = """GET /selectAudioDevices
User-Agent: MyApplication
Content-Type: application/xml
Content-Length: 277
<?xml version="1.0" encoding="utf-8" ?>
<devices>
<device>
<name>Plantronics C710</name>
<id>283841905</id>
<type>output</type>
<role>headset</role>
</device>
<device>
<name>Plantronics C710</name>
<id>283841905</id>
<type>input</type>
<role>headset</role>
</device>
</devices>"""
    }
}
