// Stands in for the SIP/XMPP SDK: one chat room; it keeps what it is told (nick, subject, affiliations) and gets no answer from a server.
package com.rendator.sdk;

import com.rendator.sdk.pb.Xmppmultiuserchat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XmppMultiUserChat {
    private final XmppApiMultiUserChat mApi;
    private final int mHandle = SipPhone.newHandle();
    private final String mRoom;
    private final Map<String, Integer> mAffiliations = new ConcurrentHashMap<>();
    private String mNickname;
    private String mSubject = "";
    private boolean mJoined;

    XmppMultiUserChat(XmppApiMultiUserChat api, String room) {
        mApi = api;
        mRoom = room;
    }

    public int handle() {
        return mHandle;
    }

    public XmppApiMultiUserChat getApi() {
        return mApi;
    }

    public void join(boolean isInstantRoom, boolean requestHistory, String nickname, String password, String historySince, List<?> history) {
        mNickname = nickname;
        mJoined = true;
    }

    public void accept(String nickname, String historySince, List<?> history) {
        mNickname = nickname;
        mJoined = true;
    }

    public void decline(String reason) {
        mJoined = false;
    }

    public void leave(String reason) {
        mJoined = false;
    }

    public void destroy(String reason, String alternateRoom, String password) {
        mJoined = false;
    }

    /** Asks the server for the room's info; returns the request id (no server answers). */
    public int getRoomInfo() {
        return SipPhone.newHandle();
    }

    public void requestConfigurations() {
    }

    public void setConfigurations(Xmppmultiuserchat.XmppDataForm form) {
    }

    public void requestList(int listType) {
    }

    public void changeSubject(String subject) {
        mSubject = subject;
    }

    public void changeJidAffiliation(String jid, int affiliation, String reason) {
        mAffiliations.put(jid, affiliation);
    }

    public void invite(String jid, String reason) {
    }

    public void setIsComposingMessage(int refreshSeconds, int idleSeconds) {
    }

    /** Sends a message to the room; returns its sequence id (no server echoes it back). */
    public int sendMessage(String plain, String html) {
        return SipPhone.newHandle();
    }
}
