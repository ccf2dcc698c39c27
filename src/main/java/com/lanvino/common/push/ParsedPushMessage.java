/*
 * Turns incoming push payloads into a flat value object and back again. RemoteMessage data maps
 * are copied into a Bundle. parseFromBundle then reads that Bundle in one of two ways. It takes a
 * structured payload, with fields at the root or under a nested data bundle. Or, when one of a
 * fixed set of English label keys is present, it takes a single text line that
 * parseEnglishPushMessage splits into an event type, a caller and contents. Top-level fields live
 * in ParsedPushMessage and per-message details in the nested PushMessageData, and toBundle
 * flattens both back into one Bundle. Every String field, in both classes, starts as an empty
 * string.
 */
package com.lanvino.common.push;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanvino.common.util.Log;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.Map;

public final class ParsedPushMessage {

    /* Data for regular push messages */
    public static final String KEY_EVENT = "event";
    public static final String EVENT_TUNNEL_MESSAGE = "tunnelMessage";
    public static final String EVENT_XMPP_IM = "xmppIm";
    /**
     * Filled from the event key, or by parseEnglishPushMessage with one of gcmInvite, gcmMessage,
     * gcmNotify, gcmMissed or Unknown.
     */
    public String event = "";
    /**
     * Null until parsed; parseFromBundle always fills it in either branch, and toBundle
     * substitutes empty data when it is null.
     */
    public PushMessageData data;
    /* Common data */
    public String accountUUID = "";
    public String priority = "";
    /**
     * Stays null when the bundle has no registration_ids array.
     */
    public String[] registrationIds;
    /**
     * Zero when time_to_live is absent or cannot be parsed; see parseFromBundle.
     */
    public int timeToLive;
    /* Data for tunnel message */
    public String tunnelURL = "";
    public String cpcData = "";

    /**
     * @return Returns a bundle form of the message with the PushMessageData fields merged into the root bundle.
     */
    public Bundle toBundle() {
        Bundle root = new Bundle();
        root.putString(KEY_EVENT, this.event);
        root.putString("accountUUID", this.accountUUID);
        root.putString("priority", this.priority);
        root.putStringArray("registration_ids", this.registrationIds);
        // Stored as an int; parseFromBundle finds no string under this key, gets "" back, fails
        // parseInt and recovers the value through getInt.
        root.putInt("time_to_live", this.timeToLive);
        root.putString("tunnelURL", this.tunnelURL);
        root.putString("cpc", cpcData);

        Bundle data = new Bundle();
        PushMessageData messageData;
        // A null data still yields every data key written below, each with an empty string, so
        // readers of the bundle always find them.
        messageData = this.data != null ? this.data : PushMessageData.create();
        data.putString("newMessageCount", messageData.newMessageCount);
        data.putString("oldMessageCount", messageData.oldMessageCount);
        data.putString("sessionId", messageData.sessionId);
        data.putString("threadId", messageData.threadId);
        data.putString("caller", messageData.caller);
        data.putString("callee", messageData.callee);
        data.putString("contentType", messageData.contentType);
        data.putString("contents", messageData.contents);
        data.putString("sendTime", messageData.sendTime);
        data.putString("errorCode", messageData.errorCode);
        data.putString("errorText", messageData.errorText);
        data.putString("servingClusterURL", messageData.servingClusterUrl);
        data.putString("messageType", messageData.messageType);
        data.putString("testPushID", messageData.testPushId);
        data.putString("statusCode", messageData.statusCode);
        data.putString("statusText", messageData.statusText);
        data.putString("reason", messageData.reason);
        data.putString("sns", messageData.sns);
        data.putString("contentAvailable", messageData.contentAvailable);
        data.putString("serverTime", messageData.serverTime);
        // Data keys are merged flat into the root rather than nested, so the result has no data
        // sub-bundle and parseFromBundle's structured branch reads them from the root.
        root.putAll(data);
        return root;
    }

    public static ParsedPushMessage create() {
        return new ParsedPushMessage();
    }

