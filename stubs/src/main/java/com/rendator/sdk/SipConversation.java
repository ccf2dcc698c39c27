// Stands in for the SIP/XMPP SDK: one call. No media and no server: an outgoing call rings and is answered at once; its statistics are those of a network without loss.
package com.rendator.sdk;

import com.rendator.sdk.pb.Conversation;

import java.util.ArrayList;
import java.util.List;

public class SipConversation {
    // Conversation values as the callers read them.
    static final int TYPE_INCOMING = 1200;
    static final int TYPE_OUTGOING = 1210;
    static final int STATE_IDLE = 0;
    static final int STATE_INCOMING = 1010;
    static final int STATE_REMOTE_RINGING = 1020;
    static final int STATE_CONNECTED = 1040;
    static final int STATE_ENDED = 1060;
    static final int END_LOCAL = 1110;
    static final int END_REMOTE = 1120;
    static final int QUALITY_GOOD = 1;
    // The media a call carries: G.711 u-law at 8 kHz, one RTP packet of 160 bytes a 20 ms frame each way.
    private static final int FRAME_MS = 20;
    private static final int FRAME_BYTES = 160;
    static final int MEDIA_AUDIO = 1;
    static final int MEDIA_VIDEO = 2;
    static final int DIRECTION_SEND_RECEIVE = 1;
    static final int DIRECTION_SEND_ONLY = 2;
    static final int TRANSFER_ACCEPTED = 1310;
    static final int TRANSFER_SUCCESS = 1320;

    private final SipConversationApi mApi;
    private final int mHandle = SipPhone.newHandle();
    private final List<Conversation.MediaInfo> mMedia = new ArrayList<>();
    private final StringBuilder mDtmf = new StringBuilder();
    private String mRemoteAddress = "";
    private String mRemoteDisplayName = "";
    private volatile int mState = STATE_IDLE;
    private boolean mVideoEnabled;
    private boolean mLocalHold;
    private long mConnectedAt;

    SipConversation(SipConversationApi api) {
        mApi = api;
    }

    public int handle() {
        return mHandle;
    }

    public SipConversationApi getApi() {
        return mApi;
    }

    /** The current state, as the last state-changed event told it. */
    public Conversation.ConversationEvents.ConversationStateChangedEvent getState() {
        return stateEvent(mState);
    }

    public void setAnonymousMode(boolean anonymous) {
    }

    public void setTelecomFrameworkMode() {
    }

    public void setBestEffortMediaEncryption(boolean bestEffort) {
    }

    public void configureMedia(Conversation.MediaInfo info) {
        mMedia.removeIf(m -> m.getMediaType() == info.getMediaType());
        mMedia.add(info);
    }

    public void setMediaEnabled(int mediaType, boolean enabled) {
        if (mediaType == MEDIA_VIDEO) {
            mVideoEnabled = enabled;
        }
    }

    public void setMediaEnabledByDirection(int mediaType, boolean enabled) {
        setMediaEnabled(mediaType, enabled);
    }

    public void addParticipant(String remoteAddress) {
        mRemoteAddress = remoteAddress;
    }

    /** Places the call: the handlers get the new conversation, then ringing, then connected. */
    public void start() {
        announce(TYPE_OUTGOING);
        dial();
    }

    void incoming(String remoteAddress, String remoteDisplayName) {
        mRemoteAddress = remoteAddress;
        mRemoteDisplayName = remoteDisplayName == null ? "" : remoteDisplayName;
        mState = STATE_INCOMING;
        announce(TYPE_INCOMING);
    }

    private void announce(int type) {
        Conversation.ConversationEvents.NewConversationEvent event = new Conversation.ConversationEvents.NewConversationEvent();
        event.setConversationType(type);
        event.setRemoteAddress(mRemoteAddress);
        event.setRemoteDisplayName(mRemoteDisplayName);
        mApi.deliver(h -> h.onNewConversationEvent(this, event));
    }

    private void dial() {
        changeState(STATE_REMOTE_RINGING);
        changeState(STATE_CONNECTED);
        mediaChanged();
        SipVccsConferenceApi.bridgeCallConnected(mRemoteAddress);
    }

    /** Adds headers to the outgoing SIP message adornmentId (there is no SIP message to carry them). */
    public void adornMessage(int adornmentId, java.util.Collection<com.rendator.sdk.pb.Account.SipHeader> headers) {
    }

    public void sendRingingResponse() {
    }

    /** Answers an incoming call, or agrees to a pending change request (media is always agreed). */
    public void accept() {
        if (mState == STATE_INCOMING) {
            // the far end's ACK takes a network round trip: the caller records its own answering state first
            mApi.getAccount().getPhone().post(SipConversation::roundTrip);
            changeState(STATE_CONNECTED);
            mediaChanged();
        } else if (mState == STATE_CONNECTED) {
            mediaChanged();
        }
    }

    public void sendMediaChangeRequest() {
        if (mState == STATE_CONNECTED) {
            mediaChanged();
        }
    }

    public void hold() {
        mLocalHold = true;
        mediaChanged();
    }

    public void unhold() {
        mLocalHold = false;
        mediaChanged();
    }

    public void startDtmfTone(int tone, boolean playLocally) {
        mDtmf.append("0123456789*#ABCD".charAt(Math.max(0, Math.min(tone, 15))));
    }

    /** The DTMF digits sent on this call so far. */
    public String getDtmfSent() {
        return mDtmf.toString();
    }