    /**
     * Reads the top-level fields first, then fills the details in one of two ways: the English
     * text branch when any label key is present, else the structured branch. Missing keys fall
     * back to defaults, so an empty Bundle yields event "", priority "high", timeToLive 0 and data
     * with both counts "0" and contentType text/plain.
     */
    public static ParsedPushMessage parseFromBundle(Bundle bundle) {
        ParsedPushMessage parsedMessage = new ParsedPushMessage();
        parsedMessage.event = bundle.getString(KEY_EVENT, "");
        parsedMessage.accountUUID = bundle.getString("accountUUID", "");
        // Defaults to high here, unlike the field's empty default.
        parsedMessage.priority = bundle.getString("priority", "high");
        parsedMessage.registrationIds = bundle.getStringArray("registration_ids");
        parsedMessage.tunnelURL = bundle.getString("tunnelURL", "");
        parsedMessage.cpcData = bundle.getString("cpc", "");
        // The value may arrive as a string, from RemoteMessage data, or as an int, from toBundle;
        // Bundle.getString returns the default for a non-string value, so an int gives "" and
        // parseInt throws.
        String timeToLive = bundle.getString("time_to_live", "");
        int timeToLiveInt = 0;
        try {
            timeToLiveInt = Integer.parseInt(timeToLive);
        } catch (NumberFormatException ignore) {
            // not a string value, fall back to the int value below
        }
        // Zero means either no usable string or a literal "0"; both retry as an int, and a string
        // value then gets getInt's default of 0.
        if (timeToLiveInt == 0) {
            timeToLiveInt = bundle.getInt("time_to_live", 0);
        }
        parsedMessage.timeToLive = timeToLiveInt;

        // Order matters: the first key present wins, so a bundle holding both Call and IM is read
        // from Call.
        String[] keys = {"Incoming call", "Call", "Missed call", "Missed Call", "Notify", "Message", "IM"};
        String contentsKey = "";
        for (String key : keys) {
            if (bundle.containsKey(key)) {
                contentsKey = key;
                break;
            }
        }
        if (!TextUtils.isEmpty(contentsKey)) {
            // Only the text under that label key is parsed; none of the structured fields below
            // are read in this case.
            parseEnglishPushMessage(String.valueOf(bundle.getString(contentsKey, "Unknown")), parsedMessage);
        } else {
            Bundle data = bundle.getBundle("data");
            // RemoteMessage input is all strings, so getBundle finds no nested data and the root
            // bundle is used.
            Bundle dataBundle = (data != null) ? data : bundle;

            PushMessageData messageData = PushMessageData.create();
            messageData.newMessageCount = dataBundle.getString("newMessageCount", "0");
            messageData.oldMessageCount = dataBundle.getString("oldMessageCount", "0");
            // the session id comes as "messageId" or, failing that, as "id"
            String sessionId = dataBundle.getString("messageId", "");
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = dataBundle.getString("id", "");
            }
            messageData.sessionId = sessionId;
            String threadId = dataBundle.getString("threadId", "");
            if (!TextUtils.isEmpty(threadId)) {
                messageData.threadId = threadId;
            }

            // Caller, callee and contents each prefer their first key and fall back to the
            // alternate key only when the first is missing or empty.
            String caller = dataBundle.getString("caller", "");
            if (TextUtils.isEmpty(caller)) {
                caller = dataBundle.getString("fromUser", "");
            }
            messageData.caller = caller;

            String callee = dataBundle.getString("callee", "");
            if (TextUtils.isEmpty(callee)) {
                callee = dataBundle.getString("toUser", "");
            }
            messageData.callee = callee;

            messageData.contentType = dataBundle.getString("contentType", "text/plain");
            String contents = dataBundle.getString("messageContent", "");
            if (TextUtils.isEmpty(contents)) {
                contents = dataBundle.getString("contents", "");
            }
            messageData.contents = contents;

            messageData.sendTime = dataBundle.getString("sendTime", "");
            messageData.errorCode = dataBundle.getString("errorCode", "");
            messageData.errorText = dataBundle.getString("errorText", "");
            messageData.errorContext = dataBundle.getString("errorContext", "");
            messageData.servingClusterUrl = dataBundle.getString("servingClusterURL", "");
            messageData.messageType = dataBundle.getString("messagetype", "");
            messageData.testPushId = dataBundle.getString("testPushID", "");
            messageData.statusCode = dataBundle.getString("statusCode", "");
            messageData.statusText = dataBundle.getString("statusText", "");
            messageData.reason = dataBundle.getString("reason", "");
            messageData.sns = dataBundle.getString("sns", "");
            messageData.contentAvailable = dataBundle.getString("content-available", "");
            messageData.serverTime = dataBundle.getString("servertime", "");
            parsedMessage.data = messageData;
        }
        return parsedMessage;
    }

    public static ParsedPushMessage parseFromRemoteMessage(RemoteMessage remoteMessage) {
        // Every data value is a String, so the built Bundle holds only strings and time_to_live
        // takes the parseInt path.
        Map<String, String> data = remoteMessage.getData();
        Bundle bundle = new Bundle(data.size());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            Log.d("PushMessageHelper.ParsedPushMessage", entry.getKey() + " - " + entry.getValue());
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return parseFromBundle(bundle);
    }

    /**
     * Parses a one-line English description into event, caller and contents, writing into
     * parsedMessage and creating its data when absent.
     */
    private static void parseEnglishPushMessage(String message, ParsedPushMessage parsedMessage) {
        // Fallback for messages that only carry an English text description
        final String[][] termCombinations = new String[][]{
                {"Incoming call from", "Call from", "gcmInvite"},
                {"Incoming message from", "IM from", "gcmMessage"},
                {"Incoming notify from", "Notify from", "gcmNotify"},
                {"Missed call from", "Missed Call from", "gcmMissed"}
        };

        String eventType = "Unknown";
        String caller = message;
        // Rows are not exclusive and the loop never breaks, so each match recomputes caller from
        // the original message and the last matching row wins: "Missed Call from Bob" first
        // matches row one through "Call from", then row four, ending as gcmMissed with caller "Bob
        // ". A match appends a space, so the split below always finds one.
        for (String[] termCombination : termCombinations) {
            if (message.contains(termCombination[0]) || message.contains(termCombination[1])) {
                caller = message.replace(termCombination[0], "").replace(termCombination[1], "").trim() + " ";
                eventType = termCombination[2];
            }
        }

        String contents = "";
        // split after ')' when the caller has a parenthesized part, otherwise after the first space
        int splitIndex = (caller.contains("(") && caller.contains(")")) ? 41 : 32;
        // Unmatched text leaves caller identical to message, so contents stays empty and the whole
        // message becomes the caller with event Unknown.
        if (!caller.equals(message)) {
            contents = caller.substring(caller.indexOf(splitIndex) + 1).trim();
        }
        // Removing contents and trimming leaves the name, e.g. "Alice hello " becomes "Alice"; an
        // empty contents changes nothing but the trim.
        caller = caller.replace(contents, "").trim();

        PushMessageData data = (parsedMessage.data != null)
                ? parsedMessage.data
                : PushMessageData.create();
        parsedMessage.data = data;
        parsedMessage.event = eventType;
        data.caller = caller;
        // Only the message event keeps contents and a content type; the other events store just
        // the caller.
        if (TextUtils.equals(eventType, "gcmMessage")) {
            parsedMessage.data.contents = contents;
            parsedMessage.data.contentType = "text/plain";
        }
    }

    @Override
    public String toString() {
        return "ParsedPushMessage{"
                + "data=" + data
                + ", event='" + event + '\''
                + ", accountUUID='" + accountUUID + '\''
                + ", priority='" + priority + '\''
                + ", registrationIds=" + Arrays.toString(registrationIds)
                + ", timeToLive=" + timeToLive
                + ", tunnelURL='" + tunnelURL + '\''
                + ", cpcData='" + cpcData + '\''
                + '}';
    }

    /**
     * Per-message detail fields; parseFromBundle overrides some of the empty defaults, setting
     * both counts to "0" and contentType to text/plain when their keys are missing.
     */
    public static final class PushMessageData {
        public String newMessageCount = "";
        public String oldMessageCount = "";
        public String sessionId = "";
        public String caller = "";
        public String callee = "";
        public String contentType = "";
        public String contents = "";
        public String sendTime = "";
        public String errorCode = "";
        public String errorText = "";
        public String errorContext = "";
        public String servingClusterUrl = "";
        public String messageType = "";
        public String testPushId = "";
        public String threadId = "";
        public String statusCode = "";
        public String statusText = "";
        public String reason = "";
        public String sns = "";
        public String contentAvailable = "";
        public String serverTime = "";

        public static PushMessageData create() {
            return new PushMessageData();
        }

        @Override
        public String toString() {
            return "PushMessageData{"
                    + "newMessageCount='" + newMessageCount + '\''
                    + ", oldMessageCount='" + oldMessageCount + '\''
                    + ", sessionId='" + sessionId + '\''
                    + ", threadId='" + threadId + '\''
                    + ", caller='" + caller + '\''
                    + ", callee='" + callee + '\''
                    + ", contentType='" + contentType + '\''
                    + ", contents='" + contents + '\''
                    + ", sendTime='" + sendTime + '\''
                    + ", errorCode='" + errorCode + '\''
                    + ", errorText='" + errorText + '\''
                    + ", servingClusterUrl='" + servingClusterUrl + '\''
                    + ", messageType='" + messageType + '\''
                    + ", testPushID='" + testPushId + '\''
                    + ", statusCode='" + statusCode + '\''
                    + ", statusText='" + statusText + '\''
                    + ", reason='" + reason + '\''
                    + ", sns='" + sns + '\''
                    + ", contentAvailable='" + contentAvailable + '\''
                    + ", serverTime='" + serverTime + '\''
                    + '}';
        }
    }
}