    public int playSound(String resourceUri, boolean repeat) {
        return 0;
    }

    public void stopPlaySound() {
    }

    public void refreshConversationStatistics() {
        refreshConversationStatistics(true, false, false);
    }

    /**
     * The media engine's statistics of a connected call, as a network without loss gives them: a
     * frame's packet each way for every 20 ms since the call connected, none lost, no jitter.
     */
    public void refreshConversationStatistics(boolean audio, boolean video, boolean jitterBuffer) {
        if (mState != STATE_CONNECTED || !audio) {
            return;
        }
        long packets = (android.os.SystemClock.elapsedRealtime() - mConnectedAt) / FRAME_MS;
        Conversation.AudioCodec codec = new Conversation.AudioCodec().setPlname("PCMU").setPlfreq(8000);
        Conversation.ConversationStatistics statistics = new Conversation.ConversationStatistics()
                .addAudioChannels(new Conversation.ConversationStatistics.AudioStatistics()
                        .setEncoder(codec)
                        .setDecoder(codec)
                        .setStreamDataCounters(new Conversation.ConversationStatistics.StreamDataCounters()
                                .setPacketsSent(packets).setPacketsReceived(packets)
                                .setBytesSent(packets * FRAME_BYTES).setBytesReceived(packets * FRAME_BYTES)))
                .addRemoteAudioChannels(new Conversation.ConversationStatistics.RemoteAudioStatistics());
        statistics.getNano().callQuality = QUALITY_GOOD;
        Conversation.ConversationEvents.ConversationStatisticsUpdatedEvent event =
                new Conversation.ConversationEvents.ConversationStatisticsUpdatedEvent().setConversationStatistics(statistics);
        mApi.deliver(h -> h.onConversationStatisticsUpdatedEvent(this, event));
    }

    /** Blind transfer: the far end accepts it at once and reports success. */
    public void transfer(String targetAddress) {
        transferProgress(TRANSFER_ACCEPTED, 202);
        transferProgress(TRANSFER_SUCCESS, 200);
    }

    /**
     * Attended transfer to the party of another call: once it succeeds, that party has been handed
     * on and hangs up its call with us.
     */
    public void transfer(SipConversation target) {
        transfer(target.mRemoteAddress);
        target.end(END_REMOTE);
    }

    /** Follows a transfer the far end asked for: this new call is placed like start(). */
    public void acceptIncomingTransferRequest() {
        dial();
    }

    public void reject() {
        end();
    }

    public void reject(int sipResponseCode) {
        end();
    }

    public void redirect(String destination, String reason) {
        end();
    }

    /** Hangs up: the handlers get the ended event (reason 1110, ended locally). */
    public void end() {
        end(END_LOCAL);
    }

    private void end(int reason) {
        if (mState == STATE_ENDED) {
            return;
        }
        mState = STATE_ENDED;
        Conversation.ConversationEvents.ConversationEndedEvent event = new Conversation.ConversationEvents.ConversationEndedEvent();
        event.setEndReason(reason);
        event.setSipResponseCode(0);
        mApi.deliver(h -> h.onConversationEndedEvent(this, event));
        mApi.forget(this);
    }

    private static void roundTrip() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void changeState(int state) {
        if (state == STATE_CONNECTED && mState != STATE_CONNECTED) {
            mConnectedAt = android.os.SystemClock.elapsedRealtime();
        }
        mState = state;
        Conversation.ConversationEvents.ConversationStateChangedEvent event = stateEvent(state);
        mApi.deliver(h -> h.onConversationStateChangedEvent(this, event));
    }

    private Conversation.ConversationEvents.ConversationStateChangedEvent stateEvent(int state) {
        Conversation.ConversationEvents.ConversationStateChangedEvent event = new Conversation.ConversationEvents.ConversationStateChangedEvent();
        event.setConversationState(state);
        event.setRemoteAddress(mRemoteAddress);
        event.setRemoteDisplayName(mRemoteDisplayName);
        return event;
    }

    private void mediaChanged() {
        Conversation.ConversationEvents.ConversationMediaChangedEvent event = new Conversation.ConversationEvents.ConversationMediaChangedEvent();
        event.setLocalHold(mLocalHold);
        event.setRemoteHold(false);
        int direction = mLocalHold ? DIRECTION_SEND_ONLY : DIRECTION_SEND_RECEIVE;
        event.getLocalMediaInfoList().add(media(MEDIA_AUDIO, direction));
        event.getRemoteMediaInfoList().add(media(MEDIA_AUDIO, direction));
        if (mVideoEnabled) {
            event.getLocalMediaInfoList().add(media(MEDIA_VIDEO, direction));
            event.getRemoteMediaInfoList().add(media(MEDIA_VIDEO, direction));
        }
        mApi.deliver(h -> h.onConversationMediaChangedEvent(this, event));
    }

    private Conversation.MediaInfo media(int type, int direction) {
        Conversation.MediaInfo info = new Conversation.MediaInfo();
        info.setMediaType(type);
        info.setMediaDirection(direction);
        return info;
    }

    private void transferProgress(int type, int sipCode) {
        Conversation.ConversationEvents.TransferProgressEvent event = new Conversation.ConversationEvents.TransferProgressEvent();
        event.setProgressEventType(type);
        event.setSipResponseCode(sipCode);
        mApi.deliver(h -> h.onTransferProgressEvent(this, event));
    }
}
